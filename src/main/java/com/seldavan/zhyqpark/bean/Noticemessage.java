/*
 * Notice holding ids, a title, text, a time, a type and a status.
 */
package com.seldavan.zhyqpark.bean;

/** 通知消息 */
public class Noticemessage {

	private String id;
	private String noticeid;
	private String title;
	private String message;
	private String createTime;
	/**
	 * status is the only field with a setter, so it alone can change after the object is built.
	 */
	private String status;
	private String type;

	public String getId() {
		return id;
	}

	public String getNoticeid() {
		return noticeid;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}
}
