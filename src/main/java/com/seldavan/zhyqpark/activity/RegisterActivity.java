/*
 * Registers a user by phone number, with an SMS code step first. The send control validates the
 * number, remembers it in phoneNum, disables itself, requests a code and starts a countdown
 * handled in handledMessage; parseCode stores the returned code in validateCode. The register
 * button requires the typed code to match validateCode and the typed number to equal phoneNum,
 * then checks the passwords and calls register(loginid, password). That call posts the account
 * and, if the toLogin extra was set, opens LoginActivity before closing. register(View) is a
 * separate path that creates the account through EMChatManager on a worker thread, without the
 * code step.
 */
package com.seldavan.zhyqpark.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.MD5tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {
	private EditText userNameEditText;
	private EditText passwordEditText;
	private EditText confirmPwdEditText;

	private TextView send_validate;
	private EditText validate;
	private Button btn_register;

	/**
	 * Read from the toLogin extra. When true, a successful registration opens LoginActivity before
	 * this screen finishes.
	 */
	private boolean toLogin = false;
	/**
	 * Sent unchanged as the origin field of every registration request.
	 */
	private String origin = "1";

	/**
	 * Length of the resend countdown, counted in ticks of Constant.ONE_SECOND each.
	 */
	private final int ONE_MINITE = 60;
	private int countdown = ONE_MINITE;
	/**
	 * Set only by parseCode from the reply's msg field.
	 */
	public String validateCode = "";
	private String check = "";

	/**
	 * The number the last code was requested for. It is static, so it is shared across instances
	 * of this activity.
	 */
	private static String phoneNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initView();
		setViewsValue();
	}

	@Override
	protected void initView() {
		// The launching Intent must carry extras, because getExtras is dereferenced directly
		// before the boolean is read.
		toLogin = getIntent().getExtras().getBoolean("toLogin", false);

		userNameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		confirmPwdEditText = (EditText) findViewById(R.id.confirm_password);

		validate = (EditText) findViewById(R.id.validate);
		btn_register = (Button) findViewById(R.id.btn_register);
		send_validate = (TextView) findViewById(R.id.send_validate);

		btn_register.setOnClickListener(this);
		send_validate.setOnClickListener(this);
	}

	@Override
	protected void setViewsValue() {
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
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown tick so none arrives after the activity is destroyed.
		mHandler.removeMessages(Constant.MESSAGE_PHONE_CHECK);
	}

	/**
	 * 注册
	 * 
	 * @param loginid
	 * @param password
	 */
	private void register(final String loginid, final String password) {
		SimpleHUD.showLoadingMessage(context,
				getString(R.string.registering), true);

		String createURL = "http://api.example/sociality/app/sns/user/userReg.json";

		Map<String, String> getValuesMap = new HashMap<String, String>();
		getValuesMap.put("loginid", loginid);
		// The password goes through MD5tools.encryption before it is placed in the request.
		getValuesMap.put("password", MD5tools.encryption(password));
		getValuesMap.put("origin", origin);

		// Unlike the call in RegetPasswordActivity, this requestPost call takes no session
		// argument.
		DataUtil.requestPost(context, createURL, Request.Method.POST,
				new DataUtil.OnRequestPostListener() {
					@Override
					public void onResponseSuccess(String jsonString) {
						SimpleHUD.dismiss();
						// Records the registered login id on the application singleton before the
						// screen is left.
						MyApplication.getInstance().setUserName(loginid);

						CommonUtil.showToast(context,
								getString(R.string.Registered_successfully));
						if (toLogin) {
							Intent intent = new Intent(context,
									LoginActivity.class);
							startActivity(intent);
						}
						finish();
					}

					@Override
					public void onResponseServerFail(String code,
							String serverMsg) {
						CommonUtil.showToast(context, serverMsg);
					}

					@Override
					public void onResponseFail(VolleyError error) {
						CommonUtil.showToast(context, R.string.network_error);
					}

					@Override
					public void noNetwork() {
						CommonUtil.showToast(context, R.string.network_error);
					}
				}, getValuesMap);
	}

	@Override
	protected void onPressClick(View v) {
		switch (v.getId()) {
		case R.id.send_validate:

			// Clears any queued tick first, so at most one countdown chain is pending after this
			// click.
			mHandler.removeMessages(Constant.MESSAGE_PHONE_CHECK);
			// Stored in the static phoneNum so the register button can later require the same
			// number.
			phoneNum = userNameEditText.getText().toString().trim();

			if (TextUtils.isEmpty(phoneNum)) {
				CommonUtil.showToastCenter(context, "手机号不能为空!");
			} else if (!CommonUtil.checkPhoneNum(phoneNum)) {
				CommonUtil.showToastCenter(context, "手机号无效!");
			} else {
				// The control is disabled, the code is requested, and the first tick is posted
				// immediately without waiting for the asynchronous reply.
				setBtnPhoneView(send_validate, true);
				getPhoneValidate(phoneNum);
				mHandler.sendEmptyMessage(Constant.MESSAGE_PHONE_CHECK);
			}
			break;
		case R.id.btn_register:

			// 注册操作
			String username = userNameEditText.getText().toString().trim();
			String pwd = passwordEditText.getText().toString().trim();
			String confirm_pwd = confirmPwdEditText.getText().toString().trim();
			check = validate.getText().toString().trim();

			if (TextUtils.isEmpty(username)) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.User_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
				userNameEditText.requestFocus();
			} else if (!CommonUtil.checkPhoneNum(username)) {
				CommonUtil.showToastCenter(context, "手机号无效!");
			} else if (TextUtils.isEmpty(check)) {
				CommonUtil.showToastCenter(context, "验证码不能为空!");
			} else if (!validateCode.equals(check) || !username.equals(phoneNum)) {
				CommonUtil.showToastCenter(context, "验证码不正确");
			} else if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.Password_cannot_be_empty), Toast.LENGTH_SHORT).show();
				passwordEditText.requestFocus();
			} else if (pwd.length() < 6) {
				CommonUtil.showToastCenter(context, "密码太短，请输入大于6位");
			} else if (TextUtils.isEmpty(confirm_pwd)) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.Confirm_password_cannot_be_empty), Toast.LENGTH_SHORT)
						.show();
				confirmPwdEditText.requestFocus();
			} else if (!pwd.equals(confirm_pwd)) {
				Toast.makeText(
						this,
						getResources().getString(R.string.Two_input_password),
						Toast.LENGTH_SHORT).show();
			} else {
				// By this point username equals phoneNum and the typed code has matched
				// validateCode.
				register(username, pwd);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 获取手机验证码
	 * 
	 * @param phoneNum
	 */
	public void getPhoneValidate(String phoneNum) {

		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams(
				"UTF-8");
		params.addQueryStringParameter("phone", phoneNum);

		String createURL = "http://api.example/sociality/app/sns/user/SendRegCode.json";

		// Only a server-side failure resets the countdown and re-enables the control. A transport
		// failure or no network leaves the countdown running until it expires.
		DataUtil.requestService(context, createURL,
				HttpRequest.HttpMethod.POST, 60, params,
				new DataUtil.OnRequestServiceListener() {

					@Override
					public void onResponseSuccess(String result) {
						parseCode(result);
					}

					@Override
					public void onResponseServerFail(String code,
							String serverMsg) {
						CommonUtil.showToast(context, serverMsg);
						countdown = ONE_MINITE;
						send_validate.setText("获取验证码");
						setBtnPhoneView(send_validate, false);
						mHandler.removeMessages(Constant.MESSAGE_PHONE_CHECK);
					}

					@Override
					public void onResponseFail(HttpException arg0, String arg1) {
					}

					@Override
					public void noNetwork() {
					}
				});

	}

	/**
	 * Only when code is the string 200 is msg copied into validateCode and true returned. Invalid
	 * JSON or a missing field is caught, which leaves validateCode unchanged and the result false.
	 */
	public boolean parseCode(String result) {
		boolean flag = false;
		try {
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			if ("200".equals(code)) {
				validateCode = json.getString("msg");
				flag = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 注册按钮点击事件
	 * 
	 */
	public void register(View view) {
		// Checks only for non-empty fields and matching passwords, with no phone format or code
		// check, before creating the account through EMChatManager.
		final String username = userNameEditText.getText().toString().trim();
		final String pwd = passwordEditText.getText().toString().trim();
		String confirm_pwd = confirmPwdEditText.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this,
					getResources().getString(R.string.User_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
			userNameEditText.requestFocus();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this,
					getResources().getString(R.string.Password_cannot_be_empty), Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
		} else if (TextUtils.isEmpty(confirm_pwd)) {
			Toast.makeText(this,
					getResources().getString(R.string.Confirm_password_cannot_be_empty), Toast.LENGTH_SHORT).show();
			confirmPwdEditText.requestFocus();
		} else if (!pwd.equals(confirm_pwd)) {
			Toast.makeText(this,
					getResources().getString(R.string.Two_input_password), Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
			pd.show();

			// createAccountOnServer runs on a new thread. Every dialog and toast update is posted
			// back with runOnUiThread, because views must be touched on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						EMChatManager.getInstance().createAccountOnServer(
								username, pwd);
						runOnUiThread(new Runnable() {
							public void run() {
								// The dialog is dismissed only while the activity is not
								// finishing.
								if (!isFinishing())
									pd.dismiss();
								// 保存用户名
								MyApplication.getInstance().setUserName(
										username);
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.Registered_successfully),
										Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					} catch (final EaseMobException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (!isFinishing())
									pd.dismiss();
								// EaseMob error codes
								int errorCode = e.getErrorCode();
								// Each recognised error code picks its own message resource. Any
								// other code shows the generic failure text followed by the
								// exception message.
								if (errorCode == -1001) {
									Toast.makeText(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.network_anomalies),
											Toast.LENGTH_SHORT).show();
								} else if (errorCode == -1015) {
									Toast.makeText(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.User_already_exists),
											Toast.LENGTH_SHORT).show();
								} else if (errorCode == -1021) {
									Toast.makeText(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.registration_failed_without_permission),
											Toast.LENGTH_SHORT).show();
								} else if (errorCode == -1025) {
									Toast.makeText(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.illegal_user_name),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.Registration_failed)
													+ e.getMessage(), Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
					}
				}
			}).start();

		}

	}

	/**
	 * Finishes the screen directly; pending countdown ticks are removed later in onDestroy.
	 */
	@Override
	public void back(View view) {
		finish();
	}

	/**
	 * 控制发送验证码按钮状态
	 * 
	 * @param view
	 * @param isSend
	 */
	public void setBtnPhoneView(TextView view, boolean isSend) {
		// When isSend is true the control is greyed and disabled while a code is pending; when
		// false the blue selector is restored and the control is re-enabled.
		if (isSend) {
			view.setBackgroundResource(R.drawable.btn_bg_grey);
			view.setEnabled(false);
		} else {
			view.setBackgroundResource(R.drawable.btn_blue_selector);
			view.setEnabled(true);
		}
	}

	@Override
	public void handledMessage(Message msg) {
		super.handledMessage(msg);
		switch (msg.what) {
		case Constant.MESSAGE_PHONE_CHECK:
			// The decrement comes before the check. Starting from 60, the first tick shows 59s and
			// the labels run down to 0s. The 61st tick takes countdown to -1, which resets it to
			// 60, restores the label and re-enables the control.
			countdown--;
			if (countdown >= 0) {
				send_validate.setText(countdown + "s");
				mHandler.sendEmptyMessageDelayed(Constant.MESSAGE_PHONE_CHECK, Constant.ONE_SECOND);
			} else {
				countdown = ONE_MINITE;
				send_validate.setText("获取验证码");
				setBtnPhoneView(send_validate, false);
				mHandler.removeMessages(Constant.MESSAGE_PHONE_CHECK);
			}
			break;

		default:
			break;
		}
	}

}
