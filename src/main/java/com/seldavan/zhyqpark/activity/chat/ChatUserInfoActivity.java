/*
 * Shows a chat contact's profile card: round head image, name, a sex badge with the age, park,
 * signature, occupation, and either a send-message or an add-friend button. The profile first
 * comes from the "userinfo" Serializable extra and is drawn by setView. When a "loginid" extra is
 * given, the user is also fetched by loginid, parsed in parseJson, stored back into userinfo and
 * drawn again with setView. Clicks on the views that register this activity as their listener are
 * handled in onPressClick, which opens chat, the detail page, the big image or the friend-request
 * screen.
 */
package com.seldavan.zhyqpark.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.BitmapUtil;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.friendcircle.ShowBigImageActivity;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.TimeUtils;
import com.seldavan.zhyqpark.utils.UserUtils;

public class ChatUserInfoActivity extends BaseActivity {
	// 用户头像
	@ViewInject(R.id.iv_user_head)
	private ImageView iv_user_head;
	// 用户名字
	@ViewInject(R.id.tv_nick_name)
	private TextView tv_nick_name;
	@ViewInject(R.id.btn_send)
	private Button btn_send;
	@ViewInject(R.id.btn_be_friend)
	private Button btn_be_friend;
	private Users userinfo;
	@ViewInject(R.id.rl_user_info)
	private RelativeLayout rl_user_info;
	@ViewInject(R.id.tv_sex)
	private TextView tv_sex;
	@ViewInject(R.id.tv_tobe_park)
	private TextView tv_tobe_park;
	@ViewInject(R.id.rl_person_message)
	private RelativeLayout rl_person_message;
	@ViewInject(R.id.rl_signature)
	private RelativeLayout rl_signature;
	@ViewInject(R.id.tv_signature)
	private TextView tv_signature;
	@ViewInject(R.id.rl_professional)
	private RelativeLayout rl_professional;
	@ViewInject(R.id.tv_professional)
	private TextView tv_professional;
	@ViewInject(R.id.rl_tobe_park)
	private RelativeLayout rl_tobe_park;
	@ViewInject(R.id.rl_set_remark)
	private RelativeLayout rl_set_remark;
	/**
	 * Starts empty. It is set from the "loginid" extra and then replaced by the fetched user's
	 * loginid in parseJson.
	 */
	private String loginid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat_user_info);
		super.onCreate(savedInstanceState);
		// initView must run first: it injects the annotated views and creates bitmapUtils, and
		// setViewsValue uses both.
		initView();
		initActionBar();
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * 初始化actionbar
	 */
	protected void initActionBar() {
		super.initActionBar();
		barTitle.setText(R.string.chat_user_info);

	}

	@Override
	protected void setViewsValue() {
		// Expects the launching intent to carry extras. If "userinfo" is missing, setView skips
		// the profile part and only the own-profile button check runs.
		userinfo = (Users) getIntent().getExtras().getSerializable("userinfo");
		loginid = getIntent().getExtras().getString("loginid");
		setView();
		// The server is asked only when a loginid was passed. Otherwise the page stays as drawn
		// from the extra.
		if (!TextUtils.isEmpty(loginid)) {
			getLoginidUser();
		}
		rl_user_info.setOnClickListener(this);
		rl_set_remark.setOnClickListener(this);
		rl_person_message.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_be_friend.setOnClickListener(this);
	}

	/**
	 * 设置界面
	 */
	@SuppressWarnings("deprecation")
	public void setView() {
		if (userinfo != null) {
			// The placeholder shows until the asynchronous load finishes and one of the callbacks
			// below takes over.
			iv_user_head.setImageResource(R.drawable.user_headimageplaceholder);
			bitmapUtils.display(iv_user_head, userinfo.getBigheadimage(),
					new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							ImageView imageView = ((ImageView) container);
							imageView.setImageBitmap(BitmapUtil.toRoundBitmap(
									bitmap, 1));
						}

						@Override
						public void onLoadFailed(View container, String uri,
								Drawable drawable) {
							((ImageView) container)
									.setBackgroundResource(R.drawable.user_headimageplaceholder);
						}
					});
			iv_user_head.setOnClickListener(this);
			String name = userinfo.getName();
			// The name falls back to the loginid when it is null or empty.
			if (TextUtils.isEmpty(name)) {
				name = userinfo.getLoginid();
			} else {
				name = userinfo.getName();
			}
			tv_nick_name.setText(name);
			String sex = userinfo.getSex();
			if (sex == null) {
				sex = "";
			}
			// Any value other than the localized "man" string gets the second badge background,
			// including a missing value.
			if (context.getString(R.string.man).equals(sex)) {
				tv_sex.setBackgroundResource(R.drawable.xinbie2);
			} else {
				tv_sex.setBackgroundResource(R.drawable.xinbie4);
			}
			// The age from the birthday is written as text on the same view as the sex badge.
			int age = TimeUtils.getAgeByBirthday(userinfo.getBirthday());
			tv_sex.setText(age + "");
			if(userinfo.getParks()!=null){
				tv_tobe_park.setText(userinfo.getParks().getParkname());
				
			}
		
			MyLog.i("isFriend : "+UserUtils.isFriend(userinfo.getLoginid()));
			// Each run only turns one button visible. setView can run twice, once for the extra
			// and once after the fetch.
			if(UserUtils.isFriend(userinfo.getLoginid())){
				btn_send.setVisibility(View.VISIBLE);
			}else{
				btn_be_friend.setVisibility(View.VISIBLE);
				
			}
			if(!TextUtils.isEmpty(userinfo.getSignature())){
				tv_signature.setText(userinfo.getSignature());
				rl_signature.setVisibility(View.VISIBLE);
			}else{
				rl_signature.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(userinfo.getOccupation())){
				tv_professional.setText(userinfo.getOccupation());
				rl_professional.setVisibility(View.VISIBLE);
			}else{
				rl_professional.setVisibility(View.GONE);
			}
		}
		// This check sits outside the null check. When the shown loginid matches the logged-in
		// user, both buttons are hidden, so no one can chat with or add themselves.
		if(!TextUtils.isEmpty(loginid) ){
			if(loginid.equals(MyApplication.userInfo.getLoginid())){
				btn_send.setVisibility(View.GONE);
				btn_be_friend.setVisibility(View.GONE);
			}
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

	/**
	 * 通过loginid获取获取数据
	 */
	public void getLoginidUser() {
		// The loading message is dismissed in onResponseSuccess.
		SimpleHUD.showLoadingMessage(context, getString(R.string.loading),
				true);
		String serviceUrl = "http://sns.social.example/sociality/app/sns/user/findUserloginid.json";
		// The loginid is sent as a query parameter, for example "?loginid=abc".
		String createURL = serviceUrl + "?loginid="
				+ loginid;
		DataUtil.requestPost(context, createURL,
				new DataUtil.OnRequestPostListener() {

					@Override
					public void onResponseSuccess(String response) {
						SimpleHUD.dismiss();
						parseJson(response);
					}

					@Override
					public void onResponseServerFail(String errorCode,
							String desc) {
						CommonUtil.showToast(context, desc);
					}

					@Override
					public void onResponseFail(VolleyError error) {
						CommonUtil.showToast(context, R.string.network_error);
					}

					@Override
					public void noNetwork() {
						CommonUtil.showToast(context, R.string.network_error);
					}
				});
	}

	/**
	 * 解析json串
	 * 
	 * @param response
	 */
	protected void parseJson(String response) {
		// The response is a ValidateEntity wrapper whose entity is the user.
		ValidateEntity<Users> validateEntity = gson.fromJson(response,
				new TypeToken<ValidateEntity<Users>>() {
				}.getType());
		this.userinfo = validateEntity.getEntity();
		// loginid is overwritten from the fetched user, so the own-profile check in setView
		// compares the server's value.
		loginid = this.userinfo.getLoginid();
		setView();
	}

	@Override
	protected void onPressClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_send:
			if (userinfo != null) {
				intent = new Intent(context, ChatActivity.class);
				intent.putExtra("userId", userinfo.getLoginid());
				startActivity(intent);
				// finish removes this profile page, so going back from the chat skips it.
				finish();
			}

			break;
		// Tapping the info row and the personal-message row both open the detail page with the
		// same user.
		case R.id.rl_user_info:
			if (userinfo != null) {
				intent = new Intent(context, ChatUserInfoDetailActivity.class);
				intent.putExtra("userinfo", userinfo);
				startActivity(intent);
			}

			break;
		case R.id.iv_user_head:
			if (userinfo != null) {
				startActivity(new Intent(context, ShowBigImageActivity.class)
						.putExtra("url", userinfo.getBigheadimage()));
			}
			break;
		case R.id.rl_person_message:
			if (userinfo != null) {
				intent = new Intent(context, ChatUserInfoDetailActivity.class);
				intent.putExtra("userinfo", userinfo);
				startActivity(intent);
			}
			break;

		// Non-friends go to the validation screen that sends a friend request for this user.
		case R.id.btn_be_friend:
			if(userinfo!=null){
				startActivity(new Intent(context,AddContactValidateActivity.class).putExtra("userinfo", userinfo));
			}
			break;
		default:
			break;
		}
	}
}
