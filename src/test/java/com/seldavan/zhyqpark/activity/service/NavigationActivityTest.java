/*
 * Drives the park navigation screen under Robolectric, reached from the main screen's navigation
 * entry, with the position set by locate and the network switched by offline. With a known
 * position, the screen must show the park's name, description and contact lines. Tapping its
 * website line must then start WebViewActivity with the URL and the park name as title. With no
 * position, the loading must end on an empty screen whose website line starts nothing. Leaving
 * before a position arrives must stop the application's location client, and an offline lookup
 * must end in the network-error toast.
 */
package com.seldavan.zhyqpark.activity.service;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    /**
     * Reaches the screen the way a user does: it taps the navigation entry on main and returns the
     * NavigationActivity that follow is told to expect.
     */
    private static NavigationActivity openNavigation(MainActivity main) {
        view(main, R.id.ll_navigation).performClick();
        return follow(main, NavigationActivity.class);
    }

    @Test
    public void showsTheParkWhereTheUserIsAndOpensItsWebsite() {
        MainActivity main = registerAndLogin("13910000011", "secret1");
        locate(30.549, 114.203);

        NavigationActivity nav = openNavigation(main);
        // The park name fills in only after the position lookup answers, so the checks wait for a
        // non-empty name instead of reading it right after the start.
        waitFor("the park", () -> text(nav, R.id.tv_park_name).length() > 0);
        assertEquals("西山软件园", text(nav, R.id.tv_park_name));
        // Each shown text ends in a newline, as the contains checks expect, and the whole text
        // doubles as the failure message of every assertTrue.
        String shown = visibleTexts(nav.getWindow().getDecorView());
        assertTrue(shown, shown.contains("研发与创业孵化园区。\n"));
        assertTrue(shown, shown.contains("联系方式 : 0100-2000002 / 13900000002\n"));
        assertTrue(shown, shown.contains("邮箱 ： hello@park.example\n"));
        assertTrue(shown, shown.contains("地址 ： 湖东省湖城市西山区软件路 8 号\n"));
        assertTrue(shown, shown.contains("网址 ： http://west.park.example\n"));

        view(nav, R.id.tv_contact_weburl).performClick();
        // getNextStartedActivity takes the started intent off the shadow's queue, so it is read
        // straight after the click that started it.
        Intent web = shadowOf(nav).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://west.park.example", web.getStringExtra("url"));
        assertEquals("西山软件园", web.getStringExtra("title"));
    }

    @Test
    public void withoutALocationNoParkIsShownAndTheLoadingEnds() {
        MainActivity main = registerAndLogin("13910000012", "secret1");
        NavigationActivity nav = openNavigation(main);
        // The loading counts as over once no showing dialog holds the simplehud_message view; only
        // then is the empty name a final state that the lookup can no longer change.
        waitFor("the loading to end", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && d.findViewById(R.id.simplehud_message) != null));
        assertEquals("", text(nav, R.id.tv_park_name));
        view(nav, R.id.tv_contact_weburl).performClick(); // no website: nothing opens
        assertEquals(null, shadowOf(nav).getNextStartedActivity());
        // A missing position leaves the screen open instead of closing it.
        assertFalse(nav.isFinishing());
    }

    @Test
    public void leavingBeforeTheFixStopsLocatingAndAnOfflineLookupTellsTheUser() {
        MainActivity main = registerAndLogin("13917000013", "secret1");
        locate(30.549, 114.203);
        // The user opens the screen and goes back at once, before the position arrives (nothing has run since).
        ActivityController<NavigationActivity> left = Robolectric.buildActivity(NavigationActivity.class).create().start().resume();
        // Back is pressed before the looper has run anything, so the position request made during
        // create, start and resume has not answered yet.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // The location client is held by MyApplication and outlives the activity, so this checks
        // that the way out of the screen stopped it.
        assertFalse(((MyApplication) RuntimeEnvironment.getApplication()).mLocationClient.isStarted());

        // The position is still set, so going offline makes the park lookup itself fail, and the
        // user must get the network_error string.
        offline(true);
        openNavigation(main);
        waitForToast(main.getString(R.string.network_error));
    }
}
