// Replacement for xUtils 2 (com.lidroid.xutils): HttpUtils makes the real HTTP call with
// java.net.HttpURLConnection on a worker thread (so the JVM's http.proxyHost/http.proxyPort apply), sends the
// RequestParams' headers and query-string parameters, and calls the RequestCallBack on the main thread.
// A GET answer is kept in memory for the time set with configCurrentHttpCacheExpiry (no caching until it is set).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** GET answers by full URL: the body and the time (ms) until which it may be served again. */
    private static final Map<String, Object[]> GET_CACHE = new HashMap<String, Object[]>();

    private int connectTimeout = 15 * 1000;
    private int soTimeout = 15 * 1000;
    private long currentCacheExpiry;

    public HttpUtils() {
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        this.currentCacheExpiry = expiry;
        return this;
    }

    /** Connection timeout in ms. */
    public HttpUtils configTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    /** Read (socket) timeout in ms. */
    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    /**
     * Returns nothing, where xUtils' send returns an HttpHandler that can cancel the request. Here
     * a request can't be stopped once started, and its callback always runs; download below is the
     * same.
     */
    public void send(final HttpRequest.HttpMethod method, String url, RequestParams params,
            final RequestCallBack<String> callBack) {
        final RequestParams requestParams = params != null ? params : new RequestParams();
        final Handler main = new Handler(Looper.getMainLooper());
        final long expiry = currentCacheExpiry;
        final int connect = connectTimeout;
        final int read = soTimeout;
        final String fullUrl;
        try {
            fullUrl = withQuery(url, requestParams);
        } catch (UnsupportedEncodingException e) {
            deliverFailure(main, callBack, new HttpException(e));
            return;
        }
        deliverStart(main, callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (method == HttpRequest.HttpMethod.GET && expiry > 0) {
                    String cached = cachedGet(fullUrl);
                    if (cached != null) {
                        deliverSuccess(main, callBack, cached);
                        return;
                    }
                }
                HttpURLConnection connection = null;
                try {
                    connection = open(method, fullUrl, requestParams, connect, read);
                    int status = connection.getResponseCode();
                    if (status < 200 || status >= 300) {
                        deliverFailure(main, callBack, new HttpException(status, connection.getResponseMessage()));
                        return;
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    copy(connection.getInputStream(), body, connection.getContentLengthLong(), main, callBack);
                    String result = body.toString(charsetOf(connection, requestParams.getCharset()));
                    if (method == HttpRequest.HttpMethod.GET && expiry > 0) {
                        synchronized (GET_CACHE) {
                            GET_CACHE.put(fullUrl, new Object[] { result, System.currentTimeMillis() + expiry });
                        }
                    }
                    deliverSuccess(main, callBack, result);
                } catch (IOException e) {
                    deliverFailure(main, callBack, new HttpException(e));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /** GETs url into the file target (replacing it) and answers with that file. */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        // Like send, this gives back no handler, so a download can't be cancelled or paused once
        // it has started.
        final Handler main = new Handler(Looper.getMainLooper());
        final int connect = connectTimeout;
        final int read = soTimeout;
        deliverStart(main, callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = open(HttpRequest.HttpMethod.GET, url, new RequestParams(), connect, read);
                    int status = connection.getResponseCode();
                    if (status < 200 || status >= 300) {
                        deliverFailure(main, callBack, new HttpException(status, connection.getResponseMessage()));
                        return;
                    }
                    final File file = new File(target);
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(connection.getInputStream(), out, connection.getContentLengthLong(), main, callBack);
                    } finally {
                        out.close();
                    }
                    deliverSuccess(main, callBack, file);
                } catch (IOException e) {
                    deliverFailure(main, callBack, new HttpException(e));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private static String withQuery(String url, RequestParams params) throws UnsupportedEncodingException {
        List<Map.Entry<String, String>> query = params.getQueryStringParams();
        if (query == null || query.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        for (Map.Entry<String, String> param : query) {
            sb.append(separator);
            sb.append(URLEncoder.encode(param.getKey(), params.getCharset())).append('=');
            if (param.getValue() != null) {
                sb.append(URLEncoder.encode(param.getValue(), params.getCharset()));
            }
            separator = '&';
        }
        return sb.toString();
    }

    private static HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params,
            int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setUseCaches(false);
        connection.setRequestMethod(method.name());
        for (Map.Entry<String, String> header : params.getHeaders()) {
            connection.addRequestProperty(header.getKey(), header.getValue() != null ? header.getValue() : "");
        }
        if (method == HttpRequest.HttpMethod.POST) {
            // The app's POSTs carry their parameters in the query string: the body is empty.
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(0);
            connection.getOutputStream().close();
        }
        return connection;
    }

    private static <T> void copy(InputStream in, OutputStream out, final long total, Handler main,
            final RequestCallBack<T> callBack) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            long current = 0;
            long lastReport = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (total > 0 && (now - lastReport >= 300 || current == total)) {
                    lastReport = now;
                    final long done = current;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(total, done, false);
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
    }

    private static String charsetOf(HttpURLConnection connection, String fallback) {
        String type = connection.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return fallback != null ? fallback : "UTF-8";
    }

    private static String cachedGet(String url) {
        synchronized (GET_CACHE) {
            Object[] entry = GET_CACHE.get(url);
            if (entry == null) {
                return null;
            }
            if ((Long) entry[1] < System.currentTimeMillis()) {
                GET_CACHE.remove(url);
                return null;
            }
            return (String) entry[0];
        }
    }

    private static <T> void deliverStart(Handler main, final RequestCallBack<T> callBack) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private static <T> void deliverSuccess(Handler main, final RequestCallBack<T> callBack, final T result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private static <T> void deliverFailure(Handler main, final RequestCallBack<T> callBack, final HttpException error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }
}
