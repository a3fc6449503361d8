/*
 * Robolectric tests of logging out from the settings screen. Online, confirming the dialog ends
 * both the app session and the chat login and opens the login screen. Offline, the same
 * confirmation shows the network-error toast, keeps the settings screen open and leaves the user
 * logged in.
 */
package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.easemob.chat.EMChatManager;
import com.seldavan.zhyqpark.DemoHXSDKHelper;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.LoginActivity;
import com.seldavan.zhyqpark.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void logOutLeavesServerAndChatAndOpensLogin() {
        MainActivity main = registerAndLogin("13900000041", "secret41");
        view(main, R.id.btn_mine).performClick();
        // Queued work runs first, so the mine tab's views exist before the settings entry is
        // looked up.
        idle();
        view(main, R.id.container_setting).performClick();
        SettingActivity setting = follow(main, SettingActivity.class);
        view(setting, R.id.rl_exsit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_pos).performClick();

        follow(setting, LoginActivity.class);
        // The app flag and the chat helper both report logged out, and the chat manager has no
        // current user.
        assertFalse(MyApplication.isLogined);
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertFalse(DemoHXSDKHelper.getInstance().isLogined());
    }

    @Test
    public void offlineLogOutIsToldAndStaysOnTheSettings() {
        register("13926100021", "pw13926100021");
        SettingActivity setting = UserInfoActivityTest.openSettings("13926100021");
        // Going offline only after the settings screen is open lets navigation load normally, so
        // only the logout request fails.
        offline(true);
        view(setting, R.id.rl_exsit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();

        assertEquals(setting.getString(R.string.network_error), lastToast());
        assertFalse(setting.isFinishing());
        assertTrue(MyApplication.isLogined);
    }
}
