/*
 * Shows the subscription screen: it sets the layout, injects views and sets the action bar title,
 * and it loads no data and handles no clicks of its own.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;

/**
 * 描述：我的订阅
 */
public class MySubscribeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first so that initView can inject views and initActionBar can set the
        // title afterwards.
        setContentView(R.layout.activity_my_subscribe);
        super.onCreate(savedInstanceState);
        initView();
        initActionBar();
        setViewsValue();
    }

    @Override
    protected void initView() {
        ViewUtils.inject(this);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        barTitle.setText(R.string.subscribe);
    }

    @Override
    protected void setViewsValue() {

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
    protected void onPressClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
