/*
 * Shows the feedback screen. The layout is set before the base onCreate, then the input field and
 * OK button are injected and the bar is titled with R.string.about_feedback.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {
	
	@ViewInject(R.id.et_input)
	private EditText et_input;
	@ViewInject(R.id.btn_ok)
	private Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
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
		barTitle.setText(R.string.about_feedback);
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
		// Every id falls to the default branch, so a click delivered here changes nothing.
		switch (v.getId()) {

		default:
			break;
		}
	}
}
