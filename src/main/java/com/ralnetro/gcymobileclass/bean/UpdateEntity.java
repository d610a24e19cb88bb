/*
 * Plain holder filled through its setters; name can be set but has no getter, while versionCode,
 * description and url are read back.
 */
package com.ralnetro.gcymobileclass.bean;

/**
 * What the update XML says of the newest version.
 */
public class UpdateEntity {
	private String name;
	private int versionCode;
	private String description;
	private String url;

	public void setName(String name) {
		this.name = name;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
