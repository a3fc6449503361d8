/*
 * Builds a park service home screen with three parts: a rotating ad banner loaded from a server,
 * entry buttons that open other screens, and a paged list of hot circle notes. initData first
 * shows the notes cached in shared preferences, then requests the banner and the first page.
 * Pull-to-refresh repeats both requests, and the scroll view's auto-load callback requests the
 * next page while currentPage is below pageCount. Every page response goes through parseJson,
 * which merges it into allcirclenotes, caches the whole merged list and notifies the adapter. The
 * bus entry first fetches an address from the server and then opens it in a web view.
 */
package com.seldavan.zhyqpark.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.view.AutoViewPager;
import com.welvenix.flduilibrary.view.NoScrollListView;
import com.welvenix.flduilibrary.view.RollViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.ScrollViewAutoLoadListener;
import com.seldavan.zhyqpark.activity.WebViewActivity;
import com.seldavan.zhyqpark.activity.service.ActActivity;
import com.seldavan.zhyqpark.activity.service.CircleActivity;
import com.seldavan.zhyqpark.activity.service.CircleTopicDetailActivity;
import com.seldavan.zhyqpark.activity.service.MakeFriendActivity;
import com.seldavan.zhyqpark.activity.service.NavigationActivity;
import com.seldavan.zhyqpark.adapter.HotCircleAdapter;
import com.seldavan.zhyqpark.base.BaseFragment;
import com.seldavan.zhyqpark.bean.Circlenote;
import com.seldavan.zhyqpark.bean.Homead;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.SharedPreferencesMenager;

import java.util.ArrayList;
import java.util.List;

public class ParkServiceFragment extends BaseFragment {
	
	/**
	 * One Gson instance parses every server response and also reads and writes the cached note
	 * list.
	 */
	private Gson gson = new Gson();
	/**
	 * Holds the last value passed to onHiddenChanged, so onResume calls refresh only while the
	 * fragment is shown; it starts false.
	 */
	private boolean hidden;
	
	// 首页广告栏
	@ViewInject(R.id.auto_pager)
	private AutoViewPager auto_pager;
	private RollViewPager mViewPager;
	private Homead homead;	
	
	@ViewInject(R.id.listview_cicle)
	private NoScrollListView listview_cicle;
	@ViewInject(R.id.ll_layout)
	private LinearLayout ll_layout;
	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;
	
	@ViewInject(R.id.chat_swipe_layout)
	private SwipeRefreshLayout chat_swipe_layout;
	
	@ViewInject(R.id.ll_circle)
	private LinearLayout ll_circle;
	@ViewInject(R.id.ll_activity)
	private LinearLayout ll_activity;
	@ViewInject(R.id.ll_befriend)
	private LinearLayout ll_befriend;
	@ViewInject(R.id.ll_navigation)
	private LinearLayout ll_navigation;
	@ViewInject(R.id.tv_cicle_more)
	private TextView tv_cicle_more;
	@ViewInject(R.id.ll_bus)
	private LinearLayout ll_bus;
	@ViewInject(R.id.ll_order)
	private LinearLayout ll_order;
	
	private List<Circlenote> circlenotes;
	private HotCircleAdapter hotCircleAdapter;
	/**
	 * Together with currentPage, this is sent as a query parameter; each page adds up to this many
	 * notes.
	 */
	private int pageSize = 10;
	private int currentPage = 1;
	/**
	 * Starts at 1, so auto-load does nothing until a response reports more pages.
	 */
	private int pageCount = 1;
	/**
	 * Set by refreshList and cleared by the next successful parseJson, which empties
	 * allcirclenotes before appending so that a refresh replaces the list instead of extending it.
	 */
	private boolean isClearList = false;
	/**
	 * Shared by the adapter, the item click listener and parseJson; list positions index straight
	 * into it.
	 */
	private List<Circlenote> allcirclenotes = new ArrayList<Circlenote>();
	private List<Homead> homeads = new ArrayList<Homead>();
	/**
	 * Rebuilt from homeads in the same order on each banner response, so a banner position also
	 * indexes homeads.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	private SharedPreferencesMenager sharedPreferencesMenager;
	
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_park_service, null);
		// Fills every @ViewInject field from the inflated view; those fields are null until this
		// runs, so initData depends on initView having run first.
		ViewUtils.inject(this, view);
		sharedPreferencesMenager = SharedPreferencesMenager.getInstance(context);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Gives focus to the outer layout so focus starts there and not on the list inside the
		// scroll view.
		ll_layout.setFocusable(true);
		ll_layout.setFocusableInTouchMode(true);
		ll_layout.requestFocus();
		
		// Shows the list cached by the last successful load before any request is made; this is an
		// empty list when nothing is cached.
		allcirclenotes = getNativeData();
		hotCircleAdapter = new HotCircleAdapter(context, allcirclenotes, R.layout.listview_hot_circle);
		listview_cicle.setAdapter(hotCircleAdapter);
		listview_cicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(context, CircleTopicDetailActivity.class).putExtra("circlenote",
						allcirclenotes.get(position)));
			}
		});
		scrollview.setOnTouchListener(new ScrollViewAutoLoadListener(new ScrollViewAutoLoadListener.AutoLoadCallBack() {
			@Override
			public void execute() {
				// Loads more only while pages remain: with pageCount 3 and currentPage 3 nothing
				// happens. The increment comes before the request, and the failure callbacks undo
				// it.
				if (currentPage < pageCount) {
					currentPage ++;
					SimpleHUD.showLoadingMessage(context, getString(R.string.loading), false);
					getHotNoteListData();
				}
			}
		}));
		
		//下拉刷新函数
		chat_swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		chat_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh reloads the banner and restarts the list from page 1.
				showHomeBanner();
				refreshList();
			}
		});
		
		showHomeBanner();
		refreshList();
		
		ll_circle.setOnClickListener(this);
		ll_activity.setOnClickListener(this);
		ll_befriend.setOnClickListener(this);
		ll_navigation.setOnClickListener(this);
		tv_cicle_more.setOnClickListener(this);
		ll_bus.setOnClickListener(this);
		
		ll_order.setOnClickListener(this);
	}

	public void refreshList(){
		// Old entries stay visible until the first page arrives; only then does parseJson clear
		// them.
		isClearList = true;
		currentPage = 1;
		getHotNoteListData();
	}
	public void refresh(){
		
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}
	}

	@Override
	protected void processClick(View v) {
		// Each entry view id maps to a screen. The bus entry has no fixed target, so it goes
		// through getBusUrl.
		switch (v.getId()) {
		case R.id.ll_circle:
			startActivity(new Intent(context, CircleActivity.class));
			break;
		case R.id.ll_activity:
			startActivity(new Intent(context, ActActivity.class));
			break;
		case R.id.ll_befriend:
			startActivity(new Intent(context, MakeFriendActivity.class));
			break;
		case R.id.ll_navigation:
			startActivity(new Intent(context, NavigationActivity.class));
			break;
		case R.id.ll_bus:
			getBusUrl();
			break;
		case R.id.tv_cicle_more:
			startActivity(new Intent(context, CircleActivity.class));
			break;	

		default:
			break;
		}
	}
	
   // 显示首页广告
	public void showHomeBanner(){
		MyLog.i("showTopImg");
		String url = "http://sns.service-host.example/sociality/app/sns/common/getHomebannerAd.json";
		// Only non-empty successful responses are handled; on failure the banner keeps its
		// previous images.
		DataUtil.requestPost(context, url, new DataUtil.OnRequestPostListener() {
			
			@Override
			public void onResponseSuccess(String jsonString) {
				if(!TextUtils.isEmpty(jsonString))
					parseHomeAd(jsonString);
			}
			@Override
			public void onResponseServerFail(String code, String serverMsg) {
			}
			@Override
			public void onResponseFail(VolleyError error) {
			}
			@Override
			public void noNetwork() {
			}
		});
	}
	
	public void parseHomeAd(String jsonString) {
		// The ad list comes wrapped in a ValidateEntity; when its entity is null the banner images
		// are not rebuilt.
		ValidateEntity<List<Homead>> validateEntity = gson.fromJson(jsonString, new TypeToken<ValidateEntity<List<Homead>>>(){}.getType());
		homeads = validateEntity.getEntity();
		if(homeads != null){
			urlList.clear();
			for (Homead homead : homeads) {
				urlList.add(homead.getBigimage());
			}
		  // The click callback reads homeads at click time, so a position always maps to the ads
		  // from the latest response.
		  auto_pager.showTopImage(urlList, mViewPager, new RollViewPager.OnPagerClickCallback() {
			@Override
			public void onPagerClick(int position) {
				Intent intent=new Intent(context, WebViewActivity.class);
				intent.putExtra("url", homeads.get(position).getLink());
				intent.putExtra("title",homeads.get(position).getTitle());
				startActivity(intent);
				}
			});
		}
	}
	
	public void getHotNoteListData(){
		SimpleHUD.showLoadingMessage(context, getString(R.string.loading), true);
		// For example, pageSize 10 and currentPage 2 append "?pageSize=10&currentPage=2" to the
		// hot note address.
		String url = Constant.getHotNoteUrl() + "?pageSize=" + pageSize + "&currentPage=" + currentPage;
		DataUtil.requestPost(context, url, Request.Method.GET, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String jsonString) {
				SimpleHUD.dismiss();
				parseJson(jsonString);
				refreshFinish();
			}
			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				// Every failure path stops the pull spinner and undoes the load-more increment, so
				// a failed page 3 sets currentPage back to 2 and the same page is requested next
				// time. Page 1 is never decremented.
				refreshFinish();
				if (currentPage > 1) currentPage--;
			}

			@Override
			public void onResponseFail(VolleyError error) {
				refreshFinish();
				if (currentPage > 1) currentPage--;
			}
			@Override
			public void noNetwork() {
				refreshFinish();
				if (currentPage > 1) currentPage--;
			}
		});
	}
	
	private void parseJson(String jsonString) {
		// The clear happens only on the first successful response after refreshList, so later
		// pages append.
		if(isClearList){
			allcirclenotes.clear();
			isClearList = false;
		}
		ValidateEntity<List<Circlenote>> validateEntity = gson.fromJson(jsonString, new TypeToken<ValidateEntity<List<Circlenote>>>(){}.getType());
		circlenotes = validateEntity.getEntity();

		if(circlenotes != null)
			allcirclenotes.addAll(circlenotes);
		// The whole merged list is cached, not just this page, so getNativeData on the next start
		// restores every page loaded so far.
		sharedPreferencesMenager.saveString("hot_circle_data", gson.toJson(allcirclenotes));
		// Responses without page info keep the earlier pageCount.
		if(validateEntity.getPage() != null)
			pageCount = validateEntity.getPage().getPageCount();
		 hotCircleAdapter.setMlist(allcirclenotes);
		 hotCircleAdapter.notifyDataSetChanged();
	}
	

	private List<Circlenote> getNativeData(){
		List<Circlenote> circlenotes = new ArrayList<Circlenote>();
		String jsonString = sharedPreferencesMenager.getString("hot_circle_data");
		if(!TextUtils.isEmpty(jsonString)){
			// The cache holds the plain JSON list written by parseJson, not a ValidateEntity
			// wrapper.
			circlenotes = gson.fromJson(jsonString, new TypeToken<List<Circlenote>>(){}.getType());
		}
		return circlenotes;
	}
	
	/**
	 * 结束下拉刷新
	 */
	public void refreshFinish(){
		// Checks first so that load-more responses, which run without a pull, leave the spinner
		// alone.
		if (chat_swipe_layout.isRefreshing()) {
			chat_swipe_layout.setRefreshing(false);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 判断异地登录标志来决定是否保存该标志，判断isAccountRemoved值来决定是否保存该值
		if (((MainActivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}
	
	/**
	 * 请求获取url
	 */
	public void getBusUrl() {
		String url1 = "http://sns.service-host.example/sociality/app/buses/busInterface/busesLogin.json";
		DataUtil.requestPost(context, url1, Request.Method.GET, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String jsonString) {
				parseBusJson(jsonString);
			}
			@Override
			public void onResponseServerFail(String code, String serverMsg) {
			}

			@Override
			public void onResponseFail(VolleyError error) {
			}

			@Override
			public void noNetwork() {
			}
		});
	}
	
	private void parseBusJson(String jsonString) {
		ValidateEntity<String> validateEntity = gson.fromJson(jsonString,
				new TypeToken<ValidateEntity<String>>() {
				}.getType());
		String telephone = MyApplication.getInstance().getUserName();
		String password = MyApplication.getInstance().getPassword();
		// The entity is the bus page address, which opens in WebViewActivity under the smart_bus
		// title.
		String url = validateEntity.getEntity();
	 	startActivity(new Intent(context, WebViewActivity.class)
		.putExtra("url", url)
		.putExtra("title", getString(R.string.smart_bus)));
	}
	
}
