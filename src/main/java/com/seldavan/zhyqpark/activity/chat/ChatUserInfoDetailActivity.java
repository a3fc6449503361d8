/*
 * Shows a user's detail profile: round head image, name, signature, sex icon, a background image
 * loaded per user id, and a paged list of that user's posts. Paging state is kept in currentPage,
 * pageCount, pageSize and isClearList. The auto-load listener moves to the next page while pages
 * remain, and pull-to-refresh resets to page 1 and marks the list for clearing.
 * getMyFriendListData requests the current page, and parseJson clears allparkfriendinfos if
 * marked, appends the new items and updates pageCount. The adapter reads the same list object, so
 * a change followed by notifyDataSetChanged shows up in the list. When a request fails, an
 * advanced page number is stepped back so that page can be asked for again.
 */
package com.seldavan.zhyqpark.activity.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.BitmapUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.view.NoScrollListView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.ScrollViewAutoLoadListener;
import com.seldavan.zhyqpark.activity.friendcircle.FriendCircleDetailActivity;
import com.seldavan.zhyqpark.activity.friendcircle.ShowBigImageActivity;
import com.seldavan.zhyqpark.adapter.DynamicAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Parkfriendinfo;
import com.seldavan.zhyqpark.bean.Userbackground;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.SharedPreferencesMenager;

import java.util.ArrayList;
import java.util.List;

public class ChatUserInfoDetailActivity extends BaseActivity {
	// 用户名字
	@ViewInject(R.id.tv_nick_name)
	private TextView tv_nick_name;
	// 用户头像
	@ViewInject(R.id.iv_user_head)
	private ImageView iv_user_head;
	@ViewInject(R.id.iv_bg)
	private ImageView iv_bg;
	@ViewInject(R.id.iv_sex)
	private ImageView iv_sex;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;
	private Users userinfo;
	@ViewInject(R.id.listview)
	private NoScrollListView listview;
	@ViewInject(R.id.tv_signatrue)
	private TextView tv_signatrue;
	@ViewInject(R.id.ll_no_data)
	private LinearLayout ll_no_data;
	@ViewInject(R.id.tv_no_data)
	private TextView tv_no_data;
	/**
	 * The adapter is built over allparkfriendinfos and later handed the same list again in
	 * parseJson.
	 */
	private DynamicAdapter adapter;
	/**
	 * Holds only the most recently parsed page. The displayed items are in allparkfriendinfos.
	 */
	private List<Parkfriendinfo> parkfriendinfos;
	private Userbackground userbackground;
	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;
	/** 下拉刷新控件 */
	@ViewInject(R.id.chat_swipe_layout)
	private  SwipeRefreshLayout chat_swipe_layout;
	/** 请求数据数量 */
	private int pageSize = 10;
	/** 请求第几页 */
	private int currentPage = 1;
	/** 总的页数 */
	private int pageCount = 1;
	/** 是否清除原数据 */
	private  boolean isClearList = false;
	/** 所有数据 */
	private List<Parkfriendinfo> allparkfriendinfos =  new ArrayList<Parkfriendinfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat_user_info_detail);
		super.onCreate(savedInstanceState);
		initView();
		setViewsValue();
	}

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		ViewUtils.inject(this);
		sharedPreferencesMenager = SharedPreferencesMenager.getInstance(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	protected void setViewsValue() {
		// getMyFriendListData reads userinfo.getUserid() without a null check, so this page
		// expects the "userinfo" extra.
		userinfo = (Users) getIntent().getExtras().getSerializable("userinfo");
		
		ll_back.setOnClickListener(this);
		adapter = new DynamicAdapter(context, allparkfriendinfos);
		listview.setAdapter(adapter);
		setView();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 进入到朋友圈评论页
				Intent intent = new Intent(context, FriendCircleDetailActivity.class);
				// The position indexes the same list the adapter shows, so the tapped row and the
				// post passed on match.
				Parkfriendinfo parkfriendinfo = allparkfriendinfos.get(position);
				intent.putExtra("parkfriendinfo", parkfriendinfo);
				startActivity(intent);
			}
		});
		
		/**
		 * scrollView的自动加载监听器
		 */
		scrollview.setOnTouchListener(new ScrollViewAutoLoadListener(new ScrollViewAutoLoadListener.AutoLoadCallBack() {

			@Override
			public void execute() {
				// For example, with pageCount 3 and currentPage 2 the page becomes 3 and is
				// fetched. At page 3 nothing more is requested.
				if(currentPage<pageCount ){
					currentPage++;
					getMyFriendListData();
				}
			}
		}));
		// 顶部刷新控件颜色变化
		chat_swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright,
		    android.R.color.holo_green_light,
		    android.R.color.holo_orange_light,
		    android.R.color.holo_red_light);

		//刷新
		chat_swipe_layout
		.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		  @Override
		  public void onRefresh() {
		    refreshList();
		  }
		});
		// The loading message is dismissed when the first page's response succeeds.
		SimpleHUD.showLoadingMessage(context, getString(R.string.loading),true);
		getMyFriendListData();
	}
	/**
	 * Clearing is deferred to parseJson, so a failed refresh keeps the current items. currentPage
	 * goes straight to 1 because the first page is always requested again.
	 */
	public void refreshList(){
		isClearList = true;
		currentPage = 1;
		getMyFriendListData();
	}
	/**
	 * 设置界面
	 */
	@SuppressWarnings("deprecation")
	public void setView() {
		if (userinfo != null) {
			String headImgUrl = userinfo
					.getBigheadimage();
			iv_user_head
					.setImageResource(R.drawable.user_headimageplaceholder);
			bitmapUtils.display(iv_user_head, headImgUrl,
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
			if (TextUtils.isEmpty(name)) {
				name = userinfo.getLoginid();

			}
			tv_nick_name.setText(name);
			String signature = userinfo.getSignature();
			if(TextUtils.isEmpty(signature)){
				tv_signatrue.setVisibility(View.GONE);
			}else{
				tv_signatrue.setVisibility(View.VISIBLE);
			}
			tv_signatrue.setText(signature);
			String sex = userinfo.getSex();
			if (sex == null) {
				sex = "";
			}
			if (context.getString(R.string.man).equals(sex)) {

				iv_sex.setImageResource(R.drawable.sex_man);
			} else {
				iv_sex.setImageResource(R.drawable.sex_women);
			}
			// The user id is turned into a string for the background request.
			getBackground(userinfo.getUserid() + "");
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
	 * 获取背景图片
	 * 
	 * @param userid
	 */
	public void getBackground(String userid) {
		String serviceUrl = "http://sns.social.example/sociality/app/sns/user/background/getUserbackground.json";
		String createURL = serviceUrl + "?userid="
				+ userid;
		DataUtil.requestPost(context, createURL, new DataUtil.OnRequestPostListener() {

			@Override
			public void onResponseSuccess(String response) {
				parseImgJson(response);
			}

			@Override
			public void onResponseServerFail(String errorCode, String desc) {
				// Only a failure reported by the server shows the blurred local park image.
				// Network failures and no network leave iv_bg unchanged.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.park);
				bmp = BitmapUtil.blur(context, bmp, 4.0F);
				iv_bg.setImageBitmap(bmp);
			}

			@Override
			public void onResponseFail(VolleyError error) {
			}

			@Override
			public void noNetwork() {
			}
		});
	}

	/**
	 * 解析图片json
	 * 
	 * @param jsonString
	 */
	protected void parseImgJson(String jsonString) {
		ValidateEntity<Userbackground> values = gson.fromJson(jsonString,
				new TypeToken<ValidateEntity<Userbackground>>() {
				}.getType());

		userbackground = values.getEntity();
		// The image key is looked up in shared preferences. A stored local path is shown in
		// preference to downloading the big image URL.
		String path = sharedPreferencesMenager.getString(userbackground
				.getImagekey());
		if (TextUtils.isEmpty(path)) {
			bitmapUtils.display(iv_bg, userbackground.getBigimage());
			MyLog.i("图片-网络");
		} else {
			MyLog.i("图片-本地");
			CommonUtils.setNativeimg(bitmapUtils, path, iv_bg);
		}
	}

	/**
	 * 从服务器获取列表数据
	 */
	public void getMyFriendListData() {
		String serviceUrl = "http://sns.social.example/sociality/app/sns/dynamic/findMeParkinfo.json";
		// For example, userid 7 on page 2 gives "?userid=7&pageSize=10&currentPage=2".
		String createURL = serviceUrl + "?userid=" + userinfo.getUserid()
				+ "&pageSize=" + pageSize + "&currentPage=" + currentPage;
		// This request is sent with the GET method.
		DataUtil.requestPost(context, createURL,Method.GET,
				new DataUtil.OnRequestPostListener() {
					@Override
					public void onResponseSuccess(String response) {
						SimpleHUD.dismiss();
						parseJson(response);
						// refreshFinish is called on every outcome so the swipe refresh ends in
						// every case.
						refreshFinish(chat_swipe_layout);
					}
					@Override
					public void onResponseFail(VolleyError error) {
						refreshFinish(chat_swipe_layout);
						// Undoes the increment from auto-load, so the next scroll asks for the
						// same page again. For example, a failed page 3 goes back to 2, and page 1
						// stays at 1.
						if (currentPage > 1) currentPage--;
					}
					@Override
					public void onResponseServerFail(String errorCode, String desc) {
						refreshFinish(chat_swipe_layout);
						if (currentPage > 1) currentPage--;
					}
					@Override
					public void noNetwork() {
						refreshFinish(chat_swipe_layout);
						if (currentPage > 1) currentPage--;
					}
				});
	}

	/**
	 * 解析json串
	 * 
	 * @param jsonString
	 */
	private void parseJson(String jsonString) {
		// The clear happens only after a successful response, before the refreshed page is
		// appended.
		if(isClearList){
			allparkfriendinfos.clear();
			isClearList = false;
		}
		ValidateEntity<List<Parkfriendinfo>> values = gson.fromJson(jsonString,
				new TypeToken<ValidateEntity<List<Parkfriendinfo>>>() {
				}.getType());
		parkfriendinfos = values.getEntity();
		// Each page is appended after the existing items. The empty-state view is shown only when
		// the combined list is empty.
		allparkfriendinfos.addAll(parkfriendinfos);
		if (allparkfriendinfos != null&& allparkfriendinfos.size() > 0) {
			ll_no_data.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		} else {
			ll_no_data.setVisibility(View.VISIBLE);
			tv_no_data.setText(R.string.no_data_notice_circle);
			listview.setVisibility(View.GONE);
		}
		// pageCount keeps its previous value when the response has no page info.
		if(values.getPage()!=null){
			pageCount = values.getPage().getPageCount();
		}
		// Passes the same list object again, then notifies the adapter so the new rows are drawn.
		adapter.setMlist(allparkfriendinfos);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPressClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_user_head:
			if (userinfo != null) {
				intent = new Intent(context, ShowBigImageActivity.class);
				intent.putExtra("url",
						userinfo.getBigheadimage());
				startActivity(intent);
			}
			break;
		case R.id.ll_back:
			// The back control in the custom title area closes the page.
			finish();
			break;
		default:
			break;
		}
	}

}
