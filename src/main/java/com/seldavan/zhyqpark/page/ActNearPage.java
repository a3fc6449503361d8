/*
 * Lists activities near the device by sending its latitude and longitude with each paged request.
 * initData registers a listener on the application's shared location client and starts it; no list
 * request is made until a fix arrives, when the listener stores the coordinates and calls
 * refreshList. Paging, pull-to-refresh and parsing follow one pattern: scrolling loads the next
 * page while pages remain, and parseJson appends into allusersactivities, the list shared with the
 * adapter. onResume reloads once when the static ADD_NEW_ACT flag is set, and onDestroy
 * unregisters the listener.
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

import com.android.volley.Request;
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
import com.seldavan.zhyqpark.activity.service.ActActivity;
import com.seldavan.zhyqpark.activity.service.ActDetailActivity;
import com.seldavan.zhyqpark.adapter.ActSelectAdapter;
import com.seldavan.zhyqpark.base.BasePage;
import com.seldavan.zhyqpark.bean.Usersactivity;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class ActNearPage extends BasePage {

    @ViewInject(R.id.gridview)
    private ListView gridview;

    @ViewInject(R.id.ll_no_data)
    private LinearLayout ll_no_data;

    @ViewInject(R.id.chat_swipe_layout)
    private SwipeRefreshLayout chat_swipe_layout;

    private ActSelectAdapter adapter;

    private List<Usersactivity> usersactivities;

    private ActActivity mActivity;

    private Gson gson = new Gson();

    private int pageSize = 10;

    /**
     * 1-based page sent with the next request; rolled back by one when a load-more request fails.
     */
    private int currentPage = 1;

    /**
     * Total pages from the last parsed response; 1 until then, which blocks load-more.
     */
    private int pageCount = 1;

    /**
     * Set by refreshList so the next parsed response replaces the rows rather than appending.
     */
    private boolean isClearList = false;

    /**
     * Taken from MyApplication, so this page only registers and unregisters its listener and does
     * not own the client.
     */
    private LocationClient mLocationClient;

    private MyLocationListener locationListener;

    /**
     * The address text and the location type are only written and logged by the listener.
     */
    private String locationsString = "";

    private int loctype = 0;

    /**
     * Both coordinates are 0.0 until the first fix; a pull-to-refresh before then sends 0.0 for
     * each.
     */
    private double latitude;

    private double longitude;

    private List<Usersactivity> allusersactivities = new ArrayList<Usersactivity>();

    public ActNearPage(Context context) {
        super(context);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.page_act_latest, null);
        ViewUtils.inject(this, view);
        // The hosting context must be an ActActivity whose application is a MyApplication.
        mActivity = (ActActivity) context;
        mLocationClient = ((MyApplication) mActivity.getApplication()).mLocationClient;
        return view;
    }

    @Override
    public void initData() {
        MyLog.e("Nearpage_initData");
        allusersactivities.clear();
        adapter = new ActSelectAdapter(context, allusersactivities);
        adapter.setType(Constant.ACT_TYPE_NEAR);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped row is passed to the detail screen under the "usersactivity" extra.
                mActivity.startActivity(new Intent(context, ActDetailActivity.class)
                        .putExtra("usersactivity", allusersactivities.get(position)));
            }
        });

        gridview.setOnScrollListener(new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {

            @Override
            public void execute(String url) {
                // Example: with pageCount 2 and currentPage 1 the page becomes 2 and is requested;
                // at page 2 the scroll does nothing.
                if (currentPage < pageCount) {
                    currentPage++;
                    getActListData();
                }
            }
        }));

        chat_swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        chat_swipe_layout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        refreshList();
                    }
                });
        // The first list request waits for a location fix; the HUD shown below is dismissed by the
        // first successful response.
        locationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(locationListener);
        getLocation();
        SimpleHUD.showLoadingMessage(context, context.getString(R.string.loading), true);
    }

    @Override
    public void onDestroy() {
        if (mLocationClient != null) {
            // Unregistering stops the shared client from delivering fixes to this destroyed page.
            mLocationClient.unRegisterLocationListener(locationListener);
        }
    }

    @Override
    public void onResume() {
        // ADD_NEW_ACT is a static flag also checked by ActSelectPage; whichever page resumes first
        // reloads and clears it.
        if (Constant.ADD_NEW_ACT) {
            refreshList();
            Constant.ADD_NEW_ACT = false;
        }
    }

    public void getLocation() {
        if (mLocationClient != null) {
            // The client is configured through CommonUtils before it is started.
            CommonUtils.InitLocation(mLocationClient);
            mLocationClient.start();
        }
    }

    public void refreshList() {
        isClearList = true;
        currentPage = 1;
        getActListData();
    }

    public void getActListData() {
        // The coordinates are appended with Java's default double formatting.
        String url = "http://sns.example/sociality/app/sns/atv/listNeighborAtv.json?pageSize=" + pageSize + "&currentPage="
                + currentPage + "&latitude=" + latitude + "&longitude=" + longitude;
        DataUtil.requestPost(context, url, Request.Method.GET,
                new DataUtil.OnRequestPostListener() {

                    @Override
                    public void onResponseSuccess(String response) {
                        SimpleHUD.dismiss();
                        parseJson(response);
                        refreshFinish();
                    }

                    @Override
                    public void onResponseServerFail(String resultCode, String msg) {
                        refreshFinish();
                        // Any failure marks the load as unsuccessful and undoes the load-more
                        // increment, keeping page 1 as the floor.
                        isLoadSuccess = false;
                        if (currentPage > 1) currentPage--;
                    }

                    @Override
                    public void onResponseFail(VolleyError volleyError) {
                        refreshFinish();
                        isLoadSuccess = false;
                        if (currentPage > 1) currentPage--;
                    }

                    @Override
                    public void noNetwork() {
                        refreshFinish();
                        isLoadSuccess = false;
                        if (currentPage > 1) currentPage--;
                    }
                });
    }

    private void parseJson(String response) {
        // A refresh clears the rows only once its response has been parsed.
        if (isClearList) {
            allusersactivities.clear();
            isClearList = false;
        }
        ValidateEntity<List<Usersactivity>> entity = gson.fromJson(
                response,
                new TypeToken<ValidateEntity<List<Usersactivity>>>() {
                }.getType());
        usersactivities = entity.getEntity();

        MyLog.i("usersactivities : " + usersactivities.size());

        allusersactivities.addAll(usersactivities);

        // An empty result hides the list and shows the no-data placeholder.
        if (allusersactivities != null && allusersactivities.size() > 0) {
            ll_no_data.setVisibility(View.GONE);
            gridview.setVisibility(View.VISIBLE);
        } else {
            gridview.setVisibility(View.GONE);
            ll_no_data.setVisibility(View.VISIBLE);
        }

        // Without page info in the response the previous pageCount is kept.
        if (entity.getPage() != null) {
            pageCount = entity.getPage().getPageCount();
        }
        MyLog.i("allusersactivities : " + allusersactivities.size());
        adapter.setMlist(allusersactivities);
        adapter.notifyDataSetChanged();
        isLoadSuccess = true;
    }

    @Override
    protected void processClick(View v) {

    }

    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The fix's country, province, address, coordinates and type are read once here.
            String countryString = location.getCountry();
            String provinceString = location.getProvince();
            locationsString = location.getAddrStr();
            // When the country equals the R.string.china text, the country and province are joined
            // and passed to removeString together with the address.
            if (context.getString(R.string.china).equals(countryString)) {
                countryString += provinceString;
                locationsString = CommonUtils.removeString(locationsString,
                        countryString);
            }

            latitude = location.getLatitude();
            longitude = location.getLongitude();
            loctype = location.getLocType();

            MyLog.e("location : " + locationsString + " latitude : " + latitude
                    + " longitude : " + longitude + " getloctype " + location.getLocType());
            // Below 162 the client is stopped and this fix is the last; otherwise it keeps running
            // and every further fix triggers another refresh.
            if (loctype < 162) {
                mLocationClient.stop();
            }
            // Each fix restarts the list from page one with the new coordinates.
            refreshList();
        }
    }

    public void refreshFinish() {
        // Only a running pull-to-refresh spinner is stopped.
        if (chat_swipe_layout.isRefreshing()) {
            chat_swipe_layout.setRefreshing(false);
        }
    }
}
