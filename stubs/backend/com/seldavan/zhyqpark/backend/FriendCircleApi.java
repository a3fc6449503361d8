// Replacement for the app's backend server: the friend circle (posts near a place, comments, praises, new-post notice).
package com.seldavan.zhyqpark.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FriendCircleApi {
    /** Posts marked "nearby" (status 5) reach strangers within this many metres. */
    static final int NEAR_METRES = 5000;
    private static final Pattern LINK = Pattern.compile("(https?://|www\\.)[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

    private final Store st;

    private FriendCircleApi(Store st) {
        this.st = st;
    }

    static void register(BackendServer s, Store st) {
        FriendCircleApi a = new FriendCircleApi(st);
        s.on("/app/sns/dynamic/getParkFriendinfo.json", a::feed);
        s.on("/app/sns/dynamic/getParkfriendinfoDetail.json", a::detail);
        s.on("/app/sns/dynamic/findMeParkinfo.json", a::byOwner);
        s.on("/app/sns/dynamic/deleteMeinfo.json", a::delete);
        s.on("/app/sns/dynamic/addParkFriendinfo.json", a::add);
        s.on("/app/sns/dynamic/getnewnotice.json", a::newNotice);
        s.on("/app/sns/comment/createComment.json", a::comment);
        s.on("/app/sns/comment/createReplyComment.json", a::comment);
        s.on("/app/sns/comment/getCommentList.json", a::commentList);
        s.on("/app/sns/praise/createinfoPraise.json", a::praise);
        s.on("/app/sns/praise/cancelinfoPraise.json", a::unpraise);
    }

    /**
     * What a user sees, newest first: own posts, friends' posts, and posts marked nearby whose place is
     * within NEAR_METRES of the position sent (or of the user's last one; kept when either is unknown).
     */
    private List<Store.Post> visible(Store.User me, double[] o) {
        List<Store.Post> out = new ArrayList<Store.Post>();
        for (Store.Post p : st.posts.values()) {
            boolean mine = me != null && (p.userid == me.id || st.friendsOf(me.id).contains(p.userid));
            boolean near = "5".equals(p.status) && (!Json.located(o[0], o[1]) || !Json.located(p.lat, p.lng)
                    || Json.distance(o[0], o[1], p.lat, p.lng) <= NEAR_METRES);
            if (mine || near) out.add(p);
        }
        Collections.reverse(out);
        return out;
    }

    private JsonObject page(Req r, List<Store.Post> posts, int viewer) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Store.Post p : posts) out.add(st.post(p, viewer));
        return Json.page(r, out);
    }

    JsonObject feed(Req r) {
        Store.User me = st.named(r, "userid");
        return page(r, visible(me, st.origin(r)), me == null ? -1 : me.id);
    }

    /** Answers 8155 (with the banner text) when the feed now holds more posts than the count the app saw. */
    JsonObject newNotice(Req r) {
        Store.User me = st.named(r, "userid");
        int fresh = visible(me, st.origin(r)).size() - Math.max(0, r.i("count"));
        if (fresh > 0) return Json.fail(8155, "有" + fresh + "条新动态");
        return Json.fail(200, "暂无新动态");
    }

    /** A post by its id; each fetch counts as a read. */
    JsonObject detail(Req r) {
        Store.Post p = st.posts.get(r.i("friendid"));
        if (p == null) return Json.fail(6545, "动态不存在");
        p.read++;
        Store.User me = st.named(r, "userid");
        return Json.ok(st.post(p, me == null ? -1 : me.id));
    }

    /** One user's own posts (userid names the owner, who may be someone else than the caller). */
    JsonObject byOwner(Req r) {
        Store.User owner = st.named(r, "userid");
        if (owner == null) return Json.fail(490, "用户不存在");
        List<Store.Post> mine = new ArrayList<Store.Post>();
        for (Store.Post p : st.posts.values()) if (p.userid == owner.id) mine.add(p);
        Collections.reverse(mine);
        return page(r, mine, st.viewerId(r));
    }

    JsonObject delete(Req r) {
        Store.Post p = st.posts.get(r.i("friendid"));
        Store.User u = st.named(r, "userid");
        if (p == null) return Json.fail(6545, "动态不存在");
        if (u == null || p.userid != u.id) return Json.fail(6708, "只能删除自己的动态");
        st.posts.remove(p.id);
        return Json.ok();
    }

    JsonObject add(Req r) {
        Store.User u = st.named(r, "userid");
        if (u == null) return Json.fail(490, "用户不存在");
        List<String> keys = r.keys();
        if (!r.has("message") && keys.isEmpty()) return Json.fail(400, "内容不能为空");
        Store.Post p = new Store.Post();
        p.id = st.newId();
        p.userid = u.id;
        p.name = r.has("name") ? r.s("name") : u.name;
        p.message = r.s("message");
        p.location = r.s("location");
        p.status = r.s("status");
        Matcher link = LINK.matcher(p.message);
        p.reallink = link.find() ? link.group() : "";
        double lat = r.d("latitude"), lng = r.d("longitude");
        p.lat = Json.located(lat, lng) ? lat : u.lat;
        p.lng = Json.located(lat, lng) ? lng : u.lng;
        p.images.addAll(keys);
        p.createtime = Json.now();
        st.posts.put(p.id, p);
        return Json.ok(st.post(p, u.id));
    }

    /** createComment, and createReplyComment when replyuserid names the commenter answered. */
    JsonObject comment(Req r) {
        Store.Post p = st.posts.get(r.i("friendid"));
        Store.User author = st.named(r, "commentuserid");
        Store.User answered = st.users.get(r.i("replyuserid"));
        if (p == null) return Json.fail(6545, "动态不存在");
        if (author == null || (answered == null && r.has("replyuserid"))) return Json.fail(490, "用户不存在");
        if (!r.has("message")) return Json.fail(400, "评论内容不能为空");
        Store.Comment c = new Store.Comment();
        c.friendid = p.id;
        c.commentuserid = author.id;
        c.replyuserid = answered == null ? 0 : answered.id;
        c.message = r.s("message");
        c.createtime = Json.now();
        p.comments.add(c);
        if (answered != null) st.addNotice(answered.id, author.id, p, "回复了你的评论");
        if (answered == null || answered.id != p.userid) st.addNotice(p.userid, author.id, p, "评论了你的动态");
        return Json.ok(st.comment(c));
    }

    JsonObject commentList(Req r) {
        Store.Post p = st.posts.get(r.i("friendid"));
        if (p == null) return Json.fail(6545, "动态不存在");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Store.Comment c : p.comments) out.add(st.comment(c));
        return Json.whole(out);
    }

    JsonObject praise(Req r) {
        Store.Post p = st.posts.get(r.i("friendid"));
        Store.User u = st.named(r, "userid");
        if (p == null) return Json.fail(6545, "动态不存在");
        if (u == null) return Json.fail(490, "用户不存在");
        if (!p.praises.add(u.id)) return Json.fail(478, "已经赞过了");
        st.addNotice(p.userid, u.id, p, "赞了你的动态");
        return Json.ok();
    }

    JsonObject unpraise(Req r) {
        Store.Post p = st.posts.get(r.i("friendid"));
        Store.User u = st.named(r, "userid");
        if (p == null) return Json.fail(6545, "动态不存在");
        if (u == null || !p.praises.remove(u.id)) return Json.fail(467, "还没有赞过");
        return Json.ok();
    }
}
