// Replacement for the app's backend server: circles, focus, notes (topics), their replies and comments, note collections.
package com.seldavan.zhyqpark.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class CircleApi {
    private final Store st;

    private CircleApi(Store st) {
        this.st = st;
    }

    static void register(BackendServer s, Store st) {
        CircleApi a = new CircleApi(st);
        s.on("/app/sns/circle/getCircleList.json", a::circleList);
        s.on("/app/sns/circle/focus/createfocus.json", a::focus);
        s.on("/app/sns/circle/focus/cancelcirclefocus.json", a::unfocus);
        s.on("/app/sns/circle/focus/getcirclefocusList.json", a::focusList);
        s.on("/app/sns/circle/note/getCirclenoteListPage.json", a::noteList);
        s.onPattern("/app/sns/circle/note/([^/]*)/getHotNote\\.json", a::hotNotes);
        s.on("/app/sns/circle/note/getCirclenoteDes.json", a::noteDetail);
        s.on("/app/sns/circle/note/createNote.json", a::createNote);
        s.on("/app/sns/circle/note/reply/getCirclereplyListPage.json", a::replyList);
        s.on("/app/sns/circle/note/reply/createNoteReply.json", a::createReply);
        s.on("/app/sns/circle/reply/comment/createnotereplyComment.json", a::createComment);
        s.on("/app/sns/circle/reply/comment/createCirclereplyCommentReply.json", a::createCommentReply);
        s.on("/app/sns/collect/createnoteCollect.json", a::collect);
        s.on("/app/sns/collect/cancelnoteCollect.json", a::uncollect);
    }

    /** {circleclassifys:[{classifyname}], circles:{classifyname:[Circle]}} with today's counts and the focus flags. */
    JsonObject circleList(Req r) {
        Store.User u = st.named(r, "userid");
        int me = u == null ? -1 : u.id;
        JsonArray classifies = new JsonArray();
        JsonObject byClass = new JsonObject();
        for (String name : st.classifies) {
            classifies.add(Json.obj("classifyname", name));
            JsonArray list = new JsonArray();
            for (JsonObject c : st.circles.values()) {
                if (name.equals(c.get("classifyname").getAsString())) list.add(st.circle(c.get("circleid").getAsString(), me));
            }
            byClass.add(name, list);
        }
        return Json.ok(Json.obj("circleclassifys", classifies, "circles", byClass));
    }

    JsonObject focus(Req r) {
        Store.User u = st.named(r, "Userid");
        String circleid = r.s("Circleid");
        if (u == null) return Json.fail(490, "用户不存在");
        if (!st.circles.containsKey(circleid)) return Json.fail(490, "圈子不存在");
        if (!st.focusOf(u.id).add(circleid)) return Json.fail(478, "已经关注了");
        return Json.ok();
    }

    JsonObject unfocus(Req r) {
        Store.User u = st.named(r, "Userid");
        if (u == null) return Json.fail(490, "用户不存在");
        if (!st.focusOf(u.id).remove(r.s("Circleid"))) return Json.fail(467, "还没有关注");
        return Json.ok();
    }

    JsonObject focusList(Req r) {
        Store.User u = st.named(r, "Userid");
        if (u == null) return Json.fail(490, "用户不存在");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String id : st.focusOf(u.id)) out.add(Json.obj("circle", st.circle(id, u.id)));
        return Json.ok(Json.array(out));
    }

    private List<Store.Note> newestFirst() {
        List<Store.Note> all = new ArrayList<Store.Note>(st.notes.values());
        Collections.reverse(all);
        return all;
    }

    JsonObject noteList(Req r) {
        int me = st.viewerId(r);
        if (!st.circles.containsKey(r.s("circleid"))) return Json.fail(490, "圈子不存在");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Store.Note n : newestFirst()) if (n.circleid.equals(r.s("circleid"))) out.add(st.note(n, me));
        return Json.page(r, out);
    }

    /** Across all circles: most replies, then most read, then newest. */
    JsonObject hotNotes(Req r) {
        int me = st.viewerId(r);
        List<Store.Note> all = newestFirst();
        Collections.sort(all, new Comparator<Store.Note>() {
            public int compare(Store.Note a, Store.Note b) {
                int c = Integer.compare(b.replies.size(), a.replies.size());
                return c != 0 ? c : Integer.compare(b.read, a.read);
            }
        });
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Store.Note n : all) out.add(st.note(n, me));
        return Json.page(r, out);
    }

    JsonObject noteDetail(Req r) {
        Store.Note n = st.notes.get(r.i("noteid"));
        if (n == null) return Json.fail(490, "话题不存在");
        n.read++;
        return Json.ok(st.note(n, st.viewerId(r)));
    }

    JsonObject createNote(Req r) {
        Store.User u = st.named(r, "userid");
        if (u == null) return Json.fail(490, "用户不存在");
        if (!st.circles.containsKey(r.s("circleid"))) return Json.fail(490, "圈子不存在");
        if (!r.has("title") && !r.has("content")) return Json.fail(400, "标题和内容不能都为空");
        Store.Note n = new Store.Note();
        n.id = st.newId();
        n.userid = u.id;
        n.circleid = r.s("circleid");
        n.title = r.s("title");
        n.content = r.s("content");
        n.images.addAll(r.keys());
        n.createtime = Json.now();
        st.notes.put(n.id, n);
        return Json.ok(st.note(n, u.id));
    }

    /** Replies in the order they were written, each with its comments. */
    JsonObject replyList(Req r) {
        Store.Note n = st.notes.get(r.i("noteid"));
        if (n == null) return Json.fail(490, "话题不存在");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Store.Reply reply : n.replies) {
            JsonArray comments = new JsonArray();
            for (Store.ReplyComment c : reply.comments) {
                comments.add(Json.obj("replyid", String.valueOf(c.replyid), "content", c.content, "user", st.user(c.userid),
                        "replyuser", c.replyuserid > 0 ? st.user(c.replyuserid) : null));
            }
            out.add(Json.obj("replyid", String.valueOf(reply.id), "content", reply.content, "createtime", reply.createtime,
                    "user", st.user(reply.userid), "comments", comments));
        }
        return Json.page(r, out);
    }

    JsonObject createReply(Req r) {
        Store.Note n = st.notes.get(r.i("noteid"));
        Store.User u = st.named(r, "userid");
        if (n == null) return Json.fail(490, "话题不存在");
        if (u == null) return Json.fail(490, "用户不存在");
        if (!r.has("content")) return Json.fail(400, "回复内容不能为空");
        Store.Reply reply = new Store.Reply();
        reply.id = st.newId();
        reply.noteid = n.id;
        reply.userid = u.id;
        reply.content = r.s("content");
        reply.createtime = Json.now();
        n.replies.add(reply);
        st.replies.put(reply.id, reply);
        st.addNotice(n.userid, u.id, "2", n.id, "话题消息", "回复了你的话题");
        return Json.ok();
    }

    /** A comment on a reply: userid is its author. */
    JsonObject createComment(Req r) {
        return addComment(r, st.named(r, "userid"), null);
    }

    /** An answer to someone under a reply: userid is the one answered, replyuserid the author. */
    JsonObject createCommentReply(Req r) {
        return addComment(r, st.users.get(r.i("userid")), st.users.get(r.i("replyuserid")));
    }

    private JsonObject addComment(Req r, Store.User user, Store.User author) {
        Store.Reply reply = st.replies.get(r.i("replyid"));
        if (reply == null || !st.notes.containsKey(reply.noteid)) return Json.fail(490, "回复不存在");
        if (user == null || (author == null && r.has("replyuserid"))) return Json.fail(490, "用户不存在");
        if (!r.has("content")) return Json.fail(400, "评论内容不能为空");
        Store.ReplyComment c = new Store.ReplyComment();
        c.replyid = reply.id;
        c.userid = user.id;
        c.replyuserid = author == null ? 0 : author.id;
        c.content = r.s("content");
        reply.comments.add(c);
        return Json.ok();
    }

    JsonObject collect(Req r) {
        Store.Note n = st.notes.get(r.i("id"));
        Store.User u = st.named(r, "Userid");
        if (n == null) return Json.fail(490, "话题不存在");
        if (u == null) return Json.fail(490, "用户不存在");
        if (!st.addCollect(u.id, "3", n.id)) return Json.fail(478, "已经收藏过了");
        return Json.ok();
    }

    JsonObject uncollect(Req r) {
        Store.User u = st.named(r, "Userid");
        Store.Collect c = u == null ? null : st.collect(u.id, "3", r.i("id"));
        if (c == null) return Json.fail(467, "还没有收藏");
        st.collects.remove(c);
        return Json.ok();
    }
}
