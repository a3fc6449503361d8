/*
 * Robolectric test of the screen that lists the user's own friend-circle posts. Eleven posts by
 * one user and one by another are placed at the same spot, the user logs in at that location, and
 * the shared feed is checked first. The own-posts list is then opened from the mine tab to cover
 * paging ten at a time, the end-of-list toast, opening a post and deleting the newest one. The
 * result is checked both on the server and in the feed after the main screen resumes.
 */
package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.fragment.FriendCircleFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.friendcircle.FriendCircleDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyFriendCircleActivityTest {

    @Test
    public void listsPagesOpensAndDeletesMyPosts() throws Exception {
        String a = user("13913000031", "小记");
        String oldest = postNear(a, "日记1", 46.53, 127.53);
        String newest = null;
        // Posts 2 to 11 follow the first, so newest holds text 11 and oldest holds text 1.
        for (int i = 2; i <= 11; i++) newest = postNear(a, "日记" + i, 46.53, 127.53);
        String b = user("13913000032", "小读");
        postNear(b, "别人的", 46.53, 127.53);
        locate(46.53, 127.53);
        MainActivity main = login("13913000031");
        ListView feed = openFeed(main);
        // The other user's post was created last, so it tops the shared feed.
        assertEquals("别人的", text(row(feed, 0), R.id.tv_content));

        view(main, R.id.btn_mine).performClick();
        waitFor("mine tab", () -> main.findViewById(R.id.rl_friend_circle) != null && main.findViewById(R.id.rl_friend_circle).isShown());
        view(main, R.id.rl_friend_circle).performClick();
        MyFriendCircleActivity mine = follow(main, MyFriendCircleActivity.class);
        ListView list = view(mine, R.id.listview);
        // The first page holds ten posts; the eleventh arrives only after scrolling to the end.
        waitFor("my posts", () -> list.getAdapter().getCount() == 10);
        assertEquals("日记11", text(row(list, 0), R.id.tv_content));
        scrollToLastRow(list);
        waitFor("page 2", () -> list.getAdapter().getCount() == 11);
        assertEquals("日记1", text(row(list, 10), R.id.tv_content));
        scrollToLastRow(list);
        // A further scroll with nothing left adds no rows and shows the end-of-list toast.
        assertEquals("已经是最后一条了", lastToast());

        list.performItemClick(null, 10, 10);
        FriendCircleDetailActivity d = follow(mine, FriendCircleDetailActivity.class);
        waitFor("detail", () -> "日记1".equals(((TextView) view(d, R.id.tv_content)).getText().toString()));

        // The long-click listener is called directly for row 0, the newest post, and the dialog's
        // positive button confirms the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitForToast("删除成功");
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("日记10", text(row(list, 0), R.id.tv_content));
        // On the server, the detail answer for the deleted post carries the asserted code, while
        // the oldest post still holds its text.
        assertEquals("6545", new JSONObject(post("/app/sns/dynamic/getParkfriendinfoDetail.json", "friendid", newest)).getString("code"));
        assertEquals("日记1", held(oldest, a).getString("message"));

        // Resuming the main screen reloads the feed, so row 1 becomes post 10 in place of the
        // deleted post 11.
        resume(main);
        openFeed(main);
        waitFor("feed without the deleted post", () -> "日记10".equals(text(row(feed, 1), R.id.tv_content)));
    }
}
