/*
 * Serializable value for one place-search result, holding a name, an address and a select flag.
 */
package com.seldavan.zhyqpark.bean;

import java.io.Serializable;

/** 所在位置（地点搜索的一条结果） */
public class AddressBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String address;
	private boolean select;

	/**
	 * All three fields come from this constructor, and only select can change afterwards.
	 */
	public AddressBean(String name, String address, boolean select) {
		this.name = name;
		this.address = address;
		this.select = select;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
