/*
 * Serializable activity category with a String id, a type name and a big image string.
 */
package com.seldavan.zhyqpark.bean;

import java.io.Serializable;

/** 活动分类 */
public class Usersactivitytype implements Serializable {

	private static final long serialVersionUID = 1L;
	private String activitytypeid;
	private String typename;
	private String bigimage;

	public String getActivitytypeid() {
		return activitytypeid;
	}

	public String getTypename() {
		return typename;
	}

	public String getBigimage() {
		return bigimage;
	}
}
