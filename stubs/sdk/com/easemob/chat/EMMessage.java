// Replacement for the EaseMob 2.x chat SDK (com.easemob.*), which keeps the chat server's state in the
// process: one chat message. A message made with createSendMessage goes out with
// EMChatManager.sendMessage; the receiver gets its own copy (direct RECEIVE, unread). A message made with
// createReceiveMessage is a local note that EMChatManager.saveMessage files into a conversation.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {

	public enum Type {
		TXT, FILE
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public Direct direct;
	public Status status = Status.CREATE;

	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private String msgId = UUID.randomUUID().toString();
	private long msgTime = System.currentTimeMillis();
	private MessageBody body;
	private volatile boolean unread;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.to = EMChatManager.getInstance().getCurrentUser();
		message.unread = true;
		return message;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/** The user (or group) a message to be sent goes to. */
	public void setReceipt(String username) {
		this.to = username;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	/** The name of the conversation this message belongs to, seen from its owner. */
	String peer() {
		if (chatType != ChatType.Chat || direct == Direct.SEND) {
			return to;
		}
		return from;
	}

	EMConversation.EMConversationType conversationType() {
		if (chatType == ChatType.GroupChat) {
			return EMConversation.EMConversationType.GroupChat;
		}
		if (chatType == ChatType.ChatRoom) {
			return EMConversation.EMConversationType.ChatRoom;
		}
		return EMConversation.EMConversationType.Chat;
	}

	EMMessage copyForReceiver() {
		EMMessage copy = new EMMessage(type, Direct.RECEIVE);
		copy.status = Status.SUCCESS;
		copy.chatType = chatType;
		copy.from = from;
		copy.to = to;
		copy.msgId = msgId;
		copy.msgTime = msgTime;
		copy.unread = true;
		copy.body = body instanceof FileMessageBody ? ((FileMessageBody) body).copyForReceiver(to) : body;
		return copy;
	}
}
