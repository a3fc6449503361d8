/*
 * Changes the login password. onPressClick checks the three fields in a fixed order and, when
 * MyApplication holds a stored password, compares it with the MD5 of the typed current password.
 * updatePassword then sends the loginid with the new and old passwords, both as MD5 hashes. On
 * success the new hash becomes the stored password and the screen closes.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.MD5tools;

public class ChangePasswordActivity extends BaseActivity {
	@ViewInject(R.id.et_old_pasword)
	private EditText et_old_pasword;
	@ViewInject(R.id.et_new_password)
	private EditText et_new_password;
	@ViewInject(R.id.et_new_password_again)
	private EditText et_new_password_again;
	@ViewInject(R.id.btn_ok)
	private Button btn_ok;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_change_password);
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
		barTitle.setText(R.string.edit_password);
	}
	@Override
	protected void setViewsValue() {
		btn_ok.setOnClickListener(this);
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
	protected void onPressClick(View view) {
		switch (view.getId()) {
			case R.id.btn_ok:
				// The fields are not trimmed, so leading or trailing spaces count as part of each
				// password.
				new_password = et_new_password.getText().toString();
				rep_password = et_new_password_again.getText().toString();
				now_password = et_old_pasword.getText().toString();
				if (TextUtils.isEmpty(now_password)) {
					CommonUtil.showToast(context, "当前密码不能为空");
					return;
				}
				if (TextUtils.isEmpty(new_password)) {
					CommonUtil.showToast(context, "新密码不能为空");
					return;
				}
				if (TextUtils.isEmpty(rep_password)) {
					CommonUtil.showToast(context, "确认密码不能为空");
					return;
				}
				// Only reached when all three fields are non-empty, so a mismatch here means
				// differing text.
				if (!new_password.equals(rep_password)) {
					CommonUtil.showToast(context, "两次输入的密码不一致");
					return;
				}
				String password = MyApplication.getInstance().getPassword();
				// With no stored password (null or empty) this local check is skipped and only the
				// server judges the old password.
				if (!TextUtils.isEmpty(password) && !MD5tools.encryption(now_password).equals(password)) {
					CommonUtil.showToast(context, "当前密码输入错误");
					return;
				}
				updatePassword();
				break;
		}
	}
	/**
	 * Set by onPressClick and read by updatePassword and its success callback, so they must be
	 * filled before updatePassword runs.
	 */
	String new_password ;
	String rep_password;
	String now_password;
	private void updatePassword() {
		SimpleHUD.showLoadingMessage(context, "正在修改密码...", true);
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("loginid", MyApplication.userInfo.getLoginid());
		params.addQueryStringParameter("password", MD5tools.encryption(new_password));
		params.addQueryStringParameter("oldpassword", MD5tools.encryption(now_password));
		String createURL = "http://api.example/sociality/app/sns/user/revisePassword.json";
		
		DataUtil.requestService(context, createURL, HttpRequest.HttpMethod.POST, params, new DataUtil.OnRequestServiceListener() {

			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				MyApplication.getInstance().setPassword(MD5tools.encryption(new_password));
				CommonUtil.showToast(context, "修改密码成功！");
				finish();
			}

			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				CommonUtil.showToast(context, serverMsg);
			}

			@Override
			public void onResponseFail(HttpException error, String message) {
				
			}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context, "网络访问异常");
			}
		});
	}
	
}
