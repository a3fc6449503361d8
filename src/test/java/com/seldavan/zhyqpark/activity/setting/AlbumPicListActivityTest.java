/*
 * Tests the picture grid of one album, reached by tapping the first row of the album list after
 * the album is seeded on the backend. Tapping a picture opens ShowBigImageActivity with that
 * image's bigimage URL. A long press asks for confirmation and deletes through the server, and the
 * grid changes only when the delete succeeds. The manage menu deletes the whole album, which
 * closes the grid and leaves the album list empty on resume. An offline pull to refresh must stop
 * the spinner and report the network error.
 */
package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.setting.MyAlbumActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.friendcircle.ShowBigImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlbumPicListActivityTest {

    @Before
    public void setUp() {
        cleanStatics();
    }

    /** Opens the first album of the list on the album screen. */
    private static AlbumPicListActivity openFirstAlbum(MyAlbumActivity album) {
        AdapterView<?> list = albumList(album);
        // The row click only means something once the adapter holds a row, hence the wait before
        // it.
        waitFor("album row", () -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        return follow(album, AlbumPicListActivity.class);
    }

    /**
     * Calls the grid's long-click listener directly, checks the confirmation text and taps its
     * positive button; the delete finishes later, so callers wait for its toast.
     */
    private static void longPress(AdapterView<?> grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定删除该图片吗？", ((TextView) ask.findViewById(R.id.txt_msg)).getText().toString());
        ask.findViewById(R.id.btn_pos).performClick();
    }

    @Test
    public void aPictureOpensBigAndALongPressDeletesIt() {
        MainActivity main = loginAs(30);
        // Appending 1, 2 and 3 to this key gives three pictures seeded in one call.
        String key = "/user/" + userid() + "/p";
        String albumid = seedAlbum("春游", "樱花季", "", key + 1, key + 2, key + 3);
        AlbumPicListActivity pics = openFirstAlbum(openMyAlbum(main));
        AdapterView<?> grid = view(pics, R.id.gridview);
        waitFor("pictures", () -> grid.getAdapter().getCount() == 3);
        String shown = visibleTexts(pics.getWindow().getDecorView());
        assertTrue(shown, shown.contains("春游\n管理\n樱花季"));

        // The backend list is read before the delete, so the expected state afterwards is this
        // same list minus its second element.
        JsonArray images = backendImages(albumid);
        grid.performItemClick(null, 0, 0);
        ShowBigImageActivity big = follow(pics, ShowBigImageActivity.class);
        assertEquals(images.get(0).getAsJsonObject().get("bigimage").getAsString(), big.getIntent().getStringExtra("url"));

        longPress(grid, 1);
        waitForToast("删除成功");
        assertEquals(2, grid.getAdapter().getCount());
        // JsonArray.remove(1) drops the long-pressed picture, so equality shows that exactly that
        // image went and that the order of the rest held.
        images.remove(1);
        assertEquals(images, backendImages(albumid));

        // a picture gone from the server meanwhile: its message, and the grid stays
        post("/app/sns/albumimage/removealbumImage.json", "imageid",
                images.get(1).getAsJsonObject().get("imageid").getAsString(), "Userid", userid());
        longPress(grid, 1);
        waitForToast("图片不存在");
        // The failed delete leaves the grid at 2 entries, stale picture included.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void theManageMenuDeletesTheAlbum() {
        MainActivity main = loginAs(31);
        seedAlbum("旧相册", "", "", "/user/" + userid() + "/old");
        MyAlbumActivity album = openMyAlbum(main);
        AlbumPicListActivity pics = openFirstAlbum(album);
        view(pics, R.id.actionBar_right).performClick();
        // tapInDialog picks 删除相册 from the menu that the right action bar button opened.
        tapInDialog("删除相册");
        waitForToast("删除成功");
        assertTrue(pics.isFinishing());
        assertEquals(0, backendAlbums().size());
        resume(album);
        // The empty notice, not just a zero count, shows that the list reloaded after the album
        // was deleted.
        waitFor("empty album list", () -> album.findViewById(R.id.rl_no_data_notice).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anOfflineRefreshStopsTheSpinnerAndSaysSo() {
        MainActivity main = loginAs(32);
        seedAlbum("离线", "", "", "/user/" + userid() + "/off");
        AlbumPicListActivity pics = openFirstAlbum(openMyAlbum(main));
        AdapterView<?> grid = view(pics, R.id.gridview);
        waitFor("pictures", () -> grid.getAdapter().getCount() == 1);

        offline(true);
        SwipeRefreshLayout swipe = view(pics, R.id.chat_swipe_layout);
        // The refresh fails offline; isRefreshing being false shows that the failure path also
        // stops the spinner.
        pullToRefresh(swipe);
        assertFalse(swipe.isRefreshing());
        assertEquals(pics.getString(R.string.network_error), lastToast());
    }
}
