/*
 * Serializable topic with its text, counts, images, author and owning circle; only noteid has a
 * setter.
 */
package com.seldavan.zhyqpark.bean;

import java.io.Serializable;
import java.util.List;

/** 圈子话题 */
public class Circlenote implements Serializable {

	private static final long serialVersionUID = 1L;
	private String noteid;
	private String title;
	private String content;
	private String createtime;
	/**
	 * readnumber, replycount and collect are Strings, so any numeric use or comparison needs
	 * parsing by the caller.
	 */
	private String readnumber;
	private String replycount;
	private String collect;
	/**
	 * images has no initializer, so it stays null until something assigns it.
	 */
	private List<Circleimages> images;
	private Users user;
	private Circle circle;

	public String getNoteid() {
		return noteid;
	}

	public void setNoteid(String noteid) {
		this.noteid = noteid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getReadnumber() {
		return readnumber;
	}

	public String getReplycount() {
		return replycount;
	}

	public String getCollect() {
		return collect;
	}

	public List<Circleimages> getImages() {
		return images;
	}

	public Users getUser() {
		return user;
	}

	public Circle getCircle() {
		return circle;
	}
}
