/*
 * Checks the chat tab after two friends have written to the logged-in user. It covers the total
 * unread badge, the conversation rows newest first with each row's unread count and last message,
 * and the contact page sorted A to Z. Friendships, names and messages are all set up before login,
 * so the tab loads them on its first show.
 */
package com.seldavan.zhyqpark.fragment;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.chat.AddContactActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @Test
    public void listsTheConversationsNewestFirstWithUnreadCountsAndTheContactsFromAToZ() {
        befriend("13914000032", "pw32", "13914000031", "pw31");
        befriend("13914000033", "pw33", "13914000031", "pw31");
        name("13914000032", "张三");
        name("13914000033", "李四");
        sendTexts("13914000032", "pw32", "13914000031", "第一条", "第二条");
        sendTexts("13914000033", "pw33", "13914000031", "晚到的");
        MainActivity main = login("13914000031", "pw31");
        // Three unread in all: two from one friend and one from the other.
        assertEquals("3", visibleTexts(view(main, R.id.unread_msg_number)).trim());
        ChatFragment tab = chatTab(main);
        assertEquals(View.VISIBLE, tabView(tab, R.id.unread_chat).getVisibility());
        ListView list = tabView(tab, R.id.list);
        waitFor("names", () -> {
            // Names reach the rows asynchronously, so the tab is refreshed on every poll until
            // both rows carry them.
            tab.refresh();
            return rows(list).length == 2 && rows(list)[0].contains("李四") && rows(list)[1].contains("张三");
        });
        // The later sender comes first; its row starts with its unread count, 1, and ends with its
        // last message.
        assertTrue(rows(list)[0], rows(list)[0].startsWith("1 ") && rows(list)[0].endsWith("晚到的"));
        assertTrue(rows(list)[1], rows(list)[1].startsWith("2 ") && rows(list)[1].endsWith("第二条"));
        // the contact page lists the friends only (not the "new friends" and "groups" entries), A to Z
        waitForContacts(tab, "李四", "张三");
        assertEquals(View.GONE, tabView(tab, R.id.ll_chat).getVisibility());
    }
}
