// Replacement for the app's backend server: HTTP front (com.sun.net.httpserver), routing on the path, Qiniu uploads.
package com.seldavan.zhyqpark.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's backend, in memory. Every host the app names reaches it through the JVM's HTTP proxy setting
 * ({@link #useAsProxy()}), so it routes on the path only: {@code /sociality/...} are the app's JSON calls,
 * {@code POST /} is the Qiniu upload, any other GET serves an uploaded (or seeded) file by its key.
 */
public final class BackendServer {

    /** One endpoint: reads the request, changes the store, answers an envelope. */
    interface Handler {
        JsonObject handle(Req r);
    }

    private static final String PREFIX = "/sociality";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<Pattern, Handler> patternRoutes = new LinkedHashMap<Pattern, Handler>();
    private boolean refusingUploads;

    private BackendServer(int port) throws IOException {
        store = Store.seeded();
        UserApi.register(this, store);
        ActivityApi.register(this, store);
        CircleApi.register(this, store);
        FriendCircleApi.register(this, store);
        AlbumApi.register(this, store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server on {@code port} (0 = a free port). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Points this JVM's plain-HTTP connections (Volley, the xUtils and Qiniu stand-ins) at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        // The JDK default then applies (localhost|127.*|[::1]): every placeholder host goes through the proxy.
        System.clearProperty("http.nonProxyHosts");
    }

    /** While set, the storage refuses every upload, as it does once the upload tokens have expired. */
    public void refuseUploads(boolean refuse) {
        synchronized (store) {
            refusingUploads = refuse;
        }
    }

    /** Publishes a new app version, as the server's operators do: its package is served at the version's url. */
    public void publishVersion(String version, int code, String description, byte[] apk) {
        String path = "/zhyqpark-" + version + ".apk";
        synchronized (store) {
            store.blobs.put(path, apk);
            JsonObject v = new JsonObject();
            v.addProperty("version", version);
            v.addProperty("vesioncode", String.valueOf(code));
            v.addProperty("description", description);
            v.addProperty("url", "http://download.park.example" + path);
            store.version = v;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        System.out.println("park backend on 127.0.0.1:" + server.port() + " (use it as HTTP proxy)");
    }

    /** Registers an endpoint by its path below /sociality. */
    void on(String path, Handler h) {
        routes.put(path, h);
    }

    /** Registers an endpoint whose path carries a segment (regex, group 1 becomes {@link Req#pathArg}). */
    void onPattern(String regex, Handler h) {
        patternRoutes.put(Pattern.compile(regex), h);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null || path.isEmpty()) path = "/";
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod();
            if (path.startsWith(PREFIX + "/")) {
                api(ex, path.substring(PREFIX.length()), body);
            } else if ("POST".equals(method) && "/".equals(path)) {
                upload(ex, body);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                byte[] file;
                synchronized (store) {
                    file = store.blobs.get(path);
                }
                if (file == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, Json.contentType(file), file);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, byte[] body) throws IOException {
        Handler h = routes.get(path);
        String arg = null;
        if (h == null) {
            for (Map.Entry<Pattern, Handler> e : patternRoutes.entrySet()) {
                Matcher m = e.getKey().matcher(path);
                if (m.matches()) {
                    h = e.getValue();
                    arg = m.group(1);
                    break;
                }
            }
        }
        JsonObject answer;
        int status = 200;
        if (h == null) {
            status = 404;
            answer = Json.fail(404, "no such endpoint: " + path);
        } else {
            Req r = new Req(ex, body, arg);
            try {
                synchronized (store) {
                    answer = h.handle(r);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = Json.fail(500, "服务器内部错误");
            }
        }
        send(ex, status, "application/json;charset=UTF-8", Json.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** Qiniu form upload: multipart parts token, key (optional) and file. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8).trim() : "";
        byte[] file = parts.get("file");
        JsonObject answer = new JsonObject();
        int status;
        synchronized (store) {
            if (refusingUploads || !store.uploadTokens.contains(token)) {
                status = 401;
                answer.addProperty("error", "bad token");
            } else if (file == null) {
                status = 400;
                answer.addProperty("error", "file is empty");
            } else {
                // The hash is the URL-safe Base64 of the bare SHA-1 digest, which differs from
                // Qiniu: for a file of up to 4 MB, Qiniu's hash encodes a 0x16 byte followed by
                // the SHA-1, and larger files use a block-wise scheme. So this hash, and any key
                // that defaults to it, will not match what Qiniu answers for the same bytes.
                String hash = Json.hash(file);
                String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
                store.blobs.put(Store.blobPath(key), file);
                status = 200;
                answer.addProperty("key", key);
                answer.addProperty("hash", hash);
            }
        }
        send(ex, status, "application/json;charset=UTF-8", Json.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** Splits a multipart/form-data body into its named parts. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        if (contentType == null) return parts;
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) return parts;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<Integer>();
        for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length)) marks.add(i);
        for (int n = 0; n + 1 < marks.size(); n++) {
            int start = marks.get(n) + delim.length + 2; // after the boundary's CRLF
            int end = marks.get(n + 1) - 2;              // before the CRLF that precedes the next boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) continue;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] value = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, value, 0, value.length);
            parts.put(name.group(1), value);
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : data.length);
        if (!head) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
        }
    }
}
