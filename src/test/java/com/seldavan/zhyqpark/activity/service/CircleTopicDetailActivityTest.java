/*
 * Tests the topic detail screen: a topic with its pictures and replies, adding a reply or a nested
 * comment, the face keyboard's delete key, paging of replies, and the collect and share menu. Each
 * test seeds users, topics and replies straight on the backend with createNote, reply and direct
 * posts, then opens the screen with openDetail, which taps through 兴趣 and the 美食 circle. replies
 * and detailFor read the server's state back so that assertions compare screen and storage. popup
 * and comment reach views outside the activity layout: the latest popup window, and the nested
 * comment lines inside a reply row.
 */
package com.seldavan.zhyqpark.activity.service;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.service.CircleActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.friendcircle.ShowBigImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CircleTopicDetailActivityTest {

    @Test
    public void showsTheTopicWithPicturesAndRepliesAndTakesMyReply() {
        String author = user("13912000031", "话题作者");
        // The two image paths become keys[1] and keys[2], and the screen lists them in that order,
        // food first.
        String noteid = createNote(author, "22", "湖边新开的面馆", "牛肉面不错",
                "/seed/circle-food.png", "/seed/circle-run.png");
        reply(user("13912000032", "回复者"), noteid, "同去同去");
        user("13912000033", "我自己");
        CircleTopicDetailActivity detail = openDetail(login("13912000033", "secret1"), "湖边新开的面馆");

        assertEquals("牛肉面不错", ((TextView) view(detail, R.id.tv_content)).getText().toString());
        assertEquals("话题作者", ((TextView) view(detail, R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, view(detail, R.id.rl_feadback).getVisibility());
        ListView pics = view(detail, R.id.listview_pic);
        assertEquals(2, pics.getAdapter().getCount());
        // The adapter reports two items before the list lays them out, so the test waits for both
        // child views before tapping one.
        waitFor("pictures", () -> pics.getChildCount() == 2);
        pics.getChildAt(0).findViewById(R.id.iv_pic).performClick();
        // Tapping the first picture starts ShowBigImageActivity with that picture's address in the
        // url extra.
        Intent big = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowBigImageActivity.class.getName(), big.getComponent().getClassName());
        assertTrue(big.getStringExtra("url").endsWith("/seed/circle-food.png"));
        ListView replies = view(detail, R.id.listview_comment);
        assertTrue(visibleTexts(row(replies, "同去同去")).contains("回复者"));

        // An empty submit is refused with a toast, and nothing is sent.
        view(detail, R.id.btn_submit).performClick();
        waitForToast("说点什么吧!");
        type(detail, R.id.edittext, "我也去");
        view(detail, R.id.btn_submit).performClick();
        waitForToast("评论成功");
        waitFor("my reply", () -> row(replies, "我也去") != null);
        assertTrue(visibleTexts(row(replies, "我也去")).contains("我自己"));
        // After a successful reply the input field is cleared.
        assertEquals("", ((EditText) view(detail, R.id.edittext)).getText().toString());
        assertTrue(replies(noteid).toString().contains("我也去"));
    }

    @Test
    public void commentsOnAReplyAndAnswersTheAuthorOfAComment() {
        // Seeds a reply carrying both kinds of nested line. For the answer endpoint, userid is the
        // person answered and replyuserid is the writer, so it shows as 路人乙 回复 老饕. The final
        // assertions read user and replyuser the same way for 小明's answer.
        String noteid = createNote(user("13912000034", "楼主"), "22", "周末去哪吃", "求推荐");
        String critic = user("13912000035", "老饕");
        reply(critic, noteid, "东门烤鱼");
        String replyid = replies(noteid).get(0).getAsJsonObject().get("replyid").getAsString();
        post("/app/sns/circle/reply/comment/createnotereplyComment.json", "replyid", replyid,
                "userid", user("13912000036", "路人甲"), "content", "太辣了");
        post("/app/sns/circle/reply/comment/createCirclereplyCommentReply.json", "replyid", replyid,
                "userid", critic, "replyuserid", user("13912000043", "路人乙"), "content", "你去过吗");
        user("13912000037", "小明");
        CircleTopicDetailActivity detail = openDetail(login("13912000037", "secret1"), "周末去哪吃");
        ListView replies = view(detail, R.id.listview_comment);
        EditText edit = view(detail, R.id.edittext);
        String shown = visibleTexts(row(replies, "东门烤鱼"));
        assertTrue(shown, shown.contains("路人甲 : 太辣了") && shown.contains("路人乙 回复 老饕 : 你去过吗"));

        // The reply's own comment icon targets the reply's author, shown as the hint @老饕. After
        // sending, the hint goes back to the default 我也说一句….
        row(replies, "东门烤鱼").findViewById(R.id.iv_comment).performClick();
        assertEquals("@老饕", edit.getHint().toString());
        edit.setText("几点开门");
        view(detail, R.id.btn_submit).performClick();
        waitForToast("评论成功");
        waitFor("my comment", () -> visibleTexts(replies).contains("小明 : 几点开门"));
        assertEquals("我也说一句…", edit.getHint().toString());

        // the reply first, then (changing one's mind) the lines under it: the answer goes to the line chosen last
        row(replies, "东门烤鱼").findViewById(R.id.iv_comment).performClick();
        // Each tap replaces the target, so the last tap, on 路人乙's line, decides who is answered.
        comment(replies, "路人甲 : 太辣了").performClick();
        assertEquals("@路人甲", edit.getHint().toString());
        comment(replies, "路人乙 回复 老饕 : 你去过吗").performClick();
        assertEquals("@路人乙", edit.getHint().toString());
        edit.setText("去过");
        view(detail, R.id.btn_submit).performClick();
        waitFor("my answer", () -> visibleTexts(replies).contains("小明 回复 路人乙 : 去过"));
        JsonArray comments = replies(noteid).get(0).getAsJsonObject().getAsJsonArray("comments");
        // Four comments in stored order: the two seeded, 小明's comment, and his answer. Index 3 is
        // therefore the answer.
        assertEquals(4, comments.size());
        JsonObject answer = comments.get(3).getAsJsonObject();
        assertEquals("路人乙", answer.getAsJsonObject("user").get("name").getAsString());
        assertEquals("小明", answer.getAsJsonObject("replyuser").get("name").getAsString());
    }

    @Test
    public void theFaceDeleteKeyTakesTheFaceBeforeTheCursorOrOneCharacter() {
        createNote(user("13912000085", "表情帖主"), "22", "早餐吃什么", "豆浆油条");
        CircleTopicDetailActivity detail = openDetail(registerAndLogin("13912000086", "secret1"), "早餐吃什么");
        EditText edit = view(detail, R.id.edittext);
        view(detail, R.id.btn_expression).performClick();
        ViewPager pages = view(detail, R.id.vPager);
        waitFor("faces", () -> pages.getChildCount() > 0);
        GridView faces = (GridView) pages.getChildAt(0);
        // The face's inserted text is read back from the field instead of being written into the
        // test.
        faces.performItemClick(null, 0, 0);
        String face = edit.getText().toString();

        edit.setText("好" + face + "吃");
        edit.setSelection(1 + face.length());
        // Position 20 acts as the delete key. With the cursor right after a face it removes the
        // whole face, turning 好 + face + 吃 into 好吃.
        faces.performItemClick(null, 20, 20);
        assertEquals("好吃", edit.getText().toString());
        edit.setText("a]"); // a "]" without a "[" before it is one character
        edit.setSelection(2);
        // The "]" before the cursor is removed as a single character, leaving a.
        faces.performItemClick(null, 20, 20);
        assertEquals("a", edit.getText().toString());
    }

    @Test
    public void repliesLoadPageByPageAndPullingDownStartsAgain() throws Exception {
        String noteid = createNote(user("13912000038", "热帖主"), "22", "食堂新菜单", "大家评评");
        String other = user("13912000039", "食客");
        // Eleven replies are more than the ten rows of the first page.
        for (int i = 1; i <= 11; i++) {
            reply(other, noteid, "第" + i + "条回复");
        }
        CircleTopicDetailActivity detail = openDetail(registerAndLogin("13912000040", "secret1"), "食堂新菜单");
        ListView replies = view(detail, R.id.listview_comment);
        assertEquals(10, rows(replies));
        assertNull(row(replies, "第11条回复"));
        // Scrolling the outer ScrollView to its end loads page two, which adds the eleventh reply.
        scrollToEndAndLift(view(detail, R.id.scrollview));
        waitFor("second page", () -> row(replies, "第11条回复") != null);
        assertEquals(11, rows(replies));

        // Refresh starts over at page one, so the list shrinks back to ten rows and reply 11 is
        // gone.
        pullToRefresh(view(detail, R.id.chat_swipe_layout));
        waitFor("first page again", () -> row(replies, "第11条回复") == null);
        assertEquals(10, rows(replies));
    }

    @Test
    public void collectsUncollectsAndShares() {
        String noteid = createNote(user("13912000041", "分享者"), "22", "夜市小吃地图", "收藏备用");
        MainActivity main = registerAndLogin("13912000042", "secret1");
        CircleTopicDetailActivity detail = openDetail(main, "夜市小吃地图");
        TextView more = view(detail, R.id.actionBar_right);

        more.performClick();
        // The menu label follows the collect state: 收藏 when not collected, 取消收藏 when collected.
        TextView collect = popup().getContentView().findViewById(R.id.tv_collect);
        assertEquals("收藏", collect.getText().toString());
        collect.performClick();
        waitForToast("收藏成功");
        // The server's detail for this user now reports collect as the string "true".
        assertEquals("true", detailFor(noteid, "13912000042").get("collect").getAsString());

        // Opened again, the screen knows from the server that the topic is collected.
        detail.finish();
        // openTopics starts from main again, and the detail is reopened through the topic list.
        CircleTopicActivity topics = openTopics(main, "兴趣", "美食");
        clickRow(view(topics, R.id.listview), "夜市小吃地图");
        CircleTopicDetailActivity again = follow(topics, CircleTopicDetailActivity.class);
        // The test waits for the title to show, taking it as the point where the detail, and with
        // it the collect state, has loaded.
        waitFor("detail", () -> "夜市小吃地图".equals(((TextView) view(again, R.id.tv_title)).getText().toString()));
        view(again, R.id.actionBar_right).performClick();
        TextView uncollect = popup().getContentView().findViewById(R.id.tv_collect);
        assertEquals("取消收藏", uncollect.getText().toString());
        uncollect.performClick();
        waitForToast("取消收藏");
        assertEquals("false", detailFor(noteid, "13912000042").get("collect").getAsString());

        view(again, R.id.actionBar_right).performClick();
        popup().getContentView().findViewById(R.id.tv_share).performClick();
        // The share dialog's target whose item text contains 短信 is tapped. The started intent
        // carries an ACTION_SEND in EXTRA_INTENT whose text holds a link with the noteid.
        Dialog share = ShadowDialog.getLatestDialog();
        GridView targets = share.findViewById(R.id.share_gridView);
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            if (targets.getAdapter().getItem(i).toString().contains("短信")) {
                targets.performItemClick(targets.getChildAt(i), i, i);
            }
        }
        Intent sent = shadowOf(again).getNextStartedActivity();
        Intent send = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("noteid=" + noteid));
    }

    /**
     * Always opens from the 美食 circle, which is why the tests here seed their topics in circle 22.
     * The wait needs the title and then either reply rows or ll_comment being GONE, which covers
     * topics with no replies.
     */
    static CircleTopicDetailActivity openDetail(MainActivity main, String title) {
        CircleTopicActivity topics = openTopics(main, "兴趣", "美食");
        clickRow(view(topics, R.id.listview), title);
        CircleTopicDetailActivity detail = follow(topics, CircleTopicDetailActivity.class);
        ListView replies = view(detail, R.id.listview_comment);
        waitFor("topic and replies", () -> title.equals(((TextView) view(detail, R.id.tv_title)).getText().toString())
                && (replies.getChildCount() > 0 || view(detail, R.id.ll_comment).getVisibility() == View.GONE));
        return detail;
    }

    static PopupWindow popup() {
        // Returns the popup most recently shown anywhere in the application, so it is read right
        // after the click that opens it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The nested comment line under a reply. */
    static View comment(ListView replies, String text) {
        // The reply row is found by the line's text, which is a substring of the row's texts. The
        // nested line must then equal the text exactly. Throws AssertionError if no line matches,
        // and a NullPointerException if no row contains the text.
        View row = row(replies, text);
        ViewGroup lines = row.findViewById(R.id.ll_comment_reply);
        for (int i = 0; i < lines.getChildCount(); i++) {
            TextView line = lines.getChildAt(i).findViewById(R.id.tv_content);
            if (line.getText().toString().equals(text)) {
                return line;
            }
        }
        throw new AssertionError("no comment " + text);
    }

    static void reply(String userid, String noteid, String content) {
        // Posts straight to the backend; the response is not checked.
        post("/app/sns/circle/note/reply/createNoteReply.json", "noteid", noteid, "userid", userid, "content", content);
    }

    static JsonArray replies(String noteid) {
        // Up to 50 replies from page 1. Each reply object carries a replyid and a comments array.
        return json(post("/app/sns/circle/note/reply/getCirclereplyListPage.json", "noteid", noteid,
                "pageSize", "50", "currentPage", "1")).getAsJsonArray("entity");
    }

    static JsonObject detailFor(String noteid, String loginid) {
        // userid is sent along because collect is answered per viewing user.
        return json(post("/app/sns/circle/note/getCirclenoteDes.json", "noteid", noteid, "userid", userid(loginid)))
                .getAsJsonObject("entity");
    }
}
