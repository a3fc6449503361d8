/*
 * Lists users near the device's position in pages, with pull-to-refresh, more pages loaded on
 * scroll, and a tap that opens the chosen user's profile. initData registers a location listener
 * on the application's LocationClient and starts it. Each fix stores latitude and longitude,
 * requests the current page and stops the client. Later refreshes and page loads reuse the stored
 * coordinates. parseJson merges each response into allusers, which backs the adapter, and updates
 * pageCount; a failed load steps currentPage back so the same page is requested again.
 */
package com.seldavan.zhyqpark.page;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.AutoLoadListener;
import com.seldavan.zhyqpark.activity.chat.ChatUserInfoActivity;
import com.seldavan.zhyqpark.activity.service.MakeFriendActivity;
import com.seldavan.zhyqpark.adapter.FriendListAdapter;
import com.seldavan.zhyqpark.base.BasePage;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 找朋友 附近的人页面
 */
public class FriendNearPage extends BasePage {
	
	@ViewInject(R.id.listview) 
	private ListView listview ;
	@ViewInject(R.id.rl_no_data)
	private LinearLayout rl_no_data ;
	@ViewInject(R.id.chat_swipe_layout)
	private SwipeRefreshLayout chat_swipe_layout;
	/**
	 * The hosting context must be a MakeFriendActivity; it is also used to reach the application's
	 * LocationClient.
	 */
	private MakeFriendActivity mActivity ;
	private List<Users> users ;
	private FriendListAdapter adapter;
	private Gson gson = new Gson();
	
	private int pageSize = 10 ;
	private int currentPage = 1 ;
	/**
	 * Starts at 1, so scrolls are ignored until a response reports a larger page count.
	 */
	private int pageCount = 1 ;
	/**
	 * Set by refreshList and consumed by parseJson, so the old users stay visible until the new
	 * page 1 arrives.
	 */
	private boolean isClearList = false ;
	
	private LocationClient mLocationClient;
	private MyLocationListener locationListener ;
	/**
	 * These stay 0.0 until the first location fix, and the request sends whatever they hold at
	 * that moment.
	 */
	private double latitude ;
	private double longitude ;
	/**
	 * locationsString and loctype are only written and logged in this class.
	 */
	private String locationsString = "" ;
	private int loctype = 0;
	
	private List<Users> allusers = new ArrayList<Users>();

	public FriendNearPage(Context context) {
		super(context);
	}
	
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.page_friend_near, null);
		ViewUtils.inject(this, view);
		mActivity = (MakeFriendActivity) context;
		// The client comes from MyApplication and is shared, so this page adds and removes its own
		// listener rather than owning the client.
		mLocationClient = ((MyApplication)mActivity.getApplication()).mLocationClient;
		return view;
	}
	

	@Override
	public void initData() {
		adapter = new FriendListAdapter(context, allusers, R.layout.listview_friend_list, 2);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//跳转用户详情页面
				mActivity.startActivity(new Intent(context, ChatUserInfoActivity.class).putExtra("loginid", allusers.get(position).getLoginid()));
			}
		});
		listview.setOnScrollListener(new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {
			@Override
			public void execute(String lastMessageId) {
				// Past the last page, a scroll does nothing. Example: with pageCount 2, a scroll
				// on page 2 sends no request.
				if(currentPage < pageCount) {
					currentPage++;
					getNearListData();
				}
			}
		}));
		chat_swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		chat_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshList();
			}
		});
		
		
		locationListener = new MyLocationListener() ;
		// The listener is registered before getLocation starts the client, so the first fix
		// reaches this page.
		mLocationClient.registerLocationListener(locationListener);
		//获取定位
		getLocation();
	}

	@Override
	public void onDestroy() {
		// Only this page's listener is removed from the shared client.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(locationListener) ;
		}
	}
	
	@Override
	protected void processClick(View v) {
		
	}
	/**
	 * 开始定位
	 */
	public void getLocation() {
		// Client options are applied through CommonUtils.InitLocation before start.
		CommonUtils.InitLocation(mLocationClient);
		mLocationClient.start();
	}
	

	public void refreshList() {
		isClearList = true ;
		// A refresh does not locate again; it reloads page 1 using the last stored coordinates.
		currentPage = 1 ;
		getNearListData();
	}
	
	/**
	 * 获得附近的人数据
	 */
	public void getNearListData() {
		SimpleHUD.showLoadingMessage(context, context.getString(R.string.loading), true);
		// The coordinates are appended as Java double text, for example 0.0 before any fix.
		String createURL = Constant.getNearByListUrl() + "?pageSize=" + pageSize
				+ "&currentPage=" + currentPage + "&latitude=" + latitude
				+ "&longitude=" + longitude;
		DataUtil.requestPost(context, createURL, Method.GET, new DataUtil.OnRequestPostListener() {
			
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				parseJson(response);
				refreshFinish();
			}
			
			@Override
			public void onResponseServerFail(String errorCode,
					String resultPromptMessage) {
				refreshFinish();
				// Undoes the increment from the scroll callback. Example: a failed load of page 3
				// leaves currentPage at 2.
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
		// Clearing before appending makes a refresh replace the users instead of adding page 1
		// again.
		if(isClearList) {
			allusers.clear();
			isClearList = false ;
		}
		ValidateEntity<List<Users>> entity = gson.fromJson(jsonString,
				new TypeToken<ValidateEntity<List<Users>>>(){}.getType());
		users = entity.getEntity();
		// A null entity list adds nothing and the users already loaded are kept.
		if(users != null)
			allusers.addAll(users);
		// The no-data layout is shown whenever the accumulated list is empty, including after a
		// refresh that returned no users.
		if(allusers != null && allusers.size() > 0) {
			rl_no_data.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		} else {
			listview.setVisibility(View.GONE);
			rl_no_data.setVisibility(View.VISIBLE);
		}
		// pageCount changes only when the response includes page info.
		if(entity.getPage() != null)
			pageCount = entity.getPage().getPageCount();
		
		adapter.setMlist(allusers);
		adapter.notifyDataSetChanged();
		// isLoadSuccess is set only after a response has been parsed.
		isLoadSuccess = true ;
	}
	

	/**
	 * 刷新结束
	 */
	public void refreshFinish(){
		// Nothing here sets refreshing to true, so this only ends a spinner that the user pulled
		// down.
		if(chat_swipe_layout.isRefreshing())
			chat_swipe_layout.setRefreshing(false);
	}
	
	/**
	 * 实现定位结果监听接口
	 */
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The address is passed to CommonUtils.removeString with the country and province
			// joined, but only when the country equals the R.string.china text; otherwise the full
			// address is kept.
			String country = location.getCountry();
			String province = location.getProvince();
			locationsString = location.getAddrStr();
			if(context.getString(R.string.china).equals(country))
				locationsString = CommonUtils.removeString(locationsString, country+province);
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			loctype = location.getLocType();
			MyLog.e("location : " + locationsString + " latitude : " + latitude
					+ " longitude : " + longitude + " getloctype " + loctype);
			// The request is asynchronous, so stopping the client next does not affect it.
			// Stopping here means later data loads reuse these coordinates.
			getNearListData();
			mLocationClient.stop();
		}
	}
}
