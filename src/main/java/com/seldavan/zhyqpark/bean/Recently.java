/*
 * Recent album entry that pairs one feed post with a list of album images.
 */
package com.seldavan.zhyqpark.bean;

import java.util.List;

/** 相册最近 */
public class Recently {

	private Parkfriendinfo parkfriendinfo;
	private List<Useralbumimage> useralbumimages;

	public Parkfriendinfo getParkfriendinfo() {
		return parkfriendinfo;
	}

	public List<Useralbumimage> getUseralbumimages() {
		return useralbumimages;
	}
}
