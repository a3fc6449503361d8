// Stand-in for the Baidu map SDK (com.baidu.mapapi): initialize(context) keeps the application context,
// which the search stand-ins (PoiSearch) need for the host's android.location.Geocoder.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    /**
     * Only keeps the context; the map SDK also checks the app's key here.
     */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The context given to initialize(); the searches refuse to start without it, as the map SDK does. */
    public static Context getContext() {
        if (appContext == null) {
            throw new IllegalStateException("SDKInitializer.initialize(context) has not been called");
        }
        return appContext;
    }
}
