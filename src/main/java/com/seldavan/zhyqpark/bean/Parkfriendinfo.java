/*
 * Serializable feed post with its author, text, location, counts, a praised flag, and lists of
 * images, comments and praising users.
 */
package com.seldavan.zhyqpark.bean;

import java.io.Serializable;
import java.util.List;

/** 朋友圈动态 */
public class Parkfriendinfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * An int id, unlike the String friendid in Commentuser.
	 */
	private int friendid;
	private String userid;
	private String name;
	private String message;
	private String createtime;
	private String location;
	/**
	 * readnumber and commentCount are Strings, so any counting logic must parse them.
	 */
	private String readnumber;
	private String commentCount;
	private String reallink;
	/**
	 * Only ispraises, comments and praises have setters, so a holder can update the like state and
	 * the two lists in place without rebuilding the post.
	 */
	private boolean ispraises;
	private List<Parkinfoimages> images;
	/**
	 * The list fields have no initializer and stay null until assigned.
	 */
	private List<Commentuser> comments;
	private List<Praiseuser> praises;
	private Users user;

	public int getFriendid() {
		return friendid;
	}

	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getLocation() {
		return location;
	}

	public String getReadnumber() {
		return readnumber;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public String getReallink() {
		return reallink;
	}

	public boolean getIspraises() {
		return ispraises;
	}

	public void setIspraises(boolean ispraises) {
		this.ispraises = ispraises;
	}

	public List<Parkinfoimages> getImages() {
		return images;
	}

	public List<Commentuser> getComments() {
		return comments;
	}

	public void setComments(List<Commentuser> comments) {
		this.comments = comments;
	}

	public List<Praiseuser> getPraises() {
		return praises;
	}

	public void setPraises(List<Praiseuser> praises) {
		this.praises = praises;
	}

	public Users getUser() {
		return user;
	}
}
