// Replacement for xUtils 2 (com.lidroid.xutils): LogUtils.d writes a debug line with android.util.Log while
// allowD is set; the tag is the calling class's simple name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    /** Debug output on or off, for the whole process. */
    public static boolean allowD = true;

    private LogUtils() {
    }

    public static void d(String content) {
        if (!allowD) {
            return;
        }
        Log.d(callerTag(), content);
    }

    private static String callerTag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length > 2) {
            String className = trace[2].getClassName();
            return className.substring(className.lastIndexOf('.') + 1);
        }
        return "LogUtils";
    }
}
