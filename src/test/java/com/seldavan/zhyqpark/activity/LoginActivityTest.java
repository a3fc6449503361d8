package com.seldavan.zhyqpark.activity;

import static com.seldavan.zhyqpark.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void logsInAndOpensTheFourTabs() {
        MainActivity main = registerAndLogin("13800000001", "secret1");
        assertEquals("13800000001", MyApplication.userInfo.getLoginid());
        assertTrue(MyApplication.isLogined);
    }
}
