/*
 * Drives the circle list screen against the backend and provides helpers that the other circle
 * tests import statically. openCircles, openTopics and clickRow tap through the screens as a user
 * would: a classification in the left list, a circle row in the right list, then that circle's
 * topic screen. row and visibleTexts search only the child views a list currently holds, so a row
 * that is not laid out counts as absent. focusList, user, json and createNote set up or read
 * backend state directly through post, without the UI, so assertions can compare what the screen
 * shows with what the server stored.
 */
package com.seldavan.zhyqpark.activity.service;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleActivityTest {

    @Test
    public void followedCircleShowsInMineStripAndUnfollowDropsIt() {
        MainActivity main = registerAndLogin("13912000001", "secret1");
        CircleActivity circles = openCircles(main);
        assertEquals("圈子", ((TextView) view(circles, R.id.title)).getText().toString());
        ListView right = view(circles, R.id.listview_right);
        // The right list opens on the first classification, which holds 跑步 but not 摄影. After 兴趣 is
        // tapped the two swap, which shows that the right list is replaced rather than appended
        // to.
        assertTrue(visibleTexts(right).contains("跑步"));
        assertFalse(visibleTexts(right).contains("摄影"));

        clickRow(view(circles, R.id.listview_left), "兴趣");
        waitFor("circles of 兴趣", () -> row(right, "摄影") != null);
        assertFalse(visibleTexts(right).contains("跑步"));
        assertEquals("关注", followButton(right, "摄影").getText().toString());
        // The label changes only after the server answers. So the test waits for the toast, then
        // for the label, and only then reads the same user's focus list from the server.
        followButton(right, "摄影").performClick();
        waitForToast("关注成功");
        waitFor("label", () -> "已关注".equals(followButton(right, "摄影").getText().toString()));
        assertTrue(focusList("13912000001").contains("摄影"));

        // Closing the circle screen and resuming MainActivity is what the test relies on for the
        // Mine tab to show the new state: a count of 1 in tv_circle and a visible strip.
        view(circles, R.id.ll_bar_left).performClick();
        assertTrue(circles.isFinishing());
        resume(main);
        view(main, R.id.btn_mine).performClick();
        MineFragment mine = fragment(main, MineFragment.class);
        TextView count = mine.getView().findViewById(R.id.tv_circle);
        waitFor("strip count", () -> "圈子 (1)".equals(count.getText().toString()));
        AdapterView<?> strip = mine.getView().findViewById(R.id.listview);
        assertEquals(View.VISIBLE, strip.getVisibility());
        waitFor("strip item", () -> row(strip, "摄影") != null);
        clickRow(strip, "摄影");
        // Tapping the strip item opens that circle's topic screen, titled with the circle name.
        CircleTopicActivity topics = follow(main, CircleTopicActivity.class);
        assertEquals("摄影", ((TextView) view(topics, R.id.title)).getText().toString());

        // Unfollow from the list; the Mine strip drops it when the user comes back.
        view(main, R.id.btn_park_service).performClick();
        // This is a fresh CircleActivity whose follow labels come from the server. The wait
        // therefore checks that 摄影 shows 已关注 instead of assuming it.
        CircleActivity again = openCircles(main);
        clickRow(view(again, R.id.listview_left), "兴趣");
        ListView right2 = view(again, R.id.listview_right);
        waitFor("followed state from server", () -> row(right2, "摄影") != null
                && "已关注".equals(followButton(right2, "摄影").getText().toString()));
        followButton(right2, "摄影").performClick();
        waitForToast("取消关注成功");
        waitFor("label", () -> "关注".equals(followButton(right2, "摄影").getText().toString()));
        assertFalse(focusList("13912000001").contains("摄影"));
        // Resuming main again refreshes the Mine tab. With zero followed circles the strip is
        // expected to be GONE, not merely empty.
        resume(main);
        waitFor("strip count", () -> "圈子 (0)".equals(count.getText().toString()));
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void offlineTheCircleListTellsTheUser() {
        MainActivity main = registerAndLogin("13912000083", "secret1");
        // Offline is switched on before the tap, so the circle list's first load fails. The screen
        // is still started and reports the network_error string as its last toast.
        offline(true);
        view(main, R.id.ll_circle).performClick();
        CircleActivity circles = follow(main, CircleActivity.class);
        assertEquals(circles.getString(R.string.network_error), lastToast());
    }

    // ---- helpers shared by the circle tests

    public static CircleActivity openCircles(MainActivity main) {
        view(main, R.id.ll_circle).performClick();
        CircleActivity circles = follow(main, CircleActivity.class);
        ListView right = view(circles, R.id.listview_right);
        // The wait checks both the adapter count and the child count: the adapter can be filled
        // before layout creates child views, and row only searches children.
        waitFor("circle list", () -> right.getAdapter().getCount() > 0 && right.getChildCount() > 0);
        return circles;
    }

    /** From the park service tab: the circle list, the classification, the circle's row. */
    public static CircleTopicActivity openTopics(MainActivity main, String classify, String circle) {
        // The wait ends when the topic list has rows or when the ll_no_data placeholder shows, so
        // callers also work with empty circles. The isFinishing check stops a screen that closed
        // itself from passing.
        CircleActivity circles = openCircles(main);
        clickRow(view(circles, R.id.listview_left), classify);
        ListView right = view(circles, R.id.listview_right);
        waitFor("circle " + circle, () -> row(right, circle) != null);
        clickRow(right, circle);
        CircleTopicActivity topics = follow(circles, CircleTopicActivity.class);
        waitFor("topic list", () -> !topics.isFinishing() && (((ListView) view(topics, R.id.listview)).getChildCount() > 0
                || view(topics, R.id.ll_no_data).getVisibility() == View.VISIBLE));
        return topics;
    }

    public static TextView followButton(ListView right, String circle) {
        // If the circle's row is not shown, row returns null and this throws a
        // NullPointerException, so callers wait for the row first.
        return row(right, circle).findViewById(R.id.btn_enter);
    }

    public static String focusList(String loginid) {
        // Returns the raw response body. Callers test it with String.contains, so a circle name
        // appearing anywhere in the body counts as followed.
        return post("/app/sns/circle/focus/getcirclefocusList.json", "Userid", userid(loginid));
    }

    /** The shown row (a child of the list) whose texts contain text, or null. */
    public static View row(ViewGroup list, String text) {
        // A row matches when the text is a substring of its visibleTexts. The first matching child
        // wins, and only attached children are searched, so rows outside the laid-out window are
        // never found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (visibleTexts(child).contains(text)) {
                return child;
            }
        }
        return null;
    }

    public static int rows(ViewGroup list) {
        // Counts child views, not adapter items.
        return list.getChildCount();
    }

    public static void clickRow(AdapterView<?> list, String text) {
        View child = row(list, text);
        assertNotNull("row " + text, child);
        // The child index is relative to the first visible position, and adding
        // getFirstVisiblePosition turns it into an adapter position. For example, the third child
        // (index 2) with first visible position 5 is position 7, and that item's id is passed
        // along with it.
        int position = list.getFirstVisiblePosition() + list.indexOfChild(child);
        list.performItemClick(child, position, list.getAdapter().getItemId(position));
    }

    public static <F extends Fragment> F fragment(MainActivity main, Class<F> type) {
        // The main looper is idled first so that fragment transactions queued by the tab click
        // have run before the manager is searched. Returns the first fragment of the requested
        // type, or throws AssertionError if there is none.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    // ---- backend setup (as other users do it)

    public static JsonObject json(String body) {
        // Gson throws if the body is not valid JSON or not an object, so an error response fails
        // the test here.
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** A user with a complete profile (name, sex, birthday), not logged in. */
    public static String user(String loginid, String name) {
        // Every user gets the password secret1, which the tests then log in with. The three revise
        // calls fill name, sex and birthday; a user without them is stopped by a dialog when
        // posting a topic (see CircleTopicAddActivityTest).
        register(loginid, "secret1");
        String id = userid(loginid);
        post("/app/sns/user/reviseName.json", "userid", id, "name", name);
        post("/app/sns/user/reviseSex.json", "userid", id, "sex", "男");
        post("/app/sns/user/reviseBirthday.json", "userid", id, "feteday", "1990-1-1");
        return id;
    }

    public static String createNote(String userid, String circleid, String title, String content, String... keys) {
        // Builds a flat key/value array: eight fixed entries, then two per key, with keys named
        // from one. For example, two keys give an array of 12, with keys[1] at index 8 and keys[2]
        // at index 10.
        String[] p = new String[8 + 2 * keys.length];
        String[] base = {"userid", userid, "circleid", circleid, "title", title, "content", content};
        System.arraycopy(base, 0, p, 0, 8);
        for (int i = 0; i < keys.length; i++) {
            p[8 + 2 * i] = "keys[" + (i + 1) + "]";
            p[9 + 2 * i] = keys[i];
        }
        // Returns entity.noteid from the response. A response without that field throws here.
        return json(post("/app/sns/circle/note/createNote.json", p)).getAsJsonObject("entity").get("noteid").getAsString();
    }
}
