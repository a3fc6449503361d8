/*
 * Comment under a reply that holds both the commenting user and replyuser, each a Users record.
 */
package com.seldavan.zhyqpark.bean;

/** 回复的评论 */
public class Circlereplycomment {

	private String replyid;
	private String content;
	private Users user;
	private Users replyuser;

	public String getReplyid() {
		return replyid;
	}

	public String getContent() {
		return content;
	}

	public Users getUser() {
		return user;
	}

	public Users getReplyuser() {
		return replyuser;
	}
}
