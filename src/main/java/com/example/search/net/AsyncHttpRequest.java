/*
 * Builds a GET URL from a base URL and a Bundle of query parameters and hands it to the shared
 * thread pool as a RequestTask. The request runs later on a pool thread, and the callback receives
 * the response text there.
 */
package com.example.search.net;

import android.content.Context;
import android.os.Bundle;

import com.welrovan.sidebar.utils.UrlUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public final class AsyncHttpRequest {
	static String TAG = "AsynHttpRequest";

	public static void getWithParams(Context context,DownloadCallback callback, String baseUrl, Bundle params) throws IOException{
		URL url;
		if (params != null){
			StringBuffer urlbuff = new StringBuffer();

			urlbuff.append(baseUrl);

			Iterator<String> keys = params.keySet().iterator();
			// The question mark is added only when there is at least one key, so an empty Bundle
			// leaves the base URL as it is.
			if (keys.hasNext())
				urlbuff.append("?");

			while (true) {
				if (!keys.hasNext()){
					url = new URL(urlbuff.toString());
					break;
				}

				String key = (String) keys.next();
				urlbuff.append(key);
				urlbuff.append("=");

				String value;
				// A key whose value is missing or not a string is sent as key= with nothing after
				// it; values are encoded, keys are not.
				if ((value = params.getString(key)) != null) {
					String encodedValue = UrlUtils.encode(value);
					urlbuff.append(encodedValue);
				}

				if (keys.hasNext())
					urlbuff.append("&");
			}
		} else
			url = new URL(baseUrl);

		url.toString();
		submitRequest(2, null, context, callback, url, true, 0);
	}

	public static void submitRequest(int requestType, Map<String, String> headers, Context context, DownloadCallback callback, URL url, boolean allowRetry, int retryCount){
		ThreadPoolHelper.execute(new RequestTask(requestType, headers, context, callback, url, allowRetry, retryCount));
	}
}
