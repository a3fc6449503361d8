/*
 * Serializable activity picture with bigimage and minimage strings, both read-only here.
 */
package com.seldavan.zhyqpark.bean;

import java.io.Serializable;

/** 活动图片 */
public class Usersactivityimages implements Serializable {

	private static final long serialVersionUID = 1L;
	private String bigimage;
	private String minimage;

	public String getBigimage() {
		return bigimage;
	}

	public String getMinimage() {
		return minimage;
	}
}
