/*
 * Tests the new-topic screen: title, content, pictures picked through the photo selector, and what
 * happens on success, missing input, an incomplete profile, no network, a refused upload or an
 * unreadable picture. compose and pick set the screen up the way a user would, and reduced reads a
 * grid cell through the adapter to tell when a picked picture has become a bitmap. notes reads
 * circle 21's topics back from the backend, so each test checks what was stored and not only what
 * the screen said. dropPickedPictures calls Bimp.cleanBitmapData after every test so that pictures
 * picked in one test do not reach the next.
 */
package com.seldavan.zhyqpark.activity.service;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.service.CircleActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.widget.picture.Bimp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class CircleTopicAddActivityTest {

    @Test
    public void postsATopicWithAPictureThatThenShowsInTheList() throws Exception {
        user("13912000021", "摄影师");
        MainActivity main = login("13912000021", "secret1");
        // Topics posted in 摄影 are the ones notes("21") reads back further down.
        CircleTopicActivity topics = openTopics(main, "兴趣", "摄影");
        view(topics, R.id.rl_create_topic).performClick();
        CircleTopicAddActivity add = follow(topics, CircleTopicAddActivity.class);
        type(add, R.id.et_title, "园区的晚霞");
        type(add, R.id.et_content, "今天傍晚在湖边拍的");
        shadowOf(add).setCurrentFocus(view(add, R.id.et_content));

        GridView grid = view(add, R.id.gridview);
        // With nothing picked, cell 0 is the add cell. After one picture the grid has two cells:
        // the picture first, then the add cell.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        pickPictures(add, picture("DCIM/sunset", Color.ORANGE));
        // The screen is resumed after the selector, and the wait then needs the picture's cell to
        // hold a BitmapDrawable.
        resume(add);
        waitFor("picked picture in the grid", () -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.item_grida_image)).getDrawable() instanceof BitmapDrawable);

        ((TextView) view(add, R.id.actionBar_right)).performClick();
        // A successful post closes the screen.
        waitForToast("发布成功");
        assertTrue(add.isFinishing());
        JsonObject note = notes("21").get(0).getAsJsonObject();
        assertEquals("园区的晚霞", note.get("title").getAsString());
        assertEquals("今天傍晚在湖边拍的", note.get("content").getAsString());
        JsonArray images = note.getAsJsonArray("images");
        assertEquals(1, images.size());
        // Opening the stored bigimage URL and reading it proves the upload produced a non-empty
        // file.
        try (InputStream in = new URL(images.get(0).getAsJsonObject().get("bigimage").getAsString()).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }

        resume(topics);
        ListView list = view(topics, R.id.listview);
        waitFor("new topic in the list", () -> row(list, "园区的晚霞") != null);
        // The list row shows the picture count, 1张 for one picture.
        assertTrue(visibleTexts(row(list, "园区的晚霞")).contains("1张"));
    }

    @Test
    public void refusesAMissingTitleOrContentAndAnIncompleteProfile() {
        MainActivity main = registerAndLogin("13912000022", "secret1");
        CircleTopicActivity topics = openTopics(main, "兴趣", "摄影");
        view(topics, R.id.rl_create_topic).performClick();
        CircleTopicAddActivity add = follow(topics, CircleTopicAddActivity.class);
        TextView release = view(add, R.id.actionBar_right);

        // Validation goes in the order title, content, profile, and each click stops at the first
        // thing missing. Filling in one field at a time therefore walks through each refusal.
        release.performClick();
        waitForToast("请输入标题");
        type(add, R.id.et_title, "没写内容的话题");
        release.performClick();
        waitForToast("请输入内容");
        type(add, R.id.et_content, "资料不全时发的");
        release.performClick();
        // This user registered without name, sex or birthday, so the third click shows a dialog
        // instead of posting. Its btn_neg closes the screen, and nothing is stored.
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
        assertEquals("您的信息还不完善，请前往设置！", msg.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertTrue(add.isFinishing());
        assertFalse(notes("21").toString().contains("没写内容的话题"));
    }

    @Test
    public void offlineOrARefusedUploadTellsTheUserAndPostsNothing() {
        user("13912000081", "断网的人");
        CircleTopicAddActivity add = compose(login("13912000081", "secret1"), "没发出去的话题");
        TextView release = view(add, R.id.actionBar_right);
        // Offline, a post without pictures fails at once: the toast is read without waiting.
        offline(true);
        release.performClick();
        assertEquals(add.getString(R.string.network_error), lastToast());

        // Toasts are reset so that the next network_error must come from the second click.
        ShadowToast.reset();
        pick(add, picture("DCIM/offline-lake", Color.BLUE));
        // The test waits until the picture is reduced, so the picture is part of the post when
        // sending is tried offline.
        waitFor("picture ready", () -> reduced(add, 0));
        release.performClick();
        assertEquals(add.getString(R.string.network_error), lastToast());

        offline(false);
        // Back online but with uploads refused, the failure comes from the picture upload. The
        // progress HUD must then be gone and no topic stored.
        backend().refuseUploads(true);
        release.performClick();
        waitForToast("图片上传失败");
        assertFalse(hudShowing());
        assertFalse(notes("21").toString().contains("没发出去的话题"));
    }

    @Test
    public void aPickedPictureThatCannotBeReadIsLeftOutOfThePost() {
        user("13912000082", "随手拍");
        CircleTopicAddActivity add = compose(login("13912000082", "secret1"), "湖边的鸭子");
        // A path to a file that is never created, picked before a readable picture.
        String gone = new File(Environment.getExternalStorageDirectory(), "DCIM/deleted-meanwhile.jpg").getPath();
        pick(add, gone, picture("DCIM/ducks", Color.GREEN));
        // The unreadable path keeps cell 0, so the readable picture is in cell 1, and the test
        // waits on that cell.
        waitFor("the picture after the unreadable one", () -> reduced(add, 1));

        ((TextView) view(add, R.id.actionBar_right)).performClick();
        waitForToast("发布成功");
        JsonObject note = notes("21").get(0).getAsJsonObject();
        assertEquals("湖边的鸭子", note.get("title").getAsString());
        // Only the readable picture reaches the stored note.
        assertEquals(1, note.getAsJsonArray("images").size());
    }

    @After
    public void dropPickedPictures() {
        Bimp.cleanBitmapData();
    }

    /** Opens the new-topic screen of the photography circle and fills in title and content. */
    private static CircleTopicAddActivity compose(MainActivity main, String title) {
        CircleTopicActivity topics = openTopics(main, "兴趣", "摄影");
        view(topics, R.id.rl_create_topic).performClick();
        CircleTopicAddActivity add = follow(topics, CircleTopicAddActivity.class);
        type(add, R.id.et_title, title);
        type(add, R.id.et_content, title + "，正文");
        shadowOf(add).setCurrentFocus(view(add, R.id.et_content));
        return add;
    }

    /** Taps the add cell and picks these files in the photo selector; the screen comes back to the front. */
    private static void pick(CircleTopicAddActivity add, String... paths) {
        GridView grid = view(add, R.id.gridview);
        // The add cell is last in the adapter, so its position is count - 1; with one picture
        // picked the count is 2 and the position is 1. The view passed is null.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        pickPictures(add, paths);
        resume(add);
    }

    /** Whether grid cell i shows its reduced picture. */
    private static boolean reduced(CircleTopicAddActivity add, int i) {
        GridView grid = view(add, R.id.gridview);
        // Asks the adapter for a fresh cell instead of a laid-out child, so the check does not
        // depend on the grid having laid out again.
        View cell = grid.getAdapter().getView(i, null, grid);
        return ((ImageView) cell.findViewById(R.id.item_grida_image)).getDrawable() instanceof BitmapDrawable;
    }

    static JsonArray notes(String circleid) {
        // Up to 50 topics from page 1 in one request. Tests read index 0 as the topic just posted.
        return json(post("/app/sns/circle/note/getCirclenoteListPage.json", "circleid", circleid,
                "pageSize", "50", "currentPage", "1")).getAsJsonArray("entity");
    }
}
