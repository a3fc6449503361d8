/*
 * Robolectric tests drive the activities screen against the test backend: the static helpers seed
 * users and activities through the backend's JSON endpoints, then the tests open the screen from
 * the main tab and read what each tab draws. `rows`, `indexOf` and `onPage` are the shared
 * readers, and the other two test classes in this package import them statically. `onPage` must be
 * used after a tab switch, because only the page scrolled into view is searched. Tests that put
 * the app offline switch it back before the steps that need the backend.
 */
package com.seldavan.zhyqpark.activity.service;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.utils.MD5tools;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The four tabs of the activities screen, opened from the park service tab. */
@RunWith(RobolectricTestRunner.class)
public class ActActivityTest {

    // ---- helpers shared by the activity tests

    /** Registers a user (password "pw" + loginid) on the backend; answers its userid. */
    public static String newUser(String loginid, boolean completeProfile) throws Exception {
        // The stored password is the MD5 of "pw" plus the loginid, and the response's
        // entity.userid is returned.
        String uid = new JSONObject(post("/app/sns/user/userReg.json", "loginid", loginid, "password",
                MD5tools.encryption("pw" + loginid), "origin", "1")).getJSONObject("entity").getString("userid");
        // With false, name, sex and birthday stay unset, which the incomplete-profile test relies
        // on to get the settings prompt.
        if (completeProfile) {
            // The name is "用户" plus the loginid from index 8 on; for example "13911000001" gives
            // "用户001", which the latest-list and participant assertions look for.
            post("/app/sns/user/reviseName.json", "userid", uid, "name", "用户" + loginid.substring(8));
            post("/app/sns/user/reviseSex.json", "userid", uid, "sex", "1");
            post("/app/sns/user/reviseBirthday.json", "userid", uid, "feteday", "1990-1-1");
        }
        return uid;
    }

    /** Another user's activity (test setup); answers its activityid. */
    public static String createAct(String userid, String title, String typeid, String number, double lat, double lng,
                                   String... keys) throws Exception {
        // Flat alternating key/value list; cost, place and times are fixed, with the times in
        // 2030.
        List<String> p = new ArrayList<String>(java.util.Arrays.asList("userid", userid, "activitytitle", title,
                "activitytypeid", typeid, "number", number, "cost", "20", "locale", "东湖广场", "beginday",
                "2030-01-01 10:00", "endday", "2030-01-01 12:00", "activitydepict", "说明" + title,
                "latitude", String.valueOf(lat), "longitude", String.valueOf(lng)));
        // Picture keys are sent as keys[1], keys[2] and so on, numbered from 1, not 0.
        for (int i = 0; i < keys.length; i++) {
            p.add("keys[" + (i + 1) + "]");
            p.add(keys[i]);
        }
        return new JSONObject(post("/app/sns/atv/createAtv.json", p.toArray(new String[0])))
                .getJSONObject("entity").getString("activityid");
    }

    /** Every row of a list or grid as the screen draws it (texts), also those scrolled out of sight. */
    public static List<String> rows(AbsListView list) {
        // Each position is built with a null convertView, so rows that were never laid out on
        // screen are included too.
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Newlines become spaces so a `contains` check can match text that spans two lines of
            // a row.
            out.add(visibleTexts(list.getAdapter().getView(i, null, list)).replace('\n', ' '));
        }
        return out;
    }

    /**
     * Returns the first row containing the text as a substring, or -1 when none does.
     */
    public static int indexOf(List<String> rows, String text) {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i;
        return -1;
    }

    /** The view with this id on the page that the pager shows. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V onPage(Activity a, int id) {
        // The pager keeps neighbouring pages as children, so the same id can exist on several of
        // them.
        ViewGroup pager = view(a, R.id.viewpager);
        // A one-element array lets the polled lambda hand its result out; if several pages
        // matched, the last one wins.
        View[] found = new View[1];
        waitFor("view " + id + " on the shown page", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // The shown page is the child whose left edge equals the pager's current scroll
                // offset.
                if (page.getLeft() == pager.getScrollX() && page.findViewById(id) != null) found[0] = page.findViewById(id);
            }
            return found[0] != null;
        });
        // Unchecked cast: a wrong view type fails with ClassCastException at the caller's
        // assignment.
        return (V) found[0];
    }

    /** Scrolls a list to its last row and lets it come to rest. */
    public static void scrollToEnd(AbsListView list) {
        // Scrolling to the last index is what triggers a load-more in lists that page.
        list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
        // Three seconds of looper time let the smooth scroll finish and run whatever it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static ActActivity openActivities(MainActivity main) {
        // Clicks the entry on the main screen; `follow` yields the ActActivity that the click
        // started.
        view(main, R.id.ll_activity).performClick();
        return follow(main, ActActivity.class);
    }

    @After
    public void closeHud() {
        SimpleHUD.dismiss(); // the HUD is static: left open, it would outlive this test's window
    }

    // ---- tests

    @Test
    public void pickedPagesAlsoAfterAFailedLoadLatestRefreshesAndRowsOpenDetail() throws Exception {
        // Eleven activities: one more than the first page of ten, so a second page is needed.
        String uid = newUser("13911000001", true);
        for (int i = 0; i < 11; i++) createAct(uid, "翻页活动" + i, "1", "5", 30.5, 114.4);
        ActActivity act = openActivities(login("13911000001"));

        AbsListView picked = onPage(act, R.id.listview);
        waitFor("picked page 1", () -> picked.getAdapter().getCount() == 10);
        offline(true);
        // While offline the second page fails and the list keeps its ten rows.
        scrollToEnd(picked); // page 2 fails to load
        assertEquals(10, picked.getAdapter().getCount());
        offline(false);
        // Scrolling to the end again must retry the page that failed.
        scrollToLastRow(picked); // the user scrolls to the end again
        waitFor("picked page 2", () -> picked.getAdapter().getCount() > 10);
        List<String> shown = rows(picked);
        // A single 20-row request returns every activity at once, and the list must show them in
        // that order.
        JSONArray expected = new JSONObject(post("/app/sns/atv/listChoiceAtv.json", "pageSize", "20", "currentPage", "1"))
                .getJSONArray("entity");
        assertEquals(expected.length(), shown.size());
        for (int i = 0; i < shown.size(); i++) {
            assertTrue(shown.get(i), shown.get(i).contains(expected.getJSONObject(i).getString("activitytitle")));
        }

        view(act, R.id.rb_latest).performClick();
        AbsListView latest = onPage(act, R.id.gridview);
        waitFor("latest", () -> latest.getAdapter().getCount() > 0);
        // The newest activity comes first: "翻页活动10" was created last.
        assertTrue(rows(latest).get(0), rows(latest).get(0).contains("翻页活动10"));
        // Created after the tab loaded, so it can appear only through the pull-to-refresh below.
        createAct(uid, "刚发布的活动", "1", "5", 30.5, 114.4);
        pullToRefresh(onPage(act, R.id.chat_swipe_layout));
        waitFor("refreshed latest", () -> rows(latest).get(0).contains("刚发布的活动"));
        // "用户001" is the publisher's name that newUser derived from the loginid.
        assertTrue(rows(latest).get(0).contains("用户001"));

        tapRow(latest, 0);
        ActDetailActivity detail = follow(act, ActDetailActivity.class);
        assertEquals("刚发布的活动", ((TextView) view(detail, R.id.tv_act_name)).getText().toString());
    }

    @Test
    public void offlineLatestTabDoesNotLeaveTheLoadingOnScreen() throws Exception {
        newUser("13917000004", true);
        MainActivity main = login("13917000004");
        // Offline before the screen opens, so every load it starts fails.
        offline(true);
        ActActivity act = openActivities(main);
        view(act, R.id.rb_latest).performClick();
        idle();
        // The failed load must still close the HUD.
        assertFalse(hudShowing());
    }

    @Test
    public void nearbyListsNearestFirstWithDistance() throws Exception {
        String uid = newUser("13911000002", true);
        // Both activities lie due north of the located point; 0.01° of latitude is about 1112 m
        // and 0.001° about 111 m (roughly 111.2 km per degree).
        createAct(uid, "远处的活动", "1", "5", 10.01, 20.0);
        createAct(uid, "近处的活动", "1", "5", 10.001, 20.0);
        locate(10.0, 20.0);
        ActActivity act = openActivities(login("13911000002"));

        view(act, R.id.rb_near).performClick();
        AbsListView near = onPage(act, R.id.gridview);
        waitFor("nearby", () -> near.getAdapter().getCount() > 1);
        List<String> rows = rows(near);
        // The nearer one must come first with its distance in metres.
        assertTrue(rows.get(0), rows.get(0).contains("近处的活动") && rows.get(0).contains("111m"));
        assertTrue(rows.get(1), rows.get(1).contains("远处的活动") && rows.get(1).contains("1112m"));
    }

    @Test
    public void categoryOpensItsActivitiesAndReusedRowsDropOldPictures() throws Exception {
        String uid = newUser("13911000003", true);
        // Only this lecture has a picture; the second lecture has none, and the party activity is
        // a different type.
        createAct(uid, "讲座活动", "3", "5", 30.5, 114.4, "/seed/park-1.png");
        createAct(uid, "无图的讲座", "3", "5", 30.5, 114.4);
        createAct(uid, "聚会活动", "2", "5", 30.5, 114.4);
        ActActivity act = openActivities(login("13911000003"));

        view(act, R.id.rb_classification).performClick();
        AbsListView types = onPage(act, R.id.gridview);
        // Three categories are expected on the classification tab.
        waitFor("types", () -> types.getAdapter().getCount() == 3);
        int lecture = indexOf(rows(types), "学习讲座");
        tapRow(types, lecture);
        ClassificationListActivity list = follow(act, ClassificationListActivity.class);
        assertEquals("学习讲座", ((TextView) view(list, R.id.actionBar_tittle)).getText().toString());
        AbsListView lv = view(list, R.id.listview);
        waitFor("type 3 activities", () -> lv.getAdapter().getCount() > 0);
        List<String> rows = rows(lv);
        // Only type-3 activities are listed: the lecture is present and the party is not.
        assertTrue(rows.toString(), indexOf(rows, "讲座活动") >= 0 && indexOf(rows, "聚会活动") < 0);
        // A row that showed a picture, reused for an activity without pictures, shows none.
        View row = lv.getAdapter().getView(indexOf(rows, "讲座活动"), null, lv);
        ImageView pic = row.findViewById(R.id.iv_pic);
        waitFor("row picture", () -> pic.getDrawable() != null);
        // Passing `row` as convertView rebinds that view in place, so `pic` must have been
        // cleared.
        lv.getAdapter().getView(indexOf(rows, "无图的讲座"), row, lv);
        assertNull(pic.getDrawable());

        tapRow(lv, indexOf(rows, "讲座活动"));
        ActDetailActivity detail = follow(list, ActDetailActivity.class);
        assertEquals("讲座活动", ((TextView) view(detail, R.id.tv_act_name)).getText().toString());
    }
}
