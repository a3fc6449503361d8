/*
 * Tests the Mine tab and holds the helpers that the profile, settings and privacy tests import:
 * registering a user, reading the user back from the backend, logging in straight to Mine, and
 * answering the screen's gallery pick request with a picture. A picture is drawn with java.awt,
 * stored in the MediaStore and handed back as the gallery's result. Colours are later checked at
 * the centre of what the backend serves or what an ImageView draws. The tests cover the strip of
 * followed circles, the offline circle load, and changing the background, both accepted and
 * refused.
 */
package com.seldavan.zhyqpark.fragment;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.service.CircleTopicActivity;
import com.seldavan.zhyqpark.bean.Circle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.URL;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    // ---- helpers shared by the profile, settings and notice tests

    /** Registers a user on the backend (test setup) with a name; answers the user id. */
    public static String user(String loginid, String name) throws Exception {
        String answer = post("/app/sns/user/userReg.json", "loginid", loginid,
                "password", com.seldavan.zhyqpark.utils.MD5tools.encryption("pw" + loginid), "origin", "1");
        String id = new JSONObject(answer).getJSONObject("entity").getString("userid");
        // A null name skips the rename, leaving the user unnamed.
        if (name != null) post("/app/sns/user/reviseName.json", "userid", id, "name", name);
        return id;
    }

    /** The user as the backend holds it. */
    public static JSONObject backendUser(String loginid) throws Exception {
        return new JSONObject(post("/app/sns/user/findUserloginid.json", "loginid", loginid)).getJSONObject("entity");
    }

    /** Logs in and opens the fourth tab, Mine. */
    public static MainActivity openMine(String loginid) {
        // Drains every start recorded on the application, so the next started screen read later
        // belongs to this login.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // earlier screens' starts are done with
        }
        MainActivity main = login(loginid);
        view(main, R.id.btn_mine).performClick();
        // The settings container only exists once the Mine tab is shown.
        waitFor("the Mine tab", () -> main.findViewById(R.id.container_setting) != null);
        return main;
    }

    /** A one-colour picture saved to the device's gallery (MediaStore), as a camera app saves one; answers its uri. */
    public static Uri galleryPicture(String name, java.awt.Color colour) throws IOException {
        // A 60 by 40 RGB image filled with one colour, so every pixel sampled later has that
        // colour.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 60, 40);
        g.dispose();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // try-with-resources closes the stream once the PNG is written.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            ImageIO.write(img, "png", out);
        }
        return uri;
    }

    /** Answers the gallery that {@code from} opened for a result with the picked picture. */
    public static void pickFromGallery(Activity from, Uri picture) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        // Fails at once if the screen asked for something other than a pick.
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** The colour in the middle of a picture the backend serves. */
    public static java.awt.Color servedColour(String url) throws IOException {
        java.awt.image.BufferedImage img = ImageIO.read(new URL(url));
        // Samples the middle pixel, so the check does not depend on the picture's edges.
        return new java.awt.Color(img.getRGB(img.getWidth() / 2, img.getHeight() / 2));
    }

    public static int centrePixel(ImageView v) {
        Drawable d = v.getDrawable();
        // Anything that is not a BitmapDrawable, including no drawable at all, gives 0, which
        // never equals Color.RED, so waits for red keep polling.
        if (!(d instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    // ---- tests

    @Test
    public void showsMeAndTheCirclesIFollow() throws Exception {
        String id = user("13915000001", "小岳");
        // Two circles are followed before login, so Mine must show 圈子 (2).
        post("/app/sns/circle/focus/createfocus.json", "Circleid", "11", "Userid", id);
        post("/app/sns/circle/focus/createfocus.json", "Circleid", "21", "Userid", id);
        MainActivity main = openMine("13915000001");
        TextView circles = view(main, R.id.tv_circle);
        waitFor("my circles", () -> "圈子 (2)".equals(circles.getText().toString()));
        assertEquals("小岳", ((TextView) view(main, R.id.tv_username)).getText().toString());

        AdapterView<?> strip = view(main, R.id.listview);
        assertEquals(2, strip.getAdapter().getCount());
        assertEquals("摄影\n", visibleTexts(strip.getAdapter().getView(1, null, (ViewGroup) strip)));
        // Tapping item 1 starts the topic screen, carrying that circle in its circle extra.
        strip.performItemClick(strip.getAdapter().getView(1, null, (ViewGroup) strip), 1, 1);
        CircleTopicActivity topics = follow(main, CircleTopicActivity.class);
        assertEquals("摄影", ((Circle) topics.getIntent().getSerializableExtra("circle")).getCirclename());
    }

    @Test
    public void offlineTheMineTabSaysItCouldNotLoadTheCircles() throws Exception {
        user("13926100012", null);
        MainActivity main = login("13926100012");
        // The device goes offline only after login, so the Mine tab's circle load is what fails.
        offline(true);
        view(main, R.id.btn_mine).performClick();
        waitFor("the Mine tab", () -> main.findViewById(R.id.container_setting) != null);
        assertEquals(main.getString(R.string.network_error), lastToast());
    }

    @Test
    public void aNewBackgroundIsUploadedAndKeptOnTheNextLoad() throws Exception {
        user("13915000002", null);
        MainActivity main = openMine("13915000002");
        ImageView bg = view(main, R.id.iv_bg);
        waitFor("the default background", () -> bg.getDrawable() != null);
        // The default background must not already be red, or the later check for red would prove
        // nothing.
        assertTrue(centrePixel(bg) != Color.RED);

        Uri red = galleryPicture("bg15", java.awt.Color.RED);
        bg.performLongClick();
        tapInDialog("修改背景图片");
        pickFromGallery(main, red);
        // Polls until the background query for this user answers code 200.
        waitFor("background on the server", () -> post("/app/sns/user/background/getUserbackground.json",
                "userid", userid()).contains("\"code\":\"200\""));
        String served = new JSONObject(post("/app/sns/user/background/getUserbackground.json", "userid", userid()))
                .getJSONObject("entity").getString("bigimage");
        assertTrue(servedColour(served).getRed() > 200 && servedColour(served).getGreen() < 60);

        // A second openMine logs in anew, so the red must come from the background the backend
        // holds.
        MainActivity again = openMine("13915000002");
        ImageView bg2 = view(again, R.id.iv_bg);
        waitFor("my background again", () -> centrePixel(bg2) == Color.RED);
    }

    @Test
    public void aRefusedBackgroundUploadIsToldAndNothingIsReplaced() throws Exception {
        user("13926100011", null);
        MainActivity main = openMine("13926100011");
        backend().refuseUploads(true);
        view(main, R.id.iv_bg).performLongClick();
        tapInDialog("修改背景图片");
        pickFromGallery(main, galleryPicture("bg261", java.awt.Color.RED));
        String id = userid();
        // The background counts as replaced when this query answers code 200.
        BooleanSupplier replaced = () -> post("/app/sns/user/background/getUserbackground.json", "userid", id)
                .contains("\"code\":\"200\"");
        // Ends on the failure toast or on a replacement, so an accepted upload fails the assert
        // below instead of timing out.
        waitFor("the upload's end", () -> "上传背景图片失败".equals(lastToast()) || replaced.getAsBoolean());
        assertFalse("background replaced by a refused upload", replaced.getAsBoolean());
        assertFalse(hudShowing());
    }
}
