/*
 * When the chat helper reports a logged-in user, reads the "from" and "type" extras of the
 * broadcast and logs an incoming-call debug message; otherwise it does nothing.
 */
package com.seldavan.zhyqpark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;
import com.seldavan.zhyqpark.DemoHXSDKHelper;

/**
 * 呼叫Call广播接收者
 * 
 */
public class CallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			String from = intent.getStringExtra("from");
			String type = intent.getStringExtra("type");
			EMLog.d("CallReceiver", "app received a incoming call");
		}

	}

}
