/*
 * Abstract base for page objects that are not activities. The constructor builds the page's view
 * through the subclass's initView, and getContentView hands that view out. onResume, onPause and
 * onDestroy are empty hooks for callers to relay lifecycle events. Clicks on views registered with
 * this page go to processClick. loadData sends an xUtils HTTP request unless the device is
 * offline, in which case it only shows a toast.
 */
package com.seldavan.zhyqpark.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.CustomToast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public abstract class BasePage implements View.OnClickListener {

    /** 上下文 */
    protected Context context;

    /** 显示内容视图 */
    protected View contentView;
    /**
     * 左标题按钮
     */
    protected Button leftBtn;
    /**
     * 右标题按钮
     */
    protected ImageButton rightBtn;
    /**
     * 左标题图片按钮
     */
    protected ImageButton leftImgBtn;
    /**
     * 右标题图片按钮
     */
    protected ImageButton rightImgBtn;
    /**
     * 主标题
     */
    protected TextView titleTv;

    /**
     * 加载失败视图
     */
    protected LinearLayout loadfailView;

    /**
     * 是否首次加载成功
     */
    public boolean isLoadSuccess = false;

    /**
     * 初始化视图
     */
    protected abstract View initView(LayoutInflater inflater);

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 处理点击事件
     * 
     * @param view
     */
    protected abstract void processClick(View view);

    public BasePage(Context context) {
        this.context = context;
        // initView runs inside the superclass constructor, before the subclass's field
        // initializers and constructor body. It must not rely on subclass fields set there, which
        // are still null or zero at that point.
        contentView = initView(((LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))));
    }

    public View getContentView() {

        return contentView;
    }

    /**
     * OnResume()
     */
    public void onResume() {

    }

    /**
     * OnPause()
     */
    public void onPause() {

    }

    /**
     * OnDestroy()
     */
    public void onDestroy() {

    }

    /**
     * 处理按钮点击事件
     */
    @Override
    public void onClick(View v) {

        processClick(v);
    }

    /**
     * Toast
     * 
     * @param msg
     *            提示信息,Time:Toast.LENGTH_SHORT(or:)Toast.SHORT
     */
    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Toast
     * 
     * @param msg
     *            提示信息,
     * @param time时间
     *            Toast.LENGTH_SHORT(or:)Toast.SHORT
     */
    public void showToast(String msg, int time) {
        CustomToast customToast = new CustomToast(context, msg, time);
        customToast.show();
    }
    /**
     * Null params are replaced with an empty RequestParams before sending. Non-null params have
     * their query string logged after the URL. When there is no network, send is never called, so
     * the callback receives nothing and callers must not wait on it to clear a loading state.
     */
    protected void loadData(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);// 缓存时间1000毫秒
		// allowD is a static flag on LogUtils, so this switches on debug logging for every caller,
		// not just this page.
		LogUtils.allowD = true; // 开启debug模式，true
		if (params != null) {
			if (params.getQueryStringParams() != null) {
				LogUtils.d(url
						+ params.getQueryStringParams().toString());
			}
		} else {
			params = new RequestParams();
		}
		// The connectivity check happens after logging, so requests made while offline are still
		// logged but never sent.
		if (!CommonUtil.isNetWorkConnected(context)) {
			showToast("无网络，请检查网络连接！");
		} else {
			http.send(method, url, params, callBack);

		}
	}

}
