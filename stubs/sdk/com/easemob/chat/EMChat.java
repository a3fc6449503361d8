// Replacement for the EaseMob 2.x chat SDK (com.easemob.*), which keeps the chat server's state in the
// process. init(context) starts the SDK on one app instance (a "device"): it forgets the listeners of an
// earlier instance in the same JVM and restores the user this device was logged in as (kept in the
// device's preferences until logout). setAppInited() tells the SDK the app has synced its contacts and
// groups: only then are waiting contact events and offline messages handed to the listeners.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static EMChat instance;

	private volatile boolean appInited;

	public static synchronized EMChat getInstance() {
		if (instance == null) {
			instance = new EMChat();
		}
		return instance;
	}

	public void init(Context context) {
		appInited = false;
		EMChatManager.getInstance().startSession(context.getApplicationContext());
		EMContactManager.getInstance().startSession(EMChatManager.getInstance().getCurrentUser());
		EMGroupManager.getInstance().startSession();
	}

	public void setAppInited() {
		appInited = true;
		EMChatManager.getInstance().deliverPending();
		EMContactManager.getInstance().deliverPending();
	}

	boolean isAppInited() {
		return appInited;
	}

	void resetAppInited() {
		appInited = false;
	}
}
