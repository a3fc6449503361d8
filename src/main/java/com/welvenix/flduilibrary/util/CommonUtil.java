/*
 * Static helpers over Android system services and resources; each works only on the Context passed
 * in and keeps nothing between calls.
 */
package com.welvenix.flduilibrary.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

/** 常用的小工具：提示、网络、手机号、版本号、剪贴板、文字图标 **/
public class CommonUtil {
	/** 大陆手机号：1开头的11位数字 **/
	private static final Pattern PHONE_NUM = Pattern.compile("^1\\d{10}$");

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * This overload lets Toast load the string resource itself.
	 */
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** 在屏幕中间显示的提示 **/
	public static void showToastCenter(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** 是否有已连接的网络 **/
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as no network.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network means the device is offline.
		return info != null && info.isConnected();
	}

	/** 是否是手机号 **/
	public static boolean checkPhoneNum(String phoneNum) {
		// The whole string must match; for example, "13800000000" passes, while a 12-digit number
		// or one with a "+86" prefix fails.
		return PHONE_NUM.matcher(phoneNum).matches();
	}

	public static String getStringFromResource(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/** 应用的版本名，取不到时为空串 **/
	public static String getVersionName(Context context) {
		try {
			// Flags 0 ask for the basic package info only, which already includes versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On a lookup failure the stack trace is printed and an empty string is returned.
			e.printStackTrace();
			return "";
		}
	}

	/** 把文字复制到剪贴板 **/
	public static void setClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The label "text" describes the clip to the system.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/** 在文字左边放图标 **/
	public static void setTextLeftDrawable(Context context, TextView textView, int drawableRes) {
		Drawable drawable = context.getResources().getDrawable(drawableRes);
		// WithIntrinsicBounds sizes the drawable from its own size; the null sides clear any icon
		// set there before.
		textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	/** 在文字右边放图标 **/
	public static void setTextRightDrawable(Context context, TextView textView, int drawableRes) {
		Drawable drawable = context.getResources().getDrawable(drawableRes);
		textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}
}
