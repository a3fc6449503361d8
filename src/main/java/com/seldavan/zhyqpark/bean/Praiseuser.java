/*
 * Serializable praise entry holding the praising user's id and the full Users record, both
 * settable.
 */
package com.seldavan.zhyqpark.bean;

import java.io.Serializable;

/** 点赞用户 */
public class Praiseuser implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A String, while Users.userid is an int.
	 */
	private String userid;
	private Users user;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}
}
