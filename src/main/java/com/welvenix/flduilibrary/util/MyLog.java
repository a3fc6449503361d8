/*
 * Wraps android.util.Log so that every message goes out under the single tag "uilib", and only
 * while the openLog switch is on. Each level method forwards to the matching Log call.
 */
package com.welvenix.flduilibrary.util;

import android.util.Log;

/**
 * 提供一个自带日志开关封装的Log类。<p>
 * 默认情况下是不打日志的，所以在应用中统一使用这个类来控制日志的输出，而开发阶段可以将此类的openLog静态变量设为true，就可以查看日志。<p>
 * 一般将日志级别设为如下过滤：<p>
 * debug过滤：uilib<p>
 */

public final class MyLog {
	private static final String TAG = "uilib";
	/**
	 * This starts false and has no setter, so all five methods drop their messages until this
	 * initialiser is changed.
	 */
	private static boolean openLog = false;

	public static void d(String msg) {
		if(openLog){
			Log.d(TAG, msg);
		}
	}
	public static void v(String msg) {
		if(openLog){
			Log.v(TAG, msg);
		}
	}
	public static void e(String msg) {
		if(openLog){
			Log.e(TAG, msg);
		}
	}
	public static void i(String msg) {
		if(openLog){
			Log.i(TAG, msg);
		}
	}
	public static void w(String msg) {
		if(openLog){
			Log.w(TAG, msg);
		}
	}
}
