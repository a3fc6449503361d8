/*
 * Tests the web page screen. Opened from the first banner of the park service tab, it loads the
 * banner's link and shows its title. Its menu popup shares the page through a chooser, copies the
 * link to the clipboard and opens it in a browser. Opened directly with url and title extras,
 * links stay inside the page, back steps through the page's history instead of closing the screen,
 * and an empty url loads the app host's home page.
 */
package com.seldavan.zhyqpark.activity;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.fragment.ParkServiceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** Opens the first banner of the park service tab. */
    private static WebViewActivity openBanner(MainActivity main) {
        // The fragment manager holds every tab, and only the park service fragment supplies the
        // view searched below.
        View[] tab = new View[1];
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ParkServiceFragment) tab[0] = f.getView();
        }
        ViewGroup frame = tab[0].findViewById(R.id.top_news_viewpager);
        // The banners arrive from the server, so the wait lasts until the frame's first child, the
        // pager, holds at least one page.
        waitFor("banners", () -> frame.getChildCount() > 0 && ((ViewGroup) frame.getChildAt(0)).getChildCount() > 0);
        ViewGroup pager = (ViewGroup) frame.getChildAt(0);
        // The page whose left edge is at 0 is the one on screen, and clicking it opens its link.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) pager.getChildAt(i).performClick();
        }
        return follow(main, WebViewActivity.class);
    }

    /** Opens the page's menu and taps one of its items. */
    private static PopupWindow menu(WebViewActivity web, int item) {
        view(web, R.id.actionBar_right).performClick();
        // Robolectric records the last popup shown anywhere in the app. It must be showing before
        // one of its items is tapped.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        return popup;
    }

    private static WebView page(WebViewActivity web) {
        return view(web, R.id.ad_webView);
    }

    @Test
    public void loadsTheBannerPageAndItsMenuSharesCopiesAndOpensIt() {
        MainActivity main = registerAndLogin("13910000021", "secret1");
        WebViewActivity web = openBanner(main);
        // The link and title the first banner is expected to carry; every menu action below must
        // reuse them.
        String url = "http://www.park.example/news/1";
        assertEquals(url, shadowOf(page(web)).getLastLoadedUrl());
        assertEquals("园区开放日", ((TextView) view(web, R.id.actionBar_tittle)).getText().toString());

        PopupWindow popup = menu(web, R.id.tv_share);
        // Tapping share closes the menu popup and opens a dialog whose grid lists the share
        // targets.
        assertFalse(popup.isShowing());
        Dialog targets = ShadowDialog.getLatestDialog();
        GridView grid = targets.findViewById(R.id.share_gridView);
        // Clicking grid item 5 starts a chooser that wraps a SEND intent, with the page title as
        // subject and the link as text.
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5); // 邮件
        Intent chooser = shadowOf(web).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("园区开放日", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));

        // Copy puts the link into the primary clip and confirms with a toast.
        menu(web, R.id.tv_copy_websit);
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(web.getString(R.string.copy_to_clipboard), lastToast());

        // The browser item hands the link to another app through a VIEW intent.
        menu(web, R.id.tv_browser);
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    @Test
    public void linksStayInThePageBackGoesBackAndAnEmptyLinkOpensTheHomePage() {
        WebViewActivity web = launch(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebViewActivity.class).putExtra("url", "http://www.park.example/news/2").putExtra("title", "夏季运动会报名"));
        WebView page = page(web);
        // The client returns true and loads the link in the same view itself, so links never leave
        // the screen.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.park.example/news/2/sign"));
        assertEquals("http://www.park.example/news/2/sign", shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView loads nothing: record the two pages as the loads would
        shadowOf(page).pushEntryToHistory("http://www.park.example/news/2");
        shadowOf(page).pushEntryToHistory("http://www.park.example/news/2/sign");
        // With two history entries, back is consumed: the page goes back exactly once and the
        // screen stays open.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(web.isFinishing());

        // With an empty url extra the screen falls back to the app host's root page.
        WebViewActivity empty = launch(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebViewActivity.class).putExtra("url", "").putExtra("title", ""));
        assertEquals("http://www.app-host.example/", shadowOf(page(empty)).getLastLoadedUrl());
    }
}
