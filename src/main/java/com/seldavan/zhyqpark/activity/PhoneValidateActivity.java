/*
 * Verifies a phone number with an SMS code before a password reset. Tapping the send control
 * checks the number, disables the control, posts a captcha request and starts a one-minute
 * countdown driven by MESSAGE_PHONE_CHECK messages on mHandler. handledMessage ticks the countdown
 * down and re-enables the control when it runs out; a server rejection of the request also
 * re-enables it. A successful reply is parsed into validateCode and type. The continue button
 * compares the typed code with validateCode locally, then opens RegetPasswordActivity with the
 * phone, code and type, and the button is visible only while the code field has text.
 */
package com.seldavan.zhyqpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvenix.flduilibrary.util.CommonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.utils.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认手机号
 */
public class PhoneValidateActivity extends BaseActivity {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.send_validate)
	private TextView send_validate;
	@ViewInject(R.id.et_validate)
	private EditText et_validate;
	@ViewInject(R.id.btn_goon)
	private Button btn_goon;

	/**
	 * Length of the resend countdown, counted in ticks of Constant.ONE_SECOND each.
	 */
	private final int ONE_MINITE = 60;
	private int countdown = ONE_MINITE;
	/**
	 * Filled only by parseMsg from the reply's msg field. While it is still empty no typed code
	 * can match it, because an empty code is rejected before the comparison.
	 */
	public String validateCode = "";
	/**
	 * Set by parseMsg from the reply's type field and forwarded as the type extra, which
	 * RegetPasswordActivity stores as its sessionid.
	 */
	public String type = "";
	private String check = "";

	String phoneString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_phone_validate);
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
		iv_back.setOnClickListener(this);
		btn_goon.setOnClickListener(this);
		send_validate.setOnClickListener(this);

		et_validate.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Hides the continue button whenever the code field is emptied, so it can only be
				// tapped with some code typed.
				if (TextUtils.isEmpty(s)) {
					btn_goon.setVisibility(View.INVISIBLE);
				} else {
					btn_goon.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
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
		// Drops any pending countdown tick so none is delivered after the activity is destroyed.
		mHandler.removeMessages(Constant.MESSAGE_PHONE_CHECK);
	}
	
	@Override
	protected void onPressClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.send_validate:
			phoneString = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phoneString)) {
				Toast.makeText(this,
						getResources().getString(R.string.User_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
				et_phone.requestFocus();
			} else if (!CommonUtil.checkPhoneNum(phoneString)) {
				CommonUtil.showToastCenter(context, "手机号无效!");
			} else {
				// The control is disabled first, then the request is sent, then the first tick is
				// posted with no delay. The request is asynchronous, so the countdown starts
				// without waiting for the reply.
				setBtnPhoneView(send_validate, true);
				getPhoneValidate(phoneString);
				mHandler.sendEmptyMessage(Constant.MESSAGE_PHONE_CHECK);
			}
			break;
		case R.id.btn_goon:
			
			phoneString = et_phone.getText().toString().trim();
			check = et_validate.getText().toString().trim();
			
			if (TextUtils.isEmpty(phoneString)) {
				Toast.makeText(this,
						getResources().getString(R.string.User_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
				et_phone.requestFocus();
			} else if (!CommonUtil.checkPhoneNum(phoneString)) {
				CommonUtil.showToastCenter(context, "手机号无效!");
			} else if (TextUtils.isEmpty(check)) {
				CommonUtil.showToastCenter(context, "验证码不能为空!");
			} else if (!validateCode.equals(check)) {
				CommonUtil.showToastCenter(context, "验证码不正确");
			} else {
				
				// type travels under the type key, and RegetPasswordActivity reads it into
				// sessionid.
				startActivity(new Intent(context, RegetPasswordActivity.class)
				.putExtra("phone", phoneString)
				.putExtra("validateCode", validateCode)
				.putExtra("type", type));
				finish();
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

		String createURL = "http://api.example/sociality/app/sns/user/SendCaptcha.json";

		// The number is sent as a query parameter by POST, and the 60 is passed straight to
		// DataUtil.requestService. Only a server-side failure resets the countdown and re-enables
		// the control; a transport failure or no network leaves the countdown running until it
		// expires on its own.
		DataUtil.requestService(context, createURL,
				HttpRequest.HttpMethod.POST, 60, params,
				new DataUtil.OnRequestServiceListener() {

					@Override
					public void onResponseSuccess(String result) {
						parseMsg(result);
					}

					@Override
					public void onResponseServerFail(String code, String serverMsg) {
						CommonUtil.showToast(context,
								serverMsg);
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
	 * Reads code, and only when it equals the string 200 stores msg into validateCode and then
	 * type, returning true only in that case. Invalid JSON or a missing key is caught and yields
	 * false. Because validateCode is assigned first, a reply that lacks type still updates
	 * validateCode but leaves type unchanged.
	 */
	public boolean parseMsg(String result) {
		boolean flag = false;
		try {
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			if ("200".equals(code)) {
				validateCode = json.getString("msg");
				type = json.getString("type");
				flag = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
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
