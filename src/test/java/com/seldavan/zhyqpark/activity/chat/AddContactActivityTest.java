package com.seldavan.zhyqpark.activity.chat;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.seldavan.zhyqpark.DemoHXSDKHelper;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.fragment.ChatFragment;
import com.seldavan.zhyqpark.utils.MD5tools;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Adding a friend; the static helpers here serve the other chat tests too (their users are 139140000xx). */
@RunWith(RobolectricTestRunner.class)
public class AddContactActivityTest {

    // ---- helpers

    /** Opens the chat tab of the main screen. */
    public static ChatFragment chatTab(MainActivity main) {
        main.findViewById(R.id.btn_conversation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) {
                return (ChatFragment) f;
            }
        }
        throw new AssertionError("no chat tab");
    }

    public static <V extends View> V tabView(ChatFragment tab, int id) {
        return tab.getView().findViewById(id);
    }

    /** The texts of the rows of a list, one string a row. */
    public static String[] rows(ListView list) {
        String[] out = new String[list.getAdapter().getCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = visibleTexts(list.getAdapter().getView(i, null, list)).replace('\n', ' ').trim();
        }
        return out;
    }

    /** Answers the latest confirm dialog (DialogUtil.showSimpleDialog) with its positive button. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
    }

    /** Closes screens as the system does when the person leaves them (pause, stop, destroy). */
    public static void close(Activity... screens) {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        for (Activity a : screens) {
            in.callActivityOnPause(a);
            in.callActivityOnStop(a);
            in.callActivityOnDestroy(a);
        }
    }

    /** The user of this phone logs out and his screens close (as if on his own phone); then the next logs in. */
    public static MainActivity switchUser(String loginid, String password, Activity... screens) {
        final boolean[] done = new boolean[1];
        DemoHXSDKHelper.getInstance().logout(true, new EMCallBack() {
            public void onSuccess() {
                done[0] = true;
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        waitFor("logout", () -> done[0]);
        close(screens);
        return login(loginid, password);
    }

    public static final EMCallBack NO_CALLBACK = new EMCallBack() {
        public void onSuccess() {
        }

        public void onError(int code, String message) {
        }

        public void onProgress(int progress, String status) {
        }
    };

    public interface Step {
        void run() throws Exception;
    }

    /** Test setup on the chat server replacement, before the app logs in: acts as the given user there. */
    public static void asChatUser(String loginid, String password, Step step) {
        final Object[] result = new Object[1];
        EMCallBack done = new EMCallBack() {
            public void onSuccess() {
                result[0] = "ok";
            }

            public void onError(int code, String message) {
                result[0] = message;
            }

            public void onProgress(int progress, String status) {
            }
        };
        EMChatManager.getInstance().login(loginid, MD5tools.encryption(password), done);
        waitFor("chat login", () -> result[0] != null);
        assertEquals("ok", result[0]);
        // that user's own phone takes in what waits for him (e.g. the contact he accepts)
        EMContactManager.getInstance().setContactListener(new EMContactListener() {
            public void onContactAdded(List<String> usernames) {
            }

            public void onContactDeleted(List<String> usernames) {
            }

            public void onContactInvited(String username, String reason) {
            }

            public void onContactAgreed(String username) {
            }

            public void onContactRefused(String username) {
            }
        });
        EMChat.getInstance().setAppInited();
        try {
            step.run();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        result[0] = null;
        EMChatManager.getInstance().logout(done);
        waitFor("chat logout", () -> result[0] != null);
    }

    /** Test setup: registers both and makes them friends on the chat server and the backend. */
    public static void befriend(String a, String pwA, String b, String pwB) {
        register(a, pwA);
        register(b, pwB);
        asChatUser(a, pwA, () -> EMContactManager.getInstance().addContact(b, "hi"));
        asChatUser(b, pwB, () -> EMContactManager.getInstance().acceptInvitation(a));
        post("/app/sns/friendsManage/askNewFriends.json", "userid", userid(a), "touserid", userid(b));
    }

    /** Test setup: the user sends these texts to another, on the chat server replacement. */
    public static void sendTexts(String from, String password, String to, String... texts) {
        asChatUser(from, password, () -> {
            for (String text : texts) {
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                message.addBody(new TextMessageBody(text));
                message.setReceipt(to);
                EMChatManager.getInstance().sendMessage(message, NO_CALLBACK);
            }
        });
    }

    /** Test setup: gives the user a name on the backend. */
    public static void name(String loginid, String name) {
        post("/app/sns/user/reviseName.json", "userid", userid(loginid), "name", name);
    }

    /** Waits until the contact page of the chat tab lists exactly these names (login ids where none). */
    public static void waitForContacts(ChatFragment tab, String... loginids) {
        tabView(tab, R.id.rb_contact).performClick();
        ListView contacts = tabView(tab, R.id.contact_list);
        String want = String.join(",", loginids);
        try {
            waitFor("contacts " + want, () -> {
                tab.refresh();
                return String.join(",", rows(contacts)).equals(want);
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", not " + String.join(",", rows(contacts)));
        }
    }

    // ---- tests

    @Test
    public void findsAUserSendsARequestAndTheInvitedUserAcceptsThenBothListEachOther() {
        register("13914000002", "pw2");
        MainActivity main = registerAndLogin("13914000001", "pw1");
        ChatFragment tab = chatTab(main);
        tabView(tab, R.id.rb_contact).performClick();
        tabView(tab, R.id.tv_add_friend).performClick();
        AddContactActivity add = follow(main, AddContactActivity.class);
        type(add, R.id.edit_note, "13914000002");
        view(add, R.id.search).performClick();
        waitFor("found", () -> view(add, R.id.rl_user).getVisibility() == View.VISIBLE);
        view(add, R.id.rl_user).performClick();
        ChatUserInfoActivity info = follow(add, ChatUserInfoActivity.class);
        waitFor("add button", () -> view(info, R.id.btn_be_friend).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(info, R.id.btn_send).getVisibility());
        view(info, R.id.btn_be_friend).performClick();
        AddContactValidateActivity validate = follow(info, AddContactValidateActivity.class);
        type(validate, R.id.et_input, "我是一号");
        view(validate, R.id.actionBar_right).performClick();
        waitForToast(validate.getString(R.string.send_successful));
        assertTrue(validate.isFinishing());

        MainActivity main2 = switchUser("13914000002", "pw2", main, add, info, validate);
        ChatFragment tab2 = chatTab(main2);
        waitFor("new friend dot", () -> tabView(tab2, R.id.unread_contact).getVisibility() == View.VISIBLE);
        tabView(tab2, R.id.iv_new_contact).performClick();
        ListView invites = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        View row = invites.getAdapter().getView(0, null, invites);
        assertEquals("13914000001 我是一号 " + main2.getString(R.string.agree), visibleTexts(row).replace('\n', ' ').trim());
        row.findViewById(R.id.user_state).performClick();
        waitForContacts(tab2, "13914000001");
        assertEquals(View.GONE, tabView(tab2, R.id.unread_contact).getVisibility());

        MainActivity main1 = switchUser("13914000001", "pw1", main2);
        waitForContacts(chatTab(main1), "13914000002");
    }

    @Test
    public void refusesAnEmptySearchAnUnknownIdOneselfAndAFriendAgain() {
        befriend("13914000003", "pw3", "13914000004", "pw4");
        MainActivity main = login("13914000003", "pw3");
        ChatFragment tab = chatTab(main);
        tabView(tab, R.id.rb_contact).performClick();
        tabView(tab, R.id.tv_add_friend).performClick();
        AddContactActivity add = follow(main, AddContactActivity.class);
        view(add, R.id.search).performClick();
        AlertDialog alert = follow(add, AlertDialog.class);
        assertEquals(add.getString(R.string.Please_enter_a_username), visibleTexts(view(alert, R.id.alert_message)).trim());

        type(add, R.id.edit_note, "13914000099");
        view(add, R.id.search).performClick();
        waitForToast("用户不存在");
        assertEquals(View.GONE, view(add, R.id.rl_user).getVisibility());

        // oneself: the profile offers neither chatting nor adding
        type(add, R.id.edit_note, "13914000003");
        view(add, R.id.search).performClick();
        waitFor("found", () -> view(add, R.id.rl_user).getVisibility() == View.VISIBLE);
        view(add, R.id.rl_user).performClick();
        ChatUserInfoActivity me = follow(add, ChatUserInfoActivity.class);
        waitFor("profile", () -> visibleTexts(view(me, R.id.tv_nick_name)).contains("13914000003"));
        assertEquals(View.GONE, view(me, R.id.btn_be_friend).getVisibility());
        assertEquals(View.GONE, view(me, R.id.btn_send).getVisibility());
        AddContactValidateActivity self = launch(AddContactValidateActivity.class,
                new Intent(main, AddContactValidateActivity.class).putExtra("userinfo", MyApplication.userInfo));
        view(self, R.id.actionBar_right).performClick();
        assertEquals(self.getString(R.string.not_add_myself),
                follow(self, AlertDialog.class).getIntent().getStringExtra("msg"));

        // a friend already: the profile offers chatting; a new request is refused, with a hint when blacklisted
        waitForContacts(tab, "13914000004");
        type(add, R.id.edit_note, "13914000004");
        view(add, R.id.search).performClick();
        waitFor("found", () -> visibleTexts(view(add, R.id.name)).contains("13914000004"));
        view(add, R.id.rl_user).performClick();
        ChatUserInfoActivity friend = follow(add, ChatUserInfoActivity.class);
        waitFor("send button", () -> view(friend, R.id.btn_send).getVisibility() == View.VISIBLE);
        Users users = new Users();
        users.setLoginid("13914000004");
        AddContactValidateActivity again = launch(AddContactValidateActivity.class,
                new Intent(main, AddContactValidateActivity.class).putExtra("userinfo", users));
        view(again, R.id.actionBar_right).performClick();
        assertEquals(again.getString(R.string.This_user_is_already_your_friend),
                follow(again, AlertDialog.class).getIntent().getStringExtra("msg"));
        try {
            EMContactManager.getInstance().addUserToBlackList("13914000004", false);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        view(again, R.id.actionBar_right).performClick();
        assertTrue(follow(again, AlertDialog.class).getIntent().getStringExtra("msg").contains("黑名单"));
    }

    @Test
    public void aProfileOpenedOfflineSaysSoAndASearchForNobodyHidesTheLastResult() {
        register("13914100006", "pw6");
        registerAndLogin("13914100005", "pw5");
        AddContactActivity add = launch(AddContactActivity.class);
        type(add, R.id.edit_note, "13914100006");
        view(add, R.id.search).performClick();
        waitFor("found", () -> view(add, R.id.rl_user).getVisibility() == View.VISIBLE);

        offline(true);
        view(add, R.id.rl_user).performClick();
        ChatUserInfoActivity info = follow(add, ChatUserInfoActivity.class);
        assertEquals(info.getString(R.string.network_error), lastToast());
        close(info);

        offline(false);
        type(add, R.id.edit_note, "13914100098");
        view(add, R.id.search).performClick();
        waitForToast("用户不存在");
        assertEquals(View.GONE, view(add, R.id.rl_user).getVisibility());
    }

    @Test
    public void aFriendRequestSentOfflineSaysSo() {
        register("13914100008", "pw8");
        MainActivity main = registerAndLogin("13914100007", "pw7");
        Users users = new Users();
        users.setLoginid("13914100008");
        AddContactValidateActivity validate = launch(AddContactValidateActivity.class,
                new Intent(main, AddContactValidateActivity.class).putExtra("userinfo", users));
        offline(true);
        view(validate, R.id.actionBar_right).performClick();
        waitForToast(validate.getString(R.string.network_error));
        assertFalse(hudShowing());
    }
}
