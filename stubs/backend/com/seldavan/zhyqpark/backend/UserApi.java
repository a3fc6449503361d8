// Replacement for the app's backend server: accounts, SMS codes, sessions, profile, friends, parks, banners, version, uploads' tokens, backgrounds, notices.
package com.seldavan.zhyqpark.backend;

import com.easemob.chat.ChatAccounts;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.BiConsumer;

final class UserApi {
    private final Store st;
    private final Random random = new Random();

    private UserApi(Store st) {
        this.st = st;
    }

    static void register(BackendServer s, Store st) {
        UserApi a = new UserApi(st);
        s.on("/app/sns/user/SendRegCode.json", a::sendRegCode);
        s.on("/app/sns/user/SendCaptcha.json", a::sendCaptcha);
        s.on("/app/sns/user/userReg.json", a::userReg);
        s.on("/app/sns/user/userlogin.json", a::userLogin);
        s.on("/app/sns/user/exitUserlogin.json", a::exit);
        s.on("/app/sns/user/retrievePassword.json", a::retrievePassword);
        s.on("/app/sns/user/revisePassword.json", a::revisePassword);
        s.on("/app/sns/user/revisePhone.json", a::revisePhone);
        s.on("/app/sns/user/reviseSex.json", r -> a.reviseField(r, "sex", (u, v) -> u.sex = v));
        s.on("/app/sns/user/reviseBirthday.json", a::reviseBirthday);
        s.on("/app/sns/user/reviseName.json", a::reviseName);
        s.on("/app/sns/user/reviseSign.json", r -> a.reviseField(r, "signature", (u, v) -> u.signature = v));
        s.on("/app/sns/user/reviseOccupation.json", r -> a.reviseField(r, "occupation", (u, v) -> u.occupation = v));
        s.on("/app/sns/user/reviseHeadImage.json", a::reviseHeadImage);
        s.on("/app/sns/user/reviseYpark.json", a::revisePark);
        s.on("/app/sns/user/reviseToken.json", a::reviseToken);
        s.on("/app/sns/user/revisePosition.json", a::revisePosition);
        s.on("/app/sns/user/findUserloginid.json", a::findUserLoginid);
        s.onPattern("/app/sns/user/([^/]*)/getnewreguserslistPage\\.json", a::newUsers);
        s.onPattern("/app/sns/user/([^/]*)/getnearbylistPage\\.json", a::nearbyUsers);
        s.onPattern("/app/sns/friendsManage/getUserfriendList/([^/]*)\\.json", a::friendList);
        s.on("/app/sns/friendsManage/askNewFriends.json", a::askFriend);
        s.on("/app/sns/friendsManage/removeFriend.json", a::removeFriend);
        s.on("/app/sns/park/getParkList.json", a::parkList);
        s.on("/app/sns/park/getlocationPark.json", a::locationPark);
        s.on("/app/sns/common/getHomebannerAd.json", r -> Json.ok(Json.array(st.banners)));
        s.on("/app/buses/busInterface/busesLogin.json", a::bus);
        s.on("/app/sns/versions/getNewVersion.json", r -> Json.ok(st.version));
        s.on("/app/sns/common/getQiNiuToken.json", a::qiniuToken);
        s.on("/app/sns/user/background/replacebackground.json", a::replaceBackground);
        s.on("/app/sns/user/background/getUserbackground.json", a::background);
        s.on("/app/sns/notice/getNoticeMessageListPage.json", a::notices);
        s.on("/app/sns/notice/updateNoticeStatus.json", a::noticeRead);
    }

    private String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    /** The code is sent "by SMS": the app reads it from msg and compares it itself. */
    JsonObject sendRegCode(Req r) {
        String phone = r.s("phone");
        if (phone.isEmpty()) return Json.fail(400, "手机号不能为空");
        if (st.byLoginid(phone) != null) return Json.fail(489, "该手机号已注册");
        String code = code();
        st.smsCodes.put(phone, code);
        return Json.fail(200, code);
    }

    /** As sendRegCode, plus a "type" token that the app hands back as its session for the next step. */
    JsonObject sendCaptcha(Req r) {
        String phone = r.s("phone");
        if (phone.isEmpty()) return Json.fail(400, "手机号不能为空");
        String code = code();
        String type = UUID.randomUUID().toString();
        st.smsCodes.put(phone, code);
        JsonObject o = Json.fail(200, code);
        o.addProperty("type", type);
        return o;
    }

    JsonObject userReg(Req r) {
        String loginid = r.s("loginid"), password = r.s("password");
        if (loginid.isEmpty() || password.isEmpty()) return Json.fail(400, "账号和密码不能为空");
        if (st.byLoginid(loginid) != null) return Json.fail(489, "该用户已存在");
        Store.User u = new Store.User();
        u.id = st.newId();
        u.loginid = loginid;
        u.phone = loginid;
        u.password = password;
        u.origin = r.s("origin");
        u.registertime = Json.now();
        st.users.put(u.id, u);
        ChatAccounts.provision(loginid, password);
        return Json.ok(st.user(u));
    }

    /** The password arrives as the app's MD5 hex; it is compared as sent (case aside). */
    JsonObject userLogin(Req r) {
        Store.User u = st.byLoginid(r.s("loginid"));
        if (u == null) return Json.fail(9404, "用户不存在");
        if (!u.password.equalsIgnoreCase(r.s("password"))) return Json.fail(5731, "密码错误");
        String sid = UUID.randomUUID().toString().replace("-", "");
        st.sessions.put(sid, u.id);
        st.lastLogin = u.id;
        JsonObject o = st.user(u);
        o.addProperty("sessionid", sid);
        return Json.ok(o);
    }

    JsonObject exit(Req r) {
        String sid = r.has("seesionid") ? r.s("seesionid") : r.header("socialityid");
        Integer id = st.sessions.remove(sid);
        if (id != null && id == st.lastLogin && !st.sessions.containsValue(id)) st.lastLogin = -1;
        return Json.ok();
    }

    private boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(st.smsCodes.get(phone));
    }

    JsonObject retrievePassword(Req r) {
        Store.User u = st.byLoginid(r.s("loginid"));
        if (u == null) return Json.fail(490, "用户不存在");
        if (!codeMatches(r.s("loginid"), r.s("random"))) return Json.fail(5701, "验证码错误");
        if (!r.has("password")) return Json.fail(400, "密码不能为空");
        u.password = r.s("password");
        ChatAccounts.provision(u.loginid, u.password);
        st.smsCodes.remove(r.s("loginid"));
        return Json.ok();
    }

    JsonObject revisePassword(Req r) {
        Store.User u = st.byLoginid(r.s("loginid"));
        if (u == null) return Json.fail(490, "用户不存在");
        if (!u.password.equalsIgnoreCase(r.s("oldpassword"))) return Json.fail(5731, "原密码错误");
        if (!r.has("password")) return Json.fail(400, "密码不能为空");
        u.password = r.s("password");
        ChatAccounts.provision(u.loginid, u.password);
        return Json.ok();
    }

    JsonObject revisePhone(Req r) {
        Store.User u = st.named(r, "userid");
        String phone = r.s("phone");
        if (u == null) return Json.fail(490, "用户不存在");
        if (!codeMatches(phone, r.s("random"))) return Json.fail(5701, "验证码错误");
        Store.User other = st.byLoginid(phone);
        if (other != null && other != u) return Json.fail(489, "该手机号已被使用");
        u.phone = phone;
        st.smsCodes.remove(phone);
        return Json.ok(st.user(u));
    }

    /** Sets one profile field of the user named by userid to the parameter of the same name. */
    JsonObject reviseField(Req r, String param, BiConsumer<Store.User, String> set) {
        Store.User u = st.named(r, "userid");
        if (u == null) return Json.fail(490, "用户不存在");
        set.accept(u, r.s(param));
        return Json.ok(st.user(u));
    }

    /** feteday comes as yyyy-M-d and goes back as yyyy-MM-dd 00:00:00; a non-date "birthday" is the emotion. */
    JsonObject reviseBirthday(Req r) {
        Store.User u = st.named(r, "userid");
        if (u == null) return Json.fail(490, "用户不存在");
        String given = r.has("feteday") ? r.s("feteday") : r.s("birthday");
        String date = Json.dateTime(given);
        if (date != null) u.birthday = date;
        else if (!r.has("feteday") && r.has("birthday")) u.emotion = given;
        else return Json.fail(400, "日期格式错误");
        return Json.ok(st.user(u));
    }

    JsonObject reviseName(Req r) {
        Store.User u = st.named(r, "userid");
        if (u == null) return Json.fail(490, "用户不存在");
        if (!r.has("name")) return Json.fail(400, "昵称不能为空");
        u.name = r.s("name");
        return Json.ok(st.user(u));
    }

    JsonObject reviseHeadImage(Req r) {
        Store.User u = st.named(r, "userid");
        if (u == null) return Json.fail(490, "用户不存在");
        if (!r.has("headimage")) return Json.fail(400, "头像不能为空");
        u.headimage = r.s("headimage");
        return Json.ok(st.user(u));
    }

    JsonObject revisePark(Req r) {
        Store.User u = st.named(r, "userid");
        if (u == null) return Json.fail(490, "用户不存在");
        if (st.park(r.s("parkid")) == null) return Json.fail(490, "园区不存在");
        u.parkid = r.s("parkid");
        return Json.ok(st.user(u));
    }

    JsonObject reviseToken(Req r) {
        Store.User u = st.named(r, "userid");
        if (u == null) return Json.fail(490, "用户不存在");
        u.token = r.s("token");
        return Json.ok();
    }

    JsonObject revisePosition(Req r) {
        Store.User u = st.named(r, "userid");
        if (u == null) return Json.fail(490, "用户不存在");
        double lat = r.d("latitude"), lng = r.d("longitude");
        if (Json.located(lat, lng)) {
            u.lat = lat;
            u.lng = lng;
        }
        return Json.ok();
    }

    JsonObject findUserLoginid(Req r) {
        Store.User u = st.byLoginid(r.s("loginid"));
        return u == null ? Json.fail(490, "用户不存在") : Json.ok(st.user(u));
    }

    /** The users newest first, without the one whose id the path names (the caller's, fixed at the app's start). */
    JsonObject newUsers(Req r) {
        int me = parse(r.pathArg);
        List<JsonObject> out = new ArrayList<JsonObject>();
        List<Store.User> all = new ArrayList<Store.User>(st.users.values());
        Collections.reverse(all);
        for (Store.User u : all) if (u.id != me) out.add(st.user(u));
        return Json.page(r, out);
    }

    /** Users with a known position but the one whose id the path names, nearest first, with their distance in metres. */
    JsonObject nearbyUsers(Req r) {
        final int me = parse(r.pathArg);
        final double[] o = st.origin(r);
        List<Store.User> near = new ArrayList<Store.User>();
        for (Store.User u : st.users.values()) if (u.id != me && Json.located(u.lat, u.lng)) near.add(u);
        final boolean located = Json.located(o[0], o[1]);
        if (located) {
            Collections.sort(near, new Comparator<Store.User>() {
                public int compare(Store.User a, Store.User b) {
                    return Integer.compare(Json.distance(o[0], o[1], a.lat, a.lng), Json.distance(o[0], o[1], b.lat, b.lng));
                }
            });
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Store.User u : near) {
            JsonObject j = st.user(u);
            j.addProperty("distance", located ? Json.distance(o[0], o[1], u.lat, u.lng) : 0);
            out.add(j);
        }
        return Json.page(r, out);
    }

    JsonObject friendList(Req r) {
        Store.User u = st.users.get(parse(r.pathArg));
        if (u == null) u = st.viewer(r);
        if (u == null) return Json.fail(490, "用户不存在");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int id : st.friendsOf(u.id)) out.add(Json.obj("touser", st.user(id)));
        return Json.ok(Json.array(out));
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The request goes on in the chat service, where it is accepted: friends are read from there (Store.friendsOf). */
    JsonObject askFriend(Req r) {
        Store.User me = st.named(r, "userid");
        Store.User to = st.users.get(r.i("touserid"));
        if (me == null || to == null) return Json.fail(490, "用户不存在");
        if (me == to) return Json.fail(400, "不能添加自己为好友");
        return Json.ok();
    }

    /** The app has deleted the contact in the chat service first, which ends the friendship (Store.friendsOf). */
    JsonObject removeFriend(Req r) {
        Store.User me = st.named(r, "userid");
        Store.User to = st.byLoginid(r.s("tologinid"));
        if (me == null || to == null) return Json.fail(490, "用户不存在");
        return Json.ok();
    }

    JsonObject parkList(Req r) {
        return Json.ok(Json.array(st.parks));
    }

    /** The caller's park, else the park nearest to the position sent. */
    JsonObject locationPark(Req r) {
        Store.User u = st.named(r, "userid");
        JsonObject park = u == null ? null : st.park(u.parkid);
        double[] o = st.origin(r);
        if (park == null && Json.located(o[0], o[1])) {
            int best = Integer.MAX_VALUE;
            for (JsonObject p : st.parks) {
                int d = Json.distance(o[0], o[1], p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
                if (d < best) {
                    best = d;
                    park = p;
                }
            }
        }
        return park == null ? Json.fail(490, "未找到园区") : Json.ok(park);
    }

    /** The bus service's page for the caller (a URL the app opens in a WebView). */
    JsonObject bus(Req r) {
        Store.User u = st.viewer(r);
        return Json.ok(st.busUrl + (u == null ? "" : "?loginid=" + u.loginid));
    }

    JsonObject qiniuToken(Req r) {
        // The upload token is a random string this stub makes up and records in uploadTokens,
        // unlike a real Qiniu upload token, which is signed with the account's keys, so this one
        // would not be accepted by Qiniu itself.
        String token = "park-upload-" + UUID.randomUUID();
        st.uploadTokens.add(token);
        return Json.ok(token);
    }

    JsonObject replaceBackground(Req r) {
        Store.User u = st.named(r, "userid");
        if (u == null) return Json.fail(490, "用户不存在");
        if (!r.has("imagekey")) return Json.fail(400, "图片不能为空");
        st.backgrounds.put(u.id, r.s("imagekey"));
        return background(r);
    }

    JsonObject background(Req r) {
        Store.User u = st.named(r, "userid");
        String key = u == null ? null : st.backgrounds.get(u.id);
        if (key == null) return Json.fail(490, "暂无背景图");
        return Json.ok(Json.obj("imagekey", key, "bigimage", Store.url(key)));
    }

    JsonObject notices(Req r) {
        Store.User u = st.named(r, "toUserid");
        List<JsonObject> out = new ArrayList<JsonObject>();
        List<Store.Notice> all = new ArrayList<Store.Notice>(st.notices.values());
        Collections.reverse(all);
        for (Store.Notice n : all) {
            if (u == null || n.touserid != u.id) continue;
            out.add(Json.obj("noticeid", String.valueOf(n.id), "id", String.valueOf(n.friendid), "type", n.type,
                    "status", n.status, "createTime", n.createtime, "title", n.title, "message", n.message));
        }
        return Json.page(r, out);
    }

    JsonObject noticeRead(Req r) {
        Store.Notice n = st.notices.get(r.i("noticeid"));
        if (n == null) return Json.fail(490, "通知不存在");
        n.status = "3";
        return Json.ok();
    }
}
