/*
 * Alerts the user to incoming chat messages with a status-bar notification, a sound and a
 * vibration, each gated by the settings read from the HXSDKModel passed to init. onNewMsg handles
 * chat messages: it checks the notification switch and the per-sender mute hook, posts the
 * notification, and then calls viberateAndPlayTone. viberateAndPlayTone also serves non-chat
 * events when it is given null. init must run before any other call, because every method reads
 * appContext and model. Sound and vibration closer than one second apart are dropped, but onNewMsg
 * still posts the notification for each message.
 */
package com.seldavan.applib.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.seldavan.applib.model.HXSDKModel;

/**
 * 新消息提醒：通知栏、声音、振动，按 HXSDKModel 里的设置
 */
public class HXNotifier {

	/**
	 * Every message uses the same id, so each new notification replaces the previous one instead
	 * of stacking. The same value is the PendingIntent request code.
	 */
	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "chat_message";

	protected Context appContext;
	protected HXSDKModel model;
	/**
	 * Time of the last sound or vibration; read and written only inside the synchronized methods.
	 */
	private long lastNotifyTime;

	public HXNotifier init(Context context, HXSDKModel model) {
		this.appContext = context;
		this.model = model;
		return this;
	}

	/**
	 * 收到新消息：通知栏提示，并振动/响铃
	 */
	public synchronized void onNewMsg(EMMessage message) {
		if (!model.getSettingMsgNotification() || isMuted(message)) {
			return;
		}
		sendNotification(message);
		viberateAndPlayTone(message);
	}

	/**
	 * 振动和提示音（message 为 null 时是好友申请等非聊天消息）；一秒内只提醒一次
	 */
	public synchronized void viberateAndPlayTone(EMMessage message) {
		// A null message skips the mute check, because isMuted needs a sender.
		if (message != null && isMuted(message)) {
			return;
		}
		if (!model.getSettingMsgNotification()) {
			return;
		}
		long now = System.currentTimeMillis();
		// Example: with lastNotifyTime at 5000 and now at 5600, the gap of 600 is under 1000, so
		// nothing plays; at 6000 the gap is exactly 1000 and the alert goes ahead.
		if (now - lastNotifyTime < 1000) {
			return;
		}
		// This is recorded before the ringer-mode check, so a call made in silent mode still
		// starts a new one-second window.
		lastNotifyTime = now;
		AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			return;
		}
		if (model.getSettingMsgVibrate()) {
			Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern waits 0 ms, vibrates 180, pauses 80 and vibrates 120; -1 means it does
			// not repeat.
			vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
		}
		if (model.getSettingMsgSound()) {
			Ringtone ringtone = RingtoneManager.getRingtone(appContext,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}

	/**
	 * 这条消息的发送者是否被设为免打扰；由应用覆盖
	 */
	protected boolean isMuted(EMMessage message) {
		return false;
	}

	private void sendNotification(EMMessage message) {
		NotificationManager manager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8.0 and later require a channel, and creating an existing channel again leaves
		// it as it is, so this runs on every message.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(appContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(appContext);
		}
		String text;
		if (message.getBody() instanceof TextMessageBody) {
			text = message.getFrom() + ": " + ((TextMessageBody) message.getBody()).getMessage();
		} else {
			text = message.getFrom() + "发来一个文件";
		}
		// icon is 0 when the application declares no icon, so the system chat icon is used
		// instead.
		int icon = appContext.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()))
				.setContentText(text).setTicker(text).setWhen(message.getMsgTime()).setAutoCancel(true);
		// Tapping the notification opens the app's launcher activity; with no launch intent, the
		// notification has no tap action.
		Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(NOTIFY_ID, builder.build());
	}
}
