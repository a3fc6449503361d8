// Replacement for the app's backend server: the state in memory, its seed (seed.json), and the JSON views of it.
package com.seldavan.zhyqpark.backend;

import com.easemob.chat.ChatAccounts;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

/** Everything the server knows. Ids come from one counter, so a higher id is always the newer thing. */
final class Store {
    static final String IMAGE_HOST = "http://img.park.example";

    static final class User {
        int id;
        String loginid, password, phone, registertime, name = "", sex = "", birthday = "", signature = "",
                occupation = "", emotion = "", headimage = "", token = "", origin = "", parkid = "";
        double lat = Double.NaN, lng = Double.NaN;
    }

    static final class Activity {
        int id, userid, read;
        String typeid, title, depict, start, finish, locale, cost, number, createtime;
        double lat = Double.NaN, lng = Double.NaN;
        List<String> images = new ArrayList<String>();
        Set<Integer> joins = new LinkedHashSet<Integer>(), praises = new LinkedHashSet<Integer>();
    }

    static final class Note {
        int id, userid, read;
        String circleid, title, content, createtime;
        List<String> images = new ArrayList<String>();
        List<Reply> replies = new ArrayList<Reply>();
    }

    static final class Reply {
        int id, noteid, userid;
        String content, createtime;
        List<ReplyComment> comments = new ArrayList<ReplyComment>();
    }

    /** user = the one named first in the line; replyuser (may be 0) = the author when answering someone. */
    static final class ReplyComment {
        int replyid, userid, replyuserid;
        String content;
    }

    static final class Post {
        int id, userid, read;
        String name, message, location, status, reallink, createtime;
        double lat = Double.NaN, lng = Double.NaN;
        List<String> images = new ArrayList<String>();
        List<Comment> comments = new ArrayList<Comment>();
        Set<Integer> praises = new LinkedHashSet<Integer>();
    }

    static final class Comment {
        int friendid, commentuserid, replyuserid;
        String message, createtime;
    }

    /** type "2" activity, "3" note. */
    static final class Collect {
        int userid, targetid;
        String type;
    }

    static final class Album {
        int id, userid;
        String name, desc;
    }

    static final class AlbumImage {
        int id, albumid, userid, batch;
        String key, desc, createtime;
    }

    /** type "1" a friend-circle post, "2" a topic, "3" an activity; friendid is the id of that thing. */
    static final class Notice {
        int id, touserid, friendid;
        String type = "1", title, message, status = "1", createtime;
    }

    // seeded, read-only
    final List<JsonObject> parks = new ArrayList<JsonObject>();
    final List<String> classifies = new ArrayList<String>();
    final Map<String, JsonObject> circles = new LinkedHashMap<String, JsonObject>();
    final List<JsonObject> activityTypes = new ArrayList<JsonObject>();
    final List<JsonObject> banners = new ArrayList<JsonObject>();
    JsonObject version;
    String busUrl;

    // built from requests
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<String, Integer> sessions = new HashMap<String, Integer>();
    final Map<String, String> smsCodes = new HashMap<String, String>();      // phone -> last code sent
    final Set<String> uploadTokens = new HashSet<String>();
    final Map<String, byte[]> blobs = new HashMap<String, byte[]>();         // path of the image URL -> bytes
    final Map<Integer, Set<String>> focus = new HashMap<Integer, Set<String>>();  // userid -> circle ids
    final Map<Integer, String> backgrounds = new HashMap<Integer, String>();      // userid -> image key
    final Map<Integer, Activity> activities = new LinkedHashMap<Integer, Activity>();
    final Map<Integer, Note> notes = new LinkedHashMap<Integer, Note>();
    final Map<Integer, Reply> replies = new HashMap<Integer, Reply>();
    final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
    final List<Collect> collects = new ArrayList<Collect>();
    final Map<Integer, Album> albums = new LinkedHashMap<Integer, Album>();
    final Map<Integer, AlbumImage> albumImages = new LinkedHashMap<Integer, AlbumImage>();
    final Map<Integer, Notice> notices = new LinkedHashMap<Integer, Notice>();
    int lastLogin = -1;
    private int nextId = 1;

    int newId() {
        return nextId++;
    }

    static Store seeded() throws IOException {
        Store s = new Store();
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) in = new FileInputStream(new File("stubs/backend-data/seed.json"));
        JsonObject seed;
        try {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("placeholders").entrySet()) {
            s.blobs.put(e.getKey(), placeholder(Color.decode(e.getValue().getAsString())));
        }
        for (JsonElement e : seed.getAsJsonArray("parks")) s.parks.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("circleclassifys")) s.classifies.add(e.getAsString());
        for (JsonElement e : seed.getAsJsonArray("circles")) {
            JsonObject c = e.getAsJsonObject();
            s.circles.put(c.get("circleid").getAsString(), c);
        }
        for (JsonElement e : seed.getAsJsonArray("activitytypes")) s.activityTypes.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("banners")) s.banners.add(e.getAsJsonObject());
        s.version = seed.getAsJsonObject("version");
        s.busUrl = seed.get("busUrl").getAsString();
        return s;
    }

    /** A small one-colour PNG for the seeded pictures. */
    private static byte[] placeholder(Color c) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The path under which an upload key is stored and served: the key with one leading slash. */
    static String blobPath(String key) {
        return key.startsWith("/") ? key : "/" + key;
    }

    /** The image URL for an upload key ("" for none). */
    static String url(String key) {
        return key == null || key.isEmpty() ? "" : IMAGE_HOST + blobPath(key);
    }

    // ---- who is asking

    /**
     * The caller: the session the request carries (header socialityid, a sessionid header/cookie, or the
     * seesionid parameter), else the user a userid parameter names, else the user who logged in last.
     */
    User viewer(Req r) {
        for (String sid : new String[]{r.header("socialityid"), r.header("sessionid"), r.cookie("JSESSIONID"),
                r.cookie("sessionid"), r.s("seesionid")}) {
            Integer id = sessions.get(sid);
            if (id != null && users.containsKey(id)) return users.get(id);
        }
        for (String p : new String[]{"userid", "Userid"}) {
            User u = users.get(r.i(p));
            if (u != null) return u;
        }
        return users.get(lastLogin);
    }

    /** The user whose id a parameter (userid, Userid, toUserid ...) gives, else the caller. */
    User named(Req r, String param) {
        User u = users.get(r.i(param));
        return u != null ? u : viewer(r);
    }

    User byLoginid(String loginid) {
        for (User u : users.values()) if (u.loginid.equals(loginid)) return u;
        return null;
    }

    int viewerId(Req r) {
        User u = viewer(r);
        return u == null ? -1 : u.id;
    }

    /** The request's position when it sends one, else the caller's last known position (NaN if none). */
    double[] origin(Req r) {
        double lat = r.d("latitude"), lng = r.d("longitude");
        if (Json.located(lat, lng)) return new double[]{lat, lng};
        User u = viewer(r);
        if (u != null && Json.located(u.lat, u.lng)) return new double[]{u.lat, u.lng};
        return new double[]{Double.NaN, Double.NaN};
    }

    /** The user's friends: his contacts on the chat server, where friend requests are accepted and friends deleted. */
    Set<Integer> friendsOf(int userid) {
        Set<Integer> s = new LinkedHashSet<Integer>();
        User u = users.get(userid);
        if (u == null) return s;
        for (String loginid : ChatAccounts.contacts(u.loginid)) {
            User f = byLoginid(loginid);
            if (f != null) s.add(f.id);
        }
        return s;
    }

    Set<String> focusOf(int userid) {
        Set<String> s = focus.get(userid);
        if (s == null) focus.put(userid, s = new LinkedHashSet<String>());
        return s;
    }

    Collect collect(int userid, String type, int targetid) {
        for (Collect c : collects) if (c.userid == userid && c.type.equals(type) && c.targetid == targetid) return c;
        return null;
    }

    boolean addCollect(int userid, String type, int targetid) {
        if (collect(userid, type, targetid) != null) return false;
        Collect c = new Collect();
        c.userid = userid;
        c.type = type;
        c.targetid = targetid;
        collects.add(c);
        return true;
    }

    void dropCollects(String type, int targetid) {
        for (int i = collects.size() - 1; i >= 0; i--) {
            if (collects.get(i).type.equals(type) && collects.get(i).targetid == targetid) collects.remove(i);
        }
    }

    JsonObject park(String parkid) {
        for (JsonObject p : parks) if (p.get("parkid").getAsString().equals(parkid)) return p;
        return null;
    }

    // ---- JSON views (keys = the app's bean field names)

    JsonObject user(User u) {
        if (u == null) return null;
        return Json.obj("userid", u.id, "loginid", u.loginid, "name", u.name, "sex", u.sex, "birthday", u.birthday,
                "phone", u.phone, "signature", u.signature, "occupation", u.occupation, "emotion", u.emotion,
                "headimage", u.headimage, "littleheadimage", url(u.headimage), "bigheadimage", url(u.headimage),
                "registertime", u.registertime, "parks", park(u.parkid));
    }

    JsonObject user(int id) {
        return user(users.get(id));
    }

    /** Images as {bigimage, <thumbName>}: the beans spell the thumbnail minimage, miniimage or mimiimage. */
    static JsonArray images(List<String> keys, String thumbName) {
        JsonArray a = new JsonArray();
        for (String k : keys) a.add(Json.obj("bigimage", url(k), thumbName, url(k)));
        return a;
    }

    static String flag(boolean b) {
        return b ? "true" : "false";
    }

    JsonObject activity(Activity a, Req r) {
        int me = viewerId(r);
        double[] o = origin(r);
        JsonArray joined = new JsonArray();
        for (int id : a.joins) joined.add(user(id));
        return Json.obj("activityid", String.valueOf(a.id), "activitytitle", a.title, "activitydepict", a.depict,
                "createtime", a.createtime, "starttime", a.start, "finishtime", a.finish, "locale", a.locale,
                "cost", a.cost, "number", a.number,
                "distance", Json.located(o[0], o[1]) && Json.located(a.lat, a.lng) ? Json.distance(o[0], o[1], a.lat, a.lng) : 0,
                "readnumber", String.valueOf(a.read), "praisecount", String.valueOf(a.praises.size()),
                "collect", flag(collect(me, "2", a.id) != null), "join", flag(a.joins.contains(me)),
                "praise", flag(a.praises.contains(me)), "images", images(a.images, "minimage"),
                "user", user(a.userid), "userList", joined);
    }

    int dayCount(String circleid) {
        int n = 0;
        for (Note note : notes.values()) if (note.circleid.equals(circleid) && note.createtime.startsWith(Json.today())) n++;
        return n;
    }

    JsonObject circle(String circleid, int viewer) {
        JsonObject seed = circles.get(circleid);
        if (seed == null) return null;
        JsonObject c = seed.deepCopy();
        c.addProperty("daycount", dayCount(circleid));
        c.addProperty("focus", flag(focusOf(viewer).contains(circleid)));
        return c;
    }

    JsonObject note(Note n, int viewer) {
        return Json.obj("noteid", String.valueOf(n.id), "title", n.title, "content", n.content,
                "createtime", n.createtime, "readnumber", String.valueOf(n.read),
                "replycount", String.valueOf(n.replies.size()), "collect", flag(collect(viewer, "3", n.id) != null),
                "images", images(n.images, "minimage"), "user", user(n.userid), "circle", circle(n.circleid, viewer));
    }

    JsonObject comment(Comment c) {
        return Json.obj("friendid", String.valueOf(c.friendid), "message", c.message, "createtime", c.createtime,
                "commentuser", user(c.commentuserid), "replyuser", c.replyuserid > 0 ? user(c.replyuserid) : null);
    }

    JsonObject post(Post p, int viewer) {
        JsonArray praises = new JsonArray();
        for (int id : p.praises) praises.add(Json.obj("userid", String.valueOf(id), "user", user(id)));
        JsonArray comments = new JsonArray();
        for (Comment c : p.comments) comments.add(comment(c));
        return Json.obj("friendid", p.id, "userid", String.valueOf(p.userid), "name", p.name, "message", p.message,
                "createtime", p.createtime, "location", p.location, "readnumber", String.valueOf(p.read),
                "commentCount", String.valueOf(p.comments.size()), "reallink", p.reallink,
                "ispraises", p.praises.contains(viewer), "images", images(p.images, "miniimage"),
                "comments", comments, "praises", praises, "user", user(p.userid));
    }

    JsonObject albumImage(AlbumImage i) {
        return Json.obj("imageid", String.valueOf(i.id), "albumid", String.valueOf(i.albumid), "bigimage", url(i.key),
                "mimiimage", url(i.key), "imagedesc", i.desc, "createtime", i.createtime);
    }

    /** A notice to the owner of a friend-circle post (type "1" opens the post). */
    void addNotice(int touserid, int fromuserid, Post p, String what) {
        addNotice(touserid, fromuserid, "1", p.id, "动态消息", what);
    }

    /** A notice to the owner of a post ("1"), topic ("2") or activity ("3") about what another user did. */
    void addNotice(int touserid, int fromuserid, String type, int targetid, String title, String what) {
        if (touserid == fromuserid || !users.containsKey(touserid)) return;
        User from = users.get(fromuserid);
        Notice n = new Notice();
        n.id = newId();
        n.touserid = touserid;
        n.friendid = targetid;
        n.type = type;
        n.title = title;
        n.message = (from == null ? "有人" : from.name.isEmpty() ? from.loginid : from.name) + what;
        n.createtime = Json.now();
        notices.put(n.id, n);
    }
}
