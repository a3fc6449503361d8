/*
 * Walks the forgotten-password path, from the login screen's link to the phone validation screen.
 * There an SMS code is requested, and a wrong code is refused before the right one opens the reset
 * screen. After the new password is saved, the old password is refused and the new one logs in.
 * The code is read from the screen's validateCode field once the server's answer fills it.
 */
package com.seldavan.zhyqpark.activity;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneValidateActivityTest {

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        register("13900000031", "oldpass1");
        LoginActivity login = launch(LoginActivity.class);
        view(login, R.id.tv_forget_password).performClick();
        PhoneValidateActivity validate = follow(login, PhoneValidateActivity.class);
        type(validate, R.id.et_phone, "13900000031");
        view(validate, R.id.send_validate).performClick();
        waitFor("the SMS code", () -> !validate.validateCode.isEmpty());

        // Picks a code certain to differ from the real one: 000000, or 111111 when the real code
        // happens to be 000000.
        type(validate, R.id.et_validate, "000000".equals(validate.validateCode) ? "111111" : "000000");
        view(validate, R.id.btn_goon).performClick();
        assertEquals("验证码不正确", lastToast());
        type(validate, R.id.et_validate, validate.validateCode);
        view(validate, R.id.btn_goon).performClick();

        // follow only succeeds because the right code made the validation screen start the reset
        // screen.
        RegetPasswordActivity reset = follow(validate, RegetPasswordActivity.class);
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.confirm_password, "newpass1");
        view(reset, R.id.btn_submit).performClick();
        // The server confirms the reset asynchronously, so the test waits for the success toast
        // before logging in again.
        waitForToast(reset.getString(R.string.get_password_success));

        LoginActivity again = launch(LoginActivity.class);
        type(again, R.id.username, "13900000031");
        type(again, R.id.password, "oldpass1");
        view(again, R.id.btn_login).performClick();
        waitForToast("密码错误");
        // Logging in with the new password must succeed, and the login id check below confirms it.
        login("13900000031", "newpass1");
        assertEquals("13900000031", MyApplication.userInfo.getLoginid());
    }
}
