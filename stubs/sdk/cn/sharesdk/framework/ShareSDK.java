// Stand-in for ShareSDK (cn.sharesdk.framework): there are no share platforms here, so initSDK needs
// nothing and getPlatform gives a Platform that hands its shares on to Android's ACTION_SEND.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        // Name selects nothing here, unlike ShareSDK.
        return new Platform(context, name);
    }
}
