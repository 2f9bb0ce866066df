/*
 * Holds one hot word from the feed: its title, date, and the link that a tap on the word opens in
 * the browser.
 */
package com.example.search.model;

/**
 * One trending search word from the hot-word feed: the word, the link it opens and the date of
 * the news behind it.
 */
public final class HotWordInfo {
	private String title;
	private String titleLink;
	private String newsDate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleLink() {
		return titleLink;
	}

	public void setTitleLink(String titleLink) {
		this.titleLink = titleLink;
	}

	public void setNewsDate(String newsDate) {
		this.newsDate = newsDate;
	}
}
