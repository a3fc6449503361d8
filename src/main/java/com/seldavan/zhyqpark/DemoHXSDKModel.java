/*
 * Keeps the four chat alert switches as booleans in a private SharedPreferences file. Each getter
 * defaults to true, so on a fresh install notification, sound, vibration and speaker are all on.
 * Setters use commit, which writes the file synchronously on the calling thread before returning.
 */
package com.seldavan.zhyqpark;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldavan.applib.model.HXSDKModel;

/**
 * 聊天提醒设置，存在 SharedPreferences 里，默认全部打开
 */
public class DemoHXSDKModel extends HXSDKModel {

	private static final String PREFS_NAME = "chat_settings";
	private static final String KEY_NOTIFICATION = "setting_msg_notification";
	private static final String KEY_SOUND = "setting_msg_sound";
	private static final String KEY_VIBRATE = "setting_msg_vibrate";
	private static final String KEY_SPEAKER = "setting_msg_speaker";

	private final SharedPreferences preferences;

	public DemoHXSDKModel(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public void setSettingMsgNotification(boolean enable) {
		preferences.edit().putBoolean(KEY_NOTIFICATION, enable).commit();
	}

	@Override
	public boolean getSettingMsgNotification() {
		// A missing key reads as true, meaning the user has never turned the switch off.
		return preferences.getBoolean(KEY_NOTIFICATION, true);
	}

	@Override
	public void setSettingMsgSound(boolean enable) {
		preferences.edit().putBoolean(KEY_SOUND, enable).commit();
	}

	@Override
	public boolean getSettingMsgSound() {
		return preferences.getBoolean(KEY_SOUND, true);
	}

	@Override
	public void setSettingMsgVibrate(boolean enable) {
		preferences.edit().putBoolean(KEY_VIBRATE, enable).commit();
	}

	@Override
	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean(KEY_VIBRATE, true);
	}

	@Override
	public void setSettingMsgSpeaker(boolean enable) {
		preferences.edit().putBoolean(KEY_SPEAKER, enable).commit();
	}

	@Override
	public boolean getSettingMsgSpeaker() {
		return preferences.getBoolean(KEY_SPEAKER, true);
	}
}
