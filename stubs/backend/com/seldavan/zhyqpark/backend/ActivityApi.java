// Replacement for the app's backend server: activities, their types, joins, praises and collections (and the collection list).
package com.seldavan.zhyqpark.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class ActivityApi {
    private final Store st;

    private ActivityApi(Store st) {
        this.st = st;
    }

    static void register(BackendServer s, Store st) {
        ActivityApi a = new ActivityApi(st);
        s.on("/app/sns/atv/listAtvType.json", r -> Json.whole(st.activityTypes));
        s.on("/app/sns/atv/listClassAtv.json", a::listClass);
        s.on("/app/sns/atv/listChoiceAtv.json", a::listChoice);
        s.on("/app/sns/atv/listUpAtv.json", r -> a.list(r, a.newestFirst()));
        s.on("/app/sns/atv/listNeighborAtv.json", a::listNeighbor);
        s.on("/app/sns/atv/findMeActivity.json", a::listMine);
        s.on("/app/sns/atv/listMyJoin.json", a::listJoined);
        s.on("/app/sns/atv/findAtv.json", a::find);
        s.on("/app/sns/atv/createAtv.json", a::create);
        s.on("/app/sns/atv/deleteAtv.json", a::delete);
        s.on("/app/sns/atv/createAtvJoin.json", a::join);
        s.on("/app/sns/atv/deleteAtvJoin.json", a::leave);
        s.on("/app/sns/atv/pointPraise.json", a::praise);
        s.on("/app/sns/atv/cancelPraise.json", a::unpraise);
        s.on("/app/sns/atv/joinActivityUsers.json", a::joinUsers);
        s.on("/app/sns/atv/listAtvImages.json", a::images);
        s.on("/app/sns/collect/createActivityCollect.json", a::collect);
        s.on("/app/sns/collect/cancelActivityCollect.json", a::uncollect);
        s.on("/app/sns/collect/getUsersCollectListPage.json", a::collectList);
    }

    private List<Store.Activity> newestFirst() {
        List<Store.Activity> all = new ArrayList<Store.Activity>(st.activities.values());
        Collections.reverse(all);
        return all;
    }

    private JsonObject list(Req r, List<Store.Activity> items) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Store.Activity a : items) out.add(st.activity(a, r));
        return Json.page(r, out);
    }

    JsonObject listClass(Req r) {
        List<Store.Activity> items = new ArrayList<Store.Activity>();
        for (Store.Activity a : newestFirst()) if (a.typeid.equals(r.s("typeid"))) items.add(a);
        return list(r, items);
    }

    /** "Selected": most praised, then most read, then newest. */
    JsonObject listChoice(Req r) {
        List<Store.Activity> items = newestFirst();
        Collections.sort(items, new Comparator<Store.Activity>() {
            public int compare(Store.Activity a, Store.Activity b) {
                int c = Integer.compare(b.praises.size(), a.praises.size());
                return c != 0 ? c : Integer.compare(b.read, a.read);
            }
        });
        return list(r, items);
    }

    /** Activities with a place, nearest to the position sent first. */
    JsonObject listNeighbor(Req r) {
        final double[] o = st.origin(r);
        List<Store.Activity> items = new ArrayList<Store.Activity>();
        for (Store.Activity a : newestFirst()) if (Json.located(a.lat, a.lng)) items.add(a);
        if (Json.located(o[0], o[1])) {
            Collections.sort(items, new Comparator<Store.Activity>() {
                public int compare(Store.Activity a, Store.Activity b) {
                    return Integer.compare(Json.distance(o[0], o[1], a.lat, a.lng), Json.distance(o[0], o[1], b.lat, b.lng));
                }
            });
        }
        return list(r, items);
    }

    JsonObject listMine(Req r) {
        int me = st.viewerId(r);
        List<Store.Activity> items = new ArrayList<Store.Activity>();
        for (Store.Activity a : newestFirst()) if (a.userid == me) items.add(a);
        return list(r, items);
    }

    JsonObject listJoined(Req r) {
        int me = st.viewerId(r);
        List<Store.Activity> items = new ArrayList<Store.Activity>();
        for (Store.Activity a : newestFirst()) if (a.joins.contains(me)) items.add(a);
        return list(r, items);
    }

    /** The detail; each fetch counts as a read. */
    JsonObject find(Req r) {
        Store.Activity a = st.activities.get(r.i("activityid"));
        if (a == null) return Json.fail(490, "活动不存在");
        a.read++;
        return Json.ok(st.activity(a, r));
    }

    JsonObject create(Req r) {
        Store.User u = st.named(r, "userid");
        if (u == null) return Json.fail(490, "用户不存在");
        if (!r.has("activitytitle")) return Json.fail(400, "活动标题不能为空");
        Store.Activity a = new Store.Activity();
        a.id = st.newId();
        a.userid = u.id;
        a.typeid = r.s("activitytypeid");
        a.title = r.s("activitytitle");
        a.depict = r.s("activitydepict");
        String start = Json.dateTime(r.s("beginday")), finish = Json.dateTime(r.s("endday"));
        a.start = start != null ? start : r.s("beginday");
        a.finish = finish != null ? finish : r.s("endday");
        a.locale = r.s("locale");
        a.cost = r.s("cost");
        a.number = r.s("number");
        double lat = r.d("latitude"), lng = r.d("longitude");
        if (Json.located(lat, lng)) {
            a.lat = lat;
            a.lng = lng;
        }
        a.images.addAll(r.keys());
        a.createtime = Json.now();
        st.activities.put(a.id, a);
        return Json.ok(st.activity(a, r));
    }

    JsonObject delete(Req r) {
        Store.Activity a = st.activities.get(r.i("activityid"));
        if (a == null) return Json.fail(490, "活动不存在");
        if (a.userid != st.viewerId(r)) return Json.fail(467, "只能删除自己发布的活动");
        st.activities.remove(a.id);
        st.dropCollects("2", a.id);
        return Json.ok();
    }

    JsonObject join(Req r) {
        Store.Activity a = st.activities.get(r.i("activityid"));
        int me = st.viewerId(r);
        if (a == null) return Json.fail(490, "活动不存在");
        if (me < 0) return Json.fail(414, "请先登录");
        if (a.joins.contains(me)) return Json.fail(478, "您已报名该活动");
        int limit;
        try {
            limit = Integer.parseInt(a.number);
        } catch (NumberFormatException e) {
            limit = 0;
        }
        if (limit > 0 && a.joins.size() >= limit) return Json.fail(478, "报名人数已满");
        a.joins.add(me);
        st.addNotice(a.userid, me, "3", a.id, "活动消息", "报名了你的活动");
        return Json.ok();
    }

    JsonObject leave(Req r) {
        Store.Activity a = st.activities.get(r.i("activityid"));
        if (a == null) return Json.fail(490, "活动不存在");
        if (!a.joins.remove(st.viewerId(r))) return Json.fail(467, "您未报名该活动");
        return Json.ok();
    }

    JsonObject praise(Req r) {
        Store.Activity a = st.activities.get(r.i("activityid"));
        int me = st.viewerId(r);
        if (a == null) return Json.fail(490, "活动不存在");
        if (me < 0) return Json.fail(414, "请先登录");
        if (!a.praises.add(me)) return Json.fail(478, "已经赞过了");
        return Json.ok();
    }

    JsonObject unpraise(Req r) {
        Store.Activity a = st.activities.get(r.i("activityid"));
        if (a == null) return Json.fail(490, "活动不存在");
        if (!a.praises.remove(st.viewerId(r))) return Json.fail(467, "还没有赞过");
        return Json.ok();
    }

    JsonObject joinUsers(Req r) {
        Store.Activity a = st.activities.get(r.i("activityid"));
        if (a == null) return Json.fail(490, "活动不存在");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int id : a.joins) out.add(st.user(id));
        return Json.page(r, out, 10);
    }

    JsonObject images(Req r) {
        Store.Activity a = st.activities.get(r.i("activityid"));
        if (a == null) return Json.fail(490, "活动不存在");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String k : a.images) out.add(Json.obj("bigimage", Store.url(k), "minimage", Store.url(k)));
        return Json.page(r, out, 10);
    }

    JsonObject collect(Req r) {
        Store.Activity a = st.activities.get(r.i("id"));
        Store.User u = st.named(r, "Userid");
        if (a == null) return Json.fail(490, "活动不存在");
        if (u == null) return Json.fail(490, "用户不存在");
        if (!st.addCollect(u.id, "2", a.id)) return Json.fail(478, "已经收藏过了");
        return Json.ok();
    }

    JsonObject uncollect(Req r) {
        Store.User u = st.named(r, "Userid");
        Store.Collect c = u == null ? null : st.collect(u.id, "2", r.i("id"));
        if (c == null) return Json.fail(467, "还没有收藏");
        st.collects.remove(c);
        return Json.ok();
    }

    /** The caller's collections, newest first: type "2" carries usersactivity, "3" circlenote. */
    JsonObject collectList(Req r) {
        Store.User u = st.named(r, "Userid");
        if (u == null) return Json.fail(490, "用户不存在");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int i = st.collects.size() - 1; i >= 0; i--) {
            Store.Collect c = st.collects.get(i);
            if (c.userid != u.id) continue;
            if ("2".equals(c.type) && st.activities.containsKey(c.targetid)) {
                out.add(Json.obj("type", "2", "usersactivity", st.activity(st.activities.get(c.targetid), r)));
            } else if ("3".equals(c.type) && st.notes.containsKey(c.targetid)) {
                out.add(Json.obj("type", "3", "circlenote", st.note(st.notes.get(c.targetid), u.id)));
            }
        }
        return Json.page(r, out);
    }
}
