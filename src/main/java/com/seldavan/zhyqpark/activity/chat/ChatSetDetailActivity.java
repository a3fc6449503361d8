/*
 * Shows the chat info settings screen: it sets its layout, injects its views and titles the action
 * bar, but fills no views and handles no clicks.
 */
package com.seldavan.zhyqpark.activity.chat;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;

public class ChatSetDetailActivity extends BaseActivity {

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat_set_detail);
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
		barTitle.setText(R.string.chat_info_set);
	}

	/**
	 * Left empty, so the screen shows only its static layout.
	 */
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
	protected void onPressClick(View view) {
		// Every view id falls to the default case and is ignored.
		switch (view.getId()) {
		default:
			break;
		}
	}
	

}
