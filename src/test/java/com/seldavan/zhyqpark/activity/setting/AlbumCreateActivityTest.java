/*
 * Covers album creation started from the album screen's add menu. The create screen sends a name
 * and a description, toasts, closes, and the album then shows on the backend and in the album
 * list. The first test continues through the picture-post screen's album choice, where an album
 * created from the select list must appear first once that list resumes. The second test checks
 * that a blank name and an offline request are both refused, leaving the screen open and creating
 * nothing. cleanStatics runs before each test because the album screens keep state in statics.
 */
package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.setting.MyAlbumActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.seldavan.zhyqpark.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;

@RunWith(RobolectricTestRunner.class)
public class AlbumCreateActivityTest {

    @Before
    public void setUp() {
        cleanStatics();
    }

    /**
     * Fills both fields and taps the action bar's right button to submit; callers check the
     * outcome, since a refusal only toasts and keeps the screen open.
     */
    private static void create(AlbumCreateActivity create, String name, String desc) {
        type(create, R.id.et_album_name, name);
        type(create, R.id.et_album_desc, desc);
        view(create, R.id.actionBar_right).performClick();
    }

    @Test
    public void createdAlbumShowsInTheListAndInTheSelectList() {
        MyAlbumActivity album = openMyAlbum(loginAs(20));
        addMenu(album, R.id.tv_add_album);
        AlbumCreateActivity create = follow(album, AlbumCreateActivity.class);
        create(create, "毕业照", "2016届");
        waitForToast("创建成功");
        assertTrue(create.isFinishing());
        // backendAlbums reads the server directly, so this proves the request carried both fields,
        // apart from what the screen displays.
        JsonObject made = backendAlbums().get(0).getAsJsonObject();
        assertEquals("毕业照", made.get("albumname").getAsString());
        assertEquals("2016届", made.get("albumdesc").getAsString());
        // Resuming the album screen lets it reload; 共0张 in the row shows the new album counted
        // with no pictures.
        resume(album);
        waitFor("album row", () -> rows(albumList(album)).contains("毕业照\n共0张"));

        // the post screen's album choice lists it, and an album created from there shows at once
        addMenu(album, R.id.tv_add_pic);
        pickPictures(album, picture("create16", Color.MAGENTA));
        AlbumPicPostActivity post = follow(album, AlbumPicPostActivity.class);
        view(post, R.id.rl_post_album).performClick();
        // The post screen starts the select list for a result, so the test launches
        // AlbumSelectListActivity itself with that same intent.
        ShadowActivity.IntentForResult request = shadowOf(post).getNextStartedActivityForResult();
        AlbumSelectListActivity select = launch(AlbumSelectListActivity.class, request.intent);
        AdapterView<?> list = view(select, R.id.listview);
        waitFor("albums to choose", () -> rows(list).contains("毕业照"));
        view(select, R.id.actionBar_right).performClick();
        AlbumCreateActivity second = follow(select, AlbumCreateActivity.class);
        create(second, "运动会", "");
        waitFor("second album made", () -> second.isFinishing());
        resume(select);
        // startsWith pins the order: the album made second is the first row, ahead of 毕业照.
        waitFor("new album to choose", () -> rows(list).startsWith("运动会\n共0张\n|毕业照"));
    }

    @Test
    public void refusesAnEmptyNameAndSaysWhenOffline() {
        MyAlbumActivity album = openMyAlbum(loginAs(21));
        addMenu(album, R.id.tv_add_album);
        AlbumCreateActivity create = follow(album, AlbumCreateActivity.class);
        // A name of only spaces is refused like an empty one, and nothing reaches the backend.
        create(create, "   ", "无名");
        assertEquals("请输入相册名称", lastToast());
        assertFalse(create.isFinishing());
        assertEquals(0, backendAlbums().size());

        // Offline, a valid name gets the network_error toast, and the screen stays open so the
        // user can try again.
        offline(true);
        create(create, "离线", "");
        assertEquals(create.getString(R.string.network_error), lastToast());
        assertFalse(create.isFinishing());
    }
}
