/*
 * Base activity that screens extend. onCreate registers the activity with MyApplication, creates a
 * Gson and the SharedPreferences manager, and onDestroy unregisters it; onResume and onPause
 * report to StatService. Subclasses call initActionBar after setting a layout that holds the title
 * bar. Clicks then reach onClick, which finishes the activity from the back area when isBack is
 * true and forwards every view to onPressClick. mHandler routes messages to the overridable
 * handledMessage, and two checks report whether the user's profile lacks a name, sex or birthday.
 */
package com.seldavan.zhyqpark.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvenix.flduilibrary.util.DialogUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.tencent.stat.StatService;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.setting.UserInfoActivity;
import com.seldavan.zhyqpark.utils.SharedPreferencesMenager;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected boolean isBack = true; // 是否拥有返回按钮

	/** Handler **/
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handledMessage(msg);
		}
	};
	public void handledMessage(Message msg) {
	};
	
	/**context*/
	protected Context context;
	
	/**获取图片类*/
	protected BitmapUtils bitmapUtils;

	protected TextView barTitle, barRight, barLeft;
	/**
	 * 整个标题栏
	 */
	protected RelativeLayout rl_title;
	/**
	 * 标题栏的返回功能可用区域
	 */
	protected LinearLayout ll_barleft;
	/**
	 * 网络异常
	 */
	protected RelativeLayout no_network_notice;

	/**
	 * 设置是否有返回键
	 * 
	 * @param b
	 *            isBack==ture/false 有/无
	 */
	public void setBack(boolean b) {
		this.isBack = b;
	}

	/**
	 * Must run after setContentView with a layout containing rl_title, ll_barleft,
	 * actionBar_tittle and actionBar_right. Otherwise findViewById returns null and
	 * setOnClickListener throws.
	 */
	protected void initActionBar() {
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		ll_barleft = (LinearLayout) findViewById(R.id.ll_barleft);
		barTitle = (TextView) findViewById(R.id.actionBar_tittle);
		barRight = (TextView) findViewById(R.id.actionBar_right);
		ll_barleft.setOnClickListener(this);
	}
	/**
	 * Returns true when any of name, sex or birthday in MyApplication.userInfo is null or empty,
	 * and shows a dialog: confirming opens UserInfoActivity, declining finishes this activity.
	 * When all three are filled it returns false and shows nothing.
	 */
	public boolean turnToUserInfo(){
		boolean istrue=false;
		if(TextUtils.isEmpty(MyApplication.userInfo.getName())||TextUtils.isEmpty(MyApplication.userInfo.getSex())||TextUtils.isEmpty(MyApplication.userInfo.getBirthday())){
			istrue = true;
			DialogUtil.showSimpleDialog(context, "您的信息还不完善，请前往设置！", new DialogUtil.DialogClickListener() {
				@Override
				public void onPositive() {
					startActivity(new Intent(context,UserInfoActivity.class));
				}
				@Override
				public void onNegative() {
					finish();
				}
			});
		}else{
			istrue = false;
		}
		return istrue;
	}
	/**
	 * Same check as turnToUserInfo, but shows no dialog.
	 */
	public boolean isturnToUserInfo(){
		boolean istrue=false;
		if(TextUtils.isEmpty(MyApplication.userInfo.getName())||TextUtils.isEmpty(MyApplication.userInfo.getSex())||TextUtils.isEmpty(MyApplication.userInfo.getBirthday())){
			istrue = true;
		}else{
			istrue = false;
		}
		return istrue;
	}
	/**
	 * Stops the spinner only if it is running, so it can be called after any load, whether or not
	 * a pull-to-refresh started it.
	 */
	public void refreshFinish(SwipeRefreshLayout chat_swipe_layout){
		if (chat_swipe_layout.isRefreshing()) {
			chat_swipe_layout.setRefreshing(false);
		}
	}
	@Override
	public void onClick(View view) {
		// With isBack false the back area does nothing here, but the view still reaches
		// onPressClick, so subclasses receive every click either way.
		if (isBack) {
			switch (view.getId()) {
			case R.id.ll_barleft:
				// The keyboard is hidden while this window still has focus, before finish tears it
				// down.
				hideKeyboard();
				finish();
				break;
			}
		}
		onPressClick(view);
	}
	
	protected void initView() { 
	}

	protected void setViewsValue() { 
	}

	protected void onPressClick(View view) { 
	}
	public TextView getBarTitle() {
		return barTitle;
	}

	/**
	 * Needs initActionBar to have run first, because barTitle is null before then.
	 */
	public void setBarTitle(String title) {
		barTitle.setText(title);
	}
	public void setBarTitle(int str) {
		barTitle.setText(str);
	}

	public TextView getBarRight() {
		return barRight;
	}

	/** SharedPreferences **/
	public SharedPreferencesMenager sharedPreferencesMenager;

	public void initSharePreference() {
		sharedPreferencesMenager = SharedPreferencesMenager.getInstance(context);
	}
	/**Gson*/
	public Gson gson = null;

	/**
	 * Lazily creates one Gson per activity. onCreate calls it, so the public gson field is set
	 * from then on.
	 */
	public Gson getGson() {
		if (gson == null)
			gson = new Gson();
		return gson;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is assigned before initSharePreference passes it to
		// SharedPreferencesMenager.getInstance. Reordering these lines would pass null.
		context = this;
		MyApplication.getInstance().addActivity(this);
		getGson();
		initSharePreference();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
	
	public void back(View v) {
		finish();
	}
	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Skips hiding when the soft input mode equals SOFT_INPUT_STATE_HIDDEN exactly. It also
		// does nothing without a focused view, because the window token comes from that view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
