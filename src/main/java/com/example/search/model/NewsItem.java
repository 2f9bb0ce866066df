/*
 * Holds one news entry parsed from the bundled feed: title, source, link, both image addresses and
 * the feed's time string.
 */
package com.example.search.model;

/**
 * One news entry of the news feed; the list shows its thumbnail image.
 */
public final class NewsItem {
	private String title;
	private String source;
	private String url;
	private String thumbImage;
	private String oriImage;
	private String time;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setThumbImage(String thumbImage) {
		this.thumbImage = thumbImage;
	}

	public void setOriImage(String oriImage) {
		this.oriImage = oriImage;
	}

	/**
	 * The image the list shows: the thumbnail (null when the feed has none).
	 */
	public String getImageUrl() {
		// Only the thumbnail is returned here; the original image address is stored but has no
		// getter.
		return thumbImage;
	}

	/**
	 * "yyyy-MM-dd HH:mm[:ss]", as the feed gives it.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
