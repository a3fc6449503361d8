package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.widget.picture.Bimp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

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
        return registerAndLogin(String.format("139160000%02d", n), "album16");
    }

    /** Opens the Mine tab, then the photo album. */
    static MyAlbumActivity openMyAlbum(final MainActivity main) {
        view(main, R.id.btn_mine).performClick();
        waitFor("the Mine tab", () -> main.findViewById(R.id.rl_photo_album) != null);
        view(main, R.id.rl_photo_album).performClick();
        return follow(main, MyAlbumActivity.class);
    }

    static String userid() {
        return String.valueOf(MyApplication.userInfo.getUserid());
    }

    /** A real picture file on the device's storage, as the photo selector hands back its path. */
    static String picture(String name, Color colour) {
        try {
            BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(colour);
            g.fillRect(0, 0, 40, 30);
            g.dispose();
            File file = new File(Environment.getExternalStorageDirectory(), name + ".png");
            file.getParentFile().mkdirs();
            ImageIO.write(img, "png", file);
            return file.getPath();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the photo selector that {@code from} started for a result, as it does when pictures are picked. */
    static void pickPictures(Activity from, String... paths) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("photo selector started", request);
        assertEquals(PhotoSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        for (String p : paths) {
            photos.add(new PhotoModel(p));
        }
        shadowOf(from).receiveResult(request.intent, 2, new Intent().putExtra("photos", photos));
    }

    /** The system resumes the screen below when the one on top finishes. */
    static void resume(Activity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /** Opens the add menu of the album screen and picks one of its items. */
    static void addMenu(MyAlbumActivity album, int item) {
        view(album, R.id.iv_add).performClick();
        PopupWindow popup = shadowOf(album.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
    }

    /** The rows an adapter view shows, each row's visible texts. */
    static String rows(AdapterView<?> list) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.append(visibleTexts(adapter.getView(i, null, (ViewGroup) list))).append("|");
        }
        return out.toString();
    }

    /** Clicks the view under root that shows the text (an action sheet's item). */
    static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Creates an album with images on the backend (test setup, not through the app); answers its id. */
    static String seedAlbum(String name, String desc, String imagedesc, String... keys) {
        JsonObject album = JsonParser.parseString(post("/app/sns/album/createAlbum.json",
                "albumname", name, "Userid", userid(), "albumdesc", desc)).getAsJsonObject().getAsJsonObject("entity");
        String id = album.get("albumid").getAsString();
        if (keys.length > 0) {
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
            post("/app/sns/albumimage/createalbumimage.json", form);
        }
        return id;
    }

    /** The current user's albums as the backend holds them. */
    static JsonArray backendAlbums() {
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
        waitFor("album row", () -> rows(list).contains("旅行\n共2张"));

        // the latest page lists the upload batch; a tap opens the album's pictures
        view(album, R.id.rb_latest).performClick();
        AdapterView<?> latest = ((View) ((View) album.findViewById(R.id.ll_no_data)).getParent()).findViewById(R.id.listview);
        waitFor("latest batch", () -> rows(latest).contains("第一批\n共2张"));
        View row = ((ListAdapter) latest.getAdapter()).getView(0, null, (ViewGroup) latest);
        row.findViewById(R.id.rl_main).performClick();
        AlbumPicListActivity pics = follow(album, AlbumPicListActivity.class);
        AdapterView<?> grid = view(pics, R.id.gridview);
        waitFor("album pictures", () -> grid.getAdapter().getCount() == 2);
        assertEquals(albumid, pics.getIntent().getStringExtra("id"));
    }

    @Test
    public void addMenuLeadsToPostingPicturesAndCreatingAnAlbum() {
        MyAlbumActivity album = openMyAlbum(loginAs(2));

        addMenu(album, R.id.tv_add_album);
        assertEquals(AlbumCreateActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());

        addMenu(album, R.id.tv_add_video);
        assertEquals("该功能正在开发中", lastToast());

        addMenu(album, R.id.tv_add_pic);
        String path = picture("menu16", Color.RED);
        pickPictures(album, path);
        AlbumPicPostActivity postScreen = follow(album, AlbumPicPostActivity.class);
        assertEquals("默认相册", ((TextView) view(postScreen, R.id.tv_post_album)).getText().toString());
        assertEquals(path, Bimp.drr.get(0));
        AdapterView<?> grid = view(postScreen, R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount()); // the picture and the "add" cell
    }
}
