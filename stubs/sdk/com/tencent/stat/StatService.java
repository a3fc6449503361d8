// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat): there is no statistics server, so
// onResume/onPause only log the page (with android.util.Log, while StatConfig's debug switch is on).
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatService {

    private static final String TAG = "MtaStat";

    public static void onResume(Context context) {
        log("onResume", context);
    }

    public static void onPause(Context context) {
        log("onPause", context);
    }

    private static void log(String event, Context context) {
        if (StatConfig.isDebugEnable()) {
            Log.d(TAG, event + " " + context.getClass().getSimpleName());
        }
    }
}
