/*
 * Plain holder for the update check's fields, all kept as strings with no checks; forced is text
 * too, so a caller compares its value rather than reading a boolean.
 */
package com.garlelix.browser.bean;

/**
 * The update check's answer: the newest version, its notes, the download address and whether
 * the update is forced.
 */
public class BeanVersion {

	private String new_ver;
	private String content;
	private String url;
	private String forced;

	public String getNew_ver() {
		return new_ver;
	}

	public void setNew_ver(String new_ver) {
		this.new_ver = new_ver;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getForced() {
		return forced;
	}

	public void setForced(String forced) {
		this.forced = forced;
	}
}
