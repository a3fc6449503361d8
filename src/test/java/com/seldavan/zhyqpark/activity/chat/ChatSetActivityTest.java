/*
 * Tests the settings screen of a single conversation: pinning, muting, clearing history,
 * blacklisting, restoring from the blacklist and deleting a friend, plus the rule that its
 * switches ignore taps until the profile has loaded. openSettings walks from a row of the chat tab
 * through ChatActivity to ChatSetActivity and waits for the nickname to appear. isOn reads a
 * switch row's state from its iv_open indicator. Settings are checked both in the UI and where
 * they persist: in the backend and in SharedPreferencesMenager keys that are prefixed with the
 * logged-in id.
 */
package com.seldavan.zhyqpark.activity.chat;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.chat.AddContactActivityTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.setting.SettingPrivacyActivity;
import com.seldavan.zhyqpark.fragment.ChatFragment;
import com.seldavan.zhyqpark.utils.SharedPreferencesMenager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatSetActivityTest {

    /** From the conversation at this row of the chat tab to its chat settings. */
    static ChatSetActivity openSettings(MainActivity main, ListView list, int row, ChatActivity[] chat) {
        tapRow(list, row);
        chat[0] = follow(main, ChatActivity.class);
        view(chat[0], R.id.actionBar_right).performClick();
        ChatSetActivity set = follow(chat[0], ChatSetActivity.class);
        waitFor("profile", () -> visibleTexts(view(set, R.id.tv_nick_name)).length() > 0);
        return set;
    }

    /**
     * A switch row counts as on exactly when its iv_open child is visible.
     */
    static boolean isOn(ChatSetActivity set, int item) {
        return view(set, item).findViewById(R.id.iv_open).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pinsAChatMutesItAndClearsItsHistory() {
        befriend("13914000021", "pw21", "13914000022", "pw22");
        befriend("13914000021", "pw21", "13914000023", "pw23");
        name("13914000022", "小李");
        name("13914000023", "小王");
        // Each friend sends one text, so the tab has two conversations. 小王's text is sent second.
        sendTexts("13914000022", "pw22", "13914000021", "李的消息");
        sendTexts("13914000023", "pw23", "13914000021", "王的消息");
        MainActivity main = login("13914000021", "pw21");
        ChatFragment tab = chatTab(main);
        ListView list = tabView(tab, R.id.list);
        // The tab is refreshed on every poll because the names may not be known when the list is
        // first built. The newest conversation comes first: 小王, then 小李.
        waitFor("names", () -> {
            tab.refresh();
            return rows(list).length == 2 && rows(list)[0].contains("小王") && rows(list)[1].contains("小李");
        });
        ChatActivity[] chat = new ChatActivity[1];
        // Row 1 is 小李's conversation.
        ChatSetActivity set = openSettings(main, list, 1, chat);
        assertEquals("小李", visibleTexts(view(set, R.id.tv_nick_name)).trim());
        assertTrue(!isOn(set, R.id.rl_chat_top) && !isOn(set, R.id.rl_free_message));
        view(set, R.id.rl_chat_top).performClick();
        view(set, R.id.rl_free_message).performClick();
        // Both the settings screen and the chat it was opened from are closed before main is
        // resumed.
        close(set, chat[0]);
        resume(main);
        assertTrue(rows(list)[0], rows(list)[0].contains("小李")); // pinned comes first

        // After pinning, 小李's conversation is row 0.
        set = openSettings(main, list, 0, chat);
        assertTrue(isOn(set, R.id.rl_chat_top) && isOn(set, R.id.rl_free_message));
        // Clearing asks for confirmation and reports success with a toast.
        view(set, R.id.rl_clean_message).performClick();
        confirm();
        waitForToast(set.getString(R.string.clean_history_success));
        close(set);
        resume(chat[0]);
        // The chat screen shows no messages once it is resumed.
        assertEquals(0, rows(view(chat[0], R.id.list)).length);
        close(chat[0]);
        resume(main);
        // A cleared conversation leaves the tab, so only 小王's remains.
        assertEquals(1, rows(list).length);
        assertTrue(rows(list)[0].contains("小王"));
    }

    @Test
    public void blacklistsAFriendRestoresHimAndDeletesHim() {
        befriend("13914000024", "pw24", "13914000025", "pw25");
        name("13914000025", "老张");
        sendTexts("13914000025", "pw25", "13914000024", "在吗");
        MainActivity main = login("13914000024", "pw24");
        ChatFragment tab = chatTab(main);
        ListView list = tabView(tab, R.id.list);
        waitFor("conversation", () -> rows(list).length == 1);
        ChatActivity[] chat = new ChatActivity[1];
        ChatSetActivity set = openSettings(main, list, 0, chat);
        view(set, R.id.rl_add_to_blacklist).performClick();
        confirm();
        waitForToast(set.getString(R.string.Move_into_blacklist_success));

        // The privacy screen is launched on its own while the chat settings screen stays open
        // underneath, so the same friend can be deleted from it afterwards.
        SettingPrivacyActivity privacy = launch(SettingPrivacyActivity.class);
        view(privacy, R.id.rl_blacklist).performClick();
        BlacklistActivity blacklist = follow(privacy, BlacklistActivity.class);
        ListView black = view(blacklist, R.id.list);
        // The blacklist shows the friend by nickname.
        assertArrayEquals(new String[] {"老张"}, rows(black));
        tapRow(black, 0);
        confirm();
        // Tapping the entry and confirming restores the friend. The list then shows its no-data
        // notice.
        waitFor("restored", () -> view(blacklist, R.id.ll_no_data_notice).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(black).length);

        // The delete button on the settings screen that is still open.
        view(set, R.id.btn_delete).performClick();
        confirm();
        waitFor("deleted", set::isFinishing);
        resume(chat[0]);
        // Deleting the friend also finishes the chat screen, which it does when resumed.
        assertTrue(chat[0].isFinishing());
        waitForContacts(tab);
        // The backend's friend list for the first user comes back with an empty entity array.
        assertTrue(post("/app/sns/friendsManage/getUserfriendList/" + userid("13914000024") + ".json")
                .contains("\"entity\":[]"));

        // Logging in as the deleted friend, after the listed screens are closed, must still load
        // that user's contacts.
        MainActivity main2 = switchUser("13914000025", "pw25", main, chat[0], set, privacy, blacklist);
        waitForContacts(chatTab(main2));
    }

    @Test
    public void theSwitchesWaitForTheProfileAndMutingAChatKeepsTheOthersMuted() {
        // Three accounts. 13914100028 is logged in, and 13914100027's settings are opened.
        register("13914100026", "pw26");
        register("13914100027", "pw27");
        name("13914100027", "小七");
        MainActivity main = registerAndLogin("13914100028", "pw28");
        // both are on the mute list, while the switch of the second shows off
        SharedPreferencesMenager prefs = SharedPreferencesMenager.getInstance(main);
        // Each muted id is followed by "、". This value lists two ids, 13914100026 and 13914100027.
        prefs.saveString("13914100028_free_message_bother", "13914100026、13914100027、");
        // The "loginid" extra names the user whose settings the screen shows.
        Intent settings = new Intent(main, ChatSetActivity.class).putExtra("loginid", "13914100027");

        offline(true); // the profile does not load
        ChatSetActivity set = launch(ChatSetActivity.class, settings);
        // Taps made before the profile has loaded must leave both switches off.
        view(set, R.id.rl_chat_top).performClick();
        view(set, R.id.rl_free_message).performClick();
        assertTrue(!isOn(set, R.id.rl_chat_top) && !isOn(set, R.id.rl_free_message));
        close(set);

        offline(false);
        ChatSetActivity again = launch(ChatSetActivity.class, settings);
        waitFor("profile", () -> visibleTexts(view(again, R.id.tv_nick_name)).length() > 0);
        // The mute switch for 13914100027 shows off even though the id is already stored.
        // Switching it on must leave the stored string unchanged: no duplicate, and 13914100026
        // keeps its place.
        view(again, R.id.rl_free_message).performClick();
        assertTrue(isOn(again, R.id.rl_free_message));
        assertEquals("13914100026、13914100027、", prefs.getString("13914100028_free_message_bother"));
    }
}
