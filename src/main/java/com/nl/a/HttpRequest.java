/*
 * Checks the address on the calling thread, then hands the request to HttpUtil, which does the
 * network work on its own thread.
 */
package com.nl.a;

import android.content.Context;
import android.os.Bundle;

import com.lib.net.HttpUtil;

import java.io.IOException;

/**
 * Fetches a URL off the main thread and gives its body to the callback on the main thread.
 */
public final class HttpRequest {
    private HttpRequest() {
    }

    /**
     * get: a GET with the params as query (else a form POST); useCaches: whether the HTTP cache may answer.
     * A malformed address throws here.
     */
    public static void request(Context context, HttpCallback callback, String url, Bundle params, boolean get, boolean useCaches)
            throws IOException {
        if (url == null || !url.matches("(?i)https?://.+")) {
            throw new IOException("not an http address: " + url);
        }
        if (get) {
            HttpUtil.get(url, params, useCaches, callback);
        } else {
            HttpUtil.post(url, params, callback);
        }
    }
}
