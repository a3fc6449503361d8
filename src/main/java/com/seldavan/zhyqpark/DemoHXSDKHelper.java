/*
 * Adapts the chat helper to this app: it supplies a preference-backed settings model, a notifier
 * whose mute check reads per-friend switches, and MainActivity launches for account conflict or
 * removal. It keeps an in-memory contact map tied to the chat account that loaded it. The map is
 * reloaded from UserDao when that account changes or after logout clears it. It tracks which
 * activities are in the foreground, and a global new-message listener alerts only when none are.
 * onInit adds its contact-sync listener after super.onInit, because the base call clears all
 * listeners.
 */
package com.seldavan.zhyqpark;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.seldavan.applib.controller.HXNotifier;
import com.seldavan.applib.controller.HXSDKHelper;
import com.seldavan.applib.model.HXSDKModel;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.db.UserDao;
import com.seldavan.zhyqpark.domain.User;
import com.seldavan.zhyqpark.receiver.CallReceiver;
import com.seldavan.zhyqpark.utils.SharedPreferencesMenager;

/**
 * 本应用的聊天封装：通讯录（内存 + UserDao）、前台页面栈、当前用户资料、免打扰、帐号冲突/被移除的提示
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	/** 通讯录，键为用户名（loginid） */
	private Map<String, User> contactList;
	/** contactList 属于哪个聊天帐号 */
	private String contactListOwner;
	private UserProfileManager userProManager;
	/** 在前台的页面；为空时应用在后台，新消息由这里提醒 */
	private final List<Activity> activityList = new CopyOnWriteArrayList<Activity>();

	/**
	 * Returns the registered helper if one exists; otherwise it constructs one, and the
	 * constructor registers it. The cast fails if another HXSDKHelper subclass was created first.
	 */
	public static synchronized DemoHXSDKHelper getInstance() {
		HXSDKHelper helper = HXSDKHelper.getInstance();
		if (helper == null) {
			helper = new DemoHXSDKHelper();
		}
		return (DemoHXSDKHelper) helper;
	}

	@Override
	public synchronized boolean onInit(Context context) {
		super.onInit(context);
		// After base setup, app-level state is cleared, so a repeated onInit starts with no
		// contacts, no foreground activities and no profile.
		contactList = null;
		contactListOwner = null;
		activityList.clear();
		getUserProfileManager().reset();
		initEventListener();
		context.registerReceiver(new CallReceiver(),
				new IntentFilter(EMChatManager.getInstance().getIncomingCallBroadcastAction()));
		// MainActivity 在群组同步完成时才检查联系人是否已同步；联系人后同步完时在这里通知 SDK
		addSyncContactListener(new HXSyncListener() {
			@Override
			public void onSyncSuccess(boolean success) {
				// Either sync may finish last. This covers contacts finishing after groups, and
				// notifyForRecevingEvents ignores repeats, so a second trigger does nothing.
				if (success && isGroupsSyncedWithServer()) {
					notifyForRecevingEvents();
				}
			}
		});
		return true;
	}

	/** 应用在后台时（没有页面在前台）由这里提醒新消息；在前台时 MainActivity 自己提醒 */
	private void initEventListener() {
		EMChatManager.getInstance().registerEventListener(new EMEventListener() {
			@Override
			public void onEvent(EMNotifierEvent event) {
				// When a page is in the foreground, alerting is left to it.
				if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage && activityList.isEmpty()) {
					getNotifier().onNewMsg((EMMessage) event.getData());
				}
			}
		}, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	@Override
	protected HXSDKModel createModel() {
		return new DemoHXSDKModel(appContext);
	}

	@Override
	protected HXNotifier createNotifier() {
		return new HXNotifier() {
			/** 聊天设置里设为“消息免打扰”的好友（ChatSetActivity 保存的开关） */
			@Override
			protected boolean isMuted(EMMessage message) {
				String me = EMChatManager.getInstance().getCurrentUser();
				// Example: current user "a" and sender "b" give "a_b_boolean_" followed by the
				// FREE_MESSAGE_BOTHER value; a missing key means not muted.
				String key = me + "_" + message.getFrom() + "_boolean_" + SharedPreferencesMenager.FREE_MESSAGE_BOTHER;
				return appContext.getSharedPreferences(SharedPreferencesMenager.CONFIG, Context.MODE_PRIVATE)
						.getBoolean(key, false);
			}
		};
	}

	@Override
	protected String getHXId() {
		// The chat id is the saved login name, "" when none, which isLogined treats as logged out.
		return MyApplication.getInstance().getUserName();
	}

	@Override
	protected void onConnectionConflict() {
		Intent intent = new Intent(appContext, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ACTIVITY_NEW_TASK is needed because appContext is not an activity; MainActivity
		// reads the extra.
		intent.putExtra("conflict", true);
		appContext.startActivity(intent);
	}

	@Override
	protected void onCurrentAccountRemoved() {
		Intent intent = new Intent(appContext, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("account_removed", true);
		appContext.startActivity(intent);
	}

	@Override
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		// Local state is dropped before the SDK logout, so the next getContactList reloads from
		// the database.
		setContactList(null);
		getUserProfileManager().reset();
		MyApplication.isLogined = false;
		super.logout(unbindDeviceToken, callback);
	}

	/**
	 * 当前聊天帐号的通讯录（第一次用时从本地库读）；返回的 Map 就是内存里的那份
	 */
	public synchronized Map<String, User> getContactList() {
		String owner = EMChatManager.getInstance().getCurrentUser();
		if (owner == null) {
			owner = "";
		}
		// Reloads when nothing is cached or the account differs: a map cached for "a" is reloaded
		// when the user is "b". After setContactList(null) the owner is null, which never equals
		// the "" used for a null user.
		if (contactList == null || !owner.equals(contactListOwner)) {
			// Copied into a ConcurrentHashMap, so callers on other threads can read and edit the
			// returned map.
			contactList = new ConcurrentHashMap<String, User>(new UserDao(appContext).getContactList());
			contactListOwner = owner;
		}
		return contactList;
	}

	/** 设置内存里的通讯录；null 表示下次从本地库重新读 */
	public synchronized void setContactList(Map<String, User> contactList) {
		if (contactList == null) {
			this.contactList = null;
			contactListOwner = null;
		} else {
			// The caller's map is copied, so later changes to it are not seen here.
			this.contactList = new ConcurrentHashMap<String, User>(contactList);
			String owner = EMChatManager.getInstance().getCurrentUser();
			contactListOwner = owner == null ? "" : owner;
		}
	}

	/**
	 * 用这份列表替换通讯录：内存和本地库。列表里只有用户名的好友，保留通讯录里已有的昵称和头像
	 * （应用服务器的好友列表可能正在同时写入，见 UserUtils.updateUserDataToDb）
	 */
	public synchronized void saveContactList(List<User> contactList) {
		Map<String, User> contacts = getContactList();
		Set<String> usernames = new HashSet<String>();
		for (User user : contactList) {
			usernames.add(user.getUsername());
			User known = contacts.get(user.getUsername());
			// An existing entry is kept only when the incoming user has no nick and the known one
			// has. Known "x" with nick "Tom" stays when "x" arrives without a nick; "x" arriving
			// with nick "T" replaces it.
			if (known == null || !TextUtils.isEmpty(user.getNick()) || TextUtils.isEmpty(known.getNick())) {
				contacts.put(user.getUsername(), user);
			}
		}
		// Names missing from the list are removed from the shared map, and then the whole map is
		// written to the database.
		contacts.keySet().retainAll(usernames);
		new UserDao(appContext).saveContactList(new ArrayList<User>(contacts.values()));
	}

	public synchronized UserProfileManager getUserProfileManager() {
		if (userProManager == null) {
			userProManager = new UserProfileManager();
		}
		return userProManager;
	}

	/** 页面进入前台 */
	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			// The newest page goes to the front; a page already in the list is not added again.
			activityList.add(0, activity);
		}
	}

	/** 页面离开前台 */
	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}
}
