/*
 * One album picture with its id, owning albumid, bigimage and mimiimage strings, a description and
 * a creation time.
 */
package com.seldavan.zhyqpark.bean;

/** 相册图片 */
public class Useralbumimage {

	private String imageid;
	/**
	 * Links the image to Useralbum.albumid, and both are Strings.
	 */
	private String albumid;
	private String bigimage;
	private String mimiimage;
	private String imagedesc;
	private String createtime;

	public String getImageid() {
		return imageid;
	}

	public String getAlbumid() {
		return albumid;
	}

	public String getBigimage() {
		return bigimage;
	}

	public String getMimiimage() {
		return mimiimage;
	}

	public String getImagedesc() {
		return imagedesc;
	}

	public String getCreatetime() {
		return createtime;
	}
}
