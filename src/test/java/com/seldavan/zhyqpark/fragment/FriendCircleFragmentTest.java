/*
 * Tests the friend-circle feed: paging of nearby posts, likes and unlikes, sharing, comments and
 * replies through the input bar, the new-posts notice, and a praise line whose name holds a
 * separator. Posts are set up on the backend by one user at fixed coordinates, and the device is
 * placed beside them with locate. A second user then logs in and opens the feed. held reads a post
 * as a given viewer sees it, and row redraws a list row from the adapter's current data, so checks
 * see the state after each tap.
 */
package com.seldavan.zhyqpark.fragment;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.utils.MD5tools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FriendCircleFragmentTest {

    /** Registers a user with a complete profile (name, sex, birthday); answers the user id. */
    public static String user(String loginid, String name) throws Exception {
        // The password sent is the MD5 hash of pw followed by the login id.
        String answer = post("/app/sns/user/userReg.json", "loginid", loginid, "password", MD5tools.encryption("pw" + loginid), "origin", "1");
        String id = new JSONObject(answer).getJSONObject("entity").getString("userid");
        post("/app/sns/user/reviseName.json", "userid", id, "name", name);
        post("/app/sns/user/reviseSex.json", "userid", id, "sex", "男");
        post("/app/sns/user/reviseBirthday.json", "userid", id, "feteday", "1990-1-1");
        return id;
    }

    /** Another user's post for people nearby (setup on the backend); answers its id. */
    public static String postNear(String userid, String message, double lat, double lng) throws Exception {
        String answer = post("/app/sns/dynamic/addParkFriendinfo.json", "userid", userid, "message", message, "status", "5",
                "latitude", String.valueOf(lat), "longitude", String.valueOf(lng), "location", "");
        return new JSONObject(answer).getJSONObject("entity").getString("friendid");
    }

    /** A post as the backend now holds it, seen by viewer. */
    public static JSONObject held(String friendid, String viewer) throws Exception {
        return new JSONObject(post("/app/sns/dynamic/getParkfriendinfoDetail.json", "friendid", friendid, "userid", viewer))
                .getJSONObject("entity");
    }

    /** Opens the friend-circle tab and answers its list once the first page shows. */
    public static ListView openFeed(MainActivity main) {
        view(main, R.id.btn_friendcircle).performClick();
        return shownFeed(main);
    }

    /** The list of the friend-circle tab, once the tab shows with a first page. */
    public static ListView shownFeed(MainActivity main) {
        // A one-element array, because the waitFor lambda cannot assign a local variable.
        final FriendCircleFragment[] f = new FriendCircleFragment[1];
        waitFor("friend circle tab", () -> {
            for (android.support.v4.app.Fragment x : main.getSupportFragmentManager().getFragments()) {
                // Only a visible FriendCircleFragment is taken from those the manager holds.
                if (x instanceof FriendCircleFragment && x.isVisible()) f[0] = (FriendCircleFragment) x;
            }
            return f[0] != null;
        });
        ListView list = f[0].getView().findViewById(R.id.listview);
        waitFor("feed", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** Row i as the list's adapter draws it now. */
    public static View row(ListView list, int i) {
        // A null convertView makes the adapter draw a fresh row from its current data, so the
        // result reflects changes even for a row scrolled off screen.
        return list.getAdapter().getView(i, null, list);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Picks QQ in the share dialog just shown; answers the text that goes to the chosen app. */
    public static String shareText(Activity from) {
        GridView targets = ShadowDialog.getLatestDialog().findViewById(R.id.share_gridView);
        // Taps position 2 of the share grid; the app starts a chooser that wraps the share intent,
        // whose text is returned.
        targets.performItemClick(null, 2, 2);
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void feedPagesNearbyPostsLikesUnlikesAndShares() throws Exception {
        String b = user("13913000001", "小北");
        String first = postNear(b, "北门动态1", 45.13, 126.13);
        // Eleven posts in all, one more than the first page of ten.
        for (int i = 2; i <= 11; i++) postNear(b, "北门动态" + i, 45.13, 126.13);
        String a = user("13913000002", "小南");
        // The device sits about a thousandth of a degree from the posts, so they count as nearby.
        locate(45.131, 126.131);
        MainActivity main = login("13913000002");

        ListView list = openFeed(main);
        assertEquals(10, list.getAdapter().getCount());
        // Newest first: the last post is row 0, and the first post only arrives with page 2, at
        // row 10.
        assertEquals("北门动态11", text(row(list, 0), R.id.tv_content));
        scrollToLastRow(list);
        waitFor("page 2", () -> list.getAdapter().getCount() > 10);
        assertEquals("北门动态1", text(row(list, 10), R.id.tv_content));

        // row is called anew after each tap, so the liked state read is the adapter's current one.
        row(list, 10).findViewById(R.id.tv_favor).performClick();
        waitForToast("点赞成功");
        assertTrue(held(first, a).getBoolean("ispraises"));
        assertEquals("小南等1个人觉得很赞", text(row(list, 10), R.id.favor_list));
        row(list, 10).findViewById(R.id.tv_favor).performClick();
        waitForToast("取消赞成功");
        assertFalse(held(first, a).getBoolean("ispraises"));
        // After the unlike nobody likes the post, so the whole praise block is hidden.
        assertEquals(View.GONE, row(list, 10).findViewById(R.id.ll_favor).getVisibility());

        row(list, 10).findViewById(R.id.tv_share).performClick();
        // The shared text ends with the post's detail address carrying its friendid.
        assertTrue(shareText(main).endsWith("trends_detail.json?friendid=" + first));
    }

    @Test
    public void commentsAndRepliesGoThroughTheInputBar() throws Exception {
        String b = user("13913000003", "小东");
        String id = postNear(b, "东门开花了", 45.33, 126.33);
        // The poster's own comment is number 0 in the comment list, the test's comment becomes 1
        // and the reply 2.
        post("/app/sns/comment/createComment.json", "friendid", id, "commentuserid", b, "message", "快来看");
        String a = user("13913000004", "小西");
        locate(45.33, 126.33);
        MainActivity main = login("13913000004");
        ListView list = openFeed(main);
        View input = view(main, R.id.rl_input);
        TextView edit = view(main, R.id.edittext);

        row(list, 0).findViewById(R.id.tv_commentnum).performClick();
        assertEquals(View.VISIBLE, input.getVisibility());
        edit.performClick();
        // The expression button opens the face panel.
        view(main, R.id.btn_expression).performClick();
        assertEquals(View.VISIBLE, view(main, R.id.ll_face_container).getVisibility());
        view(main, R.id.btn_submit).performClick();
        // Submitting an empty input is refused with a toast.
        assertEquals("说点什么吧!", lastToast());
        edit.setText("真好看");
        view(main, R.id.btn_submit).performClick();
        waitForToast("评论成功");
        // A sent comment closes the input bar.
        assertEquals(View.GONE, input.getVisibility());
        JSONArray comments = held(id, a).getJSONArray("comments");
        assertEquals("真好看", comments.getJSONObject(1).getString("message"));
        assertEquals(a, comments.getJSONObject(1).getJSONObject("commentuser").getString("userid"));
        assertTrue(visibleTexts(row(list, 0)).contains("小西:真好看"));

        ((android.view.ViewGroup) row(list, 0).findViewById(R.id.ll_comment_list)).getChildAt(0).findViewById(R.id.ll_comment).performClick();
        assertEquals("@小东", edit.getHint().toString());
        view(main, R.id.btn_expression).performClick();
        assertEquals(View.VISIBLE, view(main, R.id.ll_face_container).getVisibility());
        edit.setText("马上到");
        view(main, R.id.btn_submit).performClick();
        waitFor("reply", () -> visibleTexts(row(list, 0)).contains("小西回复小东:马上到"));
        // Index 2 comes after the poster's comment and the test's first comment.
        JSONObject reply = held(id, a).getJSONArray("comments").getJSONObject(2);
        assertEquals(b, reply.getJSONObject("replyuser").getString("userid"));
        assertEquals(a, reply.getJSONObject("commentuser").getString("userid"));
    }

    @Test
    public void newPostsNoticeShowsAndTappingItReloads() throws Exception {
        String b = user("13913000005", "小中");
        postNear(b, "第一条", 45.53, 126.53);
        user("13913000006", "小外");
        locate(45.53, 126.53);
        MainActivity main = login("13913000006");
        ListView list = openFeed(main);
        View notice = view(main, R.id.rl_notice);
        assertEquals(View.GONE, notice.getVisibility());

        postNear(b, "第二条", 45.53, 126.53);
        // Advances the main looper by ten seconds, so work timed on it, such as the check for new
        // posts, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("notice", () -> notice.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) view(main, R.id.tv_notice)).getText().toString().matches("有\\d+条新动态"));
        // The tab button's unread dot shows with the notice and is hidden again after the reload.
        assertEquals(View.VISIBLE, view(main, R.id.unread_friendcircle).getVisibility());

        notice.performClick();
        waitFor("reload", () -> "第二条".equals(text(row(list, 0), R.id.tv_content)));
        waitFor("notice hidden", () -> notice.getVisibility() == View.GONE);
        assertEquals(View.GONE, view(main, R.id.unread_friendcircle).getVisibility());
    }

    @Test
    public void aNameHoldingTheNameSeparatorShowsInThePraiseLine() throws Exception {
        String id = postNear(user("13913000084", "小花"), "花开了", 44.13, 127.53);
        // The liker's name contains 、, and the praise line must still show it whole with a count
        // of 1.
        post("/app/sns/praise/createinfoPraise.json", "friendid", id, "userid", user("13913000085", "红、绿"));
        user("13913000086", "小看");
        locate(44.13, 127.53);
        ListView list = openFeed(login("13913000086"));
        assertEquals("红、绿等1个人觉得很赞", text(row(list, 0), R.id.favor_list));
    }
}
