/*
 * Tests the album screen and holds the helpers that the other album tests import statically. The
 * helpers reset the static pictures and refresh flags, log in a numbered user, open the album
 * screen and drive its add menu. They also render adapter rows to text, seed albums and images
 * straight on the backend, and read them back. The tests cover the albums and latest pages and the
 * add menu's three entries. They also cover a latest page that loads after an offline failure, and
 * a recycled latest row that must clear what it showed for an earlier entry.
 */
package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.adapter.AlbumLatestAdapter;
import com.seldavan.zhyqpark.bean.Recently;
import com.seldavan.zhyqpark.widget.picture.Bimp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAlbumActivityTest {

    // ---- helpers shared by the album tests of this package

    /** The album screens keep the picked pictures and their refresh flags in statics: start each test clean. */
    static void cleanStatics() {
        Bimp.cleanBitmapData();
        Constant.ALBUM_REFRESH = false;
        Constant.ALBUM_PICLIST_REFRESH = false;
    }

    /** Registers and logs in user 139160000nn. */
    static MainActivity loginAs(int n) {
        // %02d pads n to two digits, so 5 ends the number in 05; tests pass distinct n so that
        // each registers a fresh user.
        return registerAndLogin(String.format("139160000%02d", n), "album16");
    }

    /** Opens the Mine tab, then the photo album. */
    static MyAlbumActivity openMyAlbum(final MainActivity main) {
        view(main, R.id.btn_mine).performClick();
        // rl_photo_album exists only once the Mine tab has built its views, so the click waits for
        // it.
        waitFor("the Mine tab", () -> main.findViewById(R.id.rl_photo_album) != null);
        view(main, R.id.rl_photo_album).performClick();
        return follow(main, MyAlbumActivity.class);
    }

    /** Opens the add menu of the album screen and picks one of its items. */
    static void addMenu(MyAlbumActivity album, int item) {
        view(album, R.id.iv_add).performClick();
        // The popup is taken as the application's latest popup window; if the menu did not open,
        // isShowing fails instead of a stale popup being clicked.
        PopupWindow popup = shadowOf(album.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
    }

    /** The rows an adapter view shows, each row's visible texts. */
    static String rows(AdapterView<?> list) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        StringBuilder out = new StringBuilder();
        // Every row is built fresh with a null convertView and is followed by a bar, in adapter
        // order; two rows A and B read as A's texts then a bar, then B's texts then a bar, which
        // is what the startsWith checks rely on.
        for (int i = 0; i < adapter.getCount(); i++) {
            out.append(visibleTexts(adapter.getView(i, null, (ViewGroup) list))).append("|");
        }
        return out.toString();
    }

    /** Creates an album with images on the backend (test setup, not through the app); answers its id. */
    static String seedAlbum(String name, String desc, String imagedesc, String... keys) {
        // The album's id is read from the entity of the create response.
        JsonObject album = JsonParser.parseString(post("/app/sns/album/createAlbum.json",
                "albumname", name, "Userid", userid(), "albumdesc", desc)).getAsJsonObject().getAsJsonObject("entity");
        String id = album.get("albumid").getAsString();
        // With no keys the album stays empty and no image request is sent.
        if (keys.length > 0) {
            // Six slots hold the fixed fields and two hold each key; for keys a and b the array
            // has 10 slots, keys[1] then a at 6 and 7, keys[2] then b at 8 and 9.
            String[] form = new String[6 + 2 * keys.length];
            form[0] = "albumid";
            form[1] = id;
            form[2] = "Userid";
            form[3] = userid();
            form[4] = "imagedesc";
            form[5] = imagedesc;
            for (int i = 0; i < keys.length; i++) {
                form[6 + 2 * i] = "keys[" + (i + 1) + "]";
                form[7 + 2 * i] = keys[i];
            }
            // All keys go in one request under a single imagedesc, which the latest page shows as
            // one row with the count of those keys.
            post("/app/sns/albumimage/createalbumimage.json", form);
        }
        return id;
    }

    /** The current user's albums as the backend holds them. */
    static JsonArray backendAlbums() {
        // A page size of 100 on page 1 reads every album these tests make in one call.
        return JsonParser.parseString(post("/app/sns/album/getUserAlbumListPage.json",
                "userid", userid(), "pageSize", "100", "currentPage", "1")).getAsJsonObject().getAsJsonArray("entity");
    }

    /** The images of an album as the backend holds them. */
    static JsonArray backendImages(String albumid) {
        return JsonParser.parseString(post("/app/sns/albumimage/getAlbumimageList.json",
                "Userid", userid(), "albumid", albumid)).getAsJsonObject().getAsJsonArray("entity");
    }

    /** The list of the albums page (the latest page has a list of the same id). */
    static AdapterView<?> albumList(MyAlbumActivity album) {
        return ((View) view(album, R.id.rl_no_data_notice).getParent()).findViewById(R.id.listview);
    }

    /** The list of the latest page. */
    static AbsListView latestList(MyAlbumActivity album) {
        // Both pages use the id listview; the latest page's list is told apart through the parent
        // of ll_no_data.
        return ((View) album.findViewById(R.id.ll_no_data).getParent()).findViewById(R.id.listview);
    }

    // ---- tests

    @Before
    public void setUp() {
        cleanStatics();
    }

    @Test
    public void showsMyAlbumsAndTheLatestPictures() {
        MyAlbumActivity album = openMyAlbum(loginAs(1));
        AdapterView<?> list = albumList(album);
        waitFor("empty album list", () -> album.findViewById(R.id.rl_no_data_notice).getVisibility() == View.VISIBLE);

        String albumid = seedAlbum("旅行", "海边", "第一批", "/user/" + userid() + "/a1", "/user/" + userid() + "/a2");
        Constant.ALBUM_REFRESH = true; // as a screen above does when it changes the albums
        resume(album);
        // 共2张 counts the two keys seeded in one call.
        waitFor("album row", () -> rows(list).contains("旅行\n共2张"));

        // the latest page lists the upload batch; a tap opens the album's pictures
        view(album, R.id.rb_latest).performClick();
        AdapterView<?> latest = latestList(album);
        waitFor("latest batch", () -> rows(latest).contains("第一批\n共2张"));
        View row = ((ListAdapter) latest.getAdapter()).getView(0, null, (ViewGroup) latest);
        // The tap target is rl_main inside the row, so the row is built and that view is clicked
        // instead of the list item.
        row.findViewById(R.id.rl_main).performClick();
        AlbumPicListActivity pics = follow(album, AlbumPicListActivity.class);
        AdapterView<?> grid = view(pics, R.id.gridview);
        waitFor("album pictures", () -> grid.getAdapter().getCount() == 2);
        // The album id reaches the picture grid as its id extra.
        assertEquals(albumid, pics.getIntent().getStringExtra("id"));
    }

    @Test
    public void addMenuLeadsToPostingPicturesAndCreatingAnAlbum() {
        MyAlbumActivity album = openMyAlbum(loginAs(2));

        addMenu(album, R.id.tv_add_album);
        assertEquals(AlbumCreateActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());

        addMenu(album, R.id.tv_add_video);
        // The video entry opens no screen; it only toasts.
        assertEquals("该功能正在开发中", lastToast());

        addMenu(album, R.id.tv_add_pic);
        String path = picture("menu16", Color.RED);
        pickPictures(album, path);
        AlbumPicPostActivity postScreen = follow(album, AlbumPicPostActivity.class);
        assertEquals("默认相册", ((TextView) view(postScreen, R.id.tv_post_album)).getText().toString());
        // The picked path is stored unchanged as the first entry of Bimp.drr.
        assertEquals(path, Bimp.drr.get(0));
        AdapterView<?> grid = view(postScreen, R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount()); // the picture and the "add" cell
    }

    @Test
    public void aLatestPageThatFailedToLoadOfflineLoadsOnTheNextScroll() {
        MainActivity main = loginAs(50);
        // Eleven single-picture albums make eleven batches: a first page of 10 and one left for
        // the next page, labelled 批01 to 批11.
        for (int i = 1; i <= 11; i++) {
            seedAlbum("相册" + i, "", String.format("批%02d", i), "/user/" + userid() + "/b" + i);
        }
        MyAlbumActivity album = openMyAlbum(main);
        view(album, R.id.rb_latest).performClick();
        AbsListView latest = latestList(album);
        waitFor("first page", () -> latest.getAdapter() != null && latest.getAdapter().getCount() == 10);

        offline(true);
        scrollToLastRow(latest); // the next page fails to load
        offline(false);
        // Scrolling again once online must retry the failed page; the row it brings is 批01, the
        // first one seeded.
        scrollToLastRow(latest);
        waitFor("next page", () -> latest.getAdapter().getCount() == 11);
        assertTrue(rows(latest), rows(latest).contains("批01"));
    }

    @Test
    public void aRecycledLatestRowShowsNoCoverNorCountForAnEntryWithoutPictures() {
        MyAlbumActivity album = openMyAlbum(loginAs(51));
        String pic = picture("latest16", Color.RED);
        // a life record with a picture, and one with none (and no time that can be read)
        List<Recently> entries = new Gson().fromJson("[{parkfriendinfo: {friendid: 1, message: '有图', createtime: "
                + "'2016-05-01 10:00', images: [{bigimage: '" + pic + "', miniimage: '" + pic + "'}]}},"
                + "{parkfriendinfo: {friendid: 2, message: '无图', images: []}}]", new TypeToken<List<Recently>>() {
                }.getType());
        AlbumLatestAdapter adapter = new AlbumLatestAdapter(album, entries, R.layout.listview_album_latest);
        // Row 0 has a picture, so its cover loads later and is waited for.
        View row = adapter.getView(0, null, latestList(album));
        ImageView cover = row.findViewById(R.id.iv_pic);
        waitFor("cover", () -> cover.getDrawable() != null);

        // Handing the row back as convertView must reuse it, and the reused row must drop the
        // cover and count it showed for entry 0, keeping only the message.
        assertSame(row, adapter.getView(1, row, latestList(album)));
        assertNull(cover.getDrawable());
        assertEquals("无图\n", visibleTexts(row));
    }
}
