/*
 * Holds one contact of the address book as a plain mutable bean with no logic: the other party's
 * id, display data, a letter used for grouping and sorting, and an unread counter. Any field may
 * be null until it is set.
 */
package com.seldavan.zhyqpark.domain;

/** 聊天好友（通讯录中的一个联系人，username 为对方的 loginid） */
public class User {

	private String username;
	private String nick;
	private String avatar;
	/** 通讯录按字母分组用的首字母 */
	private String header;
	/** 未读数（"申请与通知"条目用来记未读的邀请） */
	private int unreadMsgCount;

	public User() {
	}

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
