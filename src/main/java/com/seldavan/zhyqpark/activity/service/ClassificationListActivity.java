/*
 * Shows a paged list of activities of one type, taken from the Serializable "usersactivitytype"
 * extra, for the user's current coordinates. setViewsValue wires up the list, load-on-scroll and
 * pull-to-refresh, then starts the shared location client. Each location fix calls refreshList,
 * which resets to page 1 and fetches through getActTypeListData. Responses go to parseJson, which
 * either replaces or appends to allusersactivities (the one list the adapter shows) and updates
 * pageCount. currentPage, pageCount and isClearList are shared by the scroll callback, the refresh
 * path and the response handlers, so a failed request rolls currentPage back.
 */
package com.seldavan.zhyqpark.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.AutoLoadListener;
import com.seldavan.zhyqpark.adapter.ClassificationListAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Usersactivity;
import com.seldavan.zhyqpark.bean.Usersactivitytype;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类标签列表
 */
public class ClassificationListActivity extends BaseActivity {

    private ClassificationListAdapter adapter;
    private List<Usersactivity> usersactivities;
    private Usersactivitytype usersactivitytype;

    /**
     * Paging state: currentPage is 1-based and pageCount starts at 1, so the scroll loader does
     * nothing until a response reports more pages.
     */
    private int pageSize = 10;
    private int currentPage = 1;
    private int pageCount = 1;
    /**
     * Set by refreshList and cleared only by the next successful parse, so after a failed refresh
     * the next success still replaces the list.
     */
    private boolean isClearList = false;

    /**
     * Both stay 0.0 until the first location fix, so a pull-to-refresh before that sends zero
     * coordinates.
     */
    private double latitude;//纬度
    private double longitude;//经度
    private String locationsString = "";
    private int loctype = 0;

    private LocationClient mLocationClient;
    private MyLocationListener locationListener;

    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.rl_no_data)
    private LinearLayout rl_no_data;

    @ViewInject(R.id.chat_swipe_layout)
    private SwipeRefreshLayout chat_swipe_layout;

    /**
     * Backs both the adapter and the item-click lookup; parseJson clears and appends to this same
     * instance rather than replacing it.
     */
    private List<Usersactivity> allusersactivities = new ArrayList<Usersactivity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setViewsValue, which uses the injected views and
        // mLocationClient.
        setContentView(R.layout.activity_classfication_list);
        super.onCreate(savedInstanceState);
        initView();
        initActionBar();
        setViewsValue();
    }

    @Override
    protected void initView() {
        ViewUtils.inject(this);
        // The location client comes from the application object and is shared; this activity only
        // registers and unregisters its own listener on it.
        mLocationClient = ((MyApplication) getApplication()).mLocationClient;
    }

    /**
     * 初始化头部ActionBar
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();
    }

    @Override
    protected void setViewsValue() {
        // A null type leaves the bar title unchanged, but getActTypeListData still reads its type
        // id.
        usersactivitytype = (Usersactivitytype) getIntent().getExtras().getSerializable("usersactivitytype");
        if (usersactivitytype != null) {
            barTitle.setText(usersactivitytype.getTypename());
        }
        adapter = new ClassificationListAdapter(context , allusersactivities);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(context , ActDetailActivity.class).putExtra("usersactivity" , allusersactivities.get(position)));
            }
        });
        // Loads the next page only while currentPage < pageCount; e.g. with pageCount 3, reaching
        // the end of the list moves 1→2→3, and later scrolls do nothing. The url argument is not
        // used.
        listview.setOnScrollListener(new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {
            @Override
            public void execute(String url) {
                if (currentPage < pageCount) {
                    currentPage++;
                    getActTypeListData();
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
        locationListener = new MyLocationListener();
        // The first list request comes from the listener's onReceiveLocation, not from this
        // method.
        mLocationClient.registerLocationListener(locationListener);
        getLocation();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            // Removes this activity's listener from the shared client so later fixes no longer
            // call into this activity.
            mLocationClient.unRegisterLocationListener(locationListener);
        }
    }

    public void getLocation() {
        if(mLocationClient != null) {
            CommonUtils.InitLocation(mLocationClient);
            mLocationClient.start();
        }
    }

    /**
     * Page 1 with isClearList set makes the next successful response replace the list instead of
     * appending to it.
     */
    public void refreshList() {
        isClearList = true;
        currentPage = 1;
        getActTypeListData();
    }
    /**
     * 继承百度的位置监听,
     * 实现位置回调
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            String country = location.getCountry();
            String province = location.getProvince();
            locationsString = location.getAddrStr();
            // Only for an address in China is the country-and-province prefix stripped from the
            // address string.
            if (context.getString(R.string.china).equals(country)) {
                locationsString = CommonUtils.removeString(locationsString, country + province);
            }
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            loctype = location.getLocType();
            MyLog.e("location : " + locationsString + " latitude : " + latitude + " longitude : " + longitude + " getloctype " + location.getLocType());
            // 定位结果码小于162时停止定位
            if (loctype < 162) {
                // The client stops only when the location type is below 162; otherwise it keeps
                // running, and every later fix triggers another refresh.
                mLocationClient.stop();
            }
            // Every fix reloads from page 1 with the new coordinates.
            refreshList();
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


    public void getActTypeListData() {
        SimpleHUD.showLoadingMessage(context, context.getString(R.string.loading), true);
        // The query carries page size 10, the current page, the type id and the last known
        // coordinates; e.g. the second scroll-loaded page sends currentPage=2.
        String createURL = "http://api.park-service.example/sociality/app/sns/atv/listClassAtv.json?pageSize=" + pageSize + "&currentPage=" + currentPage + "&typeid=" + usersactivitytype.getActivitytypeid() + "&latitude=" + latitude + "&longitude="+ longitude;
        DataUtil.requestPost(context, createURL, Request.Method.GET, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseServerFail(String code, String serverMsg) {
                refreshFinish(chat_swipe_layout);
                // Undoes the increment made by the scroll loader so the same page is requested
                // again next time; page 1 is never decremented.
                if (currentPage > 1) currentPage--;
            }

            @Override
            public void onResponseSuccess(String response) {
                SimpleHUD.dismiss();
                parseJson(response);
                refreshFinish(chat_swipe_layout);
            }

            @Override
            public void onResponseFail(VolleyError error) {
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

    private void parseJson(String jsonString) {
        // Clearing happens here, after a successful response, so the old rows stay visible while a
        // refresh is in flight.
        if (isClearList) {
            allusersactivities.clear();
            isClearList = false;
        }
        ValidateEntity<List<Usersactivity>> validateEntity = gson.fromJson(jsonString, new TypeToken<ValidateEntity<List<Usersactivity>>>() {
        }.getType());
        usersactivities = validateEntity.getEntity();
        allusersactivities.addAll(usersactivities);
        // Chooses between the list and the empty view based on the accumulated list, not only on
        // this page.
        if (allusersactivities != null && allusersactivities.size() > 0) {
            rl_no_data.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        } else {
            listview.setVisibility(View.GONE);
            rl_no_data.setVisibility(View.VISIBLE);
        }
        // Without page info, pageCount keeps its previous value.
        if (validateEntity.getPage() != null) {
            pageCount = validateEntity.getPage().getPageCount();
        }
        adapter.setMlist(allusersactivities);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPressClick(View v) {

    }
}
