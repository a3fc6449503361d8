/*
 * Account management screen: it shows the chat SDK's current user name and opens the user-info,
 * phone-binding or password screens. Each row registers this activity as its listener, and
 * onPressClick picks the screen by view id.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;

/**
 * 设置->账号管理
 **/
public class SettingAccoutActivity extends BaseActivity {

	@ViewInject(R.id.rl_password)
	private RelativeLayout rl_password;
	@ViewInject(R.id.rl_phone)
	private RelativeLayout rl_phone;
	@ViewInject(R.id.rl_user_info)
	private RelativeLayout rl_user_info;
	@ViewInject(R.id.tv_account_user)
	private TextView tv_account_user;
	@ViewInject(R.id.tv_phone_user)
	private TextView tv_phone_user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_accout);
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
		barTitle.setText(R.string.setting_account_management);
	}

	@Override
	protected void setViewsValue() {
		rl_user_info.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		rl_password.setOnClickListener(this);

		// The label shows the user name held by the Easemob chat manager for the current session.
		tv_account_user.setText(EMChatManager.getInstance().getCurrentUser());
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
		case R.id.rl_user_info:
			// Each case starts a new screen and leaves this one on the back stack.
			startActivity(new Intent(context, UserInfoActivity.class));
			break;
		case R.id.rl_phone:
			startActivity(new Intent(context, BindPhoneActivity.class));
			break;
		case R.id.rl_password:
			startActivity(new Intent(context, ChangePasswordActivity.class));
			break;
		}
	}
}
