/*
 * Robolectric test of the notice list. Another user comments eleven times on one of the user's
 * dynamics, replies to a note and joins an activity, which gives thirteen notices that arrive ten
 * to a page. It checks the newest-first order, and that tapping a notice clears its unread dot,
 * marks it read on the server and opens the detail screen that matches its type. The static
 * helpers entityId, row and noticeStatus are reused by other tests through static import.
 */
package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.fragment.MineFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.friendcircle.FriendCircleDetailActivity;
import com.seldavan.zhyqpark.activity.service.ActDetailActivity;
import com.seldavan.zhyqpark.activity.service.CircleTopicDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    /**
     * Reads key from the entity object of a JSON answer. A missing entity or key throws a
     * JSONException, which callers declare.
     */
    static String entityId(String answer, String key) throws Exception {
        return new JSONObject(answer).getJSONObject("entity").getString(key);
    }

    /**
     * Builds a new view for position i with no recycled view and returns its visible texts. The
     * result reflects the adapter's current data, not what is drawn on screen; the asserts show
     * each text ending in a newline.
     */
    static String row(ListView list, int i) {
        return visibleTexts(list.getAdapter().getView(i, null, (ViewGroup) list));
    }

    @Test
    public void noticesComePageByPageAndATapMarksReadAndOpensTheThing() throws Exception {
        String me = user("13915000041", "阿甲");
        String other = user("13915000042", "阿乙");
        String friendid = entityId(post("/app/sns/dynamic/addParkFriendinfo.json", "userid", me, "message", "我的动态",
                "status", "5", "location", ""), "friendid");
        // Eleven comments, one reply and one join make thirteen notices, one more than fits on a
        // single page plus three extra after the first ten.
        for (int i = 1; i <= 11; i++) {
            post("/app/sns/comment/createComment.json", "friendid", friendid, "commentuserid", other, "message", "评论" + i);
        }
        String noteid = entityId(post("/app/sns/circle/note/createNote.json", "userid", me, "circleid", "11",
                "title", "夜跑集合", "content", "七点东门"), "noteid");
        post("/app/sns/circle/note/reply/createNoteReply.json", "noteid", noteid, "userid", other, "content", "我来");
        String activityid = entityId(post("/app/sns/atv/createAtv.json", "userid", me, "activitytitle", "周末徒步",
                "activitytypeid", "1", "number", "10", "cost", "0", "locale", "西山", "beginday", "2030-01-01 08:00",
                "endday", "2030-01-01 18:00", "activitydepict", "爬山"), "activityid");
        post("/app/sns/atv/createAtvJoin.json", "activityid", activityid, "userid", other);

        MainActivity main = openMine("13915000041");
        view(main, R.id.container_system_notice).performClick();
        NoticeActivity notices = follow(main, NoticeActivity.class);
        ListView list = view(notices, R.id.listview);
        waitFor("the first page", () -> list.getAdapter().getCount() == 10);
        scrollToLastRow(list);
        // The remaining three arrive after the scroll, and the last row is the oldest comment
        // notice.
        waitFor("the second page", () -> list.getAdapter().getCount() == 13);
        assertTrue(row(list, 12).startsWith("动态消息\n"));
        assertTrue(row(list, 12).endsWith("阿乙评论了你的动态\n"));

        // newest first: the join, the reply, the last comment; each unread until tapped
        assertTrue(row(list, 0).endsWith("阿乙报名了你的活动\n"));
        // The dot is read from a freshly built view, and after the tap another freshly built view
        // shows it gone. So the read state lives in the adapter's data, not only in one view.
        View dot = list.getAdapter().getView(0, null, (ViewGroup) list).findViewById(R.id.iv_notice);
        assertEquals(View.VISIBLE, dot.getVisibility());
        list.performItemClick(null, 0, 0);
        assertEquals(View.GONE, list.getAdapter().getView(0, null, (ViewGroup) list).findViewById(R.id.iv_notice).getVisibility());
        ActDetailActivity act = follow(notices, ActDetailActivity.class);
        waitFor("the activity", () -> "周末徒步".equals(((TextView) view(act, R.id.tv_act_name)).getText().toString()));
        // Marking the notice read on the server happens after the tap, so the test waits until the
        // first notice's status reads the asserted value.
        waitFor("read on the server", () -> "3".equals(noticeStatus(me, 0)));

        assertTrue(row(list, 1).endsWith("阿乙回复了你的话题\n"));
        list.performItemClick(null, 1, 1);
        CircleTopicDetailActivity topic = follow(notices, CircleTopicDetailActivity.class);
        waitFor("the topic", () -> "夜跑集合".equals(((TextView) view(topic, R.id.tv_title)).getText().toString()));

        list.performItemClick(null, 2, 2);
        FriendCircleDetailActivity dynamic = follow(notices, FriendCircleDetailActivity.class);
        // A dynamic notice passes only the friendid, as the id extra.
        assertEquals(friendid, dynamic.getIntent().getStringExtra("id"));
        waitFor("the post", () -> ((TextView) view(dynamic, R.id.tv_content)).getText().toString().contains("我的动态"));
    }

    /**
     * Reads the status of one notice from the first server page of up to twenty. An index past
     * that page or any parse failure is rethrown unchecked, so callers need no throws clause.
     */
    static String noticeStatus(String userid, int index) {
        try {
            JSONArray list = new JSONObject(post("/app/sns/notice/getNoticeMessageListPage.json", "toUserid", userid,
                    "pageSize", "20", "currentPage", "1")).getJSONArray("entity");
            return list.getJSONObject(index).getString("status");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
