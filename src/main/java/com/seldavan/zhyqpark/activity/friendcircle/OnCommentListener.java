package com.seldavan.zhyqpark.activity.friendcircle;

public interface OnCommentListener {
	/**
	 * Receives the post's friend id and the user id and name of the commenter to reply to.
	 */
	void clickComment(String friendId,String replyUserId,String replyUserName);
}
