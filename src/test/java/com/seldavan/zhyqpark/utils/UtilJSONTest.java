/*
 * Tests UtilJSON's parsing of backend answers: parseCode accepts code 200 whether it is sent as a
 * string or a number, and gives false for other codes, a missing code or text that is not JSON.
 */
package com.seldavan.zhyqpark.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every answer of the backend goes through this rule: only code "200" is a success. */
@RunWith(RobolectricTestRunner.class)
public class UtilJSONTest {

    @Test
    public void onlyCode200IsSuccess() {
        assertTrue(UtilJSON.parseCode("{\"code\":\"200\",\"msg\":\"ok\"}"));
        assertTrue(UtilJSON.parseCode("{\"code\":200}"));
        assertFalse(UtilJSON.parseCode("{\"code\":\"414\",\"msg\":\"login again\"}"));
        assertFalse(UtilJSON.parseCode("{\"msg\":\"no code\"}"));
        // Text that is not JSON gives false rather than an exception.
        assertFalse(UtilJSON.parseCode("not json"));
    }

    @Test
    public void parseResultReadsAKeyOrGivesEmpty() {
        assertEquals("8155", UtilJSON.parseResult("{\"code\":\"8155\"}", "code"));
        // A missing key gives an empty string, not null.
        assertEquals("", UtilJSON.parseResult("{\"code\":\"8155\"}", "msg"));
    }
}
