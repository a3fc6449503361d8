/*
 * Replaces the JVM default uncaught-exception handler, keeping the previous one. On a crash it
 * shows a toast on a new looper thread, then waits two seconds. It then schedules SplashActivity
 * through AlarmManager one second ahead and calls MyApplication.finishActivity. init must run
 * before any crash so that context is set. The previous handler is used only when handleException
 * returns false, which happens only for a null throwable.
 */
package com.seldavan.zhyqpark.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.welvenix.flduilibrary.util.MyLog;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.activity.SplashActivity;

public class UnCeHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "appcrash";
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// UnCeHandler实例
	private static UnCeHandler instance;
	// 程序的Context对象
	private Context context;

	private UnCeHandler() {
	}

	/** 获取UnCeHandler实例 ,单例模式 */
	public static synchronized UnCeHandler getInstance() {
		if (instance == null) {
			instance = new UnCeHandler();
		}
		return instance;
	}

	public void init(Context ctx) {
		context = ctx;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// instance is this object, since the private constructor only runs inside getInstance.
		Thread.setDefaultUncaughtExceptionHandler(instance);
	}

	// 捕获用户未能捕获异常时的情形
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		MyLog.e("uncaughtException");
		// Any non-null throwable makes handleException return true, so real crashes always take
		// the restart branch.
		if (!handleException(ex) && null != mDefaultHandler) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// Gives the toast thread time to display before the activities are finished.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.e(TAG, "error : ", e);
			}
			Intent intent = new Intent(context, SplashActivity.class);
			// NEW_TASK is needed because the activity is started from a non-Activity context;
			// request code 0 with the immutable flag.
			PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
					PendingIntent.FLAG_IMMUTABLE);
			AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Wall-clock alarm one second from now, which starts SplashActivity after the process
			// has gone.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
			MyApplication.getInstance().finishActivity();
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		new Thread() {
			@Override
			public void run() {
				// A Toast on a background thread needs a Looper; loop keeps the thread running so
				// that the toast can show.
				Looper.prepare();
				Toast.makeText(context, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}.start();
		return true;
	}
}
