/*
 * Robolectric test of the message notification settings. The notification, sound and vibrate
 * switches all start on, and each is shown as a pair of open and close images. Turning sound off
 * and then notification off hides the sound and vibrate rows. Reopening the screen shows all three
 * states kept, and turning notification back on brings the vibrate row back with its switch still
 * on.
 */
package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.setting.UserInfoActivityTest.*;
import static com.seldavan.zhyqpark.fragment.MineFragmentTest.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.seldavan.zhyqpark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingMessageActivityTest {

    @Test
    public void theNotificationSoundAndVibrateSwitchesAreKept() throws Exception {
        user("13915000061", "提醒");
        SettingActivity setting = openSettings("13915000061");
        view(setting, R.id.rl_info_notice).performClick();
        SettingMessageActivity screen = follow(setting, SettingMessageActivity.class);
        // All three switches start in the on state.
        assertEquals(View.VISIBLE, view(screen, R.id.iv_switch_open_notification).getVisibility());
        assertEquals(View.VISIBLE, view(screen, R.id.iv_switch_open_sound).getVisibility());
        assertEquals(View.VISIBLE, view(screen, R.id.iv_switch_open_vibrate).getVisibility());

        // Sound is turned off before notification, so the test can check that a hidden row keeps
        // its own setting.
        view(screen, R.id.rl_switch_sound).performClick();
        assertEquals(View.VISIBLE, view(screen, R.id.iv_switch_close_sound).getVisibility());
        // no notification at all: its sound and vibrate rows go away
        view(screen, R.id.rl_switch_notification).performClick();
        assertEquals(View.VISIBLE, view(screen, R.id.iv_switch_close_notification).getVisibility());
        assertEquals(View.GONE, view(screen, R.id.rl_switch_sound).getVisibility());
        assertEquals(View.GONE, view(screen, R.id.rl_switch_vibrate).getVisibility());
        // Finishing the screen makes the reopened one a new instance, so the states must have been
        // kept outside it.
        screen.finish();

        view(setting, R.id.rl_info_notice).performClick();
        SettingMessageActivity again = follow(setting, SettingMessageActivity.class);
        assertEquals(View.VISIBLE, view(again, R.id.iv_switch_close_notification).getVisibility());
        // Sound stays off and vibrate stays on even though both rows were hidden, so hiding a row
        // does not change its switch.
        assertEquals(View.VISIBLE, view(again, R.id.iv_switch_close_sound).getVisibility());
        assertEquals(View.VISIBLE, view(again, R.id.iv_switch_open_vibrate).getVisibility());
        // Turning notification back on shows the hidden rows again.
        view(again, R.id.rl_switch_notification).performClick();
        assertEquals(View.VISIBLE, view(again, R.id.rl_switch_vibrate).getVisibility());
        assertEquals(View.VISIBLE, view(again, R.id.iv_switch_open_notification).getVisibility());
    }
}
