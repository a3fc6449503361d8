package com.seldavan.zhyqpark;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldavan.zhyqpark.activity.LoginActivity;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.backend.BackendServer;
import com.seldavan.zhyqpark.utils.MD5tools;
import com.seldavan.zhyqpark.utils.SharedPreferencesMenager;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts the backend replacement once per test JVM, and drives the app's screens under Robolectric. */
public final class AppTestSupport {
    private static BackendServer backend;

    private AppTestSupport() {
    }

    /** The backend replacement, started on a free port, with this JVM's HTTP proxy pointed at it. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            backend.useAsProxy();
        }
        return backend;
    }

    /** Posts a form to the backend replacement, as a test's own setup (not through the app); answers the body. */
    public static String post(String path, String... params) {
        backend();
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://sns.app.example/sociality" + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a user on the backend replacement (test setup), with the app's own password hash. */
    public static void register(String loginid, String password) {
        post("/app/sns/user/userReg.json", "loginid", loginid, "password", MD5tools.encryption(password), "origin", "1");
    }

    /** Logs in through LoginActivity, as a person does, and answers the MainActivity it opens. */
    public static MainActivity login(String loginid, String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.username, loginid);
        type(login, R.id.password, password);
        view(login, R.id.btn_login).performClick();
        return follow(login, MainActivity.class);
    }

    /** Registers a new user and logs in as that user. */
    public static MainActivity registerAndLogin(String loginid, String password) {
        register(loginid, password);
        return login(loginid, password);
    }

    /** Runs the main looper until the condition holds; network answers arrive from worker threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs what is due on the main looper (clicks that commit fragments, posted work). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates, starts and resumes an activity, as the system does for the intent (not one that finishes in onCreate). */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        freshProcessPerTest();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    private static Application testApplication;

    /**
     * Each test is a fresh start of the app: process-wide singletons left by an earlier test (the HUD's
     * dialog, the preferences helper) belong to that test's application and are dropped.
     */
    private static void freshProcessPerTest() {
        if (testApplication != RuntimeEnvironment.getApplication()) {
            testApplication = RuntimeEnvironment.getApplication();
            ReflectionHelpers.setStaticField(SimpleHUD.class, "dialog", null);
            ReflectionHelpers.setStaticField(SharedPreferencesMenager.class, "mSharedPreferencesHelper", null);
        }
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Waits until {@code from} starts an activity of the given type, and launches it with that intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        waitFor("start of " + type.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        return launch(type, started[0]);
    }

    /** The text of the latest toast, or null. */
    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(lastToast()));
    }

    public static <V extends View> V view(Activity activity, int id) {
        V v = activity.findViewById(id);
        assertNotNull("view " + id, v);
        return v;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    /** Every visible text on the screen, one per line, as a person reads it. */
    public static String visibleTexts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
