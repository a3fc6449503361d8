/*
 * Tests the screen that posts picked pictures into an album. Picked paths are kept in the static
 * Bimp.drr, and Bimp.max counts the reduced copies the grid has saved from them; uploads read
 * those copies, so tests wait for the two to agree before posting. With no album chosen, a post
 * creates 默认相册 on the fly, while a chosen album comes back from AlbumSelectListActivity as a
 * result. Leaving with pictures asks first and then clears Bimp.drr. A refused upload posts
 * nothing, and a picked file that can't be read is left out.
 */
package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.setting.MyAlbumActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.widget.picture.Bimp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AlbumPicPostActivityTest {

    @Before
    public void setUp() {
        cleanStatics();
    }

    /** Waits until the grid has reduced and saved every picked picture (the upload reads those copies). */
    private static void waitForPictures() {
        // With two picked pictures, the wait ends once Bimp.max reaches 2, matching the two paths
        // in Bimp.drr.
        waitFor("pictures ready", () -> Bimp.max == Bimp.drr.size());
    }

    /**
     * Submits, waits for the upload-success toast, then requires the screen to have closed itself.
     */
    private static void post(AlbumPicPostActivity screen) {
        view(screen, R.id.actionBar_right).performClick();
        waitForToast("上传成功");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void postsIntoTheDefaultAlbumMadeOnTheFly() throws Exception {
        MyAlbumActivity album = openMyAlbum(loginAs(10));
        addMenu(album, R.id.tv_add_pic);
        pickPictures(album, picture("post16a", Color.BLUE));
        AlbumPicPostActivity screen = follow(album, AlbumPicPostActivity.class);
        waitForPictures();
        type(screen, R.id.et_input, "公园一角");
        post(screen);
        // Bimp.drr is static, so it must be empty after a post or the next post screen would start
        // with these pictures.
        assertTrue(Bimp.drr.isEmpty());

        JsonArray albums = backendAlbums();
        assertEquals(1, albums.size());
        JsonObject made = albums.get(0).getAsJsonObject();
        assertEquals("默认相册", made.get("albumname").getAsString());
        // The images are looked up under the id of the album the backend created, tying the
        // picture to the album made on the fly.
        JsonArray images = backendImages(made.get("albumid").getAsString());
        assertEquals(1, images.size());
        assertEquals("公园一角", images.get(0).getAsJsonObject().get("imagedesc").getAsString());
        // the uploaded picture is stored and served again
        try (InputStream in = new URL(images.get(0).getAsJsonObject().get("bigimage").getAsString()).openStream()) {
            // The stored file is read back through its bigimage URL and must decode to an image 40
            // pixels wide.
            assertEquals(40, ImageIO.read(in).getWidth());
        }

        // the album list shows it when the user is back
        resume(album);
        waitFor("album row", () -> rows(albumList(album)).contains("默认相册\n共1张"));
    }

    @Test
    public void postsIntoTheChosenAlbum() {
        MainActivity main = loginAs(11);
        String albumid = seedAlbum("家人", "", "");
        MyAlbumActivity album = openMyAlbum(main);
        addMenu(album, R.id.tv_add_pic);
        pickPictures(album, picture("post16b", Color.GREEN));
        AlbumPicPostActivity screen = follow(album, AlbumPicPostActivity.class);

        // a second picture through the grid's "add" cell
        AdapterView<?> grid = view(screen, R.id.gridview);
        // the user has typed the description, so the field has the focus
        type(screen, R.id.et_input, "一家人");
        shadowOf(screen).setCurrentFocus(view(screen, R.id.et_input));
        // Position 1 is the add cell after the one picture, so this click opens the picker again.
        grid.performItemClick(null, 1, 1);
        pickPictures(screen, picture("post16c", Color.YELLOW));
        resume(screen);
        // Three cells, the two pictures and the add cell, show that the second pick was appended
        // to the first.
        assertEquals(3, grid.getAdapter().getCount());

        // the album chosen from the select list
        view(screen, R.id.rl_post_album).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        AlbumSelectListActivity select = launch(AlbumSelectListActivity.class, request.intent);
        AdapterView<?> list = view(select, R.id.listview);
        waitFor("albums to choose", () -> rows(list).contains("家人"));
        list.performItemClick(null, 0, 0);
        assertTrue(select.isFinishing());
        // Robolectric does not pass results between activities by itself, so the select list's
        // result code and intent are handed to the post screen here.
        shadowOf(screen).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("家人", ((TextView) view(screen, R.id.tv_post_album)).getText().toString());

        waitForPictures();
        post(screen);
        assertEquals(1, backendAlbums().size());
        // Still one album, so the post went into 家人 without creating a default album, and both
        // pictures arrived.
        assertEquals(2, backendImages(albumid).size());
    }

    @Test
    public void refusesAnEmptyPostAndAsksBeforeDroppingPictures() {
        MainActivity main = loginAs(12);
        seedAlbum("空", "", "");
        MyAlbumActivity album = openMyAlbum(main);
        AdapterView<?> list = albumList(album);
        waitFor("album row", () -> rows(list).contains("空"));
        list.performItemClick(null, 0, 0);
        AlbumPicListActivity pics = follow(album, AlbumPicListActivity.class);
        // Posting from inside an album: btn_submit opens the post screen with that album already
        // chosen.
        view(pics, R.id.btn_submit).performClick();
        AlbumPicPostActivity screen = follow(pics, AlbumPicPostActivity.class);
        assertEquals("空", ((TextView) view(screen, R.id.tv_post_album)).getText().toString());

        // With no picture picked, submitting only shows the 请选择图片 toast.
        view(screen, R.id.actionBar_right).performClick();
        assertEquals("请选择图片", lastToast());

        // with a picture picked, leaving asks first and then forgets the picture
        shadowOf(screen).setCurrentFocus(view(screen, R.id.et_input));
        ((AdapterView<?>) view(screen, R.id.gridview)).performItemClick(null, 0, 0);
        pickPictures(screen, picture("post16d", Color.CYAN));
        view(screen, R.id.ll_barleft).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定放弃本次编辑吗？", ((TextView) ask.findViewById(R.id.txt_msg)).getText().toString());
        // The screen stays open until the question is confirmed.
        assertFalse(screen.isFinishing());
        ask.findViewById(R.id.btn_pos).performClick();
        assertTrue(screen.isFinishing());
        // Confirming both closes the screen and empties Bimp.drr.
        assertTrue(Bimp.drr.isEmpty());
    }

    @Test
    public void aRefusedUploadPostsNothingAndAPickedFileThatIsGoneIsLeftOut() {
        MyAlbumActivity album = openMyAlbum(loginAs(13));
        addMenu(album, R.id.tv_add_pic);
        // the gallery still lists a picture deleted since: it can't be read
        File gone = new File(Environment.getExternalStorageDirectory(), "DCIM/gone16.png");
        // The file is deleted first, so its path points at nothing but is still handed to the
        // picker.
        gone.delete();
        pickPictures(album, picture("post16e", Color.ORANGE), gone.getPath());
        AlbumPicPostActivity screen = follow(album, AlbumPicPostActivity.class);
        waitForPictures();

        // With uploads refused, the album is still made, as the next read shows, but it gets no
        // images.
        backend().refuseUploads(true);
        view(screen, R.id.actionBar_right).performClick();
        waitForToast("图片上传失败");
        String albumid = backendAlbums().get(0).getAsJsonObject().get("albumid").getAsString();
        assertEquals(0, backendImages(albumid).size());

        backend().refuseUploads(false);
        post(screen);
        // One image, not two: the unreadable file was left out, and the screen stayed usable for a
        // second try after the failure.
        assertEquals(1, backendImages(albumid).size());
    }
}
