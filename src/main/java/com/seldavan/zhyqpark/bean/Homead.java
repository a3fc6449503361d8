/*
 * Home advertisement with a big image, a link target and a title, all read-only.
 */
package com.seldavan.zhyqpark.bean;

/** 首页广告 */
public class Homead {

	private String bigimage;
	private String link;
	private String title;

	public String getBigimage() {
		return bigimage;
	}

	public String getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}
}
