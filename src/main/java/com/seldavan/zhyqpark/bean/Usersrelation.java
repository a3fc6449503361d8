/*
 * Relation record that exposes only touser, the other user.
 */
package com.seldavan.zhyqpark.bean;

/** 好友关系 */
public class Usersrelation {

	private Users touser;

	public Users getTouser() {
		return touser;
	}
}
