/*
 * Holds one circle category's name, and nothing here sets it.
 */
package com.seldavan.zhyqpark.bean;

/** 圈子分类 */
public class Circleclassify {

	private String classifyname;

	public String getClassifyname() {
		return classifyname;
	}
}
