package com.seldavan.zhyqpark.activity;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.utils.SharedPreferencesMenager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartShowsTheWelcomeOnceThenLogin() {
        SplashActivity splash = launch(SplashActivity.class);
        assertTrue(splash.isFinishing());
        WelcomeActivity welcome = follow(splash, WelcomeActivity.class);
        android.support.v4.view.ViewPager pager = view(welcome, R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        follow(welcome, LoginActivity.class);

        SplashActivity later = launch(SplashActivity.class);
        follow(later, LoginActivity.class);
    }

    @Test
    public void laterStartWithStoredAccountLogsInAtTheCurrentPlace() {
        registerAndLogin("13900000011", "secret11");
        MyApplication.userInfo = new com.seldavan.zhyqpark.bean.Users();
        MyApplication.isLogined = false;
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        SharedPreferencesMenager.getInstance(RuntimeEnvironment.getApplication()).saveIsShowWelcome(true);

        SplashActivity splash = launch(SplashActivity.class);
        follow(splash, MainActivity.class);
        assertTrue(MyApplication.isLogined);
        assertEquals("13900000011", MyApplication.userInfo.getLoginid());
        assertEquals(31.2, MyApplication.getInstance().location.getLatitude(), 1e-6);
    }
}
