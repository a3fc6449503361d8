/*
 * Tests login. A successful login must set the app's shared login state and the chat manager's
 * current user, then lead to the main screen, where each of the four tab buttons shows exactly one
 * fragment. Empty fields and a wrong password must be refused without leaving the login screen.
 * After switching tabs, the app must still have only one Volley request queue alive. The
 * AppTestSupport helpers register accounts, launch screens and wait for asynchronous results.
 */
package com.seldavan.zhyqpark.activity;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.easemob.chat.EMChatManager;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.fragment.ChatFragment;
import com.seldavan.zhyqpark.fragment.FriendCircleFragment;
import com.seldavan.zhyqpark.fragment.MineFragment;
import com.seldavan.zhyqpark.fragment.ParkServiceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void logsInToServerAndChatThenTheFourTabsSwitchOnTap() {
        MainActivity main = registerAndLogin("13900000001", "secret1");
        assertEquals("13900000001", MyApplication.userInfo.getLoginid());
        assertTrue(MyApplication.isLogined);
        assertEquals("13900000001", EMChatManager.getInstance().getCurrentUser());

        // tabs and shown are parallel arrays: clicking tabs[i] must leave an instance of shown[i]
        // as the only visible fragment and mark that button selected.
        int[] tabs = {R.id.btn_friendcircle, R.id.btn_conversation, R.id.btn_mine, R.id.btn_park_service};
        Class<?>[] shown = {FriendCircleFragment.class, ChatFragment.class, MineFragment.class,
                ParkServiceFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            view(main, tabs[i]).performClick();
            // Idling the main looper lets the fragment transaction started by the click commit
            // before visibility is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Every fragment the manager holds is checked, so a previous tab left visible also
                // fails. The fragment's simple name serves as the assertion message.
                assertEquals(f.getClass().getSimpleName(), shown[i] == f.getClass(), f.isVisible());
            }
            assertTrue(view(main, tabs[i]).isSelected());
        }
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        register("13900000002", "secret2");
        LoginActivity login = launch(LoginActivity.class);
        // With both fields empty the username message comes first. Once the username is typed, the
        // password message follows, so the order of these checks matters.
        view(login, R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.User_name_cannot_be_empty), lastToast());
        type(login, R.id.username, "13900000002");
        view(login, R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.Password_cannot_be_empty), lastToast());

        type(login, R.id.password, "wrong1");
        view(login, R.id.btn_login).performClick();
        // A wrong password is only refused by the server, so the refusal arrives later as a toast.
        // Afterwards the login state must still be false and no next screen may have been started.
        waitForToast("密码错误");
        assertFalse(MyApplication.isLogined);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Live dispatcher threads of Volley queues: each queue runs one cache dispatcher. */
    private static long volleyQueues() {
        // getAllStackTraces lists only live threads, so a queue whose dispatchers have stopped no
        // longer counts.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.CacheDispatcher).count();
    }

    @Test
    public void allRequestsGoThroughOneRequestQueue() {
        MainActivity main = registerAndLogin("13926100001", "secret261");
        view(main, R.id.btn_mine).performClick();
        view(main, R.id.btn_friendcircle).performClick();
        // The count is polled until it settles at exactly one. A screen that built its own queue
        // would keep it at two or more, and the wait would then fail.
        waitFor("one queue's dispatchers alive", () -> volleyQueues() == 1);
    }
}
