/*
 * Serializable user profile that most other beans nest as an author or a related user. It carries
 * identity, profile text, three head image sizes, a distance, a session id and the user's park.
 */
package com.seldavan.zhyqpark.bean;

import java.io.Serializable;

/** 用户信息 */
public class Users implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * userid is an int here, while the user ids in Praiseuser and Parkfriendinfo are Strings, so
	 * comparing them needs a conversion.
	 */
	private int userid;
	private String loginid;
	private String name;
	private String sex;
	private String birthday;
	private String signature;
	private String occupation;
	private String phone;
	private String emotion;
	/**
	 * headimage has only a getter, while littleheadimage and bigheadimage can be set, so a profile
	 * edit can change the small and big images but not this one.
	 */
	private String headimage;
	private String littleheadimage;
	private String bigheadimage;
	private String registertime;
	/**
	 * distance, registertime and sessionid have no setters, so they keep whatever value the object
	 * was built with.
	 */
	private int distance;
	private String sessionid;
	/**
	 * A full Parks record, which setParks replaces as a whole.
	 */
	private Parks parks;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmotion() {
		return emotion;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}

	public String getHeadimage() {
		return headimage;
	}

	public String getLittleheadimage() {
		return littleheadimage;
	}

	public void setLittleheadimage(String littleheadimage) {
		this.littleheadimage = littleheadimage;
	}

	public String getBigheadimage() {
		return bigheadimage;
	}

	public void setBigheadimage(String bigheadimage) {
		this.bigheadimage = bigheadimage;
	}

	public String getRegistertime() {
		return registertime;
	}

	public int getDistance() {
		return distance;
	}

	public String getSessionid() {
		return sessionid;
	}

	public Parks getParks() {
		return parks;
	}

	public void setParks(Parks parks) {
		this.parks = parks;
	}
}
