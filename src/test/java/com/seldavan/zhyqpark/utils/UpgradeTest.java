/*
 * Tests the version check that runs after login. When the backend publishes a newer version, a
 * dialog appears; it is recognised by its pb_progress view. Pressing its OK button must download
 * the package and start an ACTION_VIEW installer intent whose file holds exactly the published
 * bytes. When the backend's version is the current one, no such dialog may appear.
 */
package com.seldavan.zhyqpark.utils;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void aNewerVersionOnTheServerIsOfferedAndDownloaded() throws Exception {
        byte[] apk = "a newer package".getBytes("UTF-8");
        backend().publishVersion("1.1", 2, "新功能", apk);
        // External storage is reported as mounted before login, since the download is expected to
        // need it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            MainActivity main = registerAndLogin("13900000051", "secret51");
            waitFor("the update dialog", () -> updateDialog() != null);
            updateDialog().findViewById(R.id.btn_ok).performClick();

            // A one-element array lets the lambda keep the intent it found.
            final Intent[] install = new Intent[1];
            // Each poll consumes one started activity, so screens started before the installer are
            // dropped until an ACTION_VIEW intent turns up.
            waitFor("the installer", () -> (install[0] = shadowOf(main).getNextStartedActivity()) != null
                    && Intent.ACTION_VIEW.equals(install[0].getAction()));
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            Uri file = install[0].getData();
            assertArrayEquals(apk, Files.readAllBytes(new File(file.getPath()).toPath()));
        } finally {
            // Publishes version 1.0, code 1, again, so later tests such as
            // theCurrentVersionOpensNothing find no newer version.
            backend().publishVersion("1.0", 1, "首个版本", new byte[0]);
        }
    }

    @Test
    public void theCurrentVersionOpensNothing() {
        MainActivity main = registerAndLogin("13900000052", "secret52");
        long until = System.currentTimeMillis() + 1500;
        // The condition depends only on the clock, so this call just lets 1.5 seconds pass for the
        // version answer to arrive before absence is asserted.
        waitFor("the version answer", () -> System.currentTimeMillis() > until);
        assertNull(updateDialog());
        assertTrue(!main.isFinishing());
    }

    private static Dialog updateDialog() {
        // Returns null when no shown dialog has the progress bar, which is what the waitFor and
        // assertNull calls test for.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.pb_progress) != null) {
                return dialog;
            }
        }
        return null;
    }
}
