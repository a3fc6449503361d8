/*
 * Mutable record of a friend invite, an agreement or a group application, which InviteMessgeDao
 * stores in invite_messages and reads back.
 */
package com.seldavan.zhyqpark.domain;

/** 申请与通知：好友邀请、好友同意、入群申请 */
public class InviteMessage {

	private String from;
	private String nickName;
	private String avatar;
	/**
	 * Stored in an INTEGER column, and 0 when never set.
	 */
	private long time;
	private String reason;
	/**
	 * Null when no status was saved; the DAO writes it as SQL NULL and skips valueOf when reading
	 * it back.
	 */
	private InviteMesageStatus status;
	/** 群申请时为群 id，好友邀请时为 null */
	private String groupId;
	private String groupName;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Saved by constant name, so renaming a constant breaks reading rows stored under the old
	 * name, while reordering the constants does no harm.
	 */
	public enum InviteMesageStatus {
		/** 被邀请加好友 */
		BEINVITEED,
		/** 对方同意了好友请求 */
		BEAGREED,
		/** 对方申请加入群 */
		BEAPPLYED
	}
}
