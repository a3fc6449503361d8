/*
 * Holds the current user's chat profile, built from MyApplication.userInfo rather than fetched; it
 * is null until asyncGetCurrentUserInfo runs and again after reset.
 */
package com.seldavan.zhyqpark;

import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.domain.User;

/**
 * 当前登录用户的聊天资料（用户名、昵称、头像）
 */
public class UserProfileManager {

	private User currentUser;

	/**
	 * 取当前用户的资料：登录接口返回的 MyApplication.userInfo 里已经有了，不用再请求
	 */
	public synchronized void asyncGetCurrentUserInfo() {
		Users info = MyApplication.userInfo;
		// Runs synchronously on the calling thread; the user's chat name is the login id.
		User user = new User(info.getLoginid());
		user.setNick(info.getName());
		user.setAvatar(info.getLittleheadimage());
		currentUser = user;
	}

	/** 当前用户的资料；asyncGetCurrentUserInfo 之前为 null */
	public synchronized User getCurrentUserInfo() {
		return currentUser;
	}

	synchronized void reset() {
		currentUser = null;
	}
}
