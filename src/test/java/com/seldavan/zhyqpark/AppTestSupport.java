/*
 * Lets tests act on the app the way a person would. One backend replacement is started per JVM and
 * reached through the JVM's HTTP proxy, and the helpers launch activities, type, tap, scroll and
 * pull to refresh under Robolectric. Test setup talks to the backend directly through post,
 * register and userid, while the app's own requests go through its screens. Every launch first
 * resets process-wide static singletons when Robolectric's application has changed, so each test
 * starts like a fresh process. Network answers arrive on worker threads, so waitFor and follow
 * keep idling the main looper until the expected state appears.
 */
package com.seldavan.zhyqpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.RequestQueue;
import com.google.gson.JsonParser;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.seldavan.zhyqpark.activity.LoginActivity;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.backend.BackendServer;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.MD5tools;
import com.seldavan.zhyqpark.utils.SharedPreferencesMenager;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Starts the backend replacement once per test JVM, and drives the app's screens under Robolectric. */
public final class AppTestSupport {
    /**
     * Shared by every test in the JVM; it is created on first use and never stopped here.
     */
    private static BackendServer backend;

    private AppTestSupport() {
    }

    /** The backend replacement, started on a free port, with this JVM's HTTP proxy pointed at it. */
    public static synchronized BackendServer backend() {
        // Together with synchronized, this check makes the server start only once, even when
        // called from several threads.
        if (backend == null) {
            try {
                // Port 0 lets the system choose a free port.
                backend = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Set right after the start, so the proxy is in place before any request is made.
            backend.useAsProxy();
        }
        return backend;
    }

    /** Posts a form to the backend replacement, as a test's own setup (not through the app); answers the body. */
    public static String post(String path, String... params) {
        // Called for its side effect: the proxy must be set before the connection below is opened.
        backend();
        try {
            StringBuilder body = new StringBuilder();
            // params are name, value pairs, and only the values are URL-encoded. For example ("a",
            // "1", "b", "x y") gives "a=1&b=x+y". An odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://sns.app.example/sociality" + path).openConnection();
            // Writing to the output turns the request into a POST.
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            // An error status makes getInputStream throw an IOException, which is rethrown below
            // as IllegalStateException.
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
        // follow waits up to 15 seconds for LoginActivity to start MainActivity, then launches it
        // with that intent.
        return follow(login, MainActivity.class);
    }

    /** Logs in as a user registered (as test setup) with the password "pw" + loginid. */
    public static MainActivity login(String loginid) {
        return login(loginid, "pw" + loginid);
    }

    /** The user id the backend gave this login id. */
    public static String userid(String loginid) {
        // Expects a JSON object whose "entity" object has a "userid". Any other shape throws.
        return JsonParser.parseString(post("/app/sns/user/findUserloginid.json", "loginid", loginid))
                .getAsJsonObject().getAsJsonObject("entity").get("userid").getAsString();
    }

    /** The user id of the user logged in now. */
    public static String userid() {
        return String.valueOf(MyApplication.userInfo.getUserid());
    }

    /** Registers a new user and logs in as that user. */
    public static MainActivity registerAndLogin(String loginid, String password) {
        register(loginid, password);
        return login(loginid, password);
    }

    /** Runs the main looper until the condition holds; network answers arrive from worker threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is in wall-clock time because the answers come from worker threads in real
        // time, not in looper time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, so callbacks posted by worker threads run before the condition
            // is read. A condition that becomes true on the last pass still returns before the
            // deadline is checked.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                // The short sleep gives worker threads time to post their results.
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
        // Must run before the activity is built, so the activity sees the reset singletons.
        freshProcessPerTest();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that finishes in onCreate is returned after create only, without start,
        // resume or visible.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /**
     * The application for which the singletons were last reset. Robolectric gives each test a new
     * one, so a different instance marks a new test.
     */
    private static Application testApplication;

    /**
     * Each test is a fresh start of the app: process-wide singletons left by an earlier test (the HUD's
     * dialog, the preferences helper, the request queue) belong to that test's application and are dropped.
     */
    private static void freshProcessPerTest() {
        if (testApplication != RuntimeEnvironment.getApplication()) {
            testApplication = RuntimeEnvironment.getApplication();
            // The fields are named as strings, so renaming them in those classes makes this reset
            // fail at run time.
            ReflectionHelpers.setStaticField(SimpleHUD.class, "dialog", null);
            ReflectionHelpers.setStaticField(SharedPreferencesMenager.class, "mSharedPreferencesHelper", null);
            // Undoes any upload refusal left by an earlier test.
            backend().refuseUploads(false);
            RequestQueue queue = ReflectionHelpers.getStaticField(DataUtil.class, "requestQueue");
            if (queue != null) {
                // Stopping the old queue keeps its threads from delivering answers into the next
                // test.
                queue.stop();
                ReflectionHelpers.setStaticField(DataUtil.class, "requestQueue", null);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Waits until {@code from} starts an activity of the given type, and launches it with that intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // A one-element array, because the lambda can only write into an effectively final
        // variable.
        final Intent[] started = new Intent[1];
        waitFor("start of " + type.getSimpleName(), () -> {
            Intent next;
            // Drains every started intent on each pass. Intents for other types are dropped, and
            // the last matching one wins.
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
        // Matches the latest toast exactly. An earlier toast with this text no longer counts once
        // a newer one is shown.
        waitFor("toast " + text, () -> text.equals(lastToast()));
    }

    public static <V extends View> V view(Activity activity, int id) {
        // The result is an unchecked generic; a wrong V fails with ClassCastException where the
        // caller assigns it.
        V v = activity.findViewById(id);
        assertNotNull("view " + id, v);
        return v;
    }

    /**
     * Sets the text directly, with no key events or focus change.
     */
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
        // A GONE or INVISIBLE view is skipped together with its whole subtree, so texts inside
        // hidden containers are left out.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                // Texts are collected depth-first in child order. For example, a visible "A"
                // followed by a gone "B" yields "A\n", and empty texts are skipped.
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

    public static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** The user leaves the screen on top and comes back to this one: the system pauses and resumes it. */
    public static void resume(Activity activity) {
        // Only pause and resume are called, not stop and start.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // Runs the work that the resume posted.
        idle();
    }

    /** Takes the device off the network (or back on): the app's connectivity checks see no active network. */
    public static void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (off) {
            // A null active network is what connectivity checks read as having no network.
            shadowOf(cm).setActiveNetworkInfo(null);
        } else {
            // Going back on installs a connected Wi-Fi network as the active one.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
    }

    /** Whether the loading/success HUD is on screen. */
    public static boolean hudShowing() {
        // Reads SimpleHUD's static dialog field by reflection.
        Dialog hud = ReflectionHelpers.getStaticField(SimpleHUD.class, "dialog");
        return hud != null && hud.isShowing();
    }

    /** The device's last known position (GPS), with the location permissions granted. */
    public static void locate(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted first, so permission checks pass before the location is
        // read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    public static void tapRow(AbsListView list, int position) {
        // Builds a fresh row view from the adapter, with no recycled view, and passes the position
        // as the row id too, so the row need not be on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the text in the dialog shown last: an action sheet item, or a share target in its grid. */
    public static void tapInDialog(String text) {
        // Idles first, so a dialog opened by the previous tap is shown before it is searched.
        idle();
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("dialog has " + text, v);
        // Walks up from the text to the view whose parent is an AbsListView. In that case the tap
        // goes through the list's item click with that row's position, as for action sheet items
        // or share grid cells.
        for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.getParent() instanceof AbsListView) {
                AbsListView grid = (AbsListView) p.getParent();
                grid.performItemClick(p, grid.getPositionForView(p), 0);
                return;
            }
        }
        // Otherwise the text view itself is clicked. performClick returns false when no click
        // listener ran, which fails the assertion.
        assertTrue("tapped " + text, v.performClick());
    }

    /**
     * Returns the first TextView whose text matches exactly, searching depth-first.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Scrolls back to the top, pulls the layout down with the finger and lets go, as a person refreshes. Robolectric
     * draws nothing, so the spinner's move-in animation never reports its end (which tells the listener): it is
     * ended here, as the drawing would.
     */
    public static void pullToRefresh(SwipeRefreshLayout swipe) {
        // The children are returned to their top first; the pull below then starts from a top
        // position.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            swipe.getChildAt(i).scrollTo(0, 0);
        }
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // The finger goes down at y 10 and moves 40 px in each of 30 steps, 10 ms apart, reaching
        // y 1210. That is a 1200 px pull, and the finger lifts there.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 30; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, x, 1210, 0));
        // One second of looper time lets the release start the refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("pulled far enough", swipe.isRefreshing());
        // mCircleView and its onAnimationEnd are private to SwipeRefreshLayout and are found by
        // name.
        View spinner = ReflectionHelpers.getField(swipe, "mCircleView");
        ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");
    }

    /** Scrolls to the bottom once the content is laid out, and lifts the finger there, as the auto-load listeners expect. */
    public static void scrollToEndAndLift(ScrollView scroll) {
        do {
            // Idles in 50 ms steps until neither the scroll view nor its child is waiting for
            // layout, so the heights used below are final.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (scroll.isLayoutRequested() || scroll.getChildAt(0).isLayoutRequested());
        // For example, content 2000 px high in an 800 px view scrolls to 1200, the last screenful.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        long t = SystemClock.uptimeMillis();
        // Only the lift is dispatched, at the new scroll position, with no preceding ACTION_DOWN.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Scrolls a list to its last row and lets it come to rest there, as a fling does. */
    public static void scrollToLastRow(AbsListView list) {
        // The last index is count - 1.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor("scrolled", () -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
        // Hands SCROLL_STATE_IDLE straight to the list's own scroll listener, as the end of a
        // fling would.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A real one-colour picture file (40 x 30, in the format its name ends with), as a camera or the gallery leaves one. */
    public static String picture(File file, Color colour) {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 40, 30);
        g.dispose();
        // Creates missing folders, such as DCIM, first.
        file.getParentFile().mkdirs();
        try {
            // The format is the text after the last dot, so "x.png" gives "png". ImageIO.write
            // returns false when it has no writer for that format, which fails the assertion.
            assertTrue(ImageIO.write(image, file.getName().substring(file.getName().lastIndexOf('.') + 1), file));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file.getPath();
    }

    /** A picture NAME.png on the device's storage (NAME may start with a folder, e.g. "DCIM/x"); answers its path. */
    public static String picture(String name, Color colour) {
        // ".png" is always appended, so name is given without an extension.
        return picture(new File(Environment.getExternalStorageDirectory(), name + ".png"), colour);
    }

    /** Answers the photo selector that {@code from} started for a result, as it does when these pictures are picked. */
    public static void pickPictures(Activity from, String... paths) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("photo selector started", request);
        // Checks that the started activity is the photo selector before answering it.
        assertEquals(PhotoSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        for (String p : paths) {
            photos.add(new PhotoModel(p));
        }
        // Passes the request's own intent, so the result is matched to the request code the
        // activity used. Result code 2 and a "photos" list of PhotoModel built from the paths are
        // delivered.
        shadowOf(from).receiveResult(request.intent, 2, new Intent().putExtra("photos", photos));
    }
}
