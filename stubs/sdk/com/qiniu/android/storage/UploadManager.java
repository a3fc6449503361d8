// Replacement for the Qiniu upload SDK (com.qiniu.android): UploadManager.put posts the file as
// multipart/form-data to http://upload.qiniu.com/ (parts "token", "key" unless the key is null, and "file" with the
// bytes and the file's name) on a worker thread through java.net.HttpURLConnection, so the JVM's
// http.proxyHost/http.proxyPort setting decides which server gets it, then calls the UpCompletionHandler on the
// main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class UploadManager {

    private static final String UPLOAD_URL = "http://upload.qiniu.com/";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "UploadManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    public UploadManager() {
    }

    /** Uploads file under key with the upload token; options (the app always passes null) are not used. */
    public void put(final File file, final String key, final String token, final UpCompletionHandler completionHandler,
            Object options) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                String error = null;
                JSONObject response = null;
                HttpURLConnection connection = null;
                try {
                    String boundary = "----qiniu" + UUID.randomUUID().toString().replace("-", "");
                    // Unlike the Qiniu SDK, which uploads large files in blocks as a resumable
                    // upload and retries failed requests against backup hosts, this stub always
                    // sends the whole file in one multipart POST to the single fixed UPLOAD_URL
                    // and tries only once, so any IOException goes straight to the handler with
                    // status -1.
                    connection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(60 * 1000);
                    connection.setUseCaches(false);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    writeField(out, boundary, "token", token);
                    if (key != null) {
                        writeField(out, boundary, "key", key);
                    }
                    writeFile(out, boundary, "file", file);
                    out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                    out.close();

                    status = connection.getResponseCode();
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    String body = in != null ? readAll(in) : "";
                    response = parse(body);
                    if (status != 200) {
                        error = response != null && response.has("error") ? response.optString("error")
                                : connection.getResponseMessage();
                        response = null;
                    }
                } catch (IOException e) {
                    status = -1;
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                    response = null;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final ResponseInfo info = new ResponseInfo(status, error);
                final JSONObject answer = response;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, info, answer);
                    }
                });
            }
        });
    }

    private static void writeField(DataOutputStream out, String boundary, String name, String value)
            throws IOException {
        out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
        out.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n").getBytes("UTF-8"));
        out.write((value != null ? value : "").getBytes("UTF-8"));
        out.write("\r\n".getBytes("UTF-8"));
    }

    private static void writeFile(DataOutputStream out, String boundary, String name, File file) throws IOException {
        out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
        out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n")
                .getBytes("UTF-8"));
        out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        out.write("\r\n".getBytes("UTF-8"));
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static JSONObject parse(String body) {
        try {
            return body.length() > 0 ? new JSONObject(body) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
