// Replacement for the app's backend server: albums, their images, and the "latest" list (own posts and upload batches).
package com.seldavan.zhyqpark.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class AlbumApi {
    private final Store st;

    private AlbumApi(Store st) {
        this.st = st;
    }

    static void register(BackendServer s, Store st) {
        AlbumApi a = new AlbumApi(st);
        s.on("/app/sns/album/getUserAlbumListPage.json", a::albums);
        s.on("/app/sns/album/createAlbum.json", a::createAlbum);
        s.on("/app/sns/album/removeUserAlbum.json", a::removeAlbum);
        s.on("/app/sns/albumimage/createalbumimage.json", a::addImages);
        s.on("/app/sns/albumimage/getAlbumimageList.json", a::images);
        s.on("/app/sns/albumimage/removealbumImage.json", a::removeImage);
        s.on("/app/sns/album/getrecentlyImages.json", a::recent);
    }

    private List<Store.AlbumImage> imagesOf(int albumid) {
        List<Store.AlbumImage> out = new ArrayList<Store.AlbumImage>();
        for (Store.AlbumImage i : st.albumImages.values()) if (i.albumid == albumid) out.add(i);
        Collections.reverse(out);
        return out;
    }

    /** count = its images, mimiImage = the newest image as cover. */
    private JsonObject album(Store.Album a) {
        List<Store.AlbumImage> images = imagesOf(a.id);
        return Json.obj("albumid", String.valueOf(a.id), "albumname", a.name, "albumdesc", a.desc,
                "count", images.size(), "mimiImage", images.isEmpty() ? "" : Store.url(images.get(0).key));
    }

    JsonObject albums(Req r) {
        Store.User u = st.named(r, "userid");
        if (u == null) return Json.fail(490, "用户不存在");
        List<JsonObject> out = new ArrayList<JsonObject>();
        List<Store.Album> all = new ArrayList<Store.Album>(st.albums.values());
        Collections.reverse(all);
        for (Store.Album a : all) if (a.userid == u.id) out.add(album(a));
        return Json.page(r, out);
    }

    JsonObject createAlbum(Req r) {
        Store.User u = st.named(r, "Userid");
        if (u == null) return Json.fail(490, "用户不存在");
        if (!r.has("albumname")) return Json.fail(400, "相册名称不能为空");
        Store.Album a = new Store.Album();
        a.id = st.newId();
        a.userid = u.id;
        a.name = r.s("albumname");
        a.desc = r.s("albumdesc");
        st.albums.put(a.id, a);
        return Json.ok(album(a));
    }

    /** The album, when it exists and belongs to the user the request names. */
    private Store.Album owned(Req r) {
        Store.Album a = st.albums.get(r.i("albumid"));
        Store.User u = st.named(r, "Userid");
        return a != null && u != null && a.userid == u.id ? a : null;
    }

    JsonObject removeAlbum(Req r) {
        Store.Album a = owned(r);
        if (a == null) return Json.fail(467, "相册不存在");
        st.albums.remove(a.id);
        for (Store.AlbumImage i : imagesOf(a.id)) st.albumImages.remove(i.id);
        return Json.ok();
    }

    /** One call is one upload batch (one entry of the "latest" list). */
    JsonObject addImages(Req r) {
        Store.Album a = owned(r);
        if (a == null) return Json.fail(490, "相册不存在");
        List<String> keys = r.keys();
        if (keys.isEmpty()) return Json.fail(400, "请选择图片");
        int batch = st.newId();
        String now = Json.now();
        for (String k : keys) {
            Store.AlbumImage i = new Store.AlbumImage();
            i.id = st.newId();
            i.albumid = a.id;
            i.userid = a.userid;
            i.batch = batch;
            i.key = k;
            i.desc = r.s("imagedesc");
            i.createtime = now;
            st.albumImages.put(i.id, i);
        }
        return Json.ok(album(a));
    }

    JsonObject images(Req r) {
        Store.Album a = st.albums.get(r.i("albumid"));
        if (a == null) return Json.fail(490, "相册不存在");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Store.AlbumImage i : imagesOf(a.id)) out.add(st.albumImage(i));
        return Json.whole(out);
    }

    JsonObject removeImage(Req r) {
        Store.AlbumImage i = st.albumImages.get(r.i("imageid"));
        Store.User u = st.named(r, "Userid");
        if (i == null || u == null || i.userid != u.id) return Json.fail(467, "图片不存在");
        st.albumImages.remove(i.id);
        return Json.ok();
    }

    /** The user's posts with pictures and album upload batches, newest first. */
    JsonObject recent(Req r) {
        Store.User u = st.named(r, "userid");
        if (u == null) return Json.fail(490, "用户不存在");
        TreeMap<Integer, JsonObject> byId = new TreeMap<Integer, JsonObject>(Collections.<Integer>reverseOrder());
        for (Store.Post p : st.posts.values()) {
            if (p.userid == u.id && !p.images.isEmpty()) byId.put(p.id, Json.obj("parkfriendinfo", st.post(p, u.id)));
        }
        Map<Integer, JsonArray> batches = new TreeMap<Integer, JsonArray>();
        for (Store.AlbumImage i : st.albumImages.values()) {
            if (i.userid != u.id) continue;
            if (!batches.containsKey(i.batch)) batches.put(i.batch, new JsonArray());
            batches.get(i.batch).add(st.albumImage(i));
        }
        for (Map.Entry<Integer, JsonArray> e : batches.entrySet()) byId.put(e.getKey(), Json.obj("useralbumimages", e.getValue()));
        return Json.page(r, new ArrayList<JsonObject>(byId.values()));
    }
}
