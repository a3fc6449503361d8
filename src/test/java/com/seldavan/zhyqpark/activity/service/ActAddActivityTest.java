/*
 * Robolectric tests fill and submit the publish form of ActAddActivity against the test backend:
 * helpers set the title, times, type and pictures, then `release` taps the action-bar button. The
 * picked pictures live in the app-wide `Bimp` state, which is cleared before each test. The form's
 * checks stop the release at the first problem with a toast, and a failed picture upload or
 * network call must leave nothing published. `stepUntil` runs main-thread tasks one by one, so a
 * test can cut the network between two steps of one release.
 */
package com.seldavan.zhyqpark.activity.service;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.service.ActActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Environment;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.setting.MyActActivity;
import com.seldavan.zhyqpark.activity.setting.UserInfoActivity;
import com.seldavan.zhyqpark.widget.picture.Bimp;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

/** Publishing an activity: the form, its checks, the pictures uploaded first. */
@RunWith(RobolectricTestRunner.class)
public class ActAddActivityTest {
    /**
     * Next year, so every picked time lies in the future.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    @Before
    public void noPicturesPicked() {
        Bimp.cleanBitmapData(); // app-wide: a fresh start of the app has none
    }

    @After
    public void closeHud() {
        SimpleHUD.dismiss();
    }

    /** Picks a time on the wheel the label opens, and confirms it. */
    static void pickTime(ActAddActivity add, int label, int month, int day, int hour, int minute) {
        // The label opens the time wheel; it is then the latest dialog.
        view(add, label).performClick();
        AlertDialog wheel = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) wheel.findViewById(R.id.year)).setValue(YEAR);
        ((NumberPicker) wheel.findViewById(R.id.month)).setValue(month);
        ((NumberPicker) wheel.findViewById(R.id.day)).setValue(day);
        ((NumberPicker) wheel.findViewById(R.id.hour)).setValue(hour);
        ((NumberPicker) wheel.findViewById(R.id.min)).setValue(minute);
        // Confirming writes the label; the idle runs what the click posted, such as the
        // end-before-start check.
        wheel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the type sheet once the types have arrived, and picks one. */
    static void pickType(ActAddActivity add, String name) {
        // The tap sits inside the polled condition, so it repeats until a shown sheet lists the
        // name; a tap also reloads types that failed to load.
        waitFor("type sheet", () -> {
            view(add, R.id.rl_act_type).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && visibleTexts(d.getWindow().getDecorView()).contains(name);
        });
        tapInDialog(name);
    }

    static void release(ActAddActivity add) {
        view(add, R.id.actionBar_right).performClick();
    }

    static String endLabel(ActAddActivity add) {
        return ((TextView) view(add, R.id.tv_endtime)).getText().toString();
    }

    /** Picks these files in the photo selector that the grid's "+" cell opens, and waits until the grid has read them. */
    private static void addPictures(ActAddActivity add, String... paths) {
        shadowOf(add).setCurrentFocus(view(add, R.id.et_input)); // Robolectric's stand-in for the focused field
        AbsListView grid = view(add, R.id.noScrollgridview);
        // The last cell of the grid is the "+" cell.
        tapRow(grid, grid.getAdapter().getCount() - 1);
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // Pausing before and resuming after the pick mimics the selector covering the form; the
        // form reads the picked files on resume.
        in.callActivityOnPause(add);
        pickPictures(add, paths);
        in.callActivityOnResume(add);
        // Bimp.max counts every picked path, including one that cannot be read: two paths give 2,
        // and a grid of 3 cells with the "+".
        waitFor("pictures read", () -> Bimp.max == paths.length);
    }

    /** A picture the gallery listed that is gone when it is read (deleted meanwhile, or on a card taken out). */
    private static String gonePicture(String name) {
        // Only a path is built; nothing is written there.
        return new File(Environment.getExternalStorageDirectory(), name + ".jpg").getPath();
    }

    private static boolean published(String title) {
        // Searches the whole response text, so any field containing the title counts.
        return post("/app/sns/atv/listUpAtv.json", "pageSize", "1000").contains(title);
    }

    @Test
    public void refusedUploadStopsTheReleaseThenPublishesTheReadablePictureAndShowsInLatestAndMine() throws Exception {
        String uid = newUser("13911000030", true);
        ActActivity act = openActivities(login("13911000030"));
        view(act, R.id.actionBar_right).performClick();
        ActAddActivity add = follow(act, ActAddActivity.class);

        type(add, R.id.et_title, "西岭徒步");
        pickTime(add, R.id.tv_starttime, 5, 1, 9, 0);
        pickTime(add, R.id.tv_endtime, 5, 1, 11, 30);
        pickType(add, "交友聚会");
        type(add, R.id.et_address, "西山脚下");
        type(add, R.id.et_num, "12");
        type(add, R.id.et_fee, "30");
        type(add, R.id.et_input, "带上水");
        // A picture on the device and one that can't be read.
        addPictures(add, picture("DCIM/hike", Color.BLACK), gonePicture("DCIM/deleted"));
        assertEquals(3, ((AbsListView) view(add, R.id.noScrollgridview)).getAdapter().getCount());

        // Uploads are refused: the release must stop with a toast, with no HUD left and nothing
        // created.
        backend().refuseUploads(true); // as with an expired storage token
        release(add);
        waitForToast("图片上传失败");
        assertFalse(hudShowing());
        assertFalse(published("西岭徒步"));

        backend().refuseUploads(false);
        // The second release must succeed with the same form, and closes it.
        release(add);
        waitForToast("发布成功");
        assertTrue(add.isFinishing());

        // The first entry of a one-row page is taken to be the activity just created.
        JSONObject created = new JSONObject(post("/app/sns/atv/listUpAtv.json", "pageSize", "1", "currentPage", "1"))
                .getJSONArray("entity").getJSONObject(0);
        assertEquals("西岭徒步", created.getString("activitytitle"));
        // Month 5, day 1, 9:00 on the wheel is stored as YEAR-05-01 09:00:00, with seconds
        // appended.
        assertEquals(YEAR + "-05-01 09:00:00", created.getString("starttime"));
        assertEquals(YEAR + "-05-01 11:30:00", created.getString("finishtime"));
        assertEquals("12", created.getString("number"));
        assertEquals(uid, created.getJSONObject("user").getString("userid"));
        JSONArray images = created.getJSONArray("images");
        // Only the readable picture is uploaded.
        assertEquals(1, images.length());
        String url = images.getJSONObject(0).getString("bigimage");
        // Uploads are stored under a path that contains the publisher's userid.
        assertTrue(url, url.startsWith("http://img.park.example/user/" + uid + "/"));
        try (InputStream img = new URL(url).openStream()) {
            assertEquals(40, ImageIO.read(img).getWidth());
        }

        // The list screen comes back to the front before the latest tab is read.
        resume(act);
        view(act, R.id.rb_latest).performClick();
        AbsListView latest = onPage(act, R.id.gridview);
        waitFor("latest", () -> latest.getAdapter().getCount() > 0);
        assertTrue(rows(latest).get(0), rows(latest).get(0).contains("西岭徒步"));

        MyActActivity mine = launch(MyActActivity.class);
        AbsListView released = onPage(mine, R.id.listview);
        // Exactly one activity in the user's released list: the one just published.
        waitFor("my released", () -> released.getAdapter().getCount() == 1);
        assertTrue(rows(released).get(0).contains("西岭徒步"));
    }

    @Test
    public void refusesMissingFieldsAndEndBeforeStart() throws Exception {
        newUser("13911000031", true);
        login("13911000031");
        ActAddActivity add = launch(ActAddActivity.class);

        // The checks run in the order title, end time, type, pictures, each stopping the release
        // with its own toast.
        release(add);
        waitForToast("请输入活动标题");
        type(add, R.id.et_title, "不会发布的活动");
        pickTime(add, R.id.tv_starttime, 6, 2, 10, 0);
        pickTime(add, R.id.tv_endtime, 6, 2, 9, 0);
        waitForToast("结束时间需要大于开始时间");
        // An end time before the start is rejected, and its label is left empty.
        assertEquals("", endLabel(add));
        release(add);
        waitForToast("请选择结束时间");

        pickTime(add, R.id.tv_endtime, 6, 2, 12, 0);
        type(add, R.id.et_address, "园区");
        type(add, R.id.et_num, "3");
        type(add, R.id.et_fee, "0");
        release(add);
        waitForToast("请选择活动类型");
        pickType(add, "运动健身");
        release(add);
        // Everything but a picture is filled, and the release is still refused.
        waitForToast("请至少添加一张图片");
        assertFalse(add.isFinishing());
        assertFalse(published("不会发布的活动"));
    }

    @Test
    public void typesThatFailedOfflineLoadOnTapAndAnOfflineReleaseTellsTheUser() throws Exception {
        newUser("13917000033", true);
        login("13917000033");
        offline(true);
        // Launched offline, so the type list fails to load; pickType below reloads it by tapping.
        ActAddActivity add = launch(ActAddActivity.class); // the types fail to load
        offline(false);
        type(add, R.id.et_title, "断网时的活动");
        pickTime(add, R.id.tv_starttime, 7, 3, 10, 0);
        pickTime(add, R.id.tv_endtime, 7, 3, 12, 0);
        pickType(add, "运动健身"); // a tap on the type row loads them again
        type(add, R.id.et_address, "园区");
        type(add, R.id.et_num, "3");
        type(add, R.id.et_fee, "0");
        addPictures(add, picture("DCIM/offline", Color.RED));
        // The toast text is read from resources so the comparison uses the app's own string.
        String networkError = add.getString(R.string.network_error);

        // Offline here, the request for the upload token fails before any picture is sent.
        offline(true); // the upload token can't be asked for
        release(add);
        waitForToast(networkError);

        offline(false);
        // Clears the earlier toast so the next wait cannot be met by it.
        ShadowToast.reset();
        release(add);
        // Steps just until the token has arrived, so the later steps of the release are still
        // queued.
        stepUntil("the upload token", () -> add.token != null);
        // Cutting the network now makes the activity creation fail after the pictures were sent.
        offline(true); // the pictures are on their way; the activity can't be created
        waitForToast(networkError);
        assertFalse(published("断网时的活动"));
    }

    /** Runs the main thread's due tasks one at a time until the condition holds, so nothing posted later has run. */
    private static void stepUntil(String what, BooleanSupplier condition) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // A 15-second limit in wall-clock time; the loop fails the test once it passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // When the main looper has nothing due, work may still be on other threads, so the
            // loop sleeps briefly.
            if (main.isIdle()) Thread.sleep(10);
            else main.runOneTask();
        }
    }

    @Test
    public void incompleteProfileIsSentToSettings() throws Exception {
        // The profile stays incomplete: no name, sex or birthday is set.
        newUser("13911000032", false);
        login("13911000032");
        ActAddActivity add = launch(ActAddActivity.class);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(ask.getWindow().getDecorView()).contains("您的信息还不完善，请前往设置！"));
        ask.findViewById(R.id.btn_pos).performClick();
        // The dialog's positive button must start UserInfoActivity.
        assertEquals(UserInfoActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }
}
