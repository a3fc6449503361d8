// Replacement for the EaseMob 2.x chat SDK (com.easemob.*), which keeps the chat server's state in the
// process (see ChatServer): contacts, contact requests and the blacklist of the logged-in user. A request
// or answer for a user who is not logged in waits until that user logs in; the EMContactListener hears
// of it on the SDK's worker thread once the app has called EMChat.setAppInited().
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {

	private static EMContactManager instance;

	private volatile EMContactListener contactListener;
	/** This device's copy of the logged-in user's blacklist. */
	private final List<String> blackList = new CopyOnWriteArrayList<String>();

	public static synchronized EMContactManager getInstance() {
		if (instance == null) {
			instance = new EMContactManager();
		}
		return instance;
	}

	void startSession(String user) {
		contactListener = null;
		loadBlackList(user);
	}

	void loadBlackList(String user) {
		blackList.clear();
		if (user != null) {
			synchronized (ChatServer.LOCK) {
				blackList.addAll(ChatServer.listOf(ChatServer.blacklists, user));
			}
		}
	}

	public void setContactListener(EMContactListener listener) {
		this.contactListener = listener;
		deliverPending();
	}

	/** Sends a contact request; the other user gets onContactInvited(me, reason). */
	public void addContact(String toAddUsername, String reason) throws EaseMobException {
		String user = EMChatManager.getInstance().requireUser();
		synchronized (ChatServer.LOCK) {
			if (!ChatServer.accounts.containsKey(toAddUsername)) {
				throw new EaseMobException(ChatServer.GENERAL_ERROR, "no such user: " + toAddUsername);
			}
			ChatServer.invitationsOf(toAddUsername).put(user, reason);
			ChatServer.queue(toAddUsername, ChatServer.ContactEvent.INVITED, user, reason);
		}
		deliverPending();
	}

	/** Accepts the request of username: both become contacts, the inviter gets onContactAgreed. */
	public void acceptInvitation(String username) throws EaseMobException {
		String user = EMChatManager.getInstance().requireUser();
		synchronized (ChatServer.LOCK) {
			if (!ChatServer.invitationsOf(user).containsKey(username)) {
				throw new EaseMobException(ChatServer.GENERAL_ERROR, "no request from " + username);
			}
			ChatServer.invitationsOf(user).remove(username);
			ChatServer.contactsOf(user).add(username);
			ChatServer.contactsOf(username).add(user);
			ChatServer.queue(username, ChatServer.ContactEvent.AGREED, user, null);
			ChatServer.queue(username, ChatServer.ContactEvent.ADDED, user, null);
			ChatServer.queue(user, ChatServer.ContactEvent.ADDED, username, null);
		}
		deliverPending();
	}

	/** Refuses the request of username, who gets onContactRefused. */
	public void refuseInvitation(String username) throws EaseMobException {
		String user = EMChatManager.getInstance().requireUser();
		synchronized (ChatServer.LOCK) {
			if (!ChatServer.invitationsOf(user).containsKey(username)) {
				throw new EaseMobException(ChatServer.GENERAL_ERROR, "no request from " + username);
			}
			ChatServer.invitationsOf(user).remove(username);
			ChatServer.queue(username, ChatServer.ContactEvent.REFUSED, user, null);
		}
		deliverPending();
	}

	/** Ends the contact on both sides; the other user gets onContactDeleted. */
	public void deleteContact(String username) throws EaseMobException {
		String user = EMChatManager.getInstance().requireUser();
		synchronized (ChatServer.LOCK) {
			ChatServer.contactsOf(user).remove(username);
			ChatServer.contactsOf(username).remove(user);
			ChatServer.queue(username, ChatServer.ContactEvent.DELETED, user, null);
		}
		deliverPending();
	}

	public List<String> getContactUserNames() throws EaseMobException {
		String user = EMChatManager.getInstance().requireUser();
		synchronized (ChatServer.LOCK) {
			return new ArrayList<String>(ChatServer.contactsOf(user));
		}
	}

	/**
	 * The user's messages stop reaching the logged-in user. (both = the logged-in user can't write to
	 * them either; the app always passes false, and the replacement keeps the one-way list only.)
	 */
	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		String user = EMChatManager.getInstance().requireUser();
		synchronized (ChatServer.LOCK) {
			List<String> list = ChatServer.listOf(ChatServer.blacklists, user);
			if (!list.contains(username)) {
				list.add(username);
			}
		}
		if (!blackList.contains(username)) {
			blackList.add(username);
		}
	}

	public void deleteUserFromBlackList(String username) throws EaseMobException {
		String user = EMChatManager.getInstance().requireUser();
		synchronized (ChatServer.LOCK) {
			ChatServer.listOf(ChatServer.blacklists, user).remove(username);
		}
		blackList.remove(username);
	}

	/** This device's copy of the blacklist. */
	public List<String> getBlackListUsernames() {
		return new ArrayList<String>(blackList);
	}

	public List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		String user = EMChatManager.getInstance().requireUser();
		synchronized (ChatServer.LOCK) {
			return new ArrayList<String>(ChatServer.listOf(ChatServer.blacklists, user));
		}
	}

	/** Replaces this device's copy of the blacklist (e.g. with the one fetched from the server). */
	public void saveBlackList(List<String> blackList) {
		this.blackList.clear();
		this.blackList.addAll(blackList);
	}

	/** Hands the logged-in user's waiting contact events to the listener, once the app is ready. */
	void deliverPending() {
		final String user = EMChatManager.getInstance().getCurrentUser();
		if (contactListener == null || user == null || !EMChat.getInstance().isAppInited()) {
			return;
		}
		final List<ChatServer.ContactEvent> events;
		synchronized (ChatServer.LOCK) {
			events = ChatServer.contactEvents.remove(user);
		}
		if (events == null || events.isEmpty()) {
			return;
		}
		ChatServer.post(new Runnable() {
			@Override
			public void run() {
				EMContactListener listener = contactListener;
				if (listener == null || !user.equals(EMChatManager.getInstance().getCurrentUser())) {
					// nobody to tell any more: keep them for the next time
					synchronized (ChatServer.LOCK) {
						ChatServer.listOf(ChatServer.contactEvents, user).addAll(0, events);
					}
					return;
				}
				for (ChatServer.ContactEvent event : events) {
					switch (event.kind) {
					case ChatServer.ContactEvent.INVITED:
						listener.onContactInvited(event.username, event.reason);
						break;
					case ChatServer.ContactEvent.AGREED:
						listener.onContactAgreed(event.username);
						break;
					case ChatServer.ContactEvent.REFUSED:
						listener.onContactRefused(event.username);
						break;
					case ChatServer.ContactEvent.ADDED:
						listener.onContactAdded(new ArrayList<String>(Collections.singletonList(event.username)));
						break;
					case ChatServer.ContactEvent.DELETED:
						listener.onContactDeleted(new ArrayList<String>(Collections.singletonList(event.username)));
						break;
					default:
						break;
					}
				}
			}
		});
	}
}
