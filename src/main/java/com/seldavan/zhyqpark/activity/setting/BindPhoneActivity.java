/*
 * Binds a new phone number to the logged-in user. Tapping send_validate checks the typed number,
 * disables that button, asks the server for a code and starts a countdown through mHandler; the
 * server's reply fills validateCode and type. Tapping btn_ok checks the number again, requires the
 * typed code to equal validateCode, then posts the change. On success it writes the phone into
 * MyApplication.userInfo, sets Constant.USER_INFO_CHANGED and finishes. The send button is enabled
 * again when the countdown runs out or when the server rejects the code request.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {
	@ViewInject(R.id.et_input_phone)
	private EditText et_input_phone;
	@ViewInject(R.id.et_validate)
	private EditText et_validate;
	@ViewInject(R.id.send_validate)
	private TextView send_validate;
	@ViewInject(R.id.btn_ok)
	private Button btn_ok;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	/**
	 * Starting value of the countdown, counted in ticks spaced Constant.ONE_SECOND apart by
	 * handledMessage.
	 */
	private final int ONE_MINITE = 60;
	/**
	 * Shared by handledMessage and the code-request failure path; both put it back to ONE_MINITE
	 * whenever they stop the countdown.
	 */
	private int countdown = ONE_MINITE;
	/**
	 * Stays empty until parseMsg sees code "200". btn_ok compares the typed code against it, and
	 * revisePhone also sends it as "random".
	 */
	public String validateCode = "";
	/**
	 * Read from the same code reply and passed to DataUtil.requestPost in revisePhone.
	 */
	public String type = "";
	private String check = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_bind_phone);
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
		barTitle.setText(R.string.binding_phone);
	}

	@Override
	protected void setViewsValue() {
		send_validate.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		// Keeps btn_ok visible only while the code field holds text, so an empty code field hides
		// the confirm button.
		et_validate.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					btn_ok.setVisibility(View.INVISIBLE);
				} else {
					btn_ok.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// A null stored phone is shown as empty text.
		String phoneString = MyApplication.userInfo.getPhone();
		if (phoneString == null) {
			phoneString = "";
		}
		tv_phone.setText(phoneString);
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
		// Drops any queued tick; otherwise a pending message could still fire after destroy and
		// keep rescheduling itself.
		mHandler.removeMessages(Constant.MESSAGE_PHONE_CHECK);
	}

	@Override
	protected void onPressClick(View view) {
		switch (view.getId()) {
		case R.id.send_validate:
			// Writes the field declared at the end of the class, not the local variable of the
			// same name in setViewsValue.
			phoneString = et_input_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phoneString)) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.User_name_cannot_be_empty),
						Toast.LENGTH_SHORT).show();
				et_input_phone.requestFocus();
				return;
			}
			if (!CommonUtil.checkPhoneNum(phoneString)) {
				CommonUtil.showToastCenter(context, "手机号无效!");
				return;
			}
			// The button is disabled before the request goes out, so repeated taps cannot start a
			// second countdown. The first tick is sent with no delay: it lowers 60 to 59 and shows
			// "59s" at once.
			setBtnPhoneView(send_validate, true);
			getPhoneValidate(phoneString);
			mHandler.sendEmptyMessage(Constant.MESSAGE_PHONE_CHECK);
			break;

		case R.id.btn_ok:
			phoneString = et_input_phone.getText().toString().trim();
			check = et_validate.getText().toString().trim();
			if (TextUtils.isEmpty(phoneString)) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.User_name_cannot_be_empty),
						Toast.LENGTH_SHORT).show();
				et_input_phone.requestFocus();
				return;
			}
			if (!CommonUtil.checkPhoneNum(phoneString)) {
				CommonUtil.showToastCenter(context, "手机号无效!");
				return;
			}
			if (TextUtils.isEmpty(check)) {
				CommonUtil.showToastCenter(context, "验证码不能为空!");
				return;
			}
			// The code field is known to be non-empty by this point, so an empty validateCode (no
			// successful code reply yet) never matches.
			if(!validateCode.equals(check)) {
				CommonUtil.showToastCenter(context, "验证码不正确");
				return;
			}
			revisePhone(phoneString);
			break;
		}
	}
	/**
	 * Posts the new phone with the user's loginid and userid. Only the success callback updates
	 * the stored phone and closes the screen.
	 */
	private void revisePhone(final String phone) {
		SimpleHUD.showLoadingMessage(context, getString(R.string.submiting), true);
		String createURL = "http://api.example/sociality/app/sns/user/revisePhone.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("loginid", MyApplication.userInfo.getLoginid());
		map.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
		map.put("random", validateCode);
		DataUtil.requestPost(context, createURL, Request.Method.POST, type, new DataUtil.OnRequestPostListener() {
			
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				MyApplication.userInfo.setPhone(phone);
				CommonUtil.showToast(context, getString(R.string.change_success));
				Constant.USER_INFO_CHANGED = true;
				finish();
			}
			
			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				CommonUtil.showToast(context, serverMsg);
			}
			
			@Override
			public void onResponseFail(VolleyError error) {
				CommonUtil.showToast(context, getString(R.string.get_password_fail));
			}
			
			@Override
			public void noNetwork() {
				
			}
		}, map);
	}

	/**
	 * Requests a code for phoneNum. A successful reply goes through parseMsg. A server failure
	 * undoes what onPressClick started: it resets the counter, restores the label, re-enables the
	 * button and removes queued ticks.
	 */
	public void getPhoneValidate(String phoneNum) {
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("phone", phoneNum);
		String createURL = "http://api.example/sociality/app/sns/user/SendCaptcha.json";
		
		DataUtil.requestService(context, createURL, HttpRequest.HttpMethod.POST, 
				60, params, new DataUtil.OnRequestServiceListener() {
			
			@Override
			public void onResponseSuccess(String response) {
				parseMsg(response);
			}
			
			@Override
			public void noNetwork() {
				
			}
			
			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				CommonUtil.showToast(context, serverMsg);
				countdown = ONE_MINITE;
				send_validate.setText("获取验证码");
				setBtnPhoneView(send_validate, false);
				mHandler.removeMessages(Constant.MESSAGE_PHONE_CHECK);
			}
			
			@Override
			public void onResponseFail(HttpException error, String message) {
				
			}
		});
	}


	/**
	 * Returns true only when "code" is the string "200", after copying "msg" into validateCode and
	 * "type" into type. A missing key throws a JSONException, which is caught and gives false. If
	 * only "type" is missing, validateCode has already been replaced.
	 */
	public boolean parseMsg(String json) {
		try {
			JSONObject get = new JSONObject(json);
			String result = get.getString("code");
			if ("200".equals(result)) {
		
				validateCode = get.getString("msg");
				type = get.getString("type");
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A true flag greys out and disables the view; a false flag restores the blue selector and
	 * enables it.
	 */
	public void setBtnPhoneView(TextView textView, boolean flag) {
		if (flag) {
			textView.setBackgroundResource(R.drawable.btn_bg_grey);
			textView.setEnabled(false);
		} else {
			textView.setBackgroundResource(R.drawable.btn_blue_selector);
			textView.setEnabled(true);
		}
	}

	@Override
	public void handledMessage(Message msg) {
		super.handledMessage(msg);
		switch (msg.what) {
		case Constant.MESSAGE_PHONE_CHECK:
			// Ticks once per second until the code may be requested again
			countdown--;
			// Trace: the ticks show 59s down to 0s, rescheduling each time. The next tick takes
			// countdown to -1 and lands in the reset branch, so the button comes back after 60
			// delays.
			if (countdown >= 0) {
				send_validate.setText(countdown + "s");
				mHandler.sendEmptyMessageDelayed(
						Constant.MESSAGE_PHONE_CHECK, Constant.ONE_SECOND);
			} else {
				countdown = ONE_MINITE;
				send_validate.setText("获取验证码");
				setBtnPhoneView(send_validate, false);
				// Also clears any extra queued ticks, so the counter starts clean on the next
				// request.
				mHandler.removeMessages(Constant.MESSAGE_PHONE_CHECK);
			}
			break;
		}
	}
	/**
	 * Holds the last trimmed number read in onPressClick.
	 */
	String phoneString = "";
}
