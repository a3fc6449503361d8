/*
 * Robolectric test, with native graphics so bitmaps are really drawn, of the user's QR code. The
 * code screen renders an 800-pixel bitmap and saves it under external storage, named after the
 * login id. A second user then scans that file from the chat tab and gets the first user's profile
 * with the add button. scan feeds any picture to the scanner activity in place of the camera, and
 * a blank white picture covers the case where no code is found and no profile opens.
 */
package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.activity.chat.AddContactActivityTest.chatTab;
import static com.seldavan.zhyqpark.activity.chat.AddContactActivityTest.switchUser;
import static com.seldavan.zhyqpark.activity.chat.AddContactActivityTest.tabView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.mining.app.zxing.view.MipcaActivityCapture;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.chat.ChatUserInfoActivity;
import com.seldavan.zhyqpark.fragment.ChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeActivityTest {

    /** The camera of the scanner sees this image: answers the scan that the main screen started. */
    static void scan(MainActivity main, Uri image) {
        // Takes the scanner launch that the main screen started for a result. It must follow a tap
        // on the scan button; without a pending launch, started is null and the next line fails.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MipcaActivityCapture.class.getName(), started.intent.getComponent().getClassName());
        // The scanner is built from a copy of the same intent with the image set as its data, and
        // its result is read right after create.
        Activity capture = Robolectric.buildActivity(MipcaActivityCapture.class,
                new Intent(started.intent).setData(image)).create().get();
        // The scanner's result code and intent are handed to the main screen as if the scanner had
        // finished.
        shadowOf(main).receiveResult(started.intent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
    }

    @Test
    public void myCodeHoldsMyLoginIdAndScanningItFromTheChatTabOpensMeForAdding() throws Exception {
        register("13914000042", "pw42");
        MainActivity main = registerAndLogin("13914000041", "pw41");
        UserInfoActivity info = launch(UserInfoActivity.class);
        view(info, R.id.rl_qrcode).performClick();
        QRCodeActivity qr = follow(info, QRCodeActivity.class);
        ImageView code = view(qr, R.id.iv_qrcode);
        waitFor("code", () -> code.getDrawable() instanceof BitmapDrawable);
        // The rendered code must be exactly 800 pixels wide.
        assertEquals(800, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
        // The saved file is named qrcode followed by the login id, with the .jpg extension, in the
        // zhyqpark folder.
        File file = new File(Environment.getExternalStorageDirectory(), "zhyqpark/qrcode13914000041.jpg");
        assertTrue(file.isFile());

        // Logs in the second user, passing along the screens that are still open.
        MainActivity main2 = switchUser("13914000042", "pw42", main, info, qr);
        ChatFragment tab = chatTab(main2);
        tabView(tab, R.id.rb_contact).performClick();
        tabView(tab, R.id.tv_scan).performClick();
        // Scanning the saved file opens the first user's profile with the login id as an extra,
        // and the add-friend button appears once the profile loads.
        scan(main2, Uri.fromFile(file));
        ChatUserInfoActivity profile = follow(main2, ChatUserInfoActivity.class);
        assertEquals("13914000041", profile.getIntent().getStringExtra("loginid"));
        waitFor("add button", () -> view(profile, R.id.btn_be_friend).getVisibility() == View.VISIBLE);

        // an image without a code: the scanner gives up and nothing opens
        tabView(tab, R.id.tv_scan).performClick();
        File blank = new File(Environment.getExternalStorageDirectory(), "zhyqpark/blank.jpg");
        // Writes an all-white picture that holds no code.
        picture(blank, Color.WHITE);
        scan(main2, Uri.fromFile(blank));
        // Pending main-looper work runs first, so a start it queues is also seen. Every activity
        // started afterwards must be the scanner itself, never a profile.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(main2).getNextStartedActivity()) != null; ) {
            assertEquals(MipcaActivityCapture.class.getName(), next.getComponent().getClassName());
        }
    }
}
