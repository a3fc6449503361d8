/*
 * Drives the profile screens end to end against the test backend. Each test registers a user, logs
 * in, opens Mine and taps through to the profile, edit, park, account, phone or password screen,
 * then checks both the shown text and what the backend holds. Each tap's new screen is taken up
 * with follow, edits go through type and the OK button, and asynchronous saves are awaited with
 * waitFor before anything is read back. Offline and refused-upload cases check that the network
 * error or failure toast appears and that the saved value stays.
 */
package com.seldavan.zhyqpark.activity.setting;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static com.seldavan.zhyqpark.fragment.MineFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /** On Mine, taps my head: the profile screen. */
    static UserInfoActivity openProfile(MainActivity main) {
        view(main, R.id.iv_user_pic).performClick();
        return follow(main, UserInfoActivity.class);
    }

    /** Logs in, opens Mine and its settings. */
    static SettingActivity openSettings(String loginid) {
        // openMine has already logged in and shown Mine, so the settings entry exists to be
        // clicked.
        MainActivity main = openMine(loginid);
        view(main, R.id.container_setting).performClick();
        return follow(main, SettingActivity.class);
    }

    @Before
    public void cleanFlags() {
        // Both flags are static, and an earlier test may leave them true; once reset, the wait on
        // MINE_FRAGMENT_REFRESH below can only pass on this test's own save.
        Constant.USER_INFO_CHANGED = false;
        Constant.MINE_FRAGMENT_REFRESH = false;
    }

    @Test
    public void aNewAvatarIsUploadedAndShownOnMine() throws Exception {
        user("13915000011", "头像");
        MainActivity main = openMine("13915000011");
        UserInfoActivity info = openProfile(main);

        // Tapping the head opens a dialog, and its local-photo entry starts the gallery for a
        // result, which pickFromGallery answers with the blue picture.
        view(info, R.id.iv_user_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.uploadLocalPhoto).performClick();
        android.net.Uri picked = galleryPicture("head15", java.awt.Color.BLUE);
        pickFromGallery(info, picked);
        // the system's crop screen cuts the picked picture and answers the square
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        // The crop's answer carries a 200 by 200 green bitmap in its data extra; green differs
        // from the blue gallery picture, so the served colour shows the cropped bitmap was
        // uploaded, not the picked picture.
        Bitmap square = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.GREEN);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square));

        // MINE_FRAGMENT_REFRESH turns true once the save is done, which is why cleanFlags resets
        // it before each test.
        waitFor("head saved", () -> Constant.MINE_FRAGMENT_REFRESH);
        java.awt.Color served = servedColour(backendString("13915000011", "bigheadimage"));
        // Thresholds rather than exact values, so a slightly shifted green in the served picture
        // still passes.
        assertTrue(served.getGreen() > 200 && served.getRed() < 60 && served.getBlue() < 60);

        ImageView head = view(main, R.id.iv_user_pic);
        assertEquals(null, head.getDrawable()); // no head yet: the placeholder behind
        info.finish();
        // Mine is resumed after the profile closes and must then draw the new head.
        resume(main);
        waitFor("my new head on Mine", () -> head.getDrawable() != null);
    }

    @Test
    public void nameAndSignatureAreEditedAndEmptyInputIsRefused() throws Exception {
        user("13915000012", "旧名");
        MainActivity main = openMine("13915000012");
        UserInfoActivity info = openProfile(main);
        assertEquals("旧名", text(info, R.id.tv_nick_name));

        view(info, R.id.rl_nick_name).performClick();
        EditActivity edit = follow(info, EditActivity.class);
        assertEquals("旧名", text(edit, R.id.content));
        // Three spaces count as empty: the OK tap is refused with the toast, and the edit screen
        // stays open.
        type(edit, R.id.content, "   ");
        view(edit, R.id.btn_ok).performClick();
        assertEquals("输入不能为空", lastToast());
        assertFalse(edit.isFinishing());
        type(edit, R.id.content, "新名");
        view(edit, R.id.btn_ok).performClick();
        // The backend is read only once the edit screen has closed after the OK tap.
        waitFor("name saved", edit::isFinishing);
        assertEquals("新名", backendString("13915000012", "name"));
        // The profile is resumed before its label is read, and it then shows the new name.
        resume(info);
        assertEquals("新名", text(info, R.id.tv_nick_name));

        view(info, R.id.tv_signature).performClick();
        EditActivity sign = follow(info, EditActivity.class);
        type(sign, R.id.content, "天天跑步");
        view(sign, R.id.btn_ok).performClick();
        waitFor("signature saved", sign::isFinishing);
        assertEquals("天天跑步", backendString("13915000012", "signature"));
        resume(info);
        assertEquals("天天跑步", text(info, R.id.tv_signature).trim());

        info.finish();
        resume(main);
        // Mine shows the new name too once it resumes.
        assertEquals("新名", text(main, R.id.tv_username));
    }

    @Test
    public void sexAndBirthdayAreSaved() throws Exception {
        user("13915000013", "小生");
        UserInfoActivity info = openProfile(openMine("13915000013"));

        view(info, R.id.rl_sex).performClick();
        // tapInDialog picks the 女 entry of the sex dialog just shown, and the saved value is
        // awaited on the backend.
        tapInDialog("女");
        waitFor("sex saved", () -> "女".equals(backendString("13915000013", "sex")));
        assertEquals("女", text(info, R.id.tv_sex));

        view(info, R.id.rl_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May: the backend holds 1990-05-06 00:00:00
        // and the label shows 1990-5-6 without leading zeros.
        picker.updateDate(1990, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("birthday saved", () -> "1990-05-06 00:00:00".equals(backendString("13915000013", "birthday")));
        assertEquals("1990-5-6", text(info, R.id.tv_birthday));
    }

    @Test
    public void occupationParkAndEmotionOnTheMoreScreen() throws Exception {
        user("13915000014", "小园");
        UserInfoActivity info = openProfile(openMine("13915000014"));
        view(info, R.id.rl_more).performClick();
        UserInfoDetailActivity more = follow(info, UserInfoDetailActivity.class);

        view(more, R.id.rl_professional).performClick();
        EditActivity edit = follow(more, EditActivity.class);
        type(edit, R.id.content, "工程师");
        view(edit, R.id.btn_ok).performClick();
        waitFor("occupation saved", edit::isFinishing);
        assertEquals("工程师", backendString("13915000014", "occupation"));
        resume(more);
        assertEquals("工程师", text(more, R.id.tv_professional));

        // the park is found by searching its name; a search without a match lists nothing
        view(more, R.id.rl_park).performClick();
        ChangeParkActivity parks = follow(more, ChangeParkActivity.class);
        ListView list = view(parks, R.id.list_search);
        // Before any search, the list holds the two parks the backend serves.
        waitFor("parks", () -> list.getAdapter().getCount() == 2);
        // 火星 matches no park, so the list shows a single row holding the no-data text.
        type(parks, R.id.et_search, "火星");
        waitFor("no park", () -> visibleTexts(list).equals("暂无数据\n"));
        type(parks, R.id.et_search, "西山");
        waitFor("the park searched", () -> visibleTexts(list).startsWith("西山软件园\n"));
        // After the 西山 search, row 0 is 西山软件园; tapping it saves the park, and the save is awaited
        // through MyApplication.userInfo.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("park saved", () -> MyApplication.userInfo.getParks() != null
                && "西山软件园".equals(MyApplication.userInfo.getParks().getParkname()));
        // The backend keeps the park by its id, and 西山软件园 has parkid 2 there.
        assertEquals("2", backendUser("13915000014").getJSONObject("parks").getString("parkid"));
        parks.finish();
        resume(more);
        assertEquals("西山软件园", text(more, R.id.tv_park));

        view(more, R.id.rl_emotional).performClick();
        tapInDialog("恋爱中");
        waitFor("emotion saved", () -> "恋爱中".equals(MyApplication.userInfo.getEmotion()));
        assertEquals("恋爱中", backendString("13915000014", "emotion"));
        more.finish();
        // A fresh detail screen is opened and must read back the saved emotion.
        view(info, R.id.rl_more).performClick();
        assertEquals("恋爱中", text(follow(info, UserInfoDetailActivity.class), R.id.tv_emotional));
    }

    @Test
    public void theAccountScreenLeadsToPhoneAndPassword() throws Exception {
        user("13915000015", "账号");
        UserInfoActivity info = openProfile(openMine("13915000015"));
        view(info, R.id.rl_account).performClick();
        SettingAccoutActivity account = follow(info, SettingAccoutActivity.class);
        // The account screen shows the login id as the account.
        assertEquals("13915000015", text(account, R.id.tv_account_user));
        view(account, R.id.rl_phone).performClick();
        follow(account, BindPhoneActivity.class);
        view(account, R.id.rl_password).performClick();
        follow(account, ChangePasswordActivity.class);
    }

    @Test
    public void aPhoneIsBoundWithTheSmsCodeAndAWrongCodeIsRefused() throws Exception {
        user("13915000021", "手机");
        UserInfoActivity info = openProfile(openMine("13915000021"));
        assertEquals("13915000021", text(info, R.id.tv_phone));
        view(info, R.id.rl_phone).performClick();
        BindPhoneActivity bind = follow(info, BindPhoneActivity.class);

        // A seven-digit number is refused with a toast before any code is sent.
        type(bind, R.id.et_input_phone, "1391500");
        view(bind, R.id.send_validate).performClick();
        assertEquals("手机号无效!", lastToast());

        type(bind, R.id.et_input_phone, "13915000099");
        view(bind, R.id.send_validate).performClick();
        // Once a valid number is sent, the send button is disabled.
        assertFalse(view(bind, R.id.send_validate).isEnabled());
        waitFor("the SMS code", () -> !bind.validateCode.isEmpty()); // the code the user receives
        String code = bind.validateCode;

        // Picks a code sure to differ from the real one: if the real code is 000000 it types
        // 111111, otherwise 000000.
        type(bind, R.id.et_validate, code.equals("000000") ? "111111" : "000000");
        view(bind, R.id.btn_ok).performClick();
        assertEquals("验证码不正确", lastToast());
        // The wrong code leaves the phone on the backend unchanged.
        assertEquals("13915000021", backendString("13915000021", "phone"));

        type(bind, R.id.et_validate, code);
        view(bind, R.id.btn_ok).performClick();
        waitFor("phone saved", bind::isFinishing);
        assertEquals("13915000099", backendString("13915000021", "phone"));
        resume(info);
        assertEquals("13915000099", text(info, R.id.tv_phone));
    }

    /**
     * Types the current password, the new one and its repeat, then taps OK; the caller reads the
     * resulting toast.
     */
    private static void fill(ChangePasswordActivity screen, String old, String fresh, String again) {
        type(screen, R.id.et_old_pasword, old);
        type(screen, R.id.et_new_password, fresh);
        type(screen, R.id.et_new_password_again, again);
        view(screen, R.id.btn_ok).performClick();
    }

    @Test
    public void thePasswordIsChangedAndTheNewOneLogsIn() throws Exception {
        user("13915000031", "密码");
        UserInfoActivity info = openProfile(openMine("13915000031"));
        view(info, R.id.rl_change_password).performClick();
        ChangePasswordActivity screen = follow(info, ChangePasswordActivity.class);

        // Three refusals in turn: a wrong current password, two new passwords that differ, and an
        // empty new one. The screen stays open after each.
        fill(screen, "wrong", "newpw31", "newpw31");
        assertEquals("当前密码输入错误", lastToast());
        fill(screen, "pw13915000031", "newpw31", "newpw32");
        assertEquals("两次输入的密码不一致", lastToast());
        fill(screen, "pw13915000031", "", "");
        assertEquals("新密码不能为空", lastToast());
        assertFalse(screen.isFinishing());

        fill(screen, "pw13915000031", "newpw31", "newpw31");
        waitForToast("修改密码成功！");
        waitFor("password screen closes", screen::isFinishing);

        // The old password, hashed with MD5 as the app sends it, must now get code 5731 from the
        // login call, while the new one logs in.
        assertEquals("5731", new org.json.JSONObject(post("/app/sns/user/userlogin.json", "loginid", "13915000031",
                "password", com.seldavan.zhyqpark.utils.MD5tools.encryption("pw13915000031"))).getString("code"));
        login("13915000031", "newpw31");
        assertEquals("13915000031", MyApplication.userInfo.getLoginid());
    }

    @Test
    public void aCropWithoutAPictureChangesNothingAndAFailedTokenOrRefusedAvatarUploadIsTold() throws Exception {
        user("13926100031", "拒传");
        UserInfoActivity info = openProfile(openMine("13926100031"));
        // From here on the backend refuses uploads, so the last upload in this test can only fail.
        backend().refuseUploads(true);
        view(info, R.id.iv_user_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.uploadLocalPhoto).performClick();
        pickFromGallery(info, galleryPicture("head261", java.awt.Color.BLUE));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();

        // the crop screen answers without the cut picture
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("outputX", 200));
        // A result without the data bitmap is dropped, and no progress HUD appears.
        assertFalse(hudShowing());

        Bitmap square = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        offline(true); // no upload token can be asked for
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square));
        // Without a token the upload does not go ahead, and the network error toast is shown.
        assertEquals(info.getString(R.string.network_error), lastToast());
        offline(false);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square));
        // Waits for whichever comes first, the failure toast or a saved head, so a wrongly
        // accepted upload also ends the wait and then fails the assert below.
        waitFor("the upload's end", () -> "上传头像失败".equals(lastToast())
                || !backendString("13926100031", "headimage").isEmpty());
        assertEquals("", backendString("13926100031", "headimage"));
        // No HUD is left showing after the failure.
        assertFalse(hudShowing());
    }

    @Test
    public void offlineSexAndBirthdayAreToldAndTheSavedOnesStayShown() throws Exception {
        String id = user("13926100032", "离线");
        post("/app/sns/user/reviseBirthday.json", "userid", id, "feteday", "1985-3-4");
        UserInfoActivity info = openProfile(openMine("13926100032"));
        // Setup posts 1985-3-4, and the profile shows it padded as 1985-03-04.
        assertEquals("1985-03-04", text(info, R.id.tv_birthday));
        offline(true);

        String sex = text(info, R.id.tv_sex);
        view(info, R.id.rl_sex).performClick();
        // Picks the sex not shown now, so a wrongful change would show on the label.
        tapInDialog("女".equals(sex) ? "男" : "女");
        assertEquals(sex, text(info, R.id.tv_sex));
        assertEquals(info.getString(R.string.network_error), lastToast());

        // Clears the sex step's toast, so the toast read below can only come from the birthday
        // step.
        ShadowToast.reset();
        view(info, R.id.rl_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // There is no saved value to await here, so idle runs the pending work before the label is
        // read.
        idle();
        assertEquals("1985-03-04", text(info, R.id.tv_birthday));
        assertEquals(info.getString(R.string.network_error), lastToast());
    }

    @Test
    public void offlineAParkTappedIsToldAndTheSavedParkStays() throws Exception {
        String id = user("13926100033", "园区");
        // Setup saves parkid 1, which must still be held after the failed tap.
        post("/app/sns/user/reviseYpark.json", "userid", id, "parkid", "1");
        UserInfoActivity info = openProfile(openMine("13926100033"));
        view(info, R.id.rl_more).performClick();
        UserInfoDetailActivity more = follow(info, UserInfoDetailActivity.class);
        view(more, R.id.rl_park).performClick();
        ChangeParkActivity parks = follow(more, ChangeParkActivity.class);
        ListView list = view(parks, R.id.list_search);
        waitFor("parks", () -> list.getAdapter().getCount() == 2);
        type(parks, R.id.et_search, "西山");
        // The device goes offline after the search but before the tap, so only the save fails.
        offline(true);
        list.performItemClick(list.getChildAt(0), 0, 0);

        // The search field holds 东湖科技园 and the backend still holds parkid 1, so the tapped 西山 park
        // was not saved.
        assertEquals("东湖科技园", text(parks, R.id.et_search));
        assertEquals(parks.getString(R.string.network_error), lastToast());
        assertEquals("1", backendUser("13926100033").getJSONObject("parks").getString("parkid"));
    }

    /**
     * Reads one field of the backend's user, giving the empty string for a missing key. The
     * checked exception is wrapped so the call fits inside waitFor conditions as well as plain
     * asserts.
     */
    static String backendString(String loginid, String key) {
        try {
            return backendUser(loginid).optString(key, "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
