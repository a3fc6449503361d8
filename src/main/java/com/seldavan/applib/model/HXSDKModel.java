/*
 * Abstract store for the four chat alert switches: HXSDKHelper and HXNotifier read the
 * notification, sound and vibrate getters, and each subclass decides where the values are kept.
 */
package com.seldavan.applib.model;

/**
 * 聊天的提醒设置（新消息提醒、声音、振动、扬声器），由应用的子类保存
 */
public abstract class HXSDKModel {

	public abstract void setSettingMsgNotification(boolean enable);

	public abstract boolean getSettingMsgNotification();

	public abstract void setSettingMsgSound(boolean enable);

	public abstract boolean getSettingMsgSound();

	public abstract void setSettingMsgVibrate(boolean enable);

	public abstract boolean getSettingMsgVibrate();

	public abstract void setSettingMsgSpeaker(boolean enable);

	public abstract boolean getSettingMsgSpeaker();
}
