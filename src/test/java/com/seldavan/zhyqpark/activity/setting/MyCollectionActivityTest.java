/*
 * Robolectric test of the collections screen reached from the mine tab. It has another user create
 * two activities and one circle note, and the test user collects all three through the collect
 * endpoints. It then drives the list through text filtering, opening a row and removing items from
 * the collection. The static helpers activity, rows and collected are shared with other tests by
 * static import. collected asks the server directly, so the test can check that a removal reaches
 * the backend and not just the adapter.
 */
package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.setting.NoticeActivityTest.*;
import static com.seldavan.zhyqpark.activity.setting.UserInfoActivityTest.*;
import static com.seldavan.zhyqpark.fragment.MineFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.service.ActDetailActivity;
import com.seldavan.zhyqpark.bean.Usersactivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    /**
     * Creates an activity owned by userid through the server, with fixed details and the title
     * reused as its description. It returns the new activityid read from the entity of the answer.
     */
    static String activity(String userid, String title) throws Exception {
        return entityId(post("/app/sns/atv/createAtv.json", "userid", userid, "activitytitle", title, "activitytypeid", "1",
                "number", "10", "cost", "0", "locale", "东湖", "beginday", "2030-02-01 09:00", "endday", "2030-02-01 17:00",
                "activitydepict", title), "activityid");
    }

    /**
     * Joins the visible texts of every adapter row, each followed by a pipe, so a whole list can
     * be compared as one string. An empty adapter gives an empty result.
     */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(row(list, i)).append('|');
        return out.toString();
    }

    /**
     * Counts the user's collections as the server holds them. Only the first page of up to 20
     * entries is read, so any count above 20 is capped at 20.
     */
    static int collected(String userid) throws Exception {
        return new JSONObject(post("/app/sns/collect/getUsersCollectListPage.json", "Userid", userid, "pageSize", "20",
                "currentPage", "1")).getJSONArray("entity").length();
    }

    @Test
    public void myCollectionsAreListedFilteredAndUncollected() throws Exception {
        String me = user("13915000051", "收藏者");
        String other = user("13915000052", "发起人");
        String hike = activity(other, "周末徒步");
        String book = activity(other, "读书会");
        String noteid = entityId(post("/app/sns/circle/note/createNote.json", "userid", other, "circleid", "21",
                "title", "拍夕阳", "content", "湖边"), "noteid");
        // The collects are made in this order: hike, book, note. The later checks find the note at
        // row 0 and the hike at position 2, so the list shows the newest collection first.
        post("/app/sns/collect/createActivityCollect.json", "id", hike, "Userid", me);
        post("/app/sns/collect/createActivityCollect.json", "id", book, "Userid", me);
        post("/app/sns/collect/createnoteCollect.json", "id", noteid, "Userid", me);

        MainActivity main = openMine("13915000051");
        // The subscribe entry is only checked for its title, and the test then returns to the mine
        // tab.
        view(main, R.id.rl_subscribe).performClick();
        assertEquals("订阅", text(follow(main, MySubscribeActivity.class), R.id.actionBar_tittle));

        view(main, R.id.rl_collection).performClick();
        MyCollectionActivity screen = follow(main, MyCollectionActivity.class);
        ListView list = view(screen, R.id.listview);
        // Collections load asynchronously, so the test waits until all three are in the adapter
        // before reading any row.
        waitFor("my collections", () -> list.getAdapter().getCount() == 3);
        // Date stamps of the form two digits, dash, two digits and a newline are stripped, so the
        // check does not depend on when the test ran. What remains is the author, the title and
        // the type label.
        assertEquals("发起人\n拍夕阳\n帖子\n", row(list, 0).replaceAll("\\d\\d-\\d\\d\\n", ""));

        // filter by text
        view(screen, R.id.ll_notice).performClick();
        assertEquals(View.VISIBLE, view(screen, R.id.rl_input).getVisibility());
        // No wait comes before these counts, so typing must filter the adapter synchronously. One
        // title matches, and clearing the text brings all three rows back.
        type(screen, R.id.et_input, "读书");
        assertEquals(1, list.getAdapter().getCount());
        type(screen, R.id.et_input, "");
        assertEquals(3, list.getAdapter().getCount());
        // Cancel hides the input row and shows the search entry again.
        view(screen, R.id.tv_cancle).performClick();
        assertEquals(View.VISIBLE, view(screen, R.id.ll_notice).getVisibility());

        // a row opens its activity
        View hikeRow = list.getAdapter().getView(2, null, (ViewGroup) list);
        hikeRow.findViewById(R.id.main_layout).performClick();
        ActDetailActivity detail = follow(screen, ActDetailActivity.class);
        // The detail screen receives the whole Usersactivity as a serializable extra, and its id
        // must match the hike.
        assertEquals(hike, ((Usersactivity) detail.getIntent().getSerializableExtra("usersactivity")).getActivityid());

        // a long press takes it out of my collections
        hikeRow.findViewById(R.id.main_layout).performLongClick();
        tapInDialog("取消收藏");
        waitFor("the list without it", () -> list.getAdapter().getCount() == 2);
        // The server count drops as well, which shows the removal was sent to the backend.
        assertEquals(2, collected(me));

        // and so does a collected topic's
        View topicRow = list.getAdapter().getView(0, null, (ViewGroup) list);
        topicRow.findViewById(R.id.main_layout).performLongClick();
        tapInDialog("取消收藏");
        waitFor("the list without the topic", () -> list.getAdapter().getCount() == 1);
        // Only the second activity remains, both in the list and on the server.
        assertTrue(row(list, 0).contains("读书会"));
        assertEquals(1, collected(me));
    }
}
