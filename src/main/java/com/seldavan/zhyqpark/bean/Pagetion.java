/*
 * Serializable paging info with pageCount and count as ints, both 0 until assigned.
 */
package com.seldavan.zhyqpark.bean;

import java.io.Serializable;

/** 分页信息（返回报文的 page） */
public class Pagetion implements Serializable {

	private static final long serialVersionUID = 1L;
	private int pageCount;
	private int count;

	public int getPageCount() {
		return pageCount;
	}

	public int getCount() {
		return count;
	}
}
