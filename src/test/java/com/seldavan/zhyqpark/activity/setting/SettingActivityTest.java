package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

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
        idle();
        view(main, R.id.container_setting).performClick();
        SettingActivity setting = follow(main, SettingActivity.class);
        view(setting, R.id.rl_exsit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_pos).performClick();

        follow(setting, LoginActivity.class);
        assertFalse(MyApplication.isLogined);
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertFalse(DemoHXSDKHelper.getInstance().isLogined());
    }
}
