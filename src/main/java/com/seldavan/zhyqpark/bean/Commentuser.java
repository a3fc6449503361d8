/*
 * Serializable comment on a feed post, holding its text, time, author and the user replied to.
 */
package com.seldavan.zhyqpark.bean;

import java.io.Serializable;

/** 动态评论 */
public class Commentuser implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * friendid is a String here, while Parkfriendinfo.friendid is an int, so matching the two
	 * needs a conversion.
	 */
	private String friendid;
	private String message;
	private String createtime;
	private Users commentuser;
	private Users replyuser;

	public String getFriendid() {
		return friendid;
	}

	public String getMessage() {
		return message;
	}

	public String getCreatetime() {
		return createtime;
	}

	public Users getCommentuser() {
		return commentuser;
	}

	public Users getReplyuser() {
		return replyuser;
	}
}
