package com.seldavan.zhyqpark.activity.friendcircle;

public interface OnCommentListener {
	/**
	 * Receives the user id, comment id and content of a clicked comment.
	 */
	void clickComment(String userId,String commentId,String content);
}
