/*
 * Tests the post detail screen, FriendCircleDetailActivity, reached in two ways: from a row of the
 * feed and from a notice. The feed test seeds a post with a picture and a comment through the
 * backend. It then likes and unlikes the post, edits a comment with faces, replies to a comment,
 * opens the big picture and shares. Each step is checked on screen and, through held, in the
 * backend. The notice test checks that a like from another user produces a notice that opens the
 * same post by its id.
 */
package com.seldavan.zhyqpark.activity.friendcircle;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.fragment.FriendCircleFragmentTest.*;
import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.setting.NoticeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendCircleDetailActivityTest {

    /**
     * The text currently shown by the TextView with the given id.
     */
    static String shown(FriendCircleDetailActivity d, int id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    @Test
    public void fromTheFeedLikeCommentReplyPictureAndShare() throws Exception {
        String b = user("13913000021", "小桥");
        // Creates the post directly through the backend with one image path under "keys[1]" and
        // keeps the returned friendid. A comment from the poster is then added.
        String id = new JSONObject(post("/app/sns/dynamic/addParkFriendinfo.json", "userid", b, "message", "桥下的船",
                "status", "5", "latitude", "46.13", "longitude", "127.13", "location", "小桥边", "keys[1]", "/seed/park-1.png"))
                .getJSONObject("entity").getString("friendid");
        post("/app/sns/comment/createComment.json", "friendid", id, "commentuserid", b, "message", "早上拍的");
        String a = user("13913000022", "小船");
        locate(46.13, 127.13);
        MainActivity main = login("13913000022");
        ListView feed = openFeed(main);
        row(feed, 0).findViewById(R.id.ll_layout).performClick();
        FriendCircleDetailActivity d = follow(main, FriendCircleDetailActivity.class);
        // A look count of 1 marks the detail as loaded, after this one view of the post.
        waitFor("detail", () -> "1".equals(shown(d, R.id.tv_looknum)));
        assertEquals("桥下的船", shown(d, R.id.tv_content));
        assertEquals("小桥边", shown(d, R.id.tv_address));

        view(d, R.id.tv_favor).performClick();
        waitForToast("点赞成功");
        assertTrue(held(id, a).getBoolean("ispraises"));
        // The like line reads as the liker's name, then "等", the number of likers and "个人赞了您.".
        assertEquals("小船等1个人赞了您.", shown(d, R.id.favor_list));
        view(d, R.id.tv_favor).performClick();
        waitForToast("取消赞成功");
        assertFalse(held(id, a).getBoolean("ispraises"));
        // Once the like is taken back, the whole like section is hidden.
        assertEquals(View.GONE, view(d, R.id.ll_favor).getVisibility());

        view(d, R.id.btn_submit).performClick();
        // Sending an empty comment is refused with a toast.
        assertEquals("说点什么吧!", lastToast());
        EditText edit = view(d, R.id.edittext);
        edit.performClick();
        view(d, R.id.btn_expression).performClick();
        assertEquals(View.VISIBLE, view(d, R.id.ll_face_container).getVisibility());
        ViewPager pages = view(d, R.id.vPager);
        waitFor("faces", () -> pages.getChildCount() > 0);
        GridView faces = (GridView) pages.getChildAt(0);
        faces.performItemClick(null, 0, 0);
        String face = edit.getText().toString();
        // Picking a face inserts a bracketed token of the form [emoji_name].
        assertTrue(face.matches("\\[emoji_\\w+\\]"));
        edit.setText("a]"); // a "]" without a "[" before it is one character
        edit.setSelection(2);
        // Per these checks, item 20 of the face page deletes backwards from the cursor: one
        // character after a stray "]", or the whole face token when the cursor sits right after
        // it.
        faces.performItemClick(null, 20, 20);
        assertEquals("a", edit.getText().toString());
        edit.setText("真" + face + "美");
        // The cursor is placed directly after the face token.
        edit.setSelection(1 + face.length());
        faces.performItemClick(null, 20, 20);
        assertEquals("真美", edit.getText().toString());
        view(d, R.id.btn_submit).performClick();
        waitForToast("评论成功");
        view(d, R.id.btn_expression).performClick();
        assertEquals(View.VISIBLE, view(d, R.id.ll_face_container).getVisibility());
        ListView comments = view(d, R.id.listview);
        // Two comments: the seeded one and the new one.
        assertEquals(2, comments.getAdapter().getCount());
        assertTrue(visibleTexts(comments.getAdapter().getView(1, null, comments)).contains("小船:真美"));

        // The reply icon on the first comment sets the input hint to @ plus that comment's author.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.iv_comment).performClick();
        assertEquals("@小桥", ((TextView) view(d, R.id.edittext)).getHint().toString());
        type(d, R.id.edittext, "在哪里");
        view(d, R.id.btn_submit).performClick();
        waitFor("reply", () -> comments.getAdapter().getCount() == 3);
        assertTrue(visibleTexts(comments.getAdapter().getView(2, null, comments)).contains("小船回复小桥:在哪里"));
        // The backend holds the comments in order: the seeded one, a's comment, then a's reply,
        // whose replyuser is b.
        JSONArray held = held(id, a).getJSONArray("comments");
        assertEquals(b, held.getJSONObject(2).getJSONObject("replyuser").getString("userid"));
        assertEquals(a, held.getJSONObject(1).getJSONObject("commentuser").getString("userid"));

        view(d, R.id.iv_pic).performClick();
        ShowBigImageActivity big = follow(d, ShowBigImageActivity.class);
        // The loading indicator is hidden once the big picture has loaded.
        waitFor("big picture", () -> view(big, R.id.pb_load_local).getVisibility() == View.GONE);
        assertTrue(((ImageView) view(big, R.id.image)).getDrawable() instanceof BitmapDrawable);
        assertTrue(big.getIntent().getStringExtra("url").endsWith("/seed/park-1.png"));

        view(d, R.id.tv_share).performClick();
        // The shared text ends with the detail link for this post's friendid.
        assertTrue(shareText(d).endsWith("trends_detail.json?friendid=" + id));

        resume(main);
        // Back on the feed, the post's row shows the reply too.
        waitFor("feed shows the comments", () -> visibleTexts(row(feed, 0)).contains("小船回复小桥:在哪里"));
    }

    @Test
    public void fromANoticeById() throws Exception {
        String a = user("13913000023", "小亭");
        String id = postNear(a, "亭子修好了", 46.33, 127.33);
        String b = user("13913000024", "小廊");
        // b likes a's post, which gives a one notice.
        post("/app/sns/praise/createinfoPraise.json", "friendid", id, "userid", b);
        MainActivity main = login("13913000023");
        view(main, R.id.btn_mine).performClick();
        // Polls until the notice container exists and is shown, because it is null until the mine
        // tab has been built.
        waitFor("mine tab", () -> main.findViewById(R.id.container_system_notice) != null
                && main.findViewById(R.id.container_system_notice).isShown());
        view(main, R.id.container_system_notice).performClick();
        NoticeActivity notices = follow(main, NoticeActivity.class);
        ListView list = view(notices, R.id.listview);
        waitFor("notices", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        FriendCircleDetailActivity d = follow(notices, FriendCircleDetailActivity.class);
        // The notice opens the detail screen with the post's id in the "id" extra.
        assertEquals(id, d.getIntent().getStringExtra("id"));
        waitFor("detail", () -> "亭子修好了".equals(shown(d, R.id.tv_content)));
        assertEquals("小廊等1个人赞了您.", shown(d, R.id.favor_list));
        assertEquals("小亭", shown(d, R.id.tv_name));
    }
}
