/*
 * Serializable circle record with an id, a name, a description, three image strings, a day count
 * and a focus value.
 */
package com.seldavan.zhyqpark.bean;

import java.io.Serializable;

/** 圈子 */
public class Circle implements Serializable {

	private static final long serialVersionUID = 1L;
	private String circleid;
	private String circlename;
	private String circledes;
	private String bigimage;
	private String minimage;
	private String imagebackdrop;
	private int daycount;
	/**
	 * focus is a String, not a boolean, and it is the only field with a setter, so it is the one
	 * value a holder can change after the object is built.
	 */
	private String focus;

	public String getCircleid() {
		return circleid;
	}

	public String getCirclename() {
		return circlename;
	}

	public String getCircledes() {
		return circledes;
	}

	public String getBigimage() {
		return bigimage;
	}

	public String getMinimage() {
		return minimage;
	}

	public String getImagebackdrop() {
		return imagebackdrop;
	}

	public int getDaycount() {
		return daycount;
	}

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}
}
