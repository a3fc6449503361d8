/*
 * One reply to a topic, with its author and a nested list of Circlereplycomment entries. All
 * fields are read-only through this class.
 */
package com.seldavan.zhyqpark.bean;

import java.util.List;

/** 话题回复 */
public class Circlereply {

	private String replyid;
	private String content;
	private String createtime;
	private Users user;
	private List<Circlereplycomment> comments;

	public String getReplyid() {
		return replyid;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public Users getUser() {
		return user;
	}

	public List<Circlereplycomment> getComments() {
		return comments;
	}
}
