/*
 * Looks up a user by the login ID typed into the edit field and shows the match as a tappable row.
 * searchContact rejects empty input and calls getLoginidUser. On success, that method's callback
 * hides the keyboard and passes the JSON to parseJson, which stores the result in users and shows
 * or hides the row. Tapping the row reads that same users field in onPressClick to open
 * ChatUserInfoActivity.
 */
package com.seldavan.zhyqpark.activity.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;

/**
 * 成员 添加好友
 */
public class AddContactActivity extends BaseActivity {
	private EditText editText;
	private RelativeLayout searchedUserLayout;
	private TextView nameText;
	private Button searchBtn;
	private ImageView avatar;
	private InputMethodManager inputMethodManager;
	private String toAddUsername;
	private ProgressDialog progressDialog;
	private TextView mTextView;
	/**
	 * Replaced on every successful response, possibly with null; failed requests leave it
	 * unchanged.
	 */
	private Users users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		bitmapUtils = new BitmapUtils(context);
		mTextView = (TextView) findViewById(R.id.add_list_friends);
		editText = (EditText) findViewById(R.id.edit_note);
		String strAdd = getResources().getString(R.string.add_friend);
		mTextView.setText(strAdd);
		searchedUserLayout = (RelativeLayout) findViewById(R.id.rl_user);
		nameText = (TextView) findViewById(R.id.name);
		searchBtn = (Button) findViewById(R.id.search);
		avatar = (ImageView) findViewById(R.id.avatar);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Row clicks go to the activity's click handling, where onPressClick matches rl_user.
		searchedUserLayout.setOnClickListener(this);
	}

	/**
	 * 查找contact
	 * 
	 * @param v
	 */
	public void searchContact(View v) {
		String name = editText.getText().toString();
		toAddUsername = name;
		// Empty input never reaches the server; the prompt is shown through the AlertDialog
		// activity instead.
		if (TextUtils.isEmpty(name)) {
			String st = getResources().getString(
					R.string.Please_enter_a_username);
			startActivity(new Intent(AddContactActivity.this, AlertDialog.class)
					.putExtra("msg", st));
			return;
		} else {
			getLoginidUser(toAddUsername);
		}
	}

	public void getLoginidUser(String loginid) {
		// Uri.encode escapes the typed text so characters such as spaces or & cannot break the
		// query string.
		String createURL = "http://api.host.example/sociality/app/sns/user/findUserloginid.json?loginid=" + Uri.encode(loginid);
		DataUtil.requestPost(context, createURL,
				new DataUtil.OnRequestPostListener() {
					@Override
					public void onResponseSuccess(String response) {
						// 隐藏键盘
						hideKeyboard();
						parseJson(response);
					}

					@Override
					public void onResponseServerFail(String code,
							String serverMsg) {
						CommonUtil.showToastCenter(context, serverMsg);
						// A server-side failure hides any row left from an earlier search, while
						// onResponseFail below only toasts and leaves it visible.
						searchedUserLayout.setVisibility(View.GONE);
						hideKeyboard();
					}

					@Override
					public void onResponseFail(VolleyError error) {
						String s2 = getResources().getString(
								R.string.Request_add_buddy_failure);
						CommonUtil.showToast(context, s2);
					}

					@Override
					public void noNetwork() {

					}
				});
	}

	protected void parseJson(String response) {
		ValidateEntity<Users> validateEntity = gson.fromJson(response,
				new TypeToken<ValidateEntity<Users>>() {
				}.getType());
		// The entity is null when nothing matched, and the row is then hidden.
		users = validateEntity.getEntity();
		// 把用户数据显示出来
		if (users != null) {
			searchedUserLayout.setVisibility(View.VISIBLE);
			String name = users.getName();
			if (!TextUtils.isEmpty(name)) {
				// With name "Li" and login ID "li01" the row reads "Li (li01)"; with an empty name
				// it shows the text that was searched.
				name += " (" + users.getLoginid() + ")";
			} else {
				name = toAddUsername;
			}

			nameText.setText(name);
			bitmapUtils.display(avatar, users.getLittleheadimage());
		} else {
			searchedUserLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPressClick(View view) {
		switch (view.getId()) {
		case R.id.rl_user:
			startActivity(new Intent(context, ChatUserInfoActivity.class)
			.putExtra("loginid", users.getLoginid()));
			break;
		default:
			break;
		}

	}

	@Override
	public void back(View v) {
		hideKeyboard();
		finish();
	}

}
