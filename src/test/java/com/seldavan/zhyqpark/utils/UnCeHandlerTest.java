/*
 * Tests that UnCeHandler is installed as the default uncaught-exception handler and what it does
 * when a thread dies. A crash must finish the open screens and leave an alarm whose PendingIntent
 * restarts the app at SplashActivity in a new task, flagged immutable. The second test makes sure
 * this still happens after SplashActivity has run with the welcome flag saved.
 */
package com.seldavan.zhyqpark.utils;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.seldavan.zhyqpark.activity.LoginActivity;
import com.seldavan.zhyqpark.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class UnCeHandlerTest {

    @Test
    public void aCrashFinishesTheScreensAndSchedulesARestartAtSplash() throws Exception {
        // The handler must already be the default one when the application is up, before any
        // screen is launched.
        assertSame(UnCeHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        LoginActivity open = launch(LoginActivity.class);

        crashAThread();

        assertTrue(open.isFinishing());
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms()).getNextScheduledAlarm();
        assertNotNull(restart);
        Intent intent = shadowOf(restart.operation).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // Without FLAG_ACTIVITY_NEW_TASK, an intent started from outside an activity could not
        // open the splash screen.
        assertTrue("starts in a new task", (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue("immutable, as Android 12 and later require",
                (shadowOf(restart.operation).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
    }

    @Test
    public void aCrashAfterTheSplashSetUpStatisticsStillRestartsTheApp() throws Exception {
        // The welcome flag is saved before SplashActivity launches, so the splash runs with it
        // set.
        SharedPreferencesMenager.getInstance(RuntimeEnvironment.getApplication()).saveIsShowWelcome(true);
        launch(SplashActivity.class);

        crashAThread();

        assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    /**
     * The exception is thrown on a separate thread so that it reaches the default handler instead
     * of failing the test thread. join returns only after that thread has died, and the handler
     * runs on the dying thread, so its effects are visible to the asserts that follow.
     */
    private static void crashAThread() throws InterruptedException {
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
    }

    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }
}
