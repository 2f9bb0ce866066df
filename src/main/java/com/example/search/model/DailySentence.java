/*
 * Holds the daily-sentence feed's text, date and image; the page shows the sentence and date on
 * two lines.
 */
package com.example.search.model;

/**
 * The sentence of the day shown at the top of the search page, with its date and image.
 */
public final class DailySentence {
	private String date;
	private String image;
	private String sentence;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSentence() {
		return sentence;
	}

	public void setSentence(String sentence) {
		this.sentence = sentence;
	}
}
