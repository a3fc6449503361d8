/*
 * Version info with a version string, a separate vesioncode string, a url and a description, all
 * read-only.
 */
package com.seldavan.zhyqpark.bean;

/** 版本信息 */
public class Versions {

	private String version;
	private String vesioncode;
	private String url;
	private String description;

	public String getVersion() {
		return version;
	}

	public String getVesioncode() {
		return vesioncode;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}
}
