/*
 * Plain holder for a video's file path, title, size, duration and ID.
 */
package com.seldavan.zhyqpark.domain;

public class VideoEntity {
	public String filePath;
	public String title;
	public int size;
	public int duration;
	public int ID;
}
