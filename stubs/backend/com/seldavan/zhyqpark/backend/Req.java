// Replacement for the app's backend server: one request's parameters (query string and form body merged) and headers.
package com.seldavan.zhyqpark.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The app sends xUtils parameters in the query string even for POST, Volley's in a form body: both count. */
final class Req {
    final Map<String, String> params = new HashMap<String, String>();
    final Headers headers;
    /** The path segment a pattern route captured (a user id baked into the URL), or null. */
    final String pathArg;

    Req(HttpExchange ex, byte[] body, String pathArg) {
        this.headers = ex.getRequestHeaders();
        this.pathArg = pathArg;
        parse(ex.getRequestURI().getRawQuery());
        String type = headers.getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parse(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            params.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The parameter, trimmed; "" when absent or the literal "null" that string concatenation makes. */
    String s(String name) {
        String v = params.get(name);
        if (v == null || "null".equals(v)) return "";
        return v.trim();
    }

    boolean has(String name) {
        return !s(name).isEmpty();
    }

    /** The parameter as an int, or -1 when absent or not a number. */
    int i(String name) {
        try {
            return Integer.parseInt(s(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The parameter as a double, or NaN (Java's toString forms such as 4.9E-324 parse too). */
    double d(String name) {
        try {
            return Double.parseDouble(s(name));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** The image keys sent as keys[1]..keys[n], in index order. */
    List<String> keys() {
        TreeMap<Integer, String> byIndex = new TreeMap<Integer, String>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String k = e.getKey();
            if (k.startsWith("keys[") && k.endsWith("]") && !e.getValue().trim().isEmpty()) {
                try {
                    byIndex.put(Integer.parseInt(k.substring(5, k.length() - 1)), e.getValue().trim());
                } catch (NumberFormatException ignored) {
                    // not an indexed key
                }
            }
        }
        return new ArrayList<String>(byIndex.values());
    }

    String header(String name) {
        String v = headers.getFirst(name);
        return v == null || "null".equals(v) ? "" : v.trim();
    }

    /** A cookie's value from the Cookie header, or "". */
    String cookie(String name) {
        for (String c : header("Cookie").split(";")) {
            int eq = c.indexOf('=');
            if (eq > 0 && c.substring(0, eq).trim().equals(name)) return c.substring(eq + 1).trim();
        }
        return "";
    }
}
