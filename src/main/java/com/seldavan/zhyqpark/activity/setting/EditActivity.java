/*
 * Lets the user edit one profile text field (signature, nickname or occupation), chosen by the
 * "title" extra. The title is matched against resource strings twice. In setViewsValue the match
 * picks which value from MyApplication.userInfo fills the EditText. In onPressClick it picks the
 * submit method. Each submit method posts the trimmed text with the user's loginid and userid.
 * Only on a success response does it copy the text into the shared userInfo, raise the static
 * Constant flags and close the screen.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.HashMap;
import java.util.Map;

public class EditActivity extends BaseActivity {

	@ViewInject(R.id.btn_ok)
	private Button btn_ok;
	@ViewInject(R.id.content)
	private EditText content;

	/**
	 * Used as the bar title when the caller passes no "title" extra. A title that matches none of
	 * the three resource strings leaves the field empty, and OK then does nothing beyond the
	 * empty-input check.
	 */
	private String title = "编辑";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_edit);
		super.onCreate(savedInstanceState);
		initView();
		initActionBar();
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		// Must run before initActionBar and setViewsValue, because both read title.
		title = getIntent().getExtras().getString("title", "编辑");
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		barTitle.setText(title);
	}

	@Override
	protected void setViewsValue() {
		btn_ok.setOnClickListener(this);
		// Example: if the caller passed the R.string.signature text as the title, the field is
		// prefilled with the stored signature and OK later routes to submitSignature.
		if (title.equals(CommonUtil.getStringFromResource(context,
				R.string.signature))) {
			content.setText(MyApplication.userInfo.getSignature());
		} else if (title.equals(CommonUtil.getStringFromResource(context,
				R.string.user_nick_name))) {
			content.setText(MyApplication.userInfo.getName());
		} else if (title.equals(CommonUtil.getStringFromResource(context,
				R.string.professional))) {
			content.setText(MyApplication.userInfo.getOccupation());
		}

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
		case R.id.btn_ok:
			// Whitespace-only input trims to an empty string and is rejected with a toast before
			// any request or loading HUD starts.
			String trim = content.getText().toString().trim();
			if (TextUtils.isEmpty(trim)) {
				CommonUtil.showToast(context, "输入不能为空");
			} else {
				if (title.equals(CommonUtil.getStringFromResource(context,
						R.string.signature))) {
					submitSignature();
				} else if (title.equals(CommonUtil.getStringFromResource(
						context, R.string.user_nick_name))) {
					submitName();
				} else if (title.equals(CommonUtil.getStringFromResource(
						context, R.string.professional))) {
					submitProfessional();
				}
			}
			break;
		default:
			break;
		}
	}

	// 提交昵称
	private void submitName() {
		SimpleHUD.showLoadingMessage(context, getString(R.string.changing),
				true);
		// Read again here rather than passed in. It is final so the success callback stores
		// exactly the text that was sent.
		final String message = content.getText().toString().trim();
		String url = "http://sns.example/sociality/app/sns/user/reviseName.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginid", MyApplication.userInfo.getLoginid());
		params.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
		params.put("name", message);

		DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {

			@Override
			public void onResponseSuccess(String result) {
				SimpleHUD.dismiss();
				CommonUtil.showToast(context, R.string.change_success);
				// The local copy changes only after the server reports success, so a request that
				// does not succeed leaves userInfo as it was.
				MyApplication.userInfo.setName(message);
				// Static flags shared with other screens; setting them records that the stored
				// profile has changed.
				Constant.USER_INFO_CHANGED = true;
				Constant.MINE_FRAGMENT_REFRESH = true;
				content.setText("");
				finish();
			}

			@Override
			public void onResponseServerFail(String errorCode, String errorMsg) {
			}

			@Override
			public void onResponseFail(VolleyError error) {
			}

			@Override
			public void noNetwork() {
			}
		}, params);
	}

	// 提交个性签名
	private void submitSignature() {
		SimpleHUD.showLoadingMessage(context, getString(R.string.changing),
				true);
		final String message = content.getText().toString().trim();
		String url = "http://sns.example/sociality/app/sns/user/reviseSign.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginid", MyApplication.userInfo.getLoginid());
		params.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
		params.put("signature", message);

		// Same flow as submitName, with the value sent under "signature" and stored through
		// setSignature.
		DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {

			@Override
			public void onResponseSuccess(String result) {
				SimpleHUD.dismiss();
				CommonUtil.showToast(context, R.string.change_success);
				MyApplication.userInfo.setSignature(message);
				Constant.USER_INFO_CHANGED = true;
				Constant.MINE_FRAGMENT_REFRESH = true;
				content.setText("");
				finish();
			}

			@Override
			public void onResponseServerFail(String errorCode, String errorMsg) {
			}

			@Override
			public void onResponseFail(VolleyError error) {
			}

			@Override
			public void noNetwork() {
			}
		}, params);
	}

	// 提交职业
	private void submitProfessional() {
		SimpleHUD.showLoadingMessage(context, getString(R.string.changing),
				true);
		final String message = content.getText().toString().trim();
		String url = "http://sns.example/sociality/app/sns/user/reviseOccupation.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginid", MyApplication.userInfo.getLoginid());
		params.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
		params.put("occupation", message);

		// Same flow as the other submits, with the value sent under "occupation".
		DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {

			@Override
			public void onResponseSuccess(String result) {
				SimpleHUD.dismiss();
				CommonUtil.showToast(context, R.string.change_success);
				MyApplication.userInfo.setOccupation(message);
				// Unlike the name and signature paths, only USER_INFO_CHANGED is set here, and
				// MINE_FRAGMENT_REFRESH keeps its previous value.
				Constant.USER_INFO_CHANGED = true;
				content.setText("");
				finish();
			}

			@Override
			public void onResponseServerFail(String errorCode, String errorMsg) {
			}

			@Override
			public void onResponseFail(VolleyError error) {
			}

			@Override
			public void noNetwork() {
			}
		}, params);
	}
}
