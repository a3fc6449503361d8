/*
 * Privacy settings screen with five rows. All five rows register the activity as their click
 * listener, but onPressClick handles only the blacklist row, which opens BlacklistActivity; taps
 * on the other four reach the default case and do nothing.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.chat.BlacklistActivity;
import com.seldavan.zhyqpark.base.BaseActivity;

public class SettingPrivacyActivity extends BaseActivity {

    @ViewInject(R.id.rl_validate)
    private RelativeLayout rl_validate;
    
    @ViewInject(R.id.rl_search_phone)
    private RelativeLayout rl_search_phone;
    
    @ViewInject(R.id.rl_blacklist)
    private RelativeLayout rl_blacklist;
    
    @ViewInject(R.id.rl_refuse_other)
    private RelativeLayout rl_refuse_other;
    
    @ViewInject(R.id.rl_shielding)
    private RelativeLayout rl_shielding;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_privacy);
        super.onCreate(savedInstanceState);
        // initView has to run before setViewsValue; the row fields are null until ViewUtils.inject
        // fills them.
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
        barTitle.setText(R.string.setting_privacy);
    }
    
    @Override
    protected void setViewsValue() {
        rl_validate.setOnClickListener(this);
        rl_search_phone.setOnClickListener(this);
        rl_blacklist.setOnClickListener(this);
        rl_refuse_other.setOnClickListener(this);
        rl_shielding.setOnClickListener(this);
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
    protected void onPressClick(View view) {
        switch (view.getId()) {
        case R.id.rl_blacklist:
            // Started with plain startActivity, so this screen expects no result back from the
            // blacklist.
            startActivity(new Intent(context, BlacklistActivity.class));
            break;

        default:
            break;
        }
    }
}
