/*
 * Wraps the chat SDK for the app as a process-wide singleton: a subclass constructor registers
 * itself, and onInit runs once at application start. onInit builds the settings model, initializes
 * the SDK, pushes the saved alert settings into it, creates the notifier, and registers a
 * connection listener that routes two disconnect codes to overridable hooks. Each fetch method
 * runs its server call on a new thread, guarded by an in-progress flag, so calls made while one is
 * running are dropped. All sync flags are guarded by the instance lock and are cleared by reset on
 * init and logout. Sync listeners run only when callers invoke the notify methods.
 */
package com.seldavan.applib.controller;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.seldavan.applib.model.HXSDKModel;

/**
 * 聊天 SDK 的封装（单例，由应用的子类创建）：初始化、登录状态、退出、提醒设置和通知，
 * 以及群组/联系人/黑名单与服务器的同步状态
 */
public abstract class HXSDKHelper {

	/** 帐号被移除 */
	protected static final int ERROR_USER_REMOVED = -1023;
	/** 帐号在其他设备登录 */
	protected static final int ERROR_CONNECTION_CONFLICT = -1014;

	/**
	 * Set by the constructor, so the most recently constructed helper wins; getInstance returns
	 * null until one is built.
	 */
	private static HXSDKHelper me = null;

	public Context appContext = null;

	protected HXSDKModel hxModel = null;
	protected HXNotifier notifier = null;
	protected EMConnectionListener connectionListener = null;

	/**
	 * The syncing flags mark a fetch in flight; the synced flags record whether the last finished
	 * fetch succeeded.
	 */
	private boolean isSyncingGroupsWithServer = false;
	private boolean isSyncingContactsWithServer = false;
	private boolean isSyncingBlackListWithServer = false;
	private boolean isGroupsSyncedWithServer = false;
	private boolean isContactsSyncedWithServer = false;
	private boolean isBlackListSyncedWithServer = false;
	/**
	 * Lets notifyForRecevingEvents act only once until reset clears it on init or logout.
	 */
	private boolean alreadyNotified = false;

	/**
	 * Copy-on-write lists let the notify methods iterate while other threads add or remove
	 * listeners.
	 */
	private final List<HXSyncListener> syncGroupsListeners = new CopyOnWriteArrayList<HXSyncListener>();
	private final List<HXSyncListener> syncContactsListeners = new CopyOnWriteArrayList<HXSyncListener>();
	private final List<HXSyncListener> syncBlackListListeners = new CopyOnWriteArrayList<HXSyncListener>();

	/** 同步完成的回调 */
	public interface HXSyncListener {
		void onSyncSuccess(boolean success);
	}

	public HXSDKHelper() {
		// Registering here is what makes getInstance return a value; subclass factories depend on
		// it.
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 在 Application.onCreate 里调用一次
	 */
	public synchronized boolean onInit(Context context) {
		appContext = context;
		hxModel = createModel();
		// The SDK must be initialized before initHXOptions and initListener, since both go through
		// EMChatManager.
		EMChat.getInstance().init(context);
		initHXOptions();
		// The model must already exist, because the notifier reads it on every alert.
		notifier = createNotifier().init(appContext, hxModel);
		// Re-init drops listeners from an earlier run, so subclasses must add theirs after calling
		// super.onInit.
		syncGroupsListeners.clear();
		syncContactsListeners.clear();
		syncBlackListListeners.clear();
		reset();
		initListener();
		return true;
	}

	protected abstract HXSDKModel createModel();

	/** 已保存的登录用户名（聊天帐号） */
	protected abstract String getHXId();

	protected HXNotifier createNotifier() {
		return new HXNotifier();
	}

	public HXSDKModel getModel() {
		return hxModel;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/** 把保存的提醒设置交给 SDK */
	protected void initHXOptions() {
		// Reads the SDK's current options, overwrites the three alert switches from the model and
		// writes them back; the speaker setting is not passed on.
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNotificationEnable(hxModel.getSettingMsgNotification());
		options.setNoticeBySound(hxModel.getSettingMsgSound());
		options.setNoticedByVibrate(hxModel.getSettingMsgVibrate());
		EMChatManager.getInstance().setChatOptions(options);
	}

	protected void initListener() {
		connectionListener = new EMConnectionListener() {
			@Override
			public void onDisconnected(int error) {
				// Only these two codes reach a hook; other disconnect codes, and onConnected, do
				// nothing here.
				if (error == ERROR_USER_REMOVED) {
					onCurrentAccountRemoved();
				} else if (error == ERROR_CONNECTION_CONFLICT) {
					onConnectionConflict();
				}
			}

			@Override
			public void onConnected() {
			}
		};
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	/** 帐号在其他设备登录 */
	protected void onConnectionConflict() {
	}

	/** 帐号被移除 */
	protected void onCurrentAccountRemoved() {
	}

	/** 保存了登录用户名，且聊天服务器以这个帐号登录着 */
	public boolean isLogined() {
		String hxId = getHXId();
		// Both conditions must hold. For example, a saved id "abc" with SDK user "abc" counts as
		// logged in; an empty saved id, or an SDK user that is null or different, does not.
		return !TextUtils.isEmpty(hxId) && hxId.equals(EMChatManager.getInstance().getCurrentUser());
	}

	/**
	 * 退出聊天服务器。unbindDeviceToken：是否解绑推送的设备 token；本机的聊天 SDK 没有绑定推送，不用解绑
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		// Sync state is cleared before the SDK call, so it is reset even if the logout fails.
		reset();
		// Wraps the caller's callback so that null may be passed; each SDK event is forwarded
		// unchanged.
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}

	private synchronized void reset() {
		isSyncingGroupsWithServer = false;
		isSyncingContactsWithServer = false;
		isSyncingBlackListWithServer = false;
		isGroupsSyncedWithServer = false;
		isContactsSyncedWithServer = false;
		isBlackListSyncedWithServer = false;
		alreadyNotified = false;
	}

	// ---- 与服务器同步

	public synchronized void asyncFetchGroupsFromServer(final EMCallBack callback) {
		// A call made while a fetch is running returns at once, and its callback is never invoked.
		if (isSyncingGroupsWithServer) {
			return;
		}
		isSyncingGroupsWithServer = true;
		new Thread() {
			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().getGroupsFromServer();
					// The flags change under the helper lock before the callback runs, so a
					// callback that calls isGroupsSyncedWithServer already sees the new value.
					synchronized (HXSDKHelper.this) {
						isGroupsSyncedWithServer = true;
						isSyncingGroupsWithServer = false;
					}
					// The callback runs on the worker thread, not the UI thread.
					callback.onSuccess();
				} catch (EaseMobException e) {
					synchronized (HXSDKHelper.this) {
						isGroupsSyncedWithServer = false;
						isSyncingGroupsWithServer = false;
					}
					callback.onError(e.getErrorCode(), e.getMessage());
				}
			}
		}.start();
	}

	public synchronized void asyncFetchContactsFromServer(final EMValueCallBack<List<String>> callback) {
		if (isSyncingContactsWithServer) {
			return;
		}
		isSyncingContactsWithServer = true;
		new Thread() {
			@Override
			public void run() {
				try {
					// This path only clears the in-progress flag; callers record success through
					// setContactsSyncedWithServer.
					List<String> usernames = EMContactManager.getInstance().getContactUserNames();
					synchronized (HXSDKHelper.this) {
						isSyncingContactsWithServer = false;
					}
					callback.onSuccess(usernames);
				} catch (EaseMobException e) {
					synchronized (HXSDKHelper.this) {
						isSyncingContactsWithServer = false;
					}
					callback.onError(e.getErrorCode(), e.getMessage());
				}
			}
		}.start();
	}

	public synchronized void asyncFetchBlackListFromServer(final EMValueCallBack<List<String>> callback) {
		if (isSyncingBlackListWithServer) {
			return;
		}
		isSyncingBlackListWithServer = true;
		new Thread() {
			@Override
			public void run() {
				try {
					List<String> usernames = EMContactManager.getInstance().getBlackListUsernamesFromServer();
					synchronized (HXSDKHelper.this) {
						isBlackListSyncedWithServer = true;
						isSyncingBlackListWithServer = false;
					}
					callback.onSuccess(usernames);
				} catch (EaseMobException e) {
					synchronized (HXSDKHelper.this) {
						isBlackListSyncedWithServer = false;
						isSyncingBlackListWithServer = false;
					}
					callback.onError(e.getErrorCode(), e.getMessage());
				}
			}
		}.start();
	}

	public synchronized boolean isGroupsSyncedWithServer() {
		return isGroupsSyncedWithServer;
	}

	public synchronized boolean isContactsSyncedWithServer() {
		return isContactsSyncedWithServer;
	}

	public synchronized boolean isBlackListSyncedWithServer() {
		return isBlackListSyncedWithServer;
	}

	public synchronized void setContactsSyncedWithServer(boolean synced) {
		isContactsSyncedWithServer = synced;
	}

	/**
	 * Calls each listener on the caller's thread; the fetch methods never call these themselves.
	 */
	public void notifyGroupSyncListeners(boolean success) {
		for (HXSyncListener listener : syncGroupsListeners) {
			listener.onSyncSuccess(success);
		}
	}

	public void notifyContactsSyncListener(boolean success) {
		for (HXSyncListener listener : syncContactsListeners) {
			listener.onSyncSuccess(success);
		}
	}

	public void notifyBlackListSyncListener(boolean success) {
		for (HXSyncListener listener : syncBlackListListeners) {
			listener.onSyncSuccess(success);
		}
	}

	public void addSyncGroupListener(HXSyncListener listener) {
		// The contains check keeps the same listener from being added twice.
		if (!syncGroupsListeners.contains(listener)) {
			syncGroupsListeners.add(listener);
		}
	}

	public void removeSyncGroupListener(HXSyncListener listener) {
		syncGroupsListeners.remove(listener);
	}

	public void addSyncContactListener(HXSyncListener listener) {
		if (!syncContactsListeners.contains(listener)) {
			syncContactsListeners.add(listener);
		}
	}

	public void removeSyncContactListener(HXSyncListener listener) {
		syncContactsListeners.remove(listener);
	}

	public void addSyncBlackListListener(HXSyncListener listener) {
		if (!syncBlackListListeners.contains(listener)) {
			syncBlackListListeners.add(listener);
		}
	}

	public void removeSyncBlackListListener(HXSyncListener listener) {
		syncBlackListListeners.remove(listener);
	}

	/**
	 * 群组和联系人同步完后调用一次：告诉 SDK 应用已准备好，SDK 开始发出等待中的好友事件和离线消息
	 */
	public void notifyForRecevingEvents() {
		// The flag is tested and set under the lock, but setAppInited runs after the lock is
		// released.
		synchronized (this) {
			if (alreadyNotified) {
				return;
			}
			alreadyNotified = true;
		}
		EMChat.getInstance().setAppInited();
	}
}
