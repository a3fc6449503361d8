// Replacement for the EaseMob 2.x chat SDK (com.easemob.*), which keeps the chat server's state in the
// process (see ChatServer): accounts, login, conversations and messages. One user is logged in per JVM at
// a time (the session of the current app instance); what other users send waits in the process until
// they log in. Asynchronous calls answer on the SDK's worker thread, as the real SDK does.
package com.easemob.chat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

public class EMChatManager {

	private static final String PREFS = "easemob_chat";
	private static final String KEY_USER = "current_user";

	private static EMChatManager instance;

	private Context appContext;
	private volatile String currentUser;
	private EMChatOptions chatOptions = new EMChatOptions();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final Map<EMEventListener, Set<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<EMEventListener, Set<EMNotifierEvent.Event>>();

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/** A new app instance: no listeners yet; logged in as the user this device kept, if that account exists. */
	void startSession(Context context) {
		appContext = context;
		chatOptions = new EMChatOptions();
		connectionListeners.clear();
		synchronized (eventListeners) {
			eventListeners.clear();
		}
		String saved = prefs().getString(KEY_USER, null);
		synchronized (ChatServer.LOCK) {
			currentUser = saved != null && ChatServer.accounts.containsKey(saved) ? saved : null;
		}
	}

	private SharedPreferences prefs() {
		return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	String requireUser() throws EaseMobException {
		String user = currentUser;
		if (user == null) {
			throw new EaseMobException(ChatServer.GENERAL_ERROR, "not logged in");
		}
		return user;
	}

	// ---- accounts and login

	public void createAccountOnServer(String username, String password) throws EaseMobException {
		if (username == null || !username.matches("[A-Za-z0-9_.-]+")) {
			throw new EaseMobException(ChatServer.ILLEGAL_USER_NAME, "illegal user name: " + username);
		}
		synchronized (ChatServer.LOCK) {
			if (ChatServer.accounts.containsKey(username)) {
				throw new EaseMobException(ChatServer.USER_ALREADY_EXISTS, "user already exists: " + username);
			}
			ChatServer.accounts.put(username, password);
		}
	}

	public void login(final String username, final String password, final EMCallBack callback) {
		ChatServer.post(new Runnable() {
			@Override
			public void run() {
				boolean valid;
				synchronized (ChatServer.LOCK) {
					valid = username != null && password != null && password.equals(ChatServer.accounts.get(username));
					if (valid) {
						currentUser = username;
					}
				}
				if (!valid) {
					callback.onError(ChatServer.INVALID_PASSWORD_USERNAME, "invalid user name or password");
					return;
				}
				if (appContext != null) {
					prefs().edit().putString(KEY_USER, username).commit();
				}
				EMContactManager.getInstance().loadBlackList(username);
				callback.onSuccess();
				for (EMConnectionListener listener : connectionListeners) {
					listener.onConnected();
				}
				deliverPending();
				EMContactManager.getInstance().deliverPending();
			}
		});
	}

	public void logout(final EMCallBack callback) {
		ChatServer.post(new Runnable() {
			@Override
			public void run() {
				currentUser = null;
				if (appContext != null) {
					prefs().edit().remove(KEY_USER).commit();
				}
				EMChat.getInstance().resetAppInited();
				EMContactManager.getInstance().loadBlackList(null);
				callback.onSuccess();
			}
		});
	}

	public boolean isConnected() {
		// This is true whenever a user is logged in. The real SDK instead reports whether the
		// connection to the chat server is currently up.
		return currentUser != null;
	}

	/** The action of the incoming-call broadcast (this replacement has no calls, so nothing sends it). */
	public String getIncomingCallBroadcastAction() {
		return "easemob.incomingcall";
	}

	/** The logged-in user, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		this.chatOptions = options;
	}

	/** Conversations live in the process already: there is nothing to load from the device. */
	public void loadAllConversations() {
	}

	/** The real SDK clears its own notification here; this one posts none (the app's notifier does). */
	public void activityResumed() {
	}

	// ---- listeners

	/** Told at once (on the worker thread) when the user is already logged in, and after each login. */
	public void addConnectionListener(final EMConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
		if (currentUser != null) {
			ChatServer.post(new Runnable() {
				@Override
				public void run() {
					if (currentUser != null && connectionListeners.contains(listener)) {
						listener.onConnected();
					}
				}
			});
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		synchronized (eventListeners) {
			eventListeners.put(listener, EnumSet.copyOf(Arrays.asList(events)));
		}
		deliverPending();
	}

	public void unregisterEventListener(EMEventListener listener) {
		synchronized (eventListeners) {
			eventListeners.remove(listener);
		}
	}

	private List<EMEventListener> listenersFor(EMNotifierEvent.Event event) {
		List<EMEventListener> result = new ArrayList<EMEventListener>();
		synchronized (eventListeners) {
			for (Map.Entry<EMEventListener, Set<EMNotifierEvent.Event>> entry : eventListeners.entrySet()) {
				if (entry.getValue().contains(event)) {
					result.add(entry.getKey());
				}
			}
		}
		return result;
	}

	private void fireEvent(final EMNotifierEvent.Event event, final Object data) {
		ChatServer.post(new Runnable() {
			@Override
			public void run() {
				for (EMEventListener listener : listenersFor(event)) {
					listener.onEvent(new EMNotifierEvent(event, data));
				}
			}
		});
	}

	/** Announces the messages that arrived while the logged-in user was away, once the app is ready. */
	void deliverPending() {
		String user = currentUser;
		if (user == null || !EMChat.getInstance().isAppInited()
				|| listenersFor(EMNotifierEvent.Event.EventOfflineMessage).isEmpty()) {
			return;
		}
		List<EMMessage> messages;
		synchronized (ChatServer.LOCK) {
			messages = ChatServer.offlineMessages.remove(user);
		}
		if (messages != null && !messages.isEmpty()) {
			fireEvent(EMNotifierEvent.Event.EventOfflineMessage, messages);
		}
	}

	// ---- conversations and messages

	/** The conversation with this user; made (empty) when there is none yet. */
	public EMConversation getConversation(String username) {
		String user = currentUser;
		if (user == null) {
			return new EMConversation(username, EMConversation.EMConversationType.Chat);
		}
		synchronized (ChatServer.LOCK) {
			return ChatServer.conversation(user, username, EMConversation.EMConversationType.Chat);
		}
	}

	/** The logged-in user's conversations by the other side's name. */
	public Hashtable<String, EMConversation> getAllConversations() {
		String user = currentUser;
		if (user == null) {
			return new Hashtable<String, EMConversation>();
		}
		synchronized (ChatServer.LOCK) {
			return new Hashtable<String, EMConversation>(ChatServer.conversationsOf(user));
		}
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public boolean deleteConversation(String username) {
		String user = currentUser;
		if (user == null) {
			return false;
		}
		boolean removed;
		synchronized (ChatServer.LOCK) {
			removed = ChatServer.conversationsOf(user).remove(username) != null;
		}
		if (removed) {
			fireEvent(EMNotifierEvent.Event.EventConversationListChanged, null);
		}
		return removed;
	}

	public boolean deleteAllConversation() {
		String user = currentUser;
		if (user == null) {
			return false;
		}
		synchronized (ChatServer.LOCK) {
			ChatServer.conversationsOf(user).clear();
		}
		fireEvent(EMNotifierEvent.Event.EventConversationListChanged, null);
		return true;
	}

	/** Removes the messages of a conversation; the conversation stays. */
	public boolean clearConversation(String username) {
		String user = currentUser;
		if (user == null) {
			return false;
		}
		EMConversation conversation;
		synchronized (ChatServer.LOCK) {
			conversation = ChatServer.conversationsOf(user).get(username);
		}
		if (conversation == null) {
			return false;
		}
		conversation.clear();
		fireEvent(EMNotifierEvent.Event.EventConversationListChanged, null);
		return true;
	}

	/** Files a message into the logged-in user's conversation with its other side, without sending it. */
	public void saveMessage(EMMessage message) {
		String user = currentUser;
		if (user == null) {
			return;
		}
		synchronized (ChatServer.LOCK) {
			ChatServer.conversation(user, message.peer(), message.conversationType()).append(message);
		}
	}

	/** Like saveMessage, marking the message read or unread. */
	public void importMessage(EMMessage message, boolean unread) {
		message.setUnread(unread);
		saveMessage(message);
	}

	/**
	 * Sends a message: it is kept in the sender's conversation, and a copy goes into the receiver's
	 * conversation unless the receiver has the sender on the blacklist. The receiver hears of it by
	 * EventNewMessage when logged in here, else by EventOfflineMessage after the next login.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final String user = currentUser;
		String error = null;
		EMMessage live = null;
		if (user == null) {
			error = "not logged in";
		} else {
			message.setFrom(user);
			message.direct = EMMessage.Direct.SEND;
			message.status = EMMessage.Status.INPROGRESS;
			String to = message.getTo();
			synchronized (ChatServer.LOCK) {
				ChatServer.conversation(user, to, message.conversationType()).append(message);
				// Group and chat room messages always end here with FAIL and "no such group",
				// after they have already been added to the sender's conversation. The real SDK
				// instead delivers a GroupChat message to the group's members.
				if (message.getChatType() != EMMessage.ChatType.Chat) {
					error = "no such group: " + to;
				} else if (to == null || !ChatServer.accounts.containsKey(to)) {
					error = "no such user: " + to;
				} else if (message.getBody() instanceof FileMessageBody
						&& !((FileMessageBody) message.getBody()).upload()) {
					error = "file not found: " + ((FileMessageBody) message.getBody()).getLocalUrl();
				} else if (!ChatServer.listOf(ChatServer.blacklists, to).contains(user)) {
					EMMessage copy = message.copyForReceiver();
					ChatServer.conversation(to, user, EMConversation.EMConversationType.Chat).append(copy);
					if (to.equals(currentUser) && EMChat.getInstance().isAppInited()) {
						live = copy;
					} else {
						ChatServer.listOf(ChatServer.offlineMessages, to).add(copy);
					}
				}
			}
		}
		message.status = error == null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
		final String failure = error;
		ChatServer.post(new Runnable() {
			@Override
			public void run() {
				if (failure == null) {
					callback.onSuccess();
				} else {
					callback.onError(ChatServer.GENERAL_ERROR, failure);
				}
			}
		});
		if (live != null) {
			fireEvent(EMNotifierEvent.Event.EventNewMessage, live);
		}
	}

	/**
	 * Copies a file (a file: URL of a sent file, or http) to localUrl on a thread of its own, with
	 * progress in percent, the headers going with an http request.
	 */
	public void downloadFile(final String remoteUrl, final String localUrl, final Map<String, String> headers,
			final EMCallBack callback) {
		new Thread("EaseMob-download") {
			@Override
			public void run() {
				File target = new File(localUrl);
				try {
					URLConnection connection = new URL(remoteUrl).openConnection();
					for (Map.Entry<String, String> header : headers.entrySet()) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
					long total = connection.getContentLengthLong();
					File folder = target.getParentFile();
					if (folder != null) {
						folder.mkdirs();
					}
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(target);
					try {
						byte[] buffer = new byte[8192];
						long done = 0;
						int lastPercent = -1;
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							done += n;
							if (total > 0) {
								int percent = (int) (done * 100 / total);
								if (percent != lastPercent) {
									lastPercent = percent;
									callback.onProgress(percent, null);
								}
							}
						}
					} finally {
						out.close();
						in.close();
					}
				} catch (IOException e) {
					callback.onError(ChatServer.GENERAL_ERROR, e.getMessage());
					return;
				}
				callback.onSuccess();
			}
		}.start();
	}
}
