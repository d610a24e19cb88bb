/*
 * Serializable value object for one video, so a list of them can travel whole in a Bundle to the
 * player; every field is plain with a getter and a setter.
 */
package com.ralnetro.gcymobileclass.model;

import java.io.Serializable;

/**
 * A class video: its name, its url on the server, and whether it is downloaded (1) or not (0).
 */
public class Video implements Serializable {
	/**
	 * Fixed, so serialized videos stay readable across builds while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String url;
	/**
	 * SelectVideoListAdapter compares this with 1 alone to show the downloaded icon.
	 */
	private int downloadStatus;
	private String downloadInfo;
	private String className;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public String getDownloadInfo() {
		return downloadInfo;
	}

	public void setDownloadInfo(String downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
