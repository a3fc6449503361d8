/*
 * Small org.json helpers. One tells whether a reply's top-level "code" is "200", and the other
 * reads any top-level field as a string, returning "" when it cannot.
 */
package com.seldavan.zhyqpark.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilJSON {
    public static void log(String str) {
        Log.i("park", str);
    }

    public static boolean parseCode(String obj) {
        String result = null;
        try {
            JSONObject get = new JSONObject(obj);
            result = get.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("200".equals(result)) {
            return true;
        }
        return false;
    }

    /**
     * 获取指定属性的值
     */
    public static String parseResult(String result, String key) {
        String str = "";
        try {
            JSONObject get = new JSONObject(result);
            str = get.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;

    }

}
