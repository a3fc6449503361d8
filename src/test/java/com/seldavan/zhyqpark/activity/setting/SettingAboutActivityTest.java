/*
 * Robolectric tests of the about screen, reached each time from the mine tab through the settings
 * screen. The first test checks that the feedback entry opens the topic list of circle 51 under
 * its own title, with the top area hidden and a create button that passes that circle id. It also
 * checks that a feedback topic opens its detail with a feedback header instead of the usual
 * background. The second test checks the version text, the function page in a web view, and the
 * share dialog's text-message option, which sends a chooser wrapping a plain send intent.
 */
package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.service.CircleActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.WebViewActivity;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.service.CircleTopicActivity;
import com.seldavan.zhyqpark.activity.service.CircleTopicAddActivity;
import com.seldavan.zhyqpark.activity.service.CircleTopicDetailActivity;
import com.seldavan.zhyqpark.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingAboutActivityTest {

    @Test
    public void feedbackEntryOpensTheFeedbackCircleAsATopicList() {
        // Another user first creates a topic in circle 51, which the feedback entry lists. row and
        // clickRow, imported from the circle tests, find rows by their text.
        createNote(user("13912000051", "热心用户"), "51", "希望增加夜间班车", "加班晚了没车");
        MainActivity main = registerAndLogin("13912000052", "secret1");
        view(main, R.id.btn_mine).performClick();
        fragment(main, MineFragment.class).getView().findViewById(R.id.container_setting).performClick();
        SettingActivity setting = follow(main, SettingActivity.class);
        view(setting, R.id.rl_about).performClick();
        SettingAboutActivity about = follow(setting, SettingAboutActivity.class);
        view(about, R.id.rl_feedback).performClick();
        CircleTopicActivity feedback = follow(about, CircleTopicActivity.class);

        ListView list = view(feedback, R.id.listview);
        // Topics load asynchronously, so the test waits until a row with that title exists.
        waitFor("feedback topics", () -> row(list, "希望增加夜间班车") != null);
        assertEquals("意见反馈", ((TextView) view(feedback, R.id.title)).getText().toString());
        assertEquals(View.GONE, view(feedback, R.id.rl_top).getVisibility());

        view(feedback, R.id.rl_create_topic).performClick();
        // The create button's launch is read from the shadow without following it, so the circle
        // id extra can be checked.
        Intent create = shadowOf(feedback).getNextStartedActivity();
        assertEquals(CircleTopicAddActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("51", create.getStringExtra("circleid"));

        clickRow(list, "希望增加夜间班车");
        CircleTopicDetailActivity detail = follow(feedback, CircleTopicDetailActivity.class);
        // The detail shows the author's name in the feedback header once loaded; the header row is
        // visible and the normal background row is gone.
        waitFor("feedback header", () -> "热心用户".equals(((TextView) view(detail, R.id.tv_feadback_name)).getText().toString()));
        assertEquals(View.VISIBLE, view(detail, R.id.rl_feadback).getVisibility());
        assertEquals(View.GONE, view(detail, R.id.rl_bg).getVisibility());
        assertTrue(((TextView) view(detail, R.id.tv_content)).getText().toString().contains("加班晚了没车"));
    }

    @Test
    public void aboutShowsTheVersionOpensTheFunctionPageAndShares() {
        MainActivity main = registerAndLogin("13915000091", "about15");
        view(main, R.id.btn_mine).performClick();
        fragment(main, MineFragment.class).getView().findViewById(R.id.container_setting).performClick();
        SettingActivity setting = follow(main, SettingActivity.class);
        view(setting, R.id.rl_about).performClick();
        SettingAboutActivity about = follow(setting, SettingAboutActivity.class);
        // The version line is a fixed label followed by the version number.
        assertEquals("当前版本：1.0", ((TextView) view(about, R.id.tv_version)).getText().toString());

        view(about, R.id.rl_function).performClick();
        WebViewActivity page = follow(about, WebViewActivity.class);
        // The function entry opens the web view screen and loads the asserted page.
        assertEquals("http://www.campus-app.example", shadowOf((WebView) view(page, R.id.ad_webView)).getLastLoadedUrl());

        view(about, R.id.rl_share).performClick();
        android.widget.GridView platforms = ShadowDialog.getLatestDialog().findViewById(R.id.share_gridView);
        // The grid's items are maps whose ItemText holds the platform label. The loop has no upper
        // bound, so the text-message entry must be present.
        int sms = 0;
        while (!((java.util.Map<?, ?>) platforms.getItemAtPosition(sms)).get("ItemText").equals("短信")) sms++;
        platforms.performItemClick(null, sms, sms);
        // Picking text message starts a chooser that wraps an ACTION_SEND intent whose text begins
        // with the download line.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("智汇园区客户端下载"));
    }
}
