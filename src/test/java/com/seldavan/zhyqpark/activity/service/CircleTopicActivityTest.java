/*
 * Checks the topic list of the 羽毛球 circle: loading page by page as the ScrollView reaches its end,
 * and pull-to-refresh bringing back a fresh first page. Notes are seeded straight on the backend
 * with createNote in circle 12, which this screen shows.
 */
package com.seldavan.zhyqpark.activity.service;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.service.CircleActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleTopicActivityTest {

    @Test
    public void topicsLoadPageByPageAndPullingDownShowsNewOnes() throws Exception {
        String poster = user("13912000011", "球友");
        // Eleven notes are more than the ten rows the test expects per page, so one note falls to
        // page two. Newest comes first, so 羽毛球帖11号 is on top and 羽毛球帖1号, the oldest, is the one
        // left out.
        for (int i = 1; i <= 11; i++) {
            createNote(poster, "12", "羽毛球帖" + i + "号", "约球" + i);
        }
        MainActivity main = registerAndLogin("13912000012", "secret1");
        CircleTopicActivity topics = openTopics(main, "运动", "羽毛球");
        assertEquals("羽毛球", ((TextView) view(topics, R.id.title)).getText().toString());
        assertEquals("午间约球", ((TextView) view(topics, R.id.tv_notice)).getText().toString());
        assertEquals(View.VISIBLE, view(topics, R.id.rl_top).getVisibility());
        ListView list = view(topics, R.id.listview);
        assertEquals(10, rows(list));
        assertTrue(visibleTexts(row(list, "羽毛球帖11号")).contains("约球11"));
        assertNull(row(list, "羽毛球帖1号"));

        ScrollView scroll = view(topics, R.id.scrollview);
        scrollToEndAndLift(scroll);
        waitFor("second page", () -> row(list, "羽毛球帖1号") != null);
        // At most five more scrolls are made. Each waits for either more rows or the end-of-data
        // toast, so the loop stops once that toast appears.
        for (int i = 0; i < 5 && !"已经是最后一条数据了".equals(lastToast()); i++) {
            int shown = rows(list);
            scrollToEndAndLift(scroll);
            waitFor("next page or the end", () -> "已经是最后一条数据了".equals(lastToast()) || rows(list) > shown);
        }
        assertEquals("已经是最后一条数据了", lastToast());

        createNote(poster, "12", "羽毛球帖12号", "新帖");
        pullToRefresh(view(topics, R.id.chat_swipe_layout));
        waitFor("refreshed list", () -> row(list, "羽毛球帖12号") != null);
        // After the refresh only the first page is shown again: ten rows, with the new note 12 at
        // index 0.
        assertEquals(10, rows(list));
        assertEquals(0, list.indexOfChild(row(list, "羽毛球帖12号")));
        assertTrue(!((SwipeRefreshLayout) view(topics, R.id.chat_swipe_layout)).isRefreshing());
    }

    @Test
    public void offlinePullingDownTellsTheUser() {
        MainActivity main = registerAndLogin("13912000084", "secret1");
        CircleTopicActivity topics = openTopics(main, "运动", "羽毛球");
        // Offline is switched on after the list has loaded, so only the refresh request fails.
        offline(true);
        pullToRefresh(view(topics, R.id.chat_swipe_layout));
        assertEquals(topics.getString(R.string.network_error), lastToast());
    }
}
