/*
 * Serializable park record with its location split into province, city, county and address, three
 * contact fields, a website, an introduction and two image strings. All fields are read-only, so
 * Users.setParks replaces the whole record instead of editing it.
 */
package com.seldavan.zhyqpark.bean;

import java.io.Serializable;

/** 园区 */
public class Parks implements Serializable {

	private static final long serialVersionUID = 1L;
	private String parkid;
	private String parkname;
	private String province;
	private String city;
	private String county;
	private String address;
	/**
	 * The concat fields hold a phone number, a tel and an email as plain Strings, and nothing here
	 * checks their format.
	 */
	private String concatphone;
	private String concattel;
	private String concatemail;
	private String website;
	private String introduce;
	private String bigimage;
	private String minimage;

	public String getParkid() {
		return parkid;
	}

	public String getParkname() {
		return parkname;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}

	public String getAddress() {
		return address;
	}

	public String getConcatphone() {
		return concatphone;
	}

	public String getConcattel() {
		return concattel;
	}

	public String getConcatemail() {
		return concatemail;
	}

	public String getWebsite() {
		return website;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getBigimage() {
		return bigimage;
	}

	public String getMinimage() {
		return minimage;
	}
}
