/*
 * Robolectric tests that drive the chat screens end to end, the way a user would, through shared
 * helpers. Each test sets up two accounts with befriend and logs one of them in. It then acts
 * through the UI and uses waitFor to poll until asynchronous answers arrive. The first test sends
 * a text and then uses switchUser to check what the receiver sees: the unread badge, the
 * conversation row and the message itself. The second test sends a file message straight through
 * EMChatManager as the sender, then checks that the receiver downloads the file and hands it to a
 * viewer.
 */
package com.seldavan.zhyqpark.activity.chat;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.chat.AddContactActivityTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.ShowNormalFileActivity;
import com.seldavan.zhyqpark.fragment.ChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void sendsATextToAContactWhoSeesItInTheChatTab() {
        befriend("13914000011", "pw11", "13914000012", "pw12");
        MainActivity main = login("13914000011", "pw11");
        ChatFragment tab = chatTab(main);
        // The only contact is row 0, so the tap below opens that friend's info screen.
        waitForContacts(tab, "13914000012");
        tapRow(tabView(tab, R.id.contact_list), 0);
        ChatUserInfoActivity info = follow(main, ChatUserInfoActivity.class);
        // The send button is clicked only once it has become visible.
        waitFor("send button", () -> view(info, R.id.btn_send).getVisibility() == View.VISIBLE);
        view(info, R.id.btn_send).performClick();
        ChatActivity chat = follow(info, ChatActivity.class);
        assertEquals("13914000012", visibleTexts(view(chat, R.id.actionBar_tittle)).trim());
        view(chat, R.id.btn_send).performClick(); // nothing typed: nothing sent
        type(chat, R.id.et_sendmessage, "明天一起吃饭");
        view(chat, R.id.btn_send).performClick();
        ListView messages = view(chat, R.id.list);
        // The message row's text ends with the sent text. A count of exactly one also shows that
        // the empty click above sent nothing.
        waitFor("sent", () -> rows(messages).length == 1 && rows(messages)[0].endsWith("明天一起吃饭"));
        // The input field is emptied once the text goes out.
        assertEquals("", visibleTexts(view(chat, R.id.et_sendmessage)));

        // The activities passed in are closed before the receiver logs in.
        MainActivity main2 = switchUser("13914000012", "pw12", main, info, chat);
        assertEquals("1", visibleTexts(view(main2, R.id.unread_msg_number)).trim());
        ChatFragment tab2 = chatTab(main2);
        ListView conversations = tabView(tab2, R.id.list);
        String[] row = rows(conversations);
        assertEquals(1, row.length);
        // A conversation row with unread messages starts with the unread count and a space ("1 "),
        // names the sender's id and ends with the latest text.
        assertTrue(row[0], row[0].startsWith("1 ") && row[0].contains("13914000011") && row[0].endsWith("明天一起吃饭"));
        tapRow(conversations, 0);
        ChatActivity chat2 = follow(main2, ChatActivity.class);
        ListView received = view(chat2, R.id.list);
        assertEquals(1, rows(received).length);
        assertTrue(rows(received)[0].endsWith("明天一起吃饭"));
        // Once the message has been read, closing the chat and resuming the main screen should
        // hide the badge and drop the count prefix from the row.
        close(chat2);
        resume(main2);
        assertEquals(View.GONE, view(main2, R.id.unread_msg_number).getVisibility());
        assertFalse(rows(conversations)[0], rows(conversations)[0].startsWith("1 "));
    }

    @Test
    public void aReceivedFileOpensAfterItIsDownloaded() throws Exception {
        befriend("13914000013", "pw13", "13914000014", "pw14");
        // A real temporary file with UTF-8 text. The downloaded copy is later compared with it
        // byte for byte.
        File plan = File.createTempFile("plan", ".txt");
        Files.write(plan.toPath(), "三楼会议室".getBytes(StandardCharsets.UTF_8));
        // The file message is sent outside the UI, as the sender, before the receiver logs in.
        asChatUser("13914000013", "pw13", () -> {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
            message.addBody(new FileMessageBody(plan));
            message.setReceipt("13914000014");
            EMChatManager.getInstance().sendMessage(message, NO_CALLBACK);
        });
        MainActivity main = login("13914000014", "pw14");
        ChatFragment tab = chatTab(main);
        ListView conversations = tabView(tab, R.id.list);
        waitFor("conversation", () -> rows(conversations).length == 1);
        // A file message shows in the conversation row as the bracketed localized word for file
        // followed by the file name.
        assertTrue(rows(conversations)[0].endsWith("[" + main.getString(R.string.file) + "]" + plan.getName()));
        tapRow(conversations, 0);
        ChatActivity chat = follow(main, ChatActivity.class);
        ListView messages = view(chat, R.id.list);
        assertTrue(rows(messages)[0].endsWith(plan.getName()));
        tapRow(messages, 0);
        ShowNormalFileActivity show = follow(chat, ShowNormalFileActivity.class);
        // A one-element array, so the polling lambda can keep the intent it finds.
        Intent[] opened = new Intent[1];
        // The viewer intent is started only once the download has finished, so this polls until
        // one appears.
        waitFor("opened", () -> (opened[0] = shadowOf(show).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        File local = new File(opened[0].getData().getPath());
        // The opened file is a separate local copy that keeps the sender's file name.
        assertTrue(local.getPath(), !local.equals(plan) && local.getName().equals(plan.getName()));
        assertArrayEquals(Files.readAllBytes(plan.toPath()), Files.readAllBytes(local.toPath()));
        // The file screen finishes itself after handing the file to the viewer.
        assertTrue(show.isFinishing());
    }
}
