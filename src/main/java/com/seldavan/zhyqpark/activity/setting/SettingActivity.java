/*
 * Main settings screen: four rows open message, privacy, common and about sub-screens, and a fifth
 * logs out. Logging out runs in a fixed order: a confirmation dialog, then a POST that ends the
 * server session, then the chat SDK logout, and only after both succeed are the flags raised, the
 * login screen opened and this activity finished. Server, network and chat SDK failures each stop
 * the chain and show a toast instead. Clicks reach onPressClick through the base activity, since
 * each row registers this activity as its listener.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.DemoHXSDKHelper;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.LoginActivity;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 **/
public class SettingActivity extends BaseActivity {

	@ViewInject(R.id.rl_info_notice)
	private RelativeLayout rl_info_notice;
	@ViewInject(R.id.rl_privacy)
	private RelativeLayout rl_privacy;
	@ViewInject(R.id.rl_common)
	private RelativeLayout rl_common;
	@ViewInject(R.id.rl_about)
	private RelativeLayout rl_about;
	@ViewInject(R.id.view_root)
	private LinearLayout view_root;
	@ViewInject(R.id.rl_exsit)
	private RelativeLayout rl_exsit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
		initView();
		initActionBar();
		// setViewsValue must come after initView, since it uses the views injected there.
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		barTitle.setText(R.string.set);
	}

	@Override
	protected void setViewsValue() {
		rl_info_notice.setOnClickListener(this);
		rl_privacy.setOnClickListener(this);
		rl_common.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_exsit.setOnClickListener(this);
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
		case R.id.rl_info_notice:
			startActivity(new Intent(context, SettingMessageActivity.class));
			break;

		case R.id.rl_privacy:
			startActivity(new Intent(context, SettingPrivacyActivity.class));
			break;

		case R.id.rl_common:
			startActivity(new Intent(context, SettingCommonActivity.class));
			break;
		case R.id.rl_about:
			startActivity(new Intent(context, SettingAboutActivity.class));
			break;
		case R.id.rl_exsit:
			// Logout runs only from the dialog's positive button; the negative button does nothing
			// and keeps the user signed in.
			DialogUtil.showSimpleDialog(context, getString(R.string.is_sure_exsit), new DialogUtil.DialogClickListener() {

				@Override
				public void onPositive() {

					logout();
				}

				@Override
				public void onNegative() {

				}

			});
			break;
		}
	}

	// 退出登录
	private void logout() {
		// The loading overlay is shown before the request and dismissed only in the final success
		// step.
		SimpleHUD.showLoadingMessage(context, "正在退出登录...", true);
		String url = "http://sns.campus-app.example/sociality/app/sns/user/exitUserlogin.json";
		Map<String, String> map = new HashMap<>();
		// The session id of the stored user is sent under the key "seesionid".
		map.put("seesionid", MyApplication.userInfo.getSessionid());
		DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {

			@Override
			public void onResponseSuccess(String response) {

				// The chat SDK logout starts only after the server accepted the session exit, so a
				// server failure leaves the chat session signed in.
				DemoHXSDKHelper.getInstance().logout(true, new EMCallBack() {

					@Override
					public void onSuccess() {
						// The SDK callback may arrive off the main thread, so the overlay, flags
						// and navigation are posted to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SimpleHUD.dismiss();
								// Both static flags are set before LoginActivity starts, and they
								// stay set after this activity finishes.
								Constant.LOGIN_CHANGED = true;
								Constant.MINE_FRAGMENT_REFRESH = true;
								Intent intent = new Intent(context, LoginActivity.class);
								startActivity(intent);
								// Finishing removes the settings screen, so Back from the login
								// screen does not return to it.
								finish();
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On this path the activity stays open and signed in to the app
								// server's view of the flow, with only a toast shown.
								Toast.makeText(context, "unbind devicetokens failed", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});

			}

			@Override
			public void onResponseServerFail(String statusCode, String message) {
				// The server's own message is shown as it arrives; no chat logout or navigation
				// follows.
				CommonUtil.showToast(context, message);
			}

			@Override
			public void onResponseFail(VolleyError volleyError) {
				CommonUtil.showToast(context, R.string.network_error);
			}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context, R.string.network_error);
			}
		}, map);

	}
}
