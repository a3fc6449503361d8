/*
 * Tests registration. openFromLogin reaches the register screen through the login screen's link.
 * requestCode asks the server for an SMS code and reads it from the screen's validateCode field.
 * fill types the code and both passwords, then presses register. The tests cover a successful
 * registration whose account then logs in, the local refusals, an account the server already has,
 * and a code reused for another number or sent while offline.
 */
package com.seldavan.zhyqpark.activity;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Goes through the login screen's register link, so the register screen is opened by a real
     * intent, as a user would reach it.
     */
    private static RegisterActivity openFromLogin() {
        LoginActivity login = launch(LoginActivity.class);
        view(login, R.id.tv_register).performClick();
        return follow(login, RegisterActivity.class);
    }

    /** Asks for the SMS code of the phone typed, and waits for the server's answer that carries it. */
    private static String requestCode(RegisterActivity register, String phone) {
        type(register, R.id.username, phone);
        view(register, R.id.send_validate).performClick();
        // validateCode stays empty when the server gives no code, so the wait then fails instead
        // of returning an empty code.
        waitFor("the SMS code", () -> !register.validateCode.isEmpty());
        return register.validateCode;
    }

    /**
     * The confirmation is a separate argument so a test can send a mismatch. The register button
     * is pressed every time, even with invalid input.
     */
    private static void fill(RegisterActivity register, String code, String pwd, String confirm) {
        type(register, R.id.validate, code);
        type(register, R.id.password, pwd);
        type(register, R.id.confirm_password, confirm);
        view(register, R.id.btn_register).performClick();
    }

    @Test
    public void registersWithTheSmsCodeThenTheNewAccountLogsIn() {
        RegisterActivity register = openFromLogin();
        String code = requestCode(register, "13900000021");
        fill(register, code, "secret21", "secret21");
        waitForToast(register.getString(R.string.Registered_successfully));
        // A successful registration returns to the login screen. The username is not typed below,
        // so that screen must already hold the new phone number for the login id check to pass.
        LoginActivity login = follow(register, LoginActivity.class);

        type(login, R.id.password, "secret21");
        view(login, R.id.btn_login).performClick();
        follow(login, MainActivity.class);
        assertEquals("13900000021", MyApplication.userInfo.getLoginid());
    }

    @Test
    public void aBadPhoneAWrongCodeAndAShortPasswordAreRefused() {
        RegisterActivity register = openFromLogin();
        type(register, R.id.username, "1234");
        view(register, R.id.send_validate).performClick();
        assertEquals("手机号无效!", lastToast());

        String code = requestCode(register, "13900000022");
        // Appending a digit makes the code wrong whatever its value. In each refusal below, every
        // field but one is valid, so only the field under test can cause that toast.
        fill(register, code + "9", "secret22", "secret22");
        assertEquals("验证码不正确", lastToast());
        fill(register, code, "123", "123");
        assertEquals("密码太短，请输入大于6位", lastToast());
        fill(register, code, "secret22", "secret23");
        assertEquals(register.getString(R.string.Two_input_password), lastToast());
        // None of these refusals may close the register screen.
        assertFalse(register.isFinishing());
    }

    @Test
    public void anAccountThatExistsIsRefusedByTheServer() {
        register("13900000023", "secret23");
        RegisterActivity register = openFromLogin();
        // With no phone typed, the screen refuses locally before any request is sent.
        view(register, R.id.send_validate).performClick();
        assertEquals("手机号不能为空!", lastToast());
        type(register, R.id.username, "13900000023");
        view(register, R.id.send_validate).performClick();
        // The toast changing away from the local message shows that the server's answer arrived.
        // For a phone that is already registered, no code may be handed out.
        waitFor("the server's refusal", () -> !"手机号不能为空!".equals(lastToast()));
        assertTrue(register.validateCode.isEmpty());
    }

    @Test
    public void aCodeCountsOnlyForItsNumberAndOfflineRegistrationIsTold() {
        RegisterActivity register = openFromLogin();
        String code = requestCode(register, "13926100002");
        // The phone is changed after the code was issued, so the code no longer counts. The
        // backend lookup below must not answer with code 200 for the number that never received
        // it.
        type(register, R.id.username, "13926100003");
        fill(register, code, "secret26", "secret26");
        assertEquals("验证码不正确", lastToast());
        assertFalse(post("/app/sns/user/findUserloginid.json", "loginid", "13926100003").contains("\"code\":\"200\""));

        type(register, R.id.username, "13926100002");
        // With the right number and code but the network cut, the screen must report the network
        // error and stay open.
        offline(true);
        fill(register, code, "secret26", "secret26");
        assertEquals(register.getString(R.string.network_error), lastToast());
        assertFalse(register.isFinishing());
    }
}
