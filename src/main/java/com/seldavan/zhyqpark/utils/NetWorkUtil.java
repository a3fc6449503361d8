/*
 * A lazily created singleton that reads the active network from the ConnectivityManager of the
 * context it is given. Each check asks again, so its answer holds only for the moment of the call.
 * The three public checks share activeNetwork and differ only in their type test.
 */
package com.seldavan.zhyqpark.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the ConnectivityManager whether the device is online, and over which network.
 */
public class NetWorkUtil {

	private static NetWorkUtil instance;

	private NetWorkUtil() {
	}

	/**
	 * Synchronized so that two threads calling it first at the same time cannot create two
	 * instances.
	 */
	public static synchronized NetWorkUtil getInstance() {
		if (instance == null) {
			instance = new NetWorkUtil();
		}
		return instance;
	}

	/** True when some network is connected. */
	public boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// An active network that is still connecting counts as not connected.
		return info != null && info.isConnected();
	}

	/** True when the connected network is WiFi. */
	public boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** True when the connected network is the mobile one. */
	public boolean isMobileConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing system service is treated as no network, which makes every check return false.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
