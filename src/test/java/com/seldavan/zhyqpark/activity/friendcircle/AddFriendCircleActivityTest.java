/*
 * Tests the post composer, AddFriendCircleActivity: text posts with a chosen place, pictures from
 * the camera or from the selector, failures while offline or when uploads are refused, posts
 * without a device location, and the place search. A Geocoder shadow, Places, answers with
 * whatever places a test puts in its static list. pickPlace and openPlaces drive
 * AddressSelectActivity and hand its result back to the composer by hand. Results are checked
 * against the backend (mine, fetch) and against the forms the request queue sends (sentForms).
 * Picked pictures are held statically in Bimp, so they are cleared after each test.
 */
package com.seldavan.zhyqpark.activity.friendcircle;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.fragment.FriendCircleFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.bean.AddressBean;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.widget.picture.Bimp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every Geocoder the app creates in these tests is replaced by Places.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddFriendCircleActivityTest.Places.class)
public class AddFriendCircleActivityTest {

    /** The device's geocoding service: the places it knows around any point. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static and shared across the tests. A test that needs nearby places assigns its own list
         * before the composer asks for them. It is never reset.
         */
        static List<Address> known = new ArrayList<Address>();

        @Implementation
        protected static boolean isPresent() {
            // Reports that a geocoder is available.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Ignores the coordinates and returns the first max known places in a new list. For
            // example, with max 5 and two known places, both come back.
            return new ArrayList<Address>(known.subList(0, Math.min(max, known.size())));
        }
    }

    /**
     * Builds an Address carrying a feature name, a first address line and coordinates.
     */
    static Address place(String name, String line, double lat, double lng) {
        Address a = new Address(Locale.SIMPLIFIED_CHINESE);
        a.setFeatureName(name);
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /** Opens MainActivity's publish menu and taps one of its entries. */
    static void publishMenu(MainActivity main, int entry) {
        view(main, R.id.iv_add).performClick();
        // The iv_add button opens a dialog, and the entry is looked up in the most recently shown
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    static GridView grid(AddFriendCircleActivity add) {
        return view(add, R.id.noScrollgridview);
    }

    /** Waits until the picture grid shows n reduced pictures. */
    static void waitForPictures(AddFriendCircleActivity add, int n) {
        GridView grid = grid(add);
        // Each poll builds fresh cell views and counts the cells whose image is a BitmapDrawable.
        // Cells without a loaded picture are not counted.
        waitFor(n + " pictures", () -> {
            int shown = 0;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                ImageView cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_grida_image);
                if (cell.getDrawable() instanceof BitmapDrawable) shown++;
            }
            return shown == n;
        });
    }

    /** The user's own posts as the backend holds them, newest first. */
    static JSONArray mine(String userid) throws Exception {
        // Asks the backend for the user's posts and takes the entity array of the answer.
        return new JSONObject(post("/app/sns/dynamic/findMeParkinfo.json", "userid", userid)).getJSONArray("entity");
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Taps 发布 and waits until the screen closes. */
    static void release(Activity add) {
        view(add, R.id.actionBar_right).performClick();
        waitFor("post sent", add::isFinishing);
    }

    /** Opens the address list from the post screen, picks entry i of it; answers the name picked. */
    static String pickPlace(AddFriendCircleActivity add, int i) {
        AddressSelectActivity select = openPlaces(add);
        ListView places = view(select, R.id.listview);
        places.performItemClick(null, i, i);
        assertTrue(select.isFinishing());
        // The chosen result has to be delivered to the composer explicitly, using the select
        // screen's result code and result intent.
        shadowOf(add).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The name is read from the adapter item at the same position. Entry 0 reads "不显示位置".
        return ((AddressBean) places.getAdapter().getItem(i)).getName();
    }

    /** Opens the address list from the post screen, once it shows its four entries (two of them places nearby). */
    static AddressSelectActivity openPlaces(AddFriendCircleActivity add) {
        view(add, R.id.rl_add_address).performClick();
        AddressSelectActivity select = follow(add, AddressSelectActivity.class);
        ListView places = view(select, R.id.listview);
        // The four entries are two fixed ones followed by the two places from Places.known, at
        // positions 2 and 3.
        waitFor("nearby places", () -> places.getAdapter().getCount() == 4);
        return select;
    }

    /** The forms the app sends from now on to addresses ending with path, as the request queue hands them out. */
    private static List<String> sentForms(String path) {
        // A CopyOnWriteArrayList, because the finished-request listener adds to it while the test
        // reads it.
        List<String> forms = new CopyOnWriteArrayList<String>();
        // The app's RequestQueue sits in a private static field of DataUtil, which is read by
        // reflection.
        RequestQueue queue = ReflectionHelpers.getStaticField(DataUtil.class, "requestQueue");
        queue.addRequestFinishedListener((RequestQueue.RequestFinishedListener<Object>) request -> {
            try {
                // Only requests whose URL ends with the given path are kept, each as its body
                // decoded as UTF-8. The checked AuthFailureError is rethrown unchecked.
                if (request.getUrl().endsWith(path)) forms.add(new String(request.getBody(), StandardCharsets.UTF_8));
            } catch (AuthFailureError e) {
                throw new IllegalStateException(e);
            }
        });
        return forms;
    }

    @After
    public void dropPickedPictures() {
        Bimp.cleanBitmapData();
    }

    @Test
    public void textPostWithPlaceAndNearSwitchLeadsTheFeed() throws Exception {
        String a = user("13913000011", "小湖");
        String c = user("13913000012", "路人");
        locate(45.73, 126.73);
        Places.known = Arrays.asList(place("东湖公园", "东湖路1号", 45.731, 126.731), place("湖心亭", "东湖路9号", 45.732, 126.732));
        MainActivity main = login("13913000011");

        publishMenu(main, R.id.iv_release_text);
        AddFriendCircleActivity add = follow(main, AddFriendCircleActivity.class);
        // Sending with no text is refused with a toast, and nothing reaches the backend.
        view(add, R.id.actionBar_right).performClick();
        assertEquals("输入内容不能为空", lastToast());
        assertEquals(0, mine(a).length());

        type(add, R.id.et_input, "湖边散步");
        // The location client stopping is taken as the sign that the location answer has arrived.
        waitFor("location fix", () -> !((MyApplication) add.getApplication()).mLocationClient.isStarted());
        TextView address = view(add, R.id.tv_add_address);
        // Entry 3 picks 湖心亭. Entry 0 then clears the place and puts the label back to "添加地点".
        // Entry 2 then picks 东湖公园, which the label shows.
        assertEquals("湖心亭", pickPlace(add, 3));
        assertEquals("不显示位置", pickPlace(add, 0));
        assertEquals("添加地点", address.getText().toString());
        assertEquals("东湖公园", pickPlace(add, 2));
        assertEquals("东湖公园", address.getText().toString());

        // The near switch makes the post visible to a stranger querying the feed at the same
        // coordinates.
        view(add, R.id.rl_near_dynamic).performClick();
        release(add);
        JSONObject sent = mine(a).getJSONObject(0);
        assertEquals("湖边散步", sent.getString("message"));
        assertEquals("东湖公园", sent.getString("location"));
        String strangerFeed = post("/app/sns/dynamic/getParkFriendinfo.json", "userid", c, "latitude", "45.73", "longitude", "126.73");
        assertTrue(strangerFeed.contains("湖边散步"));

        resume(main);
        ListView feed = shownFeed(main);
        waitFor("new post first", () -> "湖边散步".equals(text(row(feed, 0), R.id.tv_content)));
        // the tab's two first-page loads (on resume, after the location fix) have both answered: each post shows once
        waitFor("location fix", () -> !((MyApplication) main.getApplication()).mLocationClient.isStarted());
        // A further second passes, so that both first-page answers have arrived before the rows
        // are counted.
        long settled = System.currentTimeMillis() + 1000;
        waitFor("both answers", () -> System.currentTimeMillis() > settled);
        String ownFeed = post("/app/sns/dynamic/getParkFriendinfo.json", "userid", a, "latitude", "45.73", "longitude", "126.73");
        // The feed shows as many rows as the backend holds, so no post was added twice.
        assertEquals(new JSONObject(ownFeed).getJSONArray("entity").length(), feed.getAdapter().getCount());
    }

    @Test
    public void picturesFromTheCameraAndTheSelector() throws Exception {
        String a = user("13913000013", "小拍");
        locate(45.93, 126.93);
        MainActivity main = login("13913000013");

        publishMenu(main, R.id.iv_release_photo);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled camera capture must not open the composer. The loop drains every started
        // activity and checks that none is AddFriendCircleActivity.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(AddFriendCircleActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
        publishMenu(main, R.id.iv_release_photo);
        camera = shadowOf(main).getNextStartedActivityForResult().intent;
        // The file the camera was asked to write, taken from EXTRA_OUTPUT. A red picture is
        // written there to stand for the shot.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue("the folder for the photo exists", shot.getParentFile().isDirectory());
        picture(shot, Color.RED);
        while (shadowOf(main).getNextStartedActivity() != null) ; // the camera itself
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        AddFriendCircleActivity shotPost = follow(main, AddFriendCircleActivity.class);
        waitForPictures(shotPost, 1);
        // Pressing back asks whether to discard the post, and btn_pos confirms it.
        shotPost.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertTrue(shotPost.isFinishing());

        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        publishMenu(main, R.id.iv_release_signin);
        pickPictures(main, picture(new File(dcim, "p1.jpg"), Color.RED));
        AddFriendCircleActivity add = follow(main, AddFriendCircleActivity.class);
        waitForPictures(add, 1);
        // Only one picture is shown, so the camera picture discarded earlier is not carried into
        // this new post.
        assertEquals("the dropped photo is gone", 2, grid(add).getAdapter().getCount());

        shadowOf(add).setCurrentFocus(view(add, R.id.et_input)); // the text field has the focus, as on a device
        // Position 1 is the cell after the picked picture. Tapping it opens the selector again.
        grid(add).performItemClick(null, 1, 1);
        pickPictures(add, picture(new File(dcim, "p2.jpg"), Color.RED));
        resume(add);
        waitForPictures(add, 2);
        release(add);
        // The newest of the user's posts has two images, and the bigimage URL of the first one
        // serves data.
        JSONArray images = mine(a).getJSONObject(0).getJSONArray("images");
        assertEquals(2, images.length());
        assertTrue(fetch(images.getJSONObject(0).getString("bigimage")).length > 0);

        resume(main);
        ListView feed = shownFeed(main);
        // The newest post's row shows its picture grid.
        waitFor("picture post first", () -> row(feed, 0).findViewById(R.id.gridview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void offlineOrARefusedUploadTellsTheUserAndPostsNothing() throws Exception {
        String a = user("13913000081", "小断");
        MainActivity main = login("13913000081");
        publishMenu(main, R.id.iv_release_text);
        AddFriendCircleActivity add = follow(main, AddFriendCircleActivity.class);
        type(add, R.id.et_input, "没发出去");
        offline(true);
        view(add, R.id.actionBar_right).performClick();
        // The offline check runs for a text post and again for a post with a picture. Each time,
        // the network_error toast appears.
        assertEquals(add.getString(R.string.network_error), lastToast());

        // Clears earlier toasts, so lastToast below can only return a toast shown after this
        // point.
        ShadowToast.reset();
        shadowOf(add).setCurrentFocus(view(add, R.id.et_input));
        grid(add).performItemClick(null, 0, 0);
        pickPictures(add, picture("DCIM/offline-1", Color.RED));
        resume(add);
        waitForPictures(add, 1);
        view(add, R.id.actionBar_right).performClick();
        assertEquals(add.getString(R.string.network_error), lastToast());

        offline(false);
        // Back online, but the backend now refuses uploads. The failure toast appears, the
        // progress indicator is hidden and no post is stored.
        backend().refuseUploads(true);
        view(add, R.id.actionBar_right).performClick();
        waitForToast("图片上传失败");
        assertFalse(hudShowing());
        assertEquals(0, mine(a).length());
    }

    @Test
    public void withoutADeviceLocationThePostCarriesNoPosition() throws Exception {
        user("13913000082", "小无位");
        MainActivity main = login("13913000082");
        publishMenu(main, R.id.iv_release_text);
        AddFriendCircleActivity add = follow(main, AddFriendCircleActivity.class);
        type(add, R.id.et_input, "不知道在哪");
        // No locate call was made, so the device has no position to report.
        waitFor("location answer", () -> !((MyApplication) add.getApplication()).mLocationClient.isStarted());

        // the backend takes (0,0) as "no position" too, so the form the app sends is what tells
        List<String> sent = sentForms("/addParkFriendinfo.json");
        release(add);
        assertEquals(1, sent.size());
        // The sent form has no latitude field at all.
        assertFalse(sent.get(0), sent.get(0).contains("latitude"));
    }

    @Test
    public void clearingThePlaceSearchShowsAllPlacesAgain() throws Exception {
        user("13913000083", "小搜");
        locate(45.43, 127.43);
        Places.known = Arrays.asList(place("西湖公园", "西湖路1号", 45.431, 127.431), place("湖心岛", "西湖路9号", 45.432, 127.432));
        MainActivity main = login("13913000083");
        publishMenu(main, R.id.iv_release_text);
        AddFriendCircleActivity add = follow(main, AddFriendCircleActivity.class);
        waitFor("location fix", () -> !((MyApplication) add.getApplication()).mLocationClient.isStarted());
        AddressSelectActivity select = openPlaces(add);
        ListView places = view(select, R.id.listview);

        // Typing "湖心" keeps only 湖心岛. Clearing the text brings back all four entries, the fixed
        // ones included.
        type(select, R.id.et_input, "湖心");
        assertEquals(1, places.getAdapter().getCount());
        type(select, R.id.et_input, "");
        assertEquals(4, places.getAdapter().getCount());
    }
}
