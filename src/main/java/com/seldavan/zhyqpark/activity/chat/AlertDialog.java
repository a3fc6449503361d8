/*
 * Shows the string extra "msg" in a dialog-styled screen, and its OK button, with this activity as
 * listener, closes the screen.
 */
package com.seldavan.zhyqpark.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;

/**
 * A screen in the form of a dialog that shows the message of extra "msg"; its button closes it.
 */
public class AlertDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	protected void onPressClick(View view) {
		finish();
	}
}
