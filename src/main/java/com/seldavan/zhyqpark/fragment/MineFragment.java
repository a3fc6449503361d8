/*
 * Shows the signed-in user's profile page: the rounded head image, the name, a sex icon, a
 * horizontal list of followed circles and a background image. Profile fields come from
 * MyApplication.userInfo, while circles and the background come from two POST requests whose JSON
 * Gson parses into ValidateEntity wrappers. setView fills the page and starts both requests, first
 * from initData and then again from onResume when static flags in Constant ask for it. Taps on the
 * registered views go to processClick, which switches on the view id to open an activity or toggle
 * the circle list.
 */
package com.seldavan.zhyqpark.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.BitmapUtil;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.service.CircleTopicActivity;
import com.seldavan.zhyqpark.activity.setting.MyActActivity;
import com.seldavan.zhyqpark.activity.setting.MyAlbumActivity;
import com.seldavan.zhyqpark.activity.setting.MyCollectionActivity;
import com.seldavan.zhyqpark.activity.setting.MyFriendCircleActivity;
import com.seldavan.zhyqpark.activity.setting.MySubscribeActivity;
import com.seldavan.zhyqpark.activity.setting.NoticeActivity;
import com.seldavan.zhyqpark.activity.setting.SettingActivity;
import com.seldavan.zhyqpark.activity.setting.UserInfoActivity;
import com.seldavan.zhyqpark.adapter.MyCircleAdapter;
import com.seldavan.zhyqpark.base.BaseFragment;
import com.seldavan.zhyqpark.bean.Circlefocus;
import com.seldavan.zhyqpark.bean.Userbackground;
import com.seldavan.zhyqpark.bean.Usersactivity;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment{

	@ViewInject(R.id.container_setting)
	private RelativeLayout container_setting;
	@ViewInject(R.id.container_system_notice)
	private RelativeLayout container_system_notice;
	@ViewInject(R.id.iv_user_pic)
	private ImageView iv_user_pic;
	
	@ViewInject(R.id.tv_username)
	private TextView tv_username;
	@ViewInject(R.id.iv_user_sex)
	private ImageView iv_user_sex;
	@ViewInject(R.id.tv_circle)
	private TextView tv_circle;
	
	@ViewInject(R.id.rl_pic)
	private RelativeLayout rl_pic;
	@ViewInject(R.id.tv_acticity)
	private TextView tv_acticity;
	@ViewInject(R.id.rl_friend_circle)
	private RelativeLayout rl_friend_circle;
	@ViewInject(R.id.rl_photo_album)
	private RelativeLayout rl_photo_album;
	@ViewInject(R.id.rl_subscribe)
	private RelativeLayout rl_subscribe;
	@ViewInject(R.id.rl_collection)
	private RelativeLayout rl_collection;
	@ViewInject(R.id.listview)
	private HorizontalListView listview;
	@ViewInject(R.id.listview_act)
	private HorizontalListView listview_act;
	private MyCircleAdapter circleAdapter;
	
	/**
	 * Stays null until parseJson runs, so the adapter starts with a null list and later gets the
	 * parsed list through setMlist.
	 */
	private List<Circlefocus> circlefocus;
	private List<Circlefocus> allcirclefocus = new ArrayList<Circlefocus>();
	private List<Usersactivity> usersactivities;
	private Userbackground userbackground;
	@ViewInject(R.id.iv_bg)
	private ImageView iv_bg;
	private BitmapUtils bitmapUtils;
	private Gson gson = new Gson();
	/**
	 * Starts false, so onResume calls refresh until onHiddenChanged reports the fragment hidden.
	 */
	private boolean hidden;
	private MainActivity mActivity;
	
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_mine, null);
		// Fills every @ViewInject field from the inflated view, so it must run before initData
		// touches any of them.
		ViewUtils.inject(this, view);
		bitmapUtils = new BitmapUtils(context);
		// The cast throws ClassCastException unless the hosting context is a MainActivity, whose
		// clickUserBg and preferences helper this fragment uses.
		mActivity = (MainActivity) context;
		return view;
	}

	@SuppressLint("NewApi")
	@Override
	protected void initData(Bundle savedInstanceState) {
		circleAdapter = new MyCircleAdapter(context, circlefocus, R.layout.listview_my_circle);
		listview.setAdapter(circleAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The click position indexes circlefocus, which is the same list handed to the
				// adapter in parseJson, so rows and positions match.
				startActivity(new Intent(context, CircleTopicActivity.class).putExtra("circle", circlefocus.get(arg2).getCircle()));
			}
		});
		
		container_setting.setOnClickListener(this);
		container_system_notice.setOnClickListener(this);
		iv_user_pic.setOnClickListener(this);
		tv_circle.setOnClickListener(this);
		tv_acticity.setOnClickListener(this);
		rl_friend_circle.setOnClickListener(this);
		rl_photo_album.setOnClickListener(this);
		rl_subscribe.setOnClickListener(this);
		rl_collection.setOnClickListener(this);
		
		iv_bg.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				mActivity.clickUserBg(iv_bg);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		iv_bg.setOnClickListener(this);
		
		setView();
		
	}
	
	public void setView(){
		// The placeholder is set as the background, so it shows while the image loads and stays
		// behind the rounded bitmap.
		iv_user_pic.setBackgroundResource(R.drawable.user_headimageplaceholder);
		bitmapUtils.display(iv_user_pic, MyApplication.userInfo.getBigheadimage(), new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View arg0, String arg1,
					Bitmap bitmap, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
				iv_user_pic.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap, 1));
			}
			
			@Override
			public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
				iv_user_pic.setBackgroundResource(R.drawable.user_headimageplaceholder);
			}
		});
		String name = MyApplication.userInfo.getName();
		if (TextUtils.isEmpty(name)) {
			// TextUtils.isEmpty is true for both null and "", so either case falls back to the
			// login id.
			name = MyApplication.userInfo.getLoginid();
		}
		tv_username.setText(name);
		String sex = MyApplication.userInfo.getSex();
		// The constant string is the receiver, so a null sex does not throw. Any value other than
		// the localized man string, null included, gets the women icon.
		if (context.getString(R.string.man).equals(sex)) {
			iv_user_sex.setBackgroundResource(R.drawable.sex_man);
		} else {
			iv_user_sex.setBackgroundResource(R.drawable.sex_women);
		}
		
		//圈子
		getMyCircleData();
		// The circle and background requests are independent and may finish in either order.
		getBackground();
	}
	
	/** 刷新 */
	public void refresh() {
		
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Remembered so that onResume only refreshes while the fragment is visible.
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	};
	
	
	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}
		
		// These flags are static and set outside this class. Clearing them after setView keeps
		// later resumes from reloading the page. When MINE_FRAGMENT_REFRESH and
		// CIRCLE_FOCUS_CHANGED are both set, the circle list is requested twice, once inside
		// setView and once below.
		if(Constant.MINE_FRAGMENT_REFRESH || Constant.LOGIN_CHANGED){
			setView();
			Constant.MINE_FRAGMENT_REFRESH = false;
			Constant.LOGIN_CHANGED = false;
		}
		
		if (Constant.CIRCLE_FOCUS_CHANGED) {
			getMyCircleData();
			Constant.CIRCLE_FOCUS_CHANGED = false;
		}
	}
	
	public void getBackground(){
		// The user id is sent as a query parameter in the URL even though the request goes through
		// requestPost.
		String createURL = "http://social.example/sociality/app/sns/user/background/getUserbackground.json?userid=" + MyApplication.userInfo.getUserid();
		DataUtil.requestPost(context, createURL, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				parseImgJson(response);
			}
			
			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				// 更换成背景
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.park);
				bitmap = BitmapUtil.blur(context, bitmap, 4);
				iv_bg.setImageBitmap(bitmap);
			}
			
			@Override
			public void onResponseFail(VolleyError error) {}
			
			@Override
			public void noNetwork() {}
		});
	}
	
	protected void parseImgJson(String response) {
		// The anonymous TypeToken subclass keeps the generic type, so Gson can build a
		// Userbackground entity and not a plain map.
		ValidateEntity<Userbackground> validateEntity = gson.fromJson(response, new TypeToken<ValidateEntity<Userbackground>>(){}.getType());
		userbackground = validateEntity.getEntity();
		// The image key is looked up in shared preferences. A stored local path wins, and only an
		// empty or missing path makes bitmapUtils download bigimage.
		String nativePath = mActivity.sharedPreferencesMenager.getString(userbackground.getImagekey());
		if (TextUtils.isEmpty(nativePath)) {
			bitmapUtils.display(iv_bg, userbackground.getBigimage());
			MyLog.i("图片-网络");
		} else {
			MyLog.i("图片-本地");
			CommonUtils.setNativeimg(bitmapUtils, nativePath, iv_bg);
		}
	}
	
	/** 获取我的圈子 */
	public void getMyCircleData(){
		// The HUD is shown before the request and dismissed in the success callback before
		// parsing.
		SimpleHUD.showLoadingMessage(mActivity, getString(R.string.loading), true);
		String createURL = "http://social.example/sociality/app/sns/circle/focus/getcirclefocusList.json?Userid=" + MyApplication.userInfo.getUserid();
		DataUtil.requestPost(context, createURL, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				parseJson(response);
			}
			
			@Override
			public void onResponseServerFail(String code, String serverMsg) {CommonUtil.showToast(context, serverMsg);}
			@Override
			public void onResponseFail(VolleyError error) {CommonUtil.showToast(context, R.string.network_error);}
			@Override
			public void noNetwork() {CommonUtil.showToast(context, R.string.network_error);}
		});
	}

	protected void parseJson(String response) {
		ValidateEntity<List<Circlefocus>> validateEntity = gson.fromJson(response, new TypeToken<ValidateEntity<List<Circlefocus>>>(){}.getType());
		circlefocus = validateEntity.getEntity();
		// With three circles the label reads the circle string plus " (3)". An empty or null
		// entity gives " (0)" and hides the list. A non-empty result does not make the list
		// visible, because that is left to the tv_circle toggle.
		if (circlefocus != null && circlefocus.size() > 0) {
			circleAdapter.setMlist(circlefocus);
			tv_circle.setText(getResources().getString(R.string.circle) + " (" + circlefocus.size() + ")");
			circleAdapter.notifyDataSetChanged();
		} else {
			tv_circle.setText(getResources().getString(R.string.circle) + " (0)");
			listview.setVisibility(View.GONE);
		}
	}
	
	public void getMyActData(){
		// Unlike the other two requests, this URL carries no user id.
		String createURL = "http://social.example/sociality/app/sns/atv/findMeActivity.json";
		DataUtil.requestPost(context, createURL, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				parseActJson(response);
			}
			@Override
			public void onResponseServerFail(String code, String serverMsg) {}
			@Override
			public void onResponseFail(VolleyError error) {}
			@Override
			public void noNetwork() {}
		});
	}
	
	protected void parseActJson(String response) {
		ValidateEntity<List<Usersactivity>> validateEntity = gson.fromJson(response, new TypeToken<ValidateEntity<List<Usersactivity>>>(){}.getType());
		// The parsed activities are only stored here. A non-empty result triggers a redraw of the
		// circle adapter, not of listview_act.
		usersactivities = validateEntity.getEntity();
		if (usersactivities != null && usersactivities.size() > 0) {
			circleAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.container_setting://设置
			startActivity(new Intent(getActivity(),SettingActivity.class));
			break;
		case R.id.container_system_notice://系统消息通知
			context.startActivity(new Intent(context, NoticeActivity.class));
			break;
		case R.id.iv_user_pic://个人信息
			// The "setting" extra is set to true when the profile opens from this page.
			startActivity(new Intent(getActivity(),UserInfoActivity.class).putExtra("setting", true));
			break;
		case R.id.tv_circle://圈子
			// The list hides if it is shown. It opens only when circles were loaded, so with zero
			// circles a tap changes nothing.
			if (listview.isShown()) {
				listview.setVisibility(View.GONE);
			} else {
				if (circlefocus != null && circlefocus.size() > 0) {
					listview.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.tv_acticity://活动
			startActivity(new Intent(getActivity(),MyActActivity.class));
			break;
		case R.id.rl_friend_circle://朋友圈
			startActivity(new Intent(getActivity(),MyFriendCircleActivity.class));
			break;
		case R.id.rl_photo_album://相册
			startActivity(new Intent(getActivity(),MyAlbumActivity.class));
			break;
		case R.id.rl_subscribe://订阅
			startActivity(new Intent(getActivity(),MySubscribeActivity.class));
			break;
		case R.id.rl_collection://收藏
			startActivity(new Intent(getActivity(),MyCollectionActivity.class));
			break;
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both flags come from the hosting MainActivity. A conflict takes precedence, so at most
		// one of the two keys is written to the bundle.
		if (((MainActivity)getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((MainActivity)getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}
	
}
