/*
 * Holds one entry of the sites grid: its name, an icon address for the grid cell and the address a
 * tap opens in the browser.
 */
package com.example.search.model;

/**
 * One site of the sites grid: its name, icon and address.
 */
public final class SiteInfo {
	private String name;
	private String iconUrl;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
