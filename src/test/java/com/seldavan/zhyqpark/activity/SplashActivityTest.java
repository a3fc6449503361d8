/*
 * Tests the splash screen's two kinds of start. On a first start it finishes at once and opens the
 * welcome pager, whose last page leads to login. On a later start it waits before opening login.
 * With a stored account it logs in by itself at the location the test sets, then opens the main
 * screen.
 */
package com.seldavan.zhyqpark.activity;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.utils.SharedPreferencesMenager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartShowsTheWelcomeOnceThenLogin() {
        SplashActivity splash = launch(SplashActivity.class);
        assertTrue(splash.isFinishing());
        WelcomeActivity welcome = follow(splash, WelcomeActivity.class);
        android.support.v4.view.ViewPager pager = view(welcome, R.id.pager);
        // Jumps to the last page and clicks the pager's last child view, expected to be that page,
        // to leave the welcome screen.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        follow(welcome, LoginActivity.class);

        SplashActivity later = launch(SplashActivity.class);
        assertNull("the splash shows, and the main thread runs, before login opens",
                shadowOf(later).getNextStartedActivity());
        // idleFor advances the paused main looper's clock by two seconds, which runs the delayed
        // start of the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        follow(later, LoginActivity.class);
    }

    @Test
    public void laterStartWithStoredAccountLogsInAtTheCurrentPlace() {
        registerAndLogin("13900000011", "secret11");
        // Clearing the in-memory login state leaves only what the first login stored on the
        // device, so the splash must log in from that. The welcome flag is saved as true so this
        // start counts as a later one and skips the pager.
        MyApplication.userInfo = new com.seldavan.zhyqpark.bean.Users();
        MyApplication.isLogined = false;
        // locate sets the position the app reads during the automatic login. The latitude is
        // checked against it afterwards.
        locate(31.2, 121.5);
        SharedPreferencesMenager.getInstance(RuntimeEnvironment.getApplication()).saveIsShowWelcome(true);

        SplashActivity splash = launch(SplashActivity.class);
        follow(splash, MainActivity.class);
        assertTrue(MyApplication.isLogined);
        assertEquals("13900000011", MyApplication.userInfo.getLoginid());
        assertEquals(31.2, MyApplication.getInstance().location.getLatitude(), 1e-6);
    }
}
