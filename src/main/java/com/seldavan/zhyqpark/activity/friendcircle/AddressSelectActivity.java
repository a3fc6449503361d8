/*
 * Lets the user pick an address from a list built by a nearby POI search and returns the choice to
 * the caller. The intent extras supply coordinates, a location type, an address string and a
 * district. When the type is below 162, those values feed the nearby search at once. Otherwise a
 * location request runs first, and MyLocationListener overwrites the same fields before it
 * searches. onGetPoiResult rebuilds addressBeans as a "not shown" entry, then the current address,
 * then each POI; the text field filters that list by name or address, and tapping a row sends the
 * chosen AddressBean back and closes the screen.
 */
package com.seldavan.zhyqpark.activity.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.view.ClearEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.adapter.AddressListAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.AddressBean;
import com.seldavan.zhyqpark.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/***
 *	地址选-择器，支持输入检索
 * 		 
 **/
public class AddressSelectActivity extends BaseActivity implements OnGetPoiSearchResultListener {

	/**
	 * Filled by ViewUtils.inject in initView, so these views are null until initView has run.
	 */
	@ViewInject(R.id.listview)
	private ListView listview; 
	@ViewInject(R.id.chat_swipe_layout)  
	private SwipeRefreshLayout chat_swipe_layout; 
	@ViewInject(R.id.et_input)
	private ClearEditText et_input; 
	@ViewInject(R.id.ll_notice)
	private LinearLayout ll_notice;
	
	private AddressListAdapter adapter; 
	/**
	 * Registered on the shared client in setViewsValue and unregistered in onDestroy.
	 */
	private MyLocationListener locationListener; 
	/**
	 * Taken from the application object rather than created here; this screen only registers on
	 * it, starts it and stops it.
	 */
	private LocationClient mLocationClient;
	/**
	 * Coordinates, location type, address and district start from the intent extras and are
	 * replaced by each location callback; the nearby search and getAddressList read them.
	 */
	private double latitude ;
	private double longitude ;  
	// POI 模块
	private PoiSearch mPoiSearch = null;
	private String locationsString = ""; 
	private String distrct; 
	/**
	 * Full list behind the adapter; getSearchData filters it, and onGetPoiResult swaps in a new
	 * list.
	 */
	private List<AddressBean> addressBeans = new ArrayList<AddressBean>(); 
	private int loctype = 0;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView must run before setViewsValue
		// because the latter uses the injected views and mPoiSearch.
		setContentView(R.layout.activity_address_select);
		super.onCreate(savedInstanceState);
		initView(); 
		initActionBar();
		setViewsValue();
	}
	 
	@Override
	protected void initView() { 
		ViewUtils.inject(this); 
		
		mLocationClient = ((MyApplication) getApplication()).mLocationClient; 
		
		// Results of the search come back to this activity in onGetPoiResult; the instance is
		// destroyed in onDestroy.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this); 
	}
	
	@Override
	protected void initActionBar() {
		super.initActionBar();
		barTitle.setText(R.string.address_now);
	}

	@Override
	protected void  setViewsValue(){
		 
		// The intent must carry extras, because getExtras() is dereferenced directly. A missing
		// double or int key reads as 0, and a missing string reads as null; a missing loctype
		// therefore counts as below 162 and starts the search straight away.
		latitude = getIntent().getExtras().getDouble("latitude");
		longitude = getIntent().getExtras().getDouble("longitude");
		loctype = getIntent().getExtras().getInt("loctype");
		locationsString = getIntent().getExtras().getString("location");
		distrct = getIntent().getExtras().getString("distrct");
		
		// Below 162 the passed coordinates are searched directly, within 5000 m and with the
		// district as keyword, page 1, at most 20 results per page; otherwise a fresh fix is
		// requested and the listener runs the same search.
		if(loctype < 162){
			mPoiSearch.searchNearby(new PoiNearbySearchOption().location(new LatLng(latitude, longitude)).keyword(distrct).radius(5000).pageNum(1).pageCapacity(20));
		}else{
			getLocation();
		}
		// 初始化地址列表
		adapter = new AddressListAdapter(context, addressBeans, R.layout.listview_address); 
		// The adapter starts on the still empty addressBeans list and is given the real rows later
		// through setMlist.
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new  AdapterView.OnItemClickListener() { 
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// getItem reads from whatever list the adapter currently shows, which may be
					// the filtered one.
					AddressBean addressBean = adapter.getItem(position); 
					
					addressBean.setSelect(true); 
					adapter.notifyDataSetChanged();
					 
					Intent data = new Intent();
					data.putExtra("addressBean", addressBean);
					// Result code RESULT_BACK_ADDRESS returns the chosen AddressBean under the key "addressBean".
					setResult(Constant.RESULT_BACK_ADDRESS, data);
					finish();
				} 
			}); 
		et_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is trimmed before filtering, so " 路 " filters for "路".
				String content = s.toString().trim();  
				// Replaces the shown list with the matches. An empty or blank query shows the full
				// list again.
				adapter.setMlist(TextUtils.isEmpty(content) ? addressBeans : getSearchData(content));
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Both views send their clicks to onPressClick, which swaps which of the two is visible.
		ll_notice.setOnClickListener(this);
		et_input.setOnClickListener(this);
		
		// Registering alone yields no fixes; updates begin only once getLocation starts the
		// client.
		locationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(locationListener); 
		
	}
 
	/**
	 * 添加从静态存放的xml获取  屏蔽显示 等地址
	 * 
	 * @param addressString 当前地址
	 * @return
	 */
	public List<AddressBean> getAddressList(String addressString){
		// The first row is the localized "not shown" entry marked selected, and the second is the
		// current address, unselected; onGetPoiResult appends POIs after these two.
		List<AddressBean> addresses = new ArrayList<AddressBean>();

		addresses.add(new AddressBean(getString(R.string.not_show), "", true));
		addresses.add(new AddressBean(addressString, "", false));

		return addresses;
	}
	
	/**
	 *  get key = name or address 
	 * @param key
	 * @return
	 */
	public List<AddressBean> getSearchData(String key){
		// Keeps beans whose name or address contains the key as a case-sensitive substring; an
		// empty key gives an empty list.
		List<AddressBean> addresses = new ArrayList<AddressBean>();

		if(!TextUtils.isEmpty(key) && addressBeans !=null){
			for (AddressBean addressBean: addressBeans) {
					if(addressBean.getName().contains(key)  || addressBean.getAddress().contains(key)){
					addresses.add(addressBean);
				}
			}
		}
		return addresses;
	}
	
    public void  getLocation(){
    	// Applies the options from CommonUtils.InitLocation to the shared client and then starts
    	// it, and the fix arrives in MyLocationListener.
    	CommonUtils.InitLocation(mLocationClient);
    	mLocationClient.start();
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
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the application-owned client from calling into this finished
		// activity; the client itself is not stopped here.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(locationListener);
		}
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
		}
	}
 
	/**
	 * 定位SDK监听
	 */
	class MyLocationListener implements BDLocationListener { 
		
		/**
		 * Copies each fix into the activity's fields. Only a type below 162 triggers the search
		 * and stops the client, so other types leave the client running for further callbacks.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			String country = location.getCountry();
			String province = location.getProvince();
			latitude = location.getLatitude();
			longitude = location.getLongitude(); 
			loctype = location.getLocType();
			locationsString = location.getAddrStr();
			distrct = location.getDistrict();
			
			if(getString(R.string.china).equals(country)){
				// When the country equals the localized China string, the address and the joined
				// country and province are passed to CommonUtils.removeString, and the returned
				// value replaces the address.
				locationsString = CommonUtils.removeString(locationsString,country + province);  
			}
			
			MyLog.e(" latitude : " + latitude + " longitude : " + longitude
					+ " getloctype " + location.getLocType());
			 
			
			if(loctype < 162){
				mPoiSearch.searchNearby(new PoiNearbySearchOption().location(new LatLng(latitude, longitude)).keyword(distrct).radius(5000).pageNum(1).pageCapacity(20));
				//注销掉定位服务 
				mLocationClient.stop();
			}
		}
	}
 
	@Override
	protected void onPressClick(View arg0) {
		// Tapping the input hides it and shows the notice bar; tapping the notice bar does the
		// reverse.
		switch (arg0.getId()) { 
			case R.id.et_input:
				ll_notice.setVisibility(View.VISIBLE);
				et_input.setVisibility(View.GONE);
				break;
				
			case R.id.ll_notice:
				ll_notice.setVisibility(View.GONE);
				et_input.setVisibility(View.VISIBLE);
				break;
		}
	}
	 
	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
		
	}
 
	@Override
	public void onGetPoiResult(PoiResult result) {
		
		MyLog.i("result : "  + result.getAllPoi());
		// Each result rebuilds the list from scratch: for example, 20 POIs give 22 rows, the two
		// fixed entries followed by the 20 POIs. A null POI list leaves just the two fixed
		// entries.
		addressBeans.clear();
		addressBeans = getAddressList(locationsString);
		List<PoiInfo> poiInfos = result.getAllPoi();
		if( poiInfos != null){
			for (PoiInfo poiInfo: poiInfos) {
				MyLog.i("address : "  + poiInfo.address + " name : " + poiInfo.name +  " type : " + poiInfo.type);
				addressBeans.add(new AddressBean(poiInfo.name, poiInfo.address, false));
			}
		} 
		// Shows the full new list even if filter text is present in the input.
		adapter.setMlist(addressBeans);
		adapter.notifyDataSetChanged();
	}
}
