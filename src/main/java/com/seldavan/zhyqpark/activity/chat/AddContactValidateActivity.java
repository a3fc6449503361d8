/*
 * Shows the user passed in the "userinfo" extra and sends that user a friend request with an
 * optional note. addContact refuses requests to oneself or to an existing contact. It then sends
 * the request through EMContactManager on a worker thread and, only if that call does not throw,
 * records it on the server through addNewFriend. Both steps read loginid and userinfo, which
 * setViewsValue fills from the intent. The loading HUD shown before the thread starts is dismissed
 * on success or when the EMContactManager step throws.
 */
package com.seldavan.zhyqpark.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.easemob.chat.EMContactManager;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.applib.controller.HXSDKHelper;
import com.seldavan.zhyqpark.DemoHXSDKHelper;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加好友验证信息
 */
public class AddContactValidateActivity extends BaseActivity {
	/**
	 * Assigned on the worker thread in addContact, either the trimmed note or a default text.
	 */
	private String messageString = "";
	/**
	 * Stays empty if the intent carried no user.
	 */
	private String loginid = "";// 好友loginid
	@ViewInject(R.id.tv_loginid)
	private TextView tv_loginid;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.avatar)
	private ImageView avatar;
	@ViewInject(R.id.et_input)
	private EditText et_input;
	private InputMethodManager inputMethodManager;
	private Users userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact_validate);
		// Views must be injected before setViewsValue writes into them, so initView runs first.
		initView();
		initActionBar();
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(context);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		barTitle.setText(R.string.id_validate);
		barRight.setText(R.string.button_send);
		barRight.setOnClickListener(this);
	}

	@Override
	protected void setViewsValue() {
		userinfo = (Users) getIntent().getExtras().getSerializable("userinfo");
		if (userinfo != null) {
			loginid = userinfo.getLoginid();
			UserUtils.setUserHead(bitmapUtils, userinfo.getLittleheadimage(),
					avatar);
			String name = userinfo.getName();
			// Without a display name the login ID takes the name slot, and the separate login ID
			// line is hidden so it is not shown twice.
			if (TextUtils.isEmpty(name)) {
				name = userinfo.getLoginid();
				tv_loginid.setVisibility(View.GONE);
			} else {
				tv_loginid.setVisibility(View.VISIBLE);
				tv_loginid.setText(userinfo.getLoginid());
			}
			tv_name.setText(name);
		}
	}

	public void addContact() {
		// Compared against the signed-in user's name to block a request to oneself.
		if (MyApplication.getInstance().getUserName().equals(
				loginid)) {
			String str = getString(R.string.not_add_myself);
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
					str));
			return;
		}

		// An existing contact gets no new request; if that contact is also blacklisted, a
		// different message says to remove them from the blacklist instead.
		if (((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList()
				.containsKey(loginid)) {
			// 提示已在好友列表中(在黑名单列表里)，无需添加
			if (EMContactManager.getInstance().getBlackListUsernames()
					.contains(loginid)) {
				startActivity(new Intent(this, AlertDialog.class).putExtra(
						"msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
				return;
			}
			String strin = getString(R.string.This_user_is_already_your_friend);
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
					strin));
			return;
		}

		SimpleHUD.showLoadingMessage(context,
				getString(R.string.Is_sending_a_request), true);

		// The contact request runs off the main thread, so the HUD and toast in the catch block
		// are posted back with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					messageString = et_input.getText().toString().trim();
					if (TextUtils.isEmpty(messageString)) {
						messageString = getResources().getString(
								R.string.Add_a_friend);
					}
					// If this throws, the catch below reports the failure and addNewFriend is
					// never called, so the server only records requests that EMContactManager
					// accepted.
					EMContactManager.getInstance().addContact(loginid,
							messageString);
					String touserid = String.valueOf(userinfo.getUserid());
					addNewFriend(messageString, touserid);
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							SimpleHUD.dismiss();
							String s2 = getResources().getString(
									R.string.Request_add_buddy_failure);
							// The exception's message is appended directly after the failure text,
							// with no separator.
							Toast.makeText(
									getApplicationContext(),
									s2 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 添加新朋友
	 * 
	 * @param message
	 * 
	 * @param touserid
	 */
	private void addNewFriend(String message,String touserid) {
		// Called from the worker thread started in addContact, not from the main thread.
		String createURL = "http://api.host.example/sociality/app/sns/friendsManage/askNewFriends.json";
		Map<String, String> map = new HashMap<String, String>();
		// userid and loginid identify the sender from MyApplication.userInfo, while touserid is
		// the recipient's numeric ID.
		map.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
		map.put("message", message);
		map.put("touserid", touserid);
		map.put("loginid", MyApplication.userInfo.getLoginid());
		DataUtil.requestPost(context, createURL, Method.POST,
				new DataUtil.OnRequestPostListener() {

					@Override
					public void onResponseSuccess(String response) {
						// Only this path closes the screen, after dismissing the HUD and the
						// keyboard.
						SimpleHUD.dismiss();
						CommonUtil.showToast(context, R.string.send_successful);
						hideKeyboard();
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
						// 在发送请求的线程里回调
						runOnUiThread(new Runnable() {
							public void run() {
								// Toasts must be shown on the main thread, hence the runOnUiThread
								// wrapper.
								CommonUtil.showToast(context, R.string.network_error);
							}
						});
					}
				}, map);
	}

	@Override
	protected void onPressClick(View view) {
		switch (view.getId()) {
		case R.id.actionBar_right:
			// A click on actionBar_right runs the checks in addContact before any request is sent.
			addContact();
			break;
		default:
			break;
		}
	}

}
