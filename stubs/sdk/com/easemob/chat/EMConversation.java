// Replacement for the EaseMob 2.x chat SDK (com.easemob.*), which keeps the chat server's state in the
// process: the messages between the logged-in user and one other user (or group), oldest first. The
// list returned by getAllMessages is the live one: messages that arrive are appended to it.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final String username;
	private final EMConversationType type;
	private final List<EMMessage> messages = Collections.synchronizedList(new ArrayList<EMMessage>());

	EMConversation(String username, EMConversationType type) {
		this.username = username;
		this.type = type;
	}

	public String getUserName() {
		return username;
	}

	public EMConversationType getType() {
		return type;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public int getMsgCount() {
		return messages.size();
	}

	public EMMessage getLastMessage() {
		synchronized (messages) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	/** Received messages not read yet. */
	public int getUnreadMsgCount() {
		int count = 0;
		synchronized (messages) {
			for (EMMessage message : messages) {
				if (message.direct == EMMessage.Direct.RECEIVE && message.isUnread()) {
					count++;
				}
			}
		}
		return count;
	}

	public void resetUnreadMsgCount() {
		synchronized (messages) {
			for (EMMessage message : messages) {
				message.setUnread(false);
			}
		}
	}

	/** Adds a message (e.g. one about to be sent) to this conversation. */
	public void addMessage(EMMessage message) {
		append(message);
	}

	public void removeMessage(String msgId) {
		synchronized (messages) {
			Iterator<EMMessage> it = messages.iterator();
			while (it.hasNext()) {
				if (it.next().getMsgId().equals(msgId)) {
					it.remove();
				}
			}
		}
	}

	/** Removes every message; the conversation itself stays. */
	public void clear() {
		messages.clear();
	}

	/** Appends a message unless one with the same id is already here. */
	void append(EMMessage message) {
		synchronized (messages) {
			for (EMMessage existing : messages) {
				if (existing.getMsgId().equals(message.getMsgId())) {
					return;
				}
			}
			messages.add(message);
		}
	}
}
