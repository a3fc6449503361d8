/*
 * Serializable activity with a title, a description, times, a place, a cost, a size, counts and
 * flags, plus its images, one user and a list of users.
 */
package com.seldavan.zhyqpark.bean;

import java.io.Serializable;
import java.util.List;

/** 活动 */
public class Usersactivity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String activityid;
	private String activitytitle;
	private String activitydepict;
	private String createtime;
	/**
	 * starttime and finishtime are Strings, so ordering or duration checks need parsing first.
	 */
	private String starttime;
	private String finishtime;
	private String locale;
	/**
	 * cost, number, readnumber and praisecount are Strings too; only distance is numeric, as an
	 * int.
	 */
	private String cost;
	private String number;
	private int distance;
	private String readnumber;
	private String praisecount;
	/**
	 * collect, join and praise are Strings rather than booleans, so their meaning depends on the
	 * values they are compared against.
	 */
	private String collect;
	private String join;
	private String praise;
	private List<Usersactivityimages> images;
	private Users user;
	private List<Users> userList;

	public String getActivityid() {
		return activityid;
	}

	/**
	 * activityid is the only settable field; images, user and userList are read-only and stay null
	 * until filled.
	 */
	public void setActivityid(String activityid) {
		this.activityid = activityid;
	}

	public String getActivitytitle() {
		return activitytitle;
	}

	public String getActivitydepict() {
		return activitydepict;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getFinishtime() {
		return finishtime;
	}

	public String getLocale() {
		return locale;
	}

	public String getCost() {
		return cost;
	}

	public String getNumber() {
		return number;
	}

	public int getDistance() {
		return distance;
	}

	public String getReadnumber() {
		return readnumber;
	}

	public String getPraisecount() {
		return praisecount;
	}

	public String getCollect() {
		return collect;
	}

	public String getJoin() {
		return join;
	}

	public String getPraise() {
		return praise;
	}

	public List<Usersactivityimages> getImages() {
		return images;
	}

	public Users getUser() {
		return user;
	}

	public List<Users> getUserList() {
		return userList;
	}
}
