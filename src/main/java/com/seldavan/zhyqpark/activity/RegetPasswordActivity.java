/*
 * Submits a new password for the phone verified in PhoneValidateActivity. setViewsValue copies the
 * phone, verification code and type extras into fields. The submit button validates the two
 * password fields, then getPassword posts loginid, the transformed password and the code to the
 * reset endpoint, passing the type value as sessionid. On success the loading HUD is dismissed and
 * the screen closes; server or network errors only show a toast.
 */
package com.seldavan.zhyqpark.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.MD5tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码操作
 */
public class RegetPasswordActivity extends BaseActivity {
	
	@ViewInject(R.id.iv_back) private ImageView iv_back;
	@ViewInject(R.id.password) private EditText password;
	@ViewInject(R.id.confirm_password) private TextView confirm_password;
	@ViewInject(R.id.btn_submit) private Button btn_submit;
	
	/**
	 * Holds the type extra from PhoneValidateActivity and is handed to DataUtil.requestPost as its
	 * sessionid argument.
	 */
	public String sessionid = "";
	/**
	 * These fields are static, so their values are shared by every instance of this activity and
	 * are overwritten each time one is set up.
	 */
	private static String phoneNum = "";
	private static String validateCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reget_password);
		super.onCreate(savedInstanceState);
		initView();
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
	}

	@Override
	protected void setViewsValue() {
		// The launching Intent must carry extras, because getExtras is dereferenced directly.
		// PhoneValidateActivity supplies phone, validateCode and type.
		sessionid = getIntent().getExtras().getString("type");
		phoneNum = getIntent().getExtras().getString("phone");
		validateCode = getIntent().getExtras().getString("validateCode");
		iv_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 找回密码
	 * 
	 * @param password
	 */
	private void getPassword(final String password) {
		SimpleHUD.showLoadingMessage(context,getString(R.string.submiting), true);

		String createURL = "http://api.example/sociality/app/sns/user/retrievePassword.json";

		Map<String, String> getValuesMap = new HashMap<String, String>();
		getValuesMap.put("loginid", phoneNum);
			// The password is placed in the request only after passing through
			// MD5tools.encryption. The random field carries the code from the earlier verification
			// step.
			getValuesMap.put("password", MD5tools.encryption(password));
		getValuesMap.put("random", validateCode);
		
		// Logs only whether the type value is present, not the value itself.
		MyLog.i("type : " + (TextUtils.isEmpty(sessionid) ? "empty" : "set"));
		
		// sessionid is passed as a separate argument to requestPost, alongside the form map.
		DataUtil.requestPost(context, createURL, Request.Method.POST, sessionid,
				new DataUtil.OnRequestPostListener() {
					@Override
					public void onResponseSuccess(String jsonString) {
						SimpleHUD.dismiss();
						CommonUtil.showToast(context,
								getString(R.string.get_password_success));
						finish();
					}

					@Override
					public void onResponseServerFail(String code, String serverMsg) {
						CommonUtil.showToast(context,
								serverMsg);
					}

					@Override
					public void onResponseFail(VolleyError error) {
						CommonUtil.showToast(context,
								getString(R.string.get_password_fail));
					}

					@Override
					public void noNetwork() {
					}
				}, getValuesMap);
	}

	@Override
	protected void onPressClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_submit:
			
			String pwd = password.getText().toString().trim();
			String confirm_pwd = confirm_password.getText().toString().trim();
			
			// Checks run in order and stop at the first failure: empty password, short password,
			// empty confirmation, then mismatch.
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this,
						getResources().getString(R.string.Password_cannot_be_empty), Toast.LENGTH_SHORT).show();
				password.requestFocus();
			} else if(pwd.length()<6){
				CommonUtil.showToastCenter(context, "密码太短，请输入大于6位");
			} else if (TextUtils.isEmpty(confirm_pwd)) {
				Toast.makeText(this,
						getResources().getString(R.string.Confirm_password_cannot_be_empty), Toast.LENGTH_SHORT).show();
				confirm_password.requestFocus();
			} else if (!pwd.equals(confirm_pwd)) {
				Toast.makeText(this,
						getResources().getString(R.string.Two_input_password), Toast.LENGTH_SHORT).show();
			} else {
				getPassword(pwd);
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

}
