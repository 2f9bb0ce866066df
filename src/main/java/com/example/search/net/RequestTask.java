/*
 * Runs one HTTP GET on a pool thread, reads the whole body as UTF-8 text and passes it to the
 * callback. Any failure while connecting or reading leaves the result null, and the callback still
 * runs with that null.
 */
package com.example.search.net;

import android.content.Context;
import android.util.Log;

import com.welrovan.sidebar.utils.IoUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

final class RequestTask implements Runnable {
	final Context context;
	final DownloadCallback callback;
	final Map<String, String> headers;
	final int requestType;
	final URL url;
	final boolean allowRetry;
	final boolean hasRetried;
	final int retryCount;

	public RequestTask(int requestType, Map<String, String> headers, Context context, DownloadCallback callback, URL url, boolean allowRetry, int retryCount){
		this.requestType = requestType;
		this.headers = headers;
		this.context = context;
		this.callback = callback;
		this.url = url;
		this.allowRetry = allowRetry;
		this.retryCount = retryCount;
		hasRetried = false;
	}

	/**
	 * Called on a ThreadPoolHelper thread, so the callback runs there too and must post any UI
	 * work to the main thread.
	 */
	public final void run() {
		BufferedReader reader = null;
		InputStream stream = null;
		HttpURLConnection connection = null;
		String result = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			// Twelve seconds to connect and ten to wait between reads; running out of either
			// counts as a failure.
			connection.setConnectTimeout(12000);
			connection.setReadTimeout(10000);
			// Both headers ask caches along the way not to serve a stored copy.
			connection.addRequestProperty("Cache-Control", "no-cache,max-age=0");
			connection.addRequestProperty("Pragma", "no-cache");

			connection.setRequestMethod("GET");
			connection.connect();

			stream = connection.getInputStream();
			StringBuffer sb = new StringBuffer();
			reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			String line;
			// readLine drops line breaks, so the lines are joined with nothing between them.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			result = new String(sb);

		} catch (Exception e) {
		} finally {
			// Runs on success and on failure; the connection is disconnected only if it was
			// opened.
			IoUtils.closeQuietly(stream);
			IoUtils.closeQuietly(reader);
			if (connection != null) {
				connection.disconnect();
			}
		}

		// resubmit the request if it failed
		if ((result == null || !result.contains("success")) && hasRetried) {
			AsyncHttpRequest.submitRequest(requestType, headers, context, callback, url, allowRetry, retryCount);
		}
		// An exception thrown by the callback is logged and does not escape to the pool thread.
		try{
			if (callback != null) {
				callback.onResult(result);
			}
		}catch(Exception e){
			Log.e(AsyncHttpRequest.TAG, "___________" + e.getMessage());
		}
	}
}
