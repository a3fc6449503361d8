// Replacement for the EaseMob 2.x chat SDK (com.easemob.*), which keeps the chat server's state in the
// process: the notification options the app hands to the SDK. The replacement posts no notification of
// its own (the app's notifier does), so the options are only kept.
package com.easemob.chat;

public class EMChatOptions {

	private boolean notificationEnable = true;
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;

	public void setNotificationEnable(boolean enable) {
		this.notificationEnable = enable;
	}

	public void setNoticeBySound(boolean bySound) {
		this.noticeBySound = bySound;
	}

	public void setNoticedByVibrate(boolean byVibrate) {
		this.noticedByVibrate = byVibrate;
	}
}
