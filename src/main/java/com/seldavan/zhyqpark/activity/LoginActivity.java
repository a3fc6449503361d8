/*
 * Signs the user in: it checks both fields, posts the login id and the MD5 hash of the password to
 * the app server, and stores the returned user. It then starts the friend-list and position
 * requests and logs in to the chat server with the same id and hash. Only when the chat login
 * succeeds does it save the credentials, load the SDK's groups and conversations, set the login
 * flag and open MainActivity. The loading indicator stays up until the chat login ends. A one-shot
 * location request started in setViewsValue fills MyApplication's location for the position
 * upload.
 */
package com.seldavan.zhyqpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.reflect.TypeToken;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.bean.Usersrelation;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.MD5tools;
import com.seldavan.zhyqpark.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录页面: logs in to the server and the chat server as SplashActivity does, then opens MainActivity.
 */
public class LoginActivity extends BaseActivity {
	private EditText usernameEditText;
	private EditText passwordEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		setViewsValue();
	}

	@Override
	protected void initView() {
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
	}

	@Override
	protected void setViewsValue() {
		// Prefills the last saved login name, or "" when there is none.
		usernameEditText.setText(MyApplication.getInstance().getUserName());
		// 定位，登录后上传位置（同SplashActivity）
		final LocationClient locationClient = MyApplication.getInstance().mLocationClient;
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Only results whose type is below 162 are stored; other results leave the
				// previous values in place.
				if (location.getLocType() < 162) {
					MyApplication.getInstance().location.setLocation(location.getAddrStr());
					MyApplication.getInstance().location.setLatitude(location.getLatitude());
					MyApplication.getInstance().location.setLongitude(location.getLongitude());
					MyApplication.getInstance().location.setLoctype(location.getLocType());
				}
				locationClient.stop();
				locationClient.unRegisterLocationListener(this);
			}
		});
		// Options are set before start, so the first request already uses them.
		CommonUtils.InitLocation(locationClient);
		locationClient.start();
	}

	@Override
	protected void onPressClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Both fields are trimmed, so a password made only of spaces counts as empty.
			String loginid = usernameEditText.getText().toString().trim();
			String pwd = passwordEditText.getText().toString().trim();
			if (TextUtils.isEmpty(loginid)) {
				CommonUtil.showToast(context, R.string.User_name_cannot_be_empty);
			} else if (TextUtils.isEmpty(pwd)) {
				CommonUtil.showToast(context, R.string.Password_cannot_be_empty);
			} else {
				// Both servers receive only the hash, never the typed password.
				login(loginid, MD5tools.encryption(pwd));
			}
			break;
		case R.id.tv_register:
			startActivity(new Intent(context, RegisterActivity.class).putExtra("toLogin", true));
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(context, PhoneValidateActivity.class));
			break;
		}
	}

	private void login(final String loginid, final String password) {
		SimpleHUD.showLoadingMessage(context, getString(R.string.Is_landing), true);
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("loginid", loginid);
		maps.put("password", password);
		DataUtil.requestPost(context, Constant.LOGIN_URL, Request.Method.POST, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				ValidateEntity<Users> entity = gson.fromJson(response, new TypeToken<ValidateEntity<Users>>() {
				}.getType());
				// Stored first, because getFriendList and revisePosition read the user id and
				// login id from it.
				MyApplication.userInfo = entity.getEntity();
				// These two requests are not awaited; their results do not affect the chat login.
				getFriendList();
				revisePosition();
				loginChat(loginid, password);
			}

			@Override
			public void onResponseServerFail(String errorCode, String serverMsg) {
				// Server failures show the server's own message and leave the screen open for
				// another try.
				SimpleHUD.dismiss();
				CommonUtil.showToast(context, serverMsg);
			}

			@Override
			public void onResponseFail(VolleyError error) {
				SimpleHUD.dismiss();
				CommonUtil.showToast(context, R.string.Login_failed);
			}

			@Override
			public void noNetwork() {
			}
		}, maps);
	}

	/**
	 * Logs in to the chat server with the same id and password hash as the server.
	 */
	private void loginChat(final String loginid, final String password) {
		// SDK callbacks arrive off the UI thread, so all view and activity work goes through
		// runOnUiThread.
		EMChatManager.getInstance().login(loginid, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Credentials are saved only after both logins succeed, so a failed chat login
				// keeps the previously saved account.
				MyApplication.getInstance().setUserName(loginid);
				MyApplication.getInstance().setPassword(password);
				// Loads the locally stored groups and conversations into memory before
				// MainActivity opens.
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				MyApplication.isLogined = true;
				runOnUiThread(new Runnable() {
					public void run() {
						SimpleHUD.dismiss();
						startActivity(new Intent(context, MainActivity.class));
						// Removes the login page, so Back from MainActivity does not return here.
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						SimpleHUD.dismiss();
						// The SDK's error text is appended to the generic failure message.
						CommonUtil.showToast(context, getString(R.string.Login_failed) + message);
					}
				});
			}
		});
	}

	private void getFriendList() {
		// Example: userid 12 gives the base URL followed by "12.json".
		String url = Constant.GET_USER_FRIEND_LIST_URL + MyApplication.userInfo.getUserid() + ".json";
		DataUtil.requestPost(context, url, Request.Method.GET, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				ValidateEntity<List<Usersrelation>> relations = gson.fromJson(response,
						new TypeToken<ValidateEntity<List<Usersrelation>>>() {
						}.getType());
				List<Users> datas = new ArrayList<Users>();
				// A null entity leaves the contact database untouched; an empty list is still
				// written.
				if (relations.getEntity() != null) {
					for (Usersrelation usersrelation : relations.getEntity()) {
						// Each relation's touser is the friend that is kept.
						datas.add(usersrelation.getTouser());
					}
					UserUtils.updateUserDataToDb(context, UserUtils.getUserList(datas));
				}
			}

			@Override
			public void onResponseServerFail(String errorCode, String serverMsg) {
			}

			@Override
			public void onResponseFail(VolleyError error) {
			}

			@Override
			public void noNetwork() {
			}
		});
	}

	private void revisePosition() {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("loginid", MyApplication.userInfo.getLoginid());
		maps.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
		// Sends the stored coordinates as they are, 0.0 if no location has been recorded yet.
		maps.put("latitude", MyApplication.getInstance().location.getLatitude() + "");
		maps.put("longitude", MyApplication.getInstance().location.getLongitude() + "");
		DataUtil.requestPost(context, Constant.REVISE_POSITION_URL, Request.Method.POST, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
			}

			@Override
			public void onResponseServerFail(String errorCode, String serverMsg) {
			}

			@Override
			public void onResponseFail(VolleyError error) {
			}

			@Override
			public void noNetwork() {
			}
		}, maps);
	}
}
