// Replacement for the EaseMob 2.x chat SDK (com.easemob.*), which keeps the chat server's state in the
// process: this is that state, static and so shared by every app instance ("device") in the JVM. A
// message or contact request to a user who is not logged in waits here until that user logs in.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class ChatServer {

	static final int GENERAL_ERROR = -1;
	static final int INVALID_PASSWORD_USERNAME = -1005;
	static final int USER_ALREADY_EXISTS = -1015;
	static final int ILLEGAL_USER_NAME = -1025;

	/** Guards every map below. */
	static final Object LOCK = new Object();

	/** user name -> password */
	static final Map<String, String> accounts = ChatAccounts.ACCOUNTS;
	/** user name -> contacts */
	static final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	/** invited user -> (inviter -> reason) of the requests not yet answered */
	static final Map<String, Map<String, String>> invitations = new HashMap<String, Map<String, String>>();
	/** user name -> the users whose messages that user refuses */
	static final Map<String, List<String>> blacklists = new HashMap<String, List<String>>();
	/** user name -> that user's conversations, by the other side's name (or group id) */
	static final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	/** user name -> contact events not yet handed to that user's EMContactListener */
	static final Map<String, List<ContactEvent>> contactEvents = new HashMap<String, List<ContactEvent>>();
	/** user name -> messages that arrived while that user was not logged in and not yet announced */
	static final Map<String, List<EMMessage>> offlineMessages = new HashMap<String, List<EMMessage>>();

	private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "EaseMob-worker");
			thread.setDaemon(true);
			return thread;
		}
	});

	private ChatServer() {
	}

	/** Runs a callback or listener call on the SDK's worker thread, in the order posted. */
	static void post(Runnable task) {
		worker.execute(task);
	}

	static <T> List<T> listOf(Map<String, List<T>> map, String user) {
		List<T> list = map.get(user);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(user, list);
		}
		return list;
	}

	static Set<String> contactsOf(String user) {
		Set<String> set = contacts.get(user);
		if (set == null) {
			set = new LinkedHashSet<String>();
			contacts.put(user, set);
		}
		return set;
	}

	static Map<String, String> invitationsOf(String user) {
		Map<String, String> map = invitations.get(user);
		if (map == null) {
			map = new LinkedHashMap<String, String>();
			invitations.put(user, map);
		}
		return map;
	}

	static Hashtable<String, EMConversation> conversationsOf(String user) {
		Hashtable<String, EMConversation> table = conversations.get(user);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversations.put(user, table);
		}
		return table;
	}

	static EMConversation conversation(String owner, String peer, EMConversation.EMConversationType type) {
		Hashtable<String, EMConversation> table = conversationsOf(owner);
		EMConversation conversation = table.get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer, type);
			table.put(peer, conversation);
		}
		return conversation;
	}

	static void queue(String user, int kind, String username, String reason) {
		listOf(contactEvents, user).add(new ContactEvent(kind, username, reason));
	}

	static final class ContactEvent {
		static final int INVITED = 0;
		static final int AGREED = 1;
		static final int REFUSED = 2;
		static final int ADDED = 3;
		static final int DELETED = 4;

		final int kind;
		final String username;
		final String reason;

		ContactEvent(int kind, String username, String reason) {
			this.kind = kind;
			this.username = username;
			this.reason = reason;
		}
	}
}
