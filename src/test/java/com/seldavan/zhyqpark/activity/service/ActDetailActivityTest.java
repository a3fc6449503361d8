/*
 * Robolectric tests open ActDetailActivity for activities seeded on the backend, then check the
 * screen's counts, toasts and selected states against the backend's own record. `openDetail`
 * starts the screen the way the lists do and waits for its refetch. `backendAct` reads the stored
 * activity back, and `started` waits for the next activity launched from a screen. The sub-screens
 * for pictures and participants are followed from the detail and paged by scrolling.
 */
package com.seldavan.zhyqpark.activity.service;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.service.ActActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.friendcircle.ShowBigImageActivity;
import com.seldavan.zhyqpark.activity.chat.ChatUserInfoActivity;
import com.seldavan.zhyqpark.bean.Usersactivity;
import com.seldavan.zhyqpark.bean.Usersactivityimages;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Activity detail: like, collect, sign up, share, its pictures and its participants. */
@RunWith(RobolectricTestRunner.class)
public class ActDetailActivityTest {

    @After
    public void closeHud() {
        SimpleHUD.dismiss();
    }

    /** Opens the detail as the lists do: with the row's Usersactivity (from the latest list), waits for the refetch. */
    static ActDetailActivity openDetail(String activityid) {
        // Fetches up to 1000 activities in one page and parses them with Gson into the same bean
        // the lists pass on.
        String json = post("/app/sns/atv/listUpAtv.json", "pageSize", "1000", "currentPage", "1");
        List<Usersactivity> all = new Gson().<ValidateEntity<List<Usersactivity>>>fromJson(json,
                new TypeToken<ValidateEntity<List<Usersactivity>>>() {}.getType()).getEntity();
        Usersactivity row = null;
        // The last activity with a matching id is kept; an id that is missing leaves row null and
        // fails on the next line.
        for (Usersactivity a : all) if (a.getActivityid().equals(activityid)) row = a;
        int read = Integer.parseInt(row.getReadnumber());
        ActDetailActivity detail = launch(ActDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ActDetailActivity.class).putExtra("usersactivity", row));
        TextView looked = view(detail, R.id.tv_looknum);
        // The shown view count is one more than the listed readnumber once the detail's own fetch
        // has arrived; that is the signal to wait for.
        waitFor("detail fetched", () -> String.valueOf(read + 1).equals(looked.getText().toString()));
        return detail;
    }

    static JSONObject backendAct(String activityid) throws Exception {
        return new JSONObject(post("/app/sns/atv/findAtv.json", "activityid", activityid)).getJSONObject("entity");
    }

    static Intent started(Activity from, Class<?> type) {
        Intent[] next = new Intent[1];
        waitFor("start of " + type.getSimpleName(), () -> {
            // Each call takes the next started intent off the queue, so launches of other types
            // are consumed while waiting.
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null && type.getName().equals(next[0].getComponent().getClassName());
        });
        return next[0];
    }

    @Test
    public void likeCollectSignUpAndShare() throws Exception {
        String owner = newUser("13911000010", true);
        String me = newUser("13911000011", true);
        String id = createAct(owner, "详情活动", "1", "5", 30.5, 114.4, "/seed/park-1.png");
        login("13911000011");
        ActDetailActivity detail = openDetail(id);
        assertEquals("0", text(detail, R.id.tv_favornum));

        view(detail, R.id.ll_favor).performClick();
        // The count changes on the click itself, before the backend's answer produces the toast.
        assertEquals("1", text(detail, R.id.tv_favornum));
        waitForToast("点赞成功");
        assertTrue(view(detail, R.id.iv_favor).isSelected());
        // The like is stored on the backend and removed again by the second tap.
        assertEquals("1", backendAct(id).getString("praisecount"));
        view(detail, R.id.ll_favor).performClick();
        assertEquals("0", text(detail, R.id.tv_favornum));
        waitForToast("已取消赞");
        assertEquals("0", backendAct(id).getString("praisecount"));

        view(detail, R.id.ll_collect).performClick();
        waitForToast("收藏成功");
        // The backend returns collect as the text "true" or "false".
        assertEquals("true", backendAct(id).getString("collect"));
        view(detail, R.id.ll_collect).performClick();
        waitForToast("取消收藏");
        assertEquals("false", backendAct(id).getString("collect"));

        view(detail, R.id.ll_signup).performClick();
        waitForToast("报名成功");
        assertTrue(view(detail, R.id.iv_signup).isSelected());
        // A second detail for the same activity shows the new participant.
        ActDetailActivity again = openDetail(id);
        assertEquals("参与成员(1)", text(again, R.id.tv_act_participate_notice));
        // "用户011" is the name newUser gave loginid 13911000011.
        assertTrue(rows((AbsListView) view(again, R.id.gridview)).get(0).contains("用户011"));
        view(again, R.id.ll_signup).performClick();
        waitForToast("取消报名");
        assertEquals(0, backendAct(id).getJSONArray("userList").length());

        view(again, R.id.ll_share).performClick();
        tapInDialog("短信");
        // Sharing by SMS starts a wrapper intent whose EXTRA_INTENT is the ACTION_SEND with a link
        // ending in the activity id.
        Intent share = shadowOf(again).getNextStartedActivity();
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("activity_detail.json?activityid=" + id));
    }

    @Test
    public void fullActivityRefusesSignUp() throws Exception {
        String owner = newUser("13911000012", true);
        String other = newUser("13911000013", true);
        newUser("13911000014", true);
        // Capacity 1, taken by the other user through the backend, so the activity is already
        // full.
        String id = createAct(owner, "满员活动", "1", "1", 30.5, 114.4);
        post("/app/sns/atv/createAtvJoin.json", "activityid", id, "userid", other);
        login("13911000014");
        ActDetailActivity detail = openDetail(id);

        view(detail, R.id.ll_signup).performClick();
        waitForToast("报名人数已满");
        assertFalse(view(detail, R.id.iv_signup).isSelected());
        // A refused sign-up leaves the backend's participant list at one.
        assertEquals(1, backendAct(id).getJSONArray("userList").length());
    }

    @Test
    public void picturesAndParticipantsPageByPageAndOpenBigImageAndProfiles() throws Exception {
        String owner = newUser("13911000015", true);
        String[] keys = new String[12];
        // Twelve keys: /seed/park-1.png and /seed/park-2.png, then /scene/photo-2.png to
        // /scene/photo-11.png.
        for (int i = 0; i < 12; i++) keys[i] = i < 2 ? "/seed/park-" + (i + 1) + ".png" : "/scene/photo-" + i + ".png";
        String id = createAct(owner, "热闹活动", "1", "20", 30.5, 114.4, keys);
        // Twelve participants, 13917000020 to 13917000031, joining in that order.
        for (int i = 20; i < 32; i++) {
            post("/app/sns/atv/createAtvJoin.json", "activityid", id, "userid", newUser("139170000" + i, true));
        }
        // Only the first participant gets a head picture.
        post("/app/sns/user/reviseHeadImage.json", "userid", userid("13917000020"), "headimage", "/seed/park-1.png");
        login("13911000015");
        ActDetailActivity detail = openDetail(id);
        assertEquals("12", text(detail, R.id.tv_imgnum));
        assertEquals("参与成员(12)", text(detail, R.id.tv_act_participate_notice));
        AbsListView grid = view(detail, R.id.gridview);
        // The detail shows 8 of the 12 participants.
        assertEquals(8, grid.getAdapter().getCount());
        // A cell that showed a head picture, reused for a participant without one, shows none.
        View cell = grid.getAdapter().getView(0, null, grid);
        ImageView head = cell.findViewById(R.id.iv_pic);
        waitFor("head picture", () -> head.getDrawable() != null);
        grid.getAdapter().getView(1, cell, grid);
        assertNull(head.getDrawable());

        view(detail, R.id.iv_bg).performClick();
        ActPicListActivity pics = follow(detail, ActPicListActivity.class);
        AbsListView picGrid = view(pics, R.id.gridview);
        waitFor("first page of pictures", () -> picGrid.getAdapter().getCount() == 10 && picGrid.getChildCount() > 1);
        // Cell 1 is the second key, so the big image opens park-2.png.
        picGrid.getChildAt(1).findViewById(R.id.iv_pic).performClick();
        assertEquals("http://img.park.example/seed/park-2.png",
                started(pics, ShowBigImageActivity.class).getStringExtra("url"));
        scrollToLastRow(picGrid);
        // The picture list pages by ten: the second page brings the total from 10 to 12.
        waitFor("second page of pictures", () -> picGrid.getAdapter().getCount() > 10);
        Set<String> urls = new HashSet<String>();
        for (int i = 0; i < picGrid.getAdapter().getCount(); i++) {
            urls.add(((Usersactivityimages) picGrid.getAdapter().getItem(i)).getBigimage());
        }
        assertEquals(12, picGrid.getAdapter().getCount());
        // Twelve distinct URLs, so the second page repeated nothing from the first.
        assertEquals(12, urls.size());

        tapRow(grid, 0);
        // Participants appear in join order: cell 0 is 13917000020.
        assertEquals("13917000020", started(detail, ChatUserInfoActivity.class).getStringExtra("loginid"));
        view(detail, R.id.tv_more).performClick();
        ActUserMoreListActivity users = follow(detail, ActUserMoreListActivity.class);
        AbsListView all = view(users, R.id.gridview);
        waitFor("first page of participants", () -> all.getAdapter().getCount() == 10);
        scrollToLastRow(all);
        waitFor("second page of participants", () -> all.getAdapter().getCount() > 10);
        assertEquals(12, all.getAdapter().getCount());
        // Twelve distinct rows across both pages; the last, row 11, is 13917000031.
        assertEquals(12, new HashSet<String>(rows(all)).size());
        tapRow(all, 11);
        assertEquals("13917000031", started(users, ChatUserInfoActivity.class).getStringExtra("loginid"));
    }
}
