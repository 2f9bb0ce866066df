/*
 * Defines the callback through which AsyncHttpRequest delivers a response body.
 */
package com.example.search.net;

/**
 * Result of one request made through AsyncHttpRequest: the body, or null when it failed. Called on
 * a pool thread.
 */
public interface DownloadCallback {
	void onResult(String result);
}
