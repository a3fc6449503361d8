/*
 * Seeds two users and two activities on the backend, one released by the logged-in user and one
 * that user joined, then opens My activities from the Mine tab. A long press on each row brings up
 * a dialog, and one of its items removes the row. Each removal is checked twice, by the list
 * emptying and by the backend's own answer. SimpleHUD is dismissed through its static call after
 * each test, so a progress dialog left over by one test does not carry into the next.
 */
package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.service.ActActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My activities: the released ones can be deleted, the joined ones cancelled. */
@RunWith(RobolectricTestRunner.class)
public class MyActActivityTest {

    @After
    public void closeHud() {
        SimpleHUD.dismiss();
    }

    /**
     * Builds the row from the adapter and calls the long-click listener directly; assertTrue
     * requires the listener to report the press as handled.
     */
    static void longPress(AbsListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
        assertTrue(l.onItemLongClick(list, row, position, position));
    }

    @Test
    public void deletesReleasedAndCancelsJoined() throws Exception {
        String me = newUser("13911000040", true);
        String other = newUser("13911000041", true);
        String mine = createAct(me, "我发的活动", "1", "5", 30.5, 114.4);
        String theirs = createAct(other, "我报名的活动", "1", "5", 30.5, 114.4);
        // Joins the logged-in user to the other user's activity on the backend, so the joined tab
        // has exactly one row.
        post("/app/sns/atv/createAtvJoin.json", "activityid", theirs, "userid", me);

        MainActivity main = login("13911000040");
        view(main, R.id.btn_mine).performClick();
        // Idling the main looper lets the Mine tab build its views, so tv_acticity can be found.
        shadowOf(Looper.getMainLooper()).idle();
        view(main, R.id.tv_acticity).performClick();
        MyActActivity acts = follow(main, MyActActivity.class);

        AbsListView released = onPage(acts, R.id.listview);
        waitFor("released", () -> released.getAdapter().getCount() == 1);
        assertTrue(rows(released).get(0).contains("我发的活动"));
        longPress(released, 0);
        tapInDialog("删除活动");
        waitFor("released emptied", () -> released.getAdapter().getCount() == 0);
        // The empty notice is looked up under the list's grandparent, so the notice checked is the
        // one of the released page.
        assertEquals(View.VISIBLE, ((View) released.getParent().getParent()).findViewById(R.id.ll_no_data).getVisibility());
        assertEquals(490, new JSONObject(post("/app/sns/atv/findAtv.json", "activityid", mine)).getInt("code"));

        view(acts, R.id.rb_menu2).performClick();
        // The list is looked up again after switching tabs, because each page has its own list
        // under the same id.
        AbsListView joined = onPage(acts, R.id.listview);
        waitFor("joined", () -> joined.getAdapter().getCount() == 1);
        assertTrue(rows(joined).get(0).contains("我报名的活动"));
        longPress(joined, 0);
        tapInDialog("取消报名");
        waitFor("joined emptied", () -> joined.getAdapter().getCount() == 0);
        JSONObject act = new JSONObject(post("/app/sns/atv/findAtv.json", "activityid", theirs)).getJSONObject("entity");
        // An empty userList on the backend shows that the cancellation reached the server.
        assertEquals(0, act.getJSONArray("userList").length());
    }
}
