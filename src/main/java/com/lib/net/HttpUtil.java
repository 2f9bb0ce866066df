/*
 * post and get both go through request, which starts a new thread per call, rewrites the address
 * with ServerAddress.resolve, encodes the Bundle with formOf and runs the blocking fetch. An
 * IOException becomes a null reply, and the reply is posted to a Handler on the main looper, so
 * callbacks never run on the worker thread. POST always allows caches; GET leaves that choice to
 * the caller.
 */
package com.lib.net;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nl.a.HttpCallback;
import com.nl.launcher.util.ServerAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Small HTTP requests of the app, run off the main thread: a form POST or a GET with the fields as query. The
 * reply body (null when the request fails) goes to the callback on the main thread. Addresses pass through
 * ServerAddress, so the app.server setting points them at another server.
 */
public final class HttpUtil {
    /**
     * Used for both connecting and reading, so a request gives up after 15 s without progress in
     * either.
     */
    private static final int TIMEOUT_MS = 15000;

    private HttpUtil() {
    }

    public static void post(String url, Bundle params, HttpCallback callback) {
        request(url, params, false, true, callback);
    }

    public static void get(String url, Bundle params, boolean useCaches, HttpCallback callback) {
        request(url, params, true, useCaches, callback);
    }

    private static void request(final String url, final Bundle params, final boolean get, final boolean useCaches,
            final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = fetch(ServerAddress.resolve(url), formOf(params), get, useCaches);
                } catch (IOException e) {
                    result = null;
                }
                // A null callback still lets the request run; its reply is dropped.
                if (callback != null) {
                    final String reply = result;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.back(reply);
                        }
                    });
                }
            }
        }, "HttpUtil").start();
    }

    /**
     * Each Bundle value becomes its String.valueOf text and null becomes an empty value, e.g. a=1
     * and b="x y" give a=1&b=x%20y, in the Bundle's key-set order. With no keys the query is null,
     * and it is returned as an empty string so fetch can test isEmpty.
     */
    static String formOf(Bundle params) {
        Uri.Builder form = new Uri.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                form.appendQueryParameter(key, value == null ? "" : String.valueOf(value));
            }
        }
        String query = form.build().getEncodedQuery();
        return query == null ? "" : query;
    }

    static String fetch(String url, String form, boolean get, boolean useCaches) throws IOException {
        String target = url;
        if (get && !form.isEmpty()) {
            target = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(useCaches);
            if (!get) {
                // The form becomes the UTF-8 body of the POST; a GET sends no body.
                byte[] body = form.getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // Any status outside 200–299 becomes an IOException (e.g. 404 / 100 = 4), so the
            // caller gets null instead of an error page.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + target);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            // Runs after the streams are closed, even when the status check throws.
            connection.disconnect();
        }
    }
}
