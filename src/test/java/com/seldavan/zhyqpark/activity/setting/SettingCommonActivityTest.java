/*
 * Robolectric test of the general settings screen. It saves one received chat message so that a
 * conversation exists, then toggles the pictures-on-wifi-only switch and clears chat history. The
 * negative button of the clear dialog must leave history untouched, and the positive button must
 * empty it. Reopening the screen checks that the switch state was kept between instances.
 */
package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.setting.UserInfoActivityTest.*;
import static com.seldavan.zhyqpark.fragment.MineFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.seldavan.zhyqpark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingCommonActivityTest {

    @Test
    public void picturesOnWifiOnlyIsKeptAndChatHistoryIsCleared() throws Exception {
        user("13915000071", "通用");
        SettingActivity setting = openSettings("13915000071");
        // A received text message from a second id is stored directly through the chat manager,
        // which makes exactly one conversation.
        EMMessage received = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        received.setFrom("13915000072");
        received.setTo("13915000071");
        received.setMsgId("m15-71");
        received.addBody(new TextMessageBody("在吗"));
        EMChatManager.getInstance().saveMessage(received);
        assertEquals(1, EMChatManager.getInstance().getAllConversations().size());

        view(setting, R.id.rl_common).performClick();
        SettingCommonActivity screen = follow(setting, SettingCommonActivity.class);
        View wifiRow = view(screen, R.id.rl_loadpic_onlywifi);
        // The switch is shown as two images: a visible close image means off and a visible open
        // image means on. It starts off.
        assertEquals(View.VISIBLE, wifiRow.findViewById(R.id.iv_close).getVisibility());
        wifiRow.performClick();
        assertEquals(View.VISIBLE, wifiRow.findViewById(R.id.iv_open).getVisibility());

        view(screen, R.id.rl_clean_history).performClick();
        // Cancel is tried first and must keep the single conversation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertEquals(1, EMChatManager.getInstance().getAllConversations().size());
        view(screen, R.id.rl_clean_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitForToast("清空聊天记录成功");
        assertTrue(EMChatManager.getInstance().getAllConversations().isEmpty());
        // Finishing the screen makes the next one a new instance, so the kept switch state cannot
        // come from the old instance.
        screen.finish();

        view(setting, R.id.rl_common).performClick();
        SettingCommonActivity again = follow(setting, SettingCommonActivity.class);
        View kept = view(again, R.id.rl_loadpic_onlywifi);
        assertEquals(View.VISIBLE, kept.findViewById(R.id.iv_open).getVisibility());
        // A second click turns it off again, so the switch also toggles from a restored state.
        kept.performClick();
        assertEquals(View.VISIBLE, kept.findViewById(R.id.iv_close).getVisibility());
    }
}
