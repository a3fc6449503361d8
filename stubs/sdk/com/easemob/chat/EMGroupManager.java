// Replacement for the EaseMob 2.x chat SDK (com.easemob.*), which keeps the chat server's state in the
// process: groups. No group can be made in this replacement, so every group list is empty; the change
// listeners are kept (and never called).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.easemob.EMGroupChangeListener;
import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {

	private static EMGroupManager instance;

	private final List<EMGroupChangeListener> groupChangeListeners = new CopyOnWriteArrayList<EMGroupChangeListener>();

	public static synchronized EMGroupManager getInstance() {
		if (instance == null) {
			instance = new EMGroupManager();
		}
		return instance;
	}

	void startSession() {
		groupChangeListeners.clear();
	}

	public void addGroupChangeListener(EMGroupChangeListener listener) {
		if (!groupChangeListeners.contains(listener)) {
			groupChangeListeners.add(listener);
		}
	}

	public void removeGroupChangeListener(EMGroupChangeListener listener) {
		groupChangeListeners.remove(listener);
	}

	/** Loads the groups of the logged-in user kept on this device: there are none. */
	public void loadAllGroups() {
	}

	public List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>();
	}

	/**
	 * Returns a new empty list after EMChatManager.requireUser. The real SDK asks the server for
	 * the user's groups and throws EaseMobException when that call fails.
	 */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		EMChatManager.getInstance().requireUser();
		return new ArrayList<EMGroup>();
	}
}
