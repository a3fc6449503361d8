/*
 * Tests the befriend screen, a pager with a new-users page and a nearby page, each holding a
 * ListView. Users are seeded straight on the backend with person, and locate sets the device
 * position the nearby page measures from. Both pages sit in the pager but only the shown one has
 * loaded, so loadedList finds a page by its adapter, and the second page is found by passing the
 * first list as the one to skip. name, rows and switchUser come from AddContactActivityTest; rows
 * here returns row texts, not a count.
 */
package com.seldavan.zhyqpark.activity.service;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.chat.AddContactActivityTest.name;
import static com.seldavan.zhyqpark.activity.chat.AddContactActivityTest.rows;
import static com.seldavan.zhyqpark.activity.chat.AddContactActivityTest.switchUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.chat.ChatUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MakeFriendActivityTest {

    /** Registers a user with a name, and a position when lat is not NaN (test setup on the backend). */
    static void person(String loginid, String name, double lat, double lng) {
        // Registers through userReg directly, so these users have the password x and are never
        // logged in by the tests.
        String reg = post("/app/sns/user/userReg.json", "loginid", loginid, "password", "x", "origin", "1");
        String userid = JsonParser.parseString(reg).getAsJsonObject().getAsJsonObject("entity").get("userid").getAsString();
        post("/app/sns/user/reviseName.json", "userid", userid, "name", name);
        // A user given NaN has no position, so it can appear among new users but never nearby.
        if (!Double.isNaN(lat)) {
            post("/app/sns/user/revisePosition.json", "userid", userid, "latitude", "" + lat, "longitude", "" + lng);
        }
    }

    @Test
    public void showsNewUsersAndUsersNearbyAndOpensTheOneTapped() {
        // 近邻 sits 0.0005° north and 0.0001° east of the position passed to locate, roughly 56 m
        // away. 新人 has no position.
        person("13914000051", "近邻", 32.0005, 118.9001);
        person("13914000052", "新人", Double.NaN, 0);
        locate(32.0, 118.9);
        MainActivity main = registerAndLogin("13914000053", "pw53");
        view(main, R.id.ll_befriend).performClick();
        MakeFriendActivity friends = follow(main, MakeFriendActivity.class);
        assertEquals(friends.getString(R.string.be_friend), visibleTexts(view(friends, R.id.actionBar_tittle)).trim());

        // both pages are in the pager; only the page shown has loaded its list
        ListView[] lists = new ListView[2];
        // The array lets the lambda keep the list it found. Newest comes first, so 新人, registered
        // after 近邻, is row 0.
        waitFor("new users", () -> (lists[0] = loadedList(friends, null)) != null && rows(lists[0]).length >= 2);
        assertTrue(rows(lists[0])[0], rows(lists[0])[0].startsWith("新人") && rows(lists[0])[0].endsWith("注册"));
        assertTrue(rows(lists[0])[1], rows(lists[0])[1].startsWith("近邻"));
        // The logged-in user is left out of the new-users list.
        for (String row : rows(lists[0])) {
            assertTrue(row, !row.contains("13914000053"));
        }

        view(friends, R.id.rb_near).performClick();
        // Passing lists[0] skips the new-users list, so this wait finds the nearby page's own list
        // once it has loaded.
        waitFor("users nearby", () -> (lists[1] = loadedList(friends, lists[0])) != null && rows(lists[1]).length >= 1);
        String[] near = rows(lists[1]);
        // A nearby row ends with a space and a distance in whole metres, and 新人, having no
        // position, is absent.
        assertTrue(near[0], near[0].startsWith("近邻") && near[0].matches(".* \\d+m$"));
        for (String row : near) {
            assertTrue(row, !row.startsWith("新人"));
        }
        // Tapping a row opens ChatUserInfoActivity with the tapped user's loginid as an extra.
        tapRow(lists[1], 0);
        ChatUserInfoActivity info = follow(friends, ChatUserInfoActivity.class);
        assertEquals("13914000051", info.getIntent().getStringExtra("loginid"));
        waitFor("profile", () -> visibleTexts(view(info, R.id.tv_nick_name)).contains("近邻"));
        assertEquals(View.VISIBLE, view(info, R.id.btn_be_friend).getVisibility());
    }

    @Test
    public void theNewUsersListLeavesOutWhoeverIsLoggedInNow() {
        register("13914100051", "pw51");
        register("13914100052", "pw52");
        name("13914100051", "甲五一");
        name("13914100052", "乙五二");
        MainActivity main = login("13914100051", "pw51");
        MakeFriendActivity friends = openFriends(main);
        String shown = newUsers(friends);
        assertTrue(shown, shown.contains("乙五二") && !shown.contains("甲五一"));

        // After switchUser the list is expected to leave out the new current user and show the
        // first one, so the exclusion follows whoever is logged in at that moment.
        MainActivity main2 = switchUser("13914100052", "pw52", main, friends);
        String shown2 = newUsers(openFriends(main2));
        assertTrue(shown2, shown2.contains("甲五一") && !shown2.contains("乙五二"));
    }

    @Test
    public void aNearbyPageThatFailedToLoadOfflineLoadsOnTheNextScroll() {
        for (int i = 1; i <= 12; i++) {
            // Twelve users 0.0001° apart in latitude, from 远邻01 nearest to 远邻12 farthest. With ten
            // rows on the first page, the last two fall on page two.
            person(String.format("139141000%02d", 60 + i), String.format("远邻%02d", i), 12.0 + i * 0.0001, 34.0);
        }
        locate(12.0, 34.0);
        MakeFriendActivity friends = openFriends(registerAndLogin("13914100059", "pw59"));
        ListView[] lists = new ListView[2];
        waitFor("new users", () -> (lists[0] = loadedList(friends, null)) != null);
        view(friends, R.id.rb_near).performClick();
        waitFor("first page", () -> (lists[1] = loadedList(friends, lists[0])) != null && rows(lists[1]).length == 10);
        ListView near = lists[1];

        offline(true);
        scrollToLastRow(near); // the next page fails to load
        // Back online, the next scroll to the last row must load the page that failed, so all
        // twelve names show with none skipped.
        offline(false);
        scrollToLastRow(near);
        waitFor("next page", () -> rows(near).length > 10);
        String shown = String.join("|", rows(near));
        for (int i = 1; i <= 12; i++) {
            assertTrue(shown, shown.contains(String.format("远邻%02d", i)));
        }
    }

    private static MakeFriendActivity openFriends(MainActivity main) {
        view(main, R.id.ll_befriend).performClick();
        return follow(main, MakeFriendActivity.class);
    }

    /** The rows of the new users page, once it has loaded. */
    private static String newUsers(MakeFriendActivity friends) {
        ListView[] list = new ListView[1];
        // Waits for at least one row, then joins the rows with | for substring checks.
        waitFor("new users", () -> (list[0] = loadedList(friends, null)) != null && rows(list[0]).length > 0);
        return String.join("|", rows(list[0]));
    }

    /** The list of a page of the pager that has loaded (has an adapter), other than the one given. */
    static ListView loadedList(MakeFriendActivity friends, ListView other) {
        // Children are searched in pager child order. The first one with an adapter that is not
        // other wins, or null is returned while neither page has loaded.
        ViewPager pager = view(friends, R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.listview);
            if (list != other && list.getAdapter() != null) {
                return list;
            }
        }
        return null;
    }
}
