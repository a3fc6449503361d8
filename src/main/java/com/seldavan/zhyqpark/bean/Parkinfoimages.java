/*
 * Serializable post image with bigimage and miniimage; the second is spelled miniimage, not
 * minimage as in the other image types.
 */
package com.seldavan.zhyqpark.bean;

import java.io.Serializable;

/** 动态图片 */
public class Parkinfoimages implements Serializable {

	private static final long serialVersionUID = 1L;
	private String bigimage;
	private String miniimage;

	public String getBigimage() {
		return bigimage;
	}

	public String getMiniimage() {
		return miniimage;
	}
}
