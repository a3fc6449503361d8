/*
 * Serializable album with an id, a name, a description, an image count and a mimiImage string.
 */
package com.seldavan.zhyqpark.bean;

import java.io.Serializable;

/** 相册 */
public class Useralbum implements Serializable {

	private static final long serialVersionUID = 1L;
	private String albumid;
	private String albumname;
	private String albumdesc;
	/**
	 * An int that stays 0 when never assigned.
	 */
	private int count;
	private String mimiImage;

	public String getAlbumid() {
		return albumid;
	}

	public String getAlbumname() {
		return albumname;
	}

	public String getAlbumdesc() {
		return albumdesc;
	}

	public int getCount() {
		return count;
	}

	public String getMimiImage() {
		return mimiImage;
	}
}
