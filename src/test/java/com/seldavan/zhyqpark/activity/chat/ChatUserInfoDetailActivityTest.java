/*
 * Follows the path from the location feed to one user's own posts page. The test tapes the
 * poster's avatar in the feed, opens the info screen and then the posts page. The page first loads
 * 10 of the user's 12 posts, newest first. Pulling up at the bottom of the scroll view loads the
 * other two. Tapping the oldest post opens its detail screen.
 */
package com.seldavan.zhyqpark.activity.chat;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.fragment.FriendCircleFragmentTest.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.friendcircle.FriendCircleDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatUserInfoDetailActivityTest {

    @Test
    public void aUsersPostsPageListsAndPagesTheirPosts() throws Exception {
        String b = user("13913000041", "小画");
        // Twelve posts, 画1 to 画12, all at the point the viewer is located at. 画12 is the newest.
        for (int i = 1; i <= 12; i++) postNear(b, "画" + i, 46.73, 127.73);
        user("13913000042", "小看");
        locate(46.73, 127.73);
        MainActivity main = login("13913000042");
        ListView feed = openFeed(main);
        row(feed, 0).findViewById(R.id.iv_head).performClick();
        ChatUserInfoActivity info = follow(main, ChatUserInfoActivity.class);
        waitFor("user", () -> ((TextView) view(info, R.id.tv_nick_name)).getText().toString().equals("小画"));
        view(info, R.id.rl_person_message).performClick();
        ChatUserInfoDetailActivity page = follow(info, ChatUserInfoDetailActivity.class);

        ListView list = view(page, R.id.listview);
        // The first page holds 10 posts.
        waitFor("their posts", () -> list.getAdapter().getCount() == 10);
        assertEquals("画12", text(row(list, 0), R.id.tv_content));
        ScrollView scroll = view(page, R.id.scrollview);
        // Scrolls to the end of the content and then sends an up touch event. The next page is
        // expected to load on that event.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor("page 2", () -> list.getAdapter().getCount() == 12);
        // The newest post stays first after page 2 is appended, and 画1 becomes row 11, the last of
        // the 12.
        assertEquals("画12", text(row(list, 0), R.id.tv_content));
        assertEquals("画1", text(row(list, 11), R.id.tv_content));

        // A null view is enough for an item click. Position 11 is the oldest post, 画1.
        list.performItemClick(null, 11, 11);
        FriendCircleDetailActivity d = follow(page, FriendCircleDetailActivity.class);
        waitFor("detail", () -> "画1".equals(((TextView) view(d, R.id.tv_content)).getText().toString()));
    }
}
