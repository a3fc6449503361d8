/*
 * Holds process-wide state: the current server user and the login flag as statics, the shared
 * location client with the last recorded location, the saved account in SharedPreferences, and the
 * open activities that finishActivity closes together. onCreate assigns the instance first,
 * because other classes reach this object through getInstance. It then installs the crash handler,
 * initializes the map SDK, creates the location client and initializes the chat helper.
 */
package com.seldavan.zhyqpark;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.utils.UnCeHandler;

/**
 * 应用全局状态：当前用户、登录标志、定位、保存的帐号密码、打开的页面
 */
public class MyApplication extends Application {

	private static final String PREFS_NAME = "account";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";

	/**
	 * Assigned in onCreate; null before the Application is created.
	 */
	private static MyApplication instance;

	/** 当前登录的用户（登录接口返回），未登录时为空的 Users */
	public static Users userInfo = new Users();
	/** 是否已登录应用服务器 */
	public static boolean isLogined = false;

	/** 共用的百度定位 */
	public LocationClient mLocationClient;
	/** 最近一次定位的结果 */
	public final LocationInfo location = new LocationInfo();

	private final List<Activity> activityList = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 新进程从未登录开始（测试时几个应用实例先后在同一个 JVM 里）
		userInfo = new Users();
		isLogined = false;
		UnCeHandler.getInstance().init(this);
		SDKInitializer.initialize(this);
		mLocationClient = new LocationClient(getApplicationContext());
		DemoHXSDKHelper.getInstance().onInit(this);
	}

	private SharedPreferences getAccountPreferences() {
		return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 保存的登录名（也是聊天帐号），没有时为 "" */
	public String getUserName() {
		return getAccountPreferences().getString(KEY_USERNAME, "");
	}

	public void setUserName(String userName) {
		getAccountPreferences().edit().putString(KEY_USERNAME, userName).commit();
	}

	/** 保存的密码（MD5 后的），没有时为 "" */
	public String getPassword() {
		return getAccountPreferences().getString(KEY_PASSWORD, "");
	}

	public void setPassword(String password) {
		getAccountPreferences().edit().putString(KEY_PASSWORD, password).commit();
	}

	public void addActivity(Activity activity) {
		// Every access to the list goes through its own lock.
		synchronized (activityList) {
			activityList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		synchronized (activityList) {
			activityList.remove(activity);
		}
	}

	/** 关闭所有打开的页面 */
	public void finishActivity() {
		List<Activity> activities;
		synchronized (activityList) {
			// The list is copied and cleared under the lock, and the pages are finished outside
			// it. removeActivity calls made while pages finish then never touch the list being
			// iterated.
			activities = new ArrayList<Activity>(activityList);
			activityList.clear();
		}
		for (Activity activity : activities) {
			// Pages that are already finishing are skipped.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 定位结果：地址、经纬度、定位类型 */
	public static class LocationInfo {
		private String location;
		/**
		 * Latitude and longitude stay 0.0 until a location is recorded.
		 */
		private double latitude;
		private double longitude;
		private int loctype;

		public void setLocation(String location) {
			this.location = location;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public void setLoctype(int loctype) {
			this.loctype = loctype;
		}
	}
}
