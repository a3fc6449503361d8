/*
 * Mutable username holder, separate from the domain.User that UserDao stores.
 */
package com.seldavan.zhyqpark.bean;

/** 待处理的聊天好友 */
public class User {

	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
