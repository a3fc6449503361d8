/*
 * Runs the app from its launcher entry as a person starting it would. Once the backend replacement
 * is up, start opens the activity named by the launch intent. It then keeps asking nextStarted for
 * the activity the current screen starts, and opens that one. This ends when a screen starts
 * nothing within its five-second window. Each hop is printed as it is opened, and the final
 * screen's class and visible texts are printed last.
 */
package com.seldavan.zhyqpark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command of the README (not a test; run by name): starts the backend replacement, points the app
 * at it, launches the manifest's launcher activity under Robolectric, follows the screens it opens as the
 * system would, and prints the screen it reaches with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started first, so every request the first screens make has a server to answer it.
        AppTestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(intent);
        Intent next;
        // The loop ends at the first screen that starts no activity within five seconds of
        // polling.
        while ((next = nextStarted(screen)) != null) {
            screen = open(next);
        }
        System.out.println("== screen: " + screen.getClass().getName());
        System.out.print(AppTestSupport.visibleTexts(screen.getWindow().getDecorView()));
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class to create is read from the intent's explicit component, so an intent that
        // names no component fails here with a NullPointerException.
        System.out.println("-> " + intent.getComponent().getClassName());
        return AppTestSupport.launch(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The first activity that the screen starts within a few seconds, or null when it stays. */
    private static Intent nextStarted(Activity screen) {
        // Polls for up to 5000 ms. Each round drains the main looper so that posted work and
        // timers now due can run, then checks whether the screen started an activity, and sleeps
        // 20 ms before the next round. An interrupt ends the wait as if nothing was started.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }
}
