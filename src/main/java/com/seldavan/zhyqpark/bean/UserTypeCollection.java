/*
 * Favorite entry with a type string and three payload slots: a post, an activity and a topic.
 */
package com.seldavan.zhyqpark.bean;

/** 收藏 */
public class UserTypeCollection {

	/**
	 * Nothing in this class ties type to the payload that is set.
	 */
	private String type;
	private Parkfriendinfo info;
	private Usersactivity usersactivity;
	private Circlenote circlenote;

	public String getType() {
		return type;
	}

	public Parkfriendinfo getInfo() {
		return info;
	}

	public Usersactivity getUsersactivity() {
		return usersactivity;
	}

	public Circlenote getCirclenote() {
		return circlenote;
	}
}
