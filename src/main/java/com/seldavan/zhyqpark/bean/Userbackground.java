/*
 * Profile background holding the big image string and its imagekey.
 */
package com.seldavan.zhyqpark.bean;

/** 个人背景图 */
public class Userbackground {

	private String bigimage;
	private String imagekey;

	public String getBigimage() {
		return bigimage;
	}

	public String getImagekey() {
		return imagekey;
	}
}
