// Replacement for the app's backend server: the answer envelope, paging, JSON building and small shared helpers.
package com.seldavan.zhyqpark.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/** Envelope {code, msg, type, entity, page:{pageCount, count, currentPage, pageSize}}; code "200" is success. */
final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    static JsonObject ok() {
        return fail(200, "成功");
    }

    static JsonObject ok(JsonElement entity) {
        JsonObject o = fail(200, "成功");
        if (entity != null) o.add("entity", entity);
        return o;
    }

    static JsonObject ok(String entity) {
        JsonObject o = fail(200, "成功");
        o.addProperty("entity", entity);
        return o;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", String.valueOf(code));
        o.addProperty("msg", msg);
        return o;
    }

    /** One page of {@code all} as pageSize/currentPage ask (1-based); without pageSize the whole list. */
    static JsonObject page(Req r, List<JsonObject> all) {
        return page(r.i("pageSize"), r.i("currentPage"), all);
    }

    /** One page as pageSize/currentPage ask; a request that names no pageSize gets pages of {@code size}. */
    static JsonObject page(Req r, List<JsonObject> all, int size) {
        return page(r.has("pageSize") ? r.i("pageSize") : size, r.i("currentPage"), all);
    }

    /** Everything in one page (for the lists the app asks for without paging). */
    static JsonObject whole(List<JsonObject> all) {
        return page(-1, 1, all);
    }

    private static JsonObject page(int size, int current, List<JsonObject> all) {
        current = Math.max(1, current);
        if (size <= 0) {
            size = Math.max(1, all.size());
            current = 1;
        }
        JsonArray items = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) items.add(all.get(i));
        JsonObject page = new JsonObject();
        page.addProperty("pageCount", Math.max(1, (all.size() + size - 1) / size));
        page.addProperty("count", all.size());
        page.addProperty("currentPage", current);
        page.addProperty("pageSize", size);
        JsonObject o = ok(items);
        o.add("page", page);
        return o;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    /** Builds an object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A date the app sends ("2015-7-1", "2015-07-01 19:23", ...) as yyyy-MM-dd HH:mm:ss, or null. */
    static String dateTime(String s) {
        String[] forms = {"yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d"};
        for (String f : forms) {
            SimpleDateFormat in = new SimpleDateFormat(f);
            in.setLenient(false);
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(in.parse(s));
            } catch (ParseException e) {
                // next form
            }
        }
        return null;
    }

    /** A usable coordinate pair: the app sends 0.0 or 4.9E-324 when it has no fix. */
    static boolean located(double lat, double lng) {
        return !Double.isNaN(lat) && !Double.isNaN(lng) && Math.abs(lat) > 1e-6 && Math.abs(lng) > 1e-6
                && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
    }

    /** Great-circle distance in whole metres. */
    static int distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    static String hash(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String contentType(byte[] f) {
        if (f.length > 3 && (f[0] & 0xff) == 0x89 && f[1] == 'P' && f[2] == 'N' && f[3] == 'G') return "image/png";
        if (f.length > 2 && (f[0] & 0xff) == 0xff && (f[1] & 0xff) == 0xd8) return "image/jpeg";
        if (f.length > 2 && f[0] == 'G' && f[1] == 'I' && f[2] == 'F') return "image/gif";
        return "application/octet-stream";
    }
}
