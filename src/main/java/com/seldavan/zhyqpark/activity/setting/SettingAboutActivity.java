/*
 * Settings "about" screen: it shows the installed version and routes taps on its rows to sharing,
 * a web page or a feedback topic list. The rows register this activity as their click listener,
 * and the base class passes clicks to onPressClick, where the view id selects the action.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvenix.flduilibrary.util.CommonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.WebViewActivity;
import com.seldavan.zhyqpark.activity.service.CircleTopicActivity;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.utils.ShareUtil;

/**
 * 设置->关于
 **/
public class SettingAboutActivity extends BaseActivity {

	@ViewInject(R.id.tv_version)
	private TextView tv_version;
	@ViewInject(R.id.rl_function)
	private RelativeLayout rl_function;
	@ViewInject(R.id.rl_system_notice)
	private RelativeLayout rl_system_notice;
	@ViewInject(R.id.rl_feedback)
	private RelativeLayout rl_feedback;
	@ViewInject(R.id.rl_share)
	private RelativeLayout rl_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_about);
		super.onCreate(savedInstanceState);
		initView();
		initActionBar();
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		barTitle.setText(R.string.about);
	}

	@Override
	protected void setViewsValue() {
		String versionFormat = getString(R.string.current_version);
		// The version name from CommonUtil fills the placeholder in the localized current_version
		// string.
		tv_version.setText(String.format(versionFormat, CommonUtil.getVersionName(context)));

		// Passing this only works through the base class, which forwards clicks to onPressClick.
		rl_function.setOnClickListener(this);
		rl_system_notice.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		rl_share.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPressClick(View v) {
		switch (v.getId()) {
		case R.id.rl_share:
			ShareUtil.share(context, ShareUtil.getShareBean(context));
			break;
			
		case R.id.rl_function:
			// An empty title is passed along with the URL to WebViewActivity.
			startActivity(new Intent(context, WebViewActivity.class).putExtra("url", "http://www.campus-app.example").putExtra("title", ""));
			break;
		case R.id.rl_feedback:
			// The feedback row opens the topic list with circle id "51".
			startActivity(new Intent(context, CircleTopicActivity.class).putExtra("circleId", "51"));
			break;
		}

	}
}
