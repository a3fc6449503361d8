/*
 * Shows the park that matches the user's current location. setViewsValue registers a listener on
 * the application's shared location client, shows a loading message and starts locating. A fix
 * with a location type below 162 triggers getParkInfo and stops the client. The response is parsed
 * into a Parks entity, and setView uses its fields to fill the header image, name, introduction
 * and contact rows. websitString and parknameString keep the website and name from that fill, so
 * that tapping the website row can open it in WebViewActivity.
 */
package com.seldavan.zhyqpark.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.WebViewActivity;
import com.seldavan.zhyqpark.adapter.ClassificationListAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Parks;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.ImageUtils;

/**
 * 园区导航
 */
public class NavigationActivity extends BaseActivity {

    private ClassificationListAdapter adapter;

    private Parks parks;

    /**
     * Hold the last fix; getParkInfo sends them as the query coordinates.
     */
    private double latitude;//纬度
    private double longitude;//经度
    private String locationsString = "";
    private int loctype = 0;

    private LocationClient mLocationClient;
    private MyLocationListener locationListener;

    @ViewInject(R.id.iv_bg)
    private SimpleDraweeView iv_bg;
    @ViewInject(R.id.tv_park_name)
    private TextView tv_park_name;
    @ViewInject(R.id.tv_park_introduce)
    private TextView tv_park_introduce;
    @ViewInject(R.id.tv_contact_phone)
    private TextView tv_contact_phone;
    @ViewInject(R.id.tv_contact_email)
    private TextView tv_contact_email;
    @ViewInject(R.id.tv_contact_address)
    private TextView tv_contact_address;
    @ViewInject(R.id.tv_contact_weburl)
    private TextView tv_contact_weburl;

    /**
     * Empty until a park with a website is shown, so a tap before that does nothing.
     */
    private String websitString = "";
    private String parknameString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are injected in initView, so it must run before initActionBar and setViewsValue
        // touch them.
        setContentView(R.layout.activity_navigation);
        super.onCreate(savedInstanceState);
        initView();
        initActionBar();
        setViewsValue();
    }

    @Override
    protected void initView() {
        ViewUtils.inject(this);
        mLocationClient = ((MyApplication) getApplication()).mLocationClient;
    }

    /**
     * 初始化头部ActionBar
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();
        // bitmapUtils is inherited from BaseActivity; the header image itself is set through
        // ImageUtils in setView.
        bitmapUtils = new BitmapUtils(context);
        barTitle.setText(R.string.park_navigation);
    }

    @Override
    protected void setViewsValue() {
        locationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(locationListener);
        // Only a successful park response dismisses this message; the failure callbacks show a
        // toast.
        SimpleHUD.showLoadingMessage(context, getString(R.string.loading), true);
        getLocation();
        // The activity itself is the click listener here, and onPressClick dispatches on the view
        // id.
        tv_contact_weburl.setOnClickListener(this);
    }

    public void getLocation() {
        if (mLocationClient != null) {
            CommonUtils.InitLocation(mLocationClient);
            mLocationClient.start();
        }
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
            // For an address in China the country-and-province prefix is removed from the display
            // string.
            if (getString(R.string.china).equals(country)) {
                locationsString = CommonUtils.removeString(locationsString, country + province);
            }
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            loctype = location.getLocType();
            MyLog.e("location : " + locationsString + " latitude : " + latitude + " longitude : " + longitude + " getloctype " + location.getLocType());
            // 定位结果码小于162时请求园区信息并停止定位
            if (loctype < 162) {
                // Fixes of type 162 or more are skipped and the client keeps running; a fix below
                // 162 sends the park request, and the client is stopped right after.
                getParkInfo();
                mLocationClient.stop();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters and also stops the shared client, which may still be running if no fix below
        // 162 arrived.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(locationListener);
            mLocationClient.stop();
        }
    }

    public void getParkInfo() {
        // MyApplication.userInfo must be set when this runs, because its user id is read into the
        // query.
        String createURL = "http://api.park-service.example/sociality/app/sns/park/getlocationPark.json?userid="+ MyApplication.userInfo.getUserid() + "&latitude="+latitude+"&longitude="+longitude;
        DataUtil.requestPost(context, createURL, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String response) {
                SimpleHUD.dismiss();
                parseJson(response);
            }
            @Override
            public void onResponseServerFail(String code, String serverMsg) {
                CommonUtil.showToast(context, serverMsg);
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

    protected void parseJson(String response) {
        // A missing entity leaves parks null, and setView then changes nothing.
        ValidateEntity<Parks> validateEntity = gson.fromJson(response, new TypeToken<ValidateEntity<Parks>>() {}.getType());
        parks = validateEntity.getEntity();
        setView();
    }

    private void setView() {
        if (parks != null) {
            ImageUtils.setPicImage(iv_bg, parks.getBigimage(), parks.getMinimage(), Constant.IS_SHOW_BIG_IMAGE);
            tv_park_name.setText(parks.getParkname());
            parknameString = parks.getParkname();
            if (!TextUtils.isEmpty(parks.getIntroduce())) {
                tv_park_introduce.setText(parks.getIntroduce());
            } else {
                tv_park_introduce.setText(R.string.park_no_introduce);
            }
            // Joins landline and mobile with a slash when both exist, e.g. "A" and "B" give "A /
            // B". With only one of them, that one is used; with neither, the phone row is hidden.
            String phone = "";
            if (!TextUtils.isEmpty(parks.getConcattel())) {
                phone = parks.getConcattel();
                if (!TextUtils.isEmpty(parks.getConcatphone())) {
                    phone = phone + " / " + parks.getConcatphone();
                }
            } else if (!TextUtils.isEmpty(parks.getConcatphone())) {
                phone = parks.getConcatphone();
            }
            if (!TextUtils.isEmpty(phone)) {
                tv_contact_weburl.setVisibility(View.VISIBLE);
                tv_contact_phone.setText("联系方式 : " + phone);
            } else {
                tv_contact_phone.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(parks.getConcatemail())) {
                tv_contact_weburl.setVisibility(View.VISIBLE);
                tv_contact_email.setText("邮箱 ： " + parks.getConcatemail());
            } else {
                tv_contact_email.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(parks.getAddress())) {
                tv_contact_weburl.setVisibility(View.VISIBLE);
                // Shows province, city, county and street address joined without separators, but
                // only the street address decides whether the row is shown.
                tv_contact_address.setText("地址 ： " + parks.getProvince() + parks.getCity() + parks.getCounty() + parks.getAddress());
            } else {
                tv_contact_address.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(parks.getWebsite())) {
                websitString = parks.getWebsite();
                tv_contact_weburl.setVisibility(View.VISIBLE);
                // The empty href only makes Html.fromHtml style the URL as a link; the tap itself
                // is handled through the view's click listener, which opens websitString.
                String htmlLinkText = "网址 ： <a href=''>" + parks.getWebsite() + "</a>";
                tv_contact_weburl.setText(Html.fromHtml(htmlLinkText));
            } else {
                tv_contact_weburl.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPressClick(View v) {
        switch (v.getId()) {
            case R.id.tv_contact_weburl:
                // Opens the stored website in WebViewActivity, with the park name as its title.
                if (!TextUtils.isEmpty(websitString)) {
                    startActivity(new Intent(context, WebViewActivity.class).putExtra("url" , websitString).putExtra("title" , parknameString));
                }
                break;
        }
    }
}
