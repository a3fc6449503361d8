/*
 * Checks that Privacy in Settings leads to the blacklist screen, and that this screen lists a user
 * blocked through the chat SDK. The user is registered and logged in with the shared profile
 * helpers. The block goes straight to EMContactManager, and then each tap is followed to the
 * screen it starts.
 */
package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.setting.UserInfoActivityTest.*;
import static com.seldavan.zhyqpark.fragment.MineFragmentTest.*;

import com.easemob.chat.EMContactManager;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.chat.BlacklistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingPrivacyActivityTest {

    @Test
    public void privacyOpensMyBlacklist() throws Exception {
        user("13915000081", "隐私");
        SettingActivity setting = openSettings("13915000081");
        // The block is made before the privacy screen opens, so the blacklist screen already finds
        // it when it loads.
        EMContactManager.getInstance().addUserToBlackList("13915000082", false);
        view(setting, R.id.rl_privacy).performClick();
        SettingPrivacyActivity privacy = follow(setting, SettingPrivacyActivity.class);
        view(privacy, R.id.rl_blacklist).performClick();
        BlacklistActivity blacklist = follow(privacy, BlacklistActivity.class);
        waitFor("the blocked user", () -> visibleTexts(blacklist.getWindow().getDecorView()).contains("13915000082"));
    }
}
