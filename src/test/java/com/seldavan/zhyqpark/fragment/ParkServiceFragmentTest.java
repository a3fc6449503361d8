/*
 * Robolectric tests that drive the park-service tab of a logged-in MainActivity. The users, logins
 * and topics are set up through the AppTestSupport helpers. The banner test finds the
 * RollViewPager inside its frame, lets the main looper run, clicks the page now on screen and
 * checks the intent that gets started. The hot-topic tests compare the rows in the tab's ListView
 * adapter with what getHotNote answers when queried directly, so each assertion checks order as
 * well as content. nextStarted consumes the queued started activity, so each started screen can be
 * checked only once.
 */
package com.seldavan.zhyqpark.fragment;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.WebViewActivity;
import com.seldavan.zhyqpark.activity.service.CircleTopicDetailActivity;
import com.seldavan.zhyqpark.bean.Circlenote;
import com.seldavan.zhyqpark.utils.MD5tools;
import com.welvenix.flduilibrary.view.RollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParkServiceFragmentTest {

    /**
     * Returns the root view of the ParkServiceFragment among the activity's fragments. If the
     * fragment is not attached yet, it fails at once instead of waiting.
     */
    private static View tab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ParkServiceFragment) return f.getView();
        }
        throw new AssertionError("no park service tab");
    }

    /**
     * Returns null while the frame has no child yet, which lets the waitFor conditions poll until
     * the banner has been built.
     */
    private static RollViewPager pager(View tab) {
        ViewGroup frame = tab.findViewById(R.id.top_news_viewpager);
        return frame.getChildCount() == 0 ? null : (RollViewPager) frame.getChildAt(0);
    }

    /** The page of the banner that is on screen now. */
    private static View shownPage(RollViewPager pager) {
        // Compares each child's left edge with currentItem × width, so pages are taken to sit one
        // pager width apart; with width 1080 and currentItem 1, the child at left 1080 is
        // returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return pager.getChildAt(i);
        }
        throw new AssertionError("no banner page on screen");
    }

    /**
     * peekNextStartedActivity only looks at the queue, while getNextStartedActivity removes the
     * intent, so a later call sees the next started screen.
     */
    private static Intent nextStarted(MainActivity main, Class<?> type) {
        waitFor("start of " + type.getSimpleName(), () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void bannersRollAndOpenTheirLink() {
        MainActivity main = registerAndLogin("13910000001", "secret1");
        View tab = tab(main);
        // The test expects exactly two banners from the backend before it starts measuring the
        // roll.
        waitFor("banners", () -> pager(tab) != null && pager(tab).getAdapter().getCount() == 2);
        RollViewPager pager = pager(tab);
        assertEquals(0, pager.getCurrentItem());
        // Three seconds of looper time must advance the pager by exactly one step: 0 becomes 1,
        // neither staying put nor moving further.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
        // The page on screen is now the second banner, so its link and title are the ones expected
        // below.
        shownPage(pager).performClick();
        Intent web = nextStarted(main, WebViewActivity.class);
        assertEquals("http://www.park.example/news/2", web.getStringExtra("url"));
        assertEquals("夏季运动会报名", web.getStringExtra("title"));
    }

    /** Registers a user with 11 topics of its own (so the hot list has a second page); answers its user id. */
    private static String userWithTopics(String loginid) {
        register(loginid, "secret1");
        // Logs in straight against the backend with the MD5 form of the password, only to read the
        // new user's id from entity.userid.
        String me = JsonParser.parseString(post("/app/sns/user/userlogin.json", "loginid", loginid,
                "password", MD5tools.encryption("secret1")))
                .getAsJsonObject().getAsJsonObject("entity").get("userid").getAsString();
        // Eleven topics make the hot list longer than one page of ten, so a scroll has a second
        // page to fetch.
        for (int i = 0; i < 11; i++) {
            post("/app/sns/circle/note/createNote.json", "userid", me, "circleid", "11", "title", loginid + " 话题 " + i);
        }
        return me;
    }

    /** The hot topics the backend holds now, best first. */
    private static List<String> hotTitles(int count) {
        // Asking for page 1 with pageSize = count gets the first count topics in one request, in
        // the order the tab should show them.
        JsonArray notes = JsonParser.parseString(post("/app/sns/circle/note/0/getHotNote.json",
                "pageSize", String.valueOf(count), "currentPage", "1")).getAsJsonObject().getAsJsonArray("entity");
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < notes.size(); i++) titles.add(notes.get(i).getAsJsonObject().get("title").getAsString());
        return titles;
    }

    private static int hotTotal() {
        // pageSize 1 keeps the answer small; only page.count, the total number of hot topics, is
        // read.
        return JsonParser.parseString(post("/app/sns/circle/note/0/getHotNote.json", "pageSize", "1",
                "currentPage", "1")).getAsJsonObject().getAsJsonObject("page").get("count").getAsInt();
    }

    private static List<String> shownTitles(View tab) {
        ListView list = tab.findViewById(R.id.listview_cicle);
        List<String> titles = new ArrayList<String>();
        // Reads the adapter rather than the child views, so rows that are not laid out are counted
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((Circlenote) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    @Test
    public void hotTopicsLoadPageByPageAndOpenTheTopic() {
        userWithTopics("13910000002");
        MainActivity main = login("13910000002", "secret1");
        View tab = tab(main);
        ScrollView scroll = tab.findViewById(R.id.scrollview);
        waitFor("first page", () -> shownTitles(tab).size() == 10);
        assertEquals(hotTitles(10), shownTitles(tab));

        // The total is read rather than assumed to be 11, since the backend may also hold hot
        // topics created by other tests.
        int total = hotTotal();
        scrollToEndAndLift(scroll);
        // The second page brings the list up to 20 rows at most; with a total of 11, for example,
        // 11 rows are expected.
        waitFor("second page", () -> shownTitles(tab).size() == Math.min(20, total));
        assertEquals(hotTitles(20), shownTitles(tab));
        // Each round must grow the list, so a scroll that fetches nothing makes waitFor time out
        // instead of looping forever.
        while (shownTitles(tab).size() < total) {
            int shown = shownTitles(tab).size();
            scrollToEndAndLift(scroll);
            waitFor("next page", () -> shownTitles(tab).size() > shown);
        }
        scrollToEndAndLift(scroll); // at the last page nothing more is fetched
        // Idling two seconds gives any extra fetch time to land, so the equality below also proves
        // no duplicate rows were appended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(hotTitles(total), shownTitles(tab));

        // Row 10 is the first row of the second page, which shows that rows loaded later are
        // clickable too.
        String title = shownTitles(tab).get(10);
        ListView list = tab.findViewById(R.id.listview_cicle);
        // getChildAt(10) assumes every row is laid out as a child, so the child index matches
        // adapter position 10.
        list.performItemClick(list.getChildAt(10), 10, 10);
        Intent detail = nextStarted(main, CircleTopicDetailActivity.class);
        // The clicked topic travels to the detail screen as a serialized Circlenote under the
        // extra "circlenote".
        assertEquals(title, ((Circlenote) detail.getSerializableExtra("circlenote")).getTitle());
        CircleTopicDetailActivity screen = launch(CircleTopicDetailActivity.class, detail);
        waitFor("topic shown", () -> visibleTexts(screen.getWindow().getDecorView()).contains(title));
    }

    @Test
    public void pullingDownReloadsTheFirstPage() throws Exception {
        String me = userWithTopics("13910000003");
        MainActivity main = login("13910000003", "secret1");
        View tab = tab(main);
        ScrollView scroll = tab.findViewById(R.id.scrollview);
        waitFor("first page", () -> shownTitles(tab).size() == 10);
        scrollToEndAndLift(scroll);
        waitFor("second page", () -> shownTitles(tab).size() > 10);

        // A topic created after two pages are shown changes the backend's hot list, so the
        // reloaded rows must come from a fresh fetch.
        post("/app/sns/circle/note/createNote.json", "userid", me, "circleid", "12", "title", "13910000003 新话题");
        // The scroll is moved back to the top before pulling, the position from which the pull is
        // expected to refresh.
        tab.findViewById(R.id.scrollview).scrollTo(0, 0);
        pullToRefresh(tab.findViewById(R.id.chat_swipe_layout));
        // Exactly ten rows after the refresh means the first page replaced the list rather than
        // being appended to it.
        waitFor("reloaded first page", () -> shownTitles(tab).size() == 10);
        assertEquals(hotTitles(10), shownTitles(tab));
        assertFalse(((SwipeRefreshLayout) tab.findViewById(R.id.chat_swipe_layout)).isRefreshing());
    }

    @Test
    public void smartBusOpensTheServersPage() {
        MainActivity main = registerAndLogin("13910000004", "secret1");
        view(main, R.id.ll_bus).performClick();
        Intent web = nextStarted(main, WebViewActivity.class);
        // The expected URL ends with the logged-in number as loginid.
        assertEquals("http://bus.park.example/sociality/app/buses/index.html?loginid=13910000004", web.getStringExtra("url"));
        assertEquals(main.getString(R.string.smart_bus), web.getStringExtra("title"));
    }
}
