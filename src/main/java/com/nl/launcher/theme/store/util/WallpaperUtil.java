/*
 * Static helper that opens an image behind a web address or any ContentResolver URI. It returns
 * the stream together with the HttpURLConnection when the image is on the web.
 */
package com.nl.launcher.theme.store.util;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.welrovan.theme.store.util.CrashReporter;
import com.welrovan.theme.store.util.StreamUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the pictures the launcher shows as wallpaper or photo.
 */
public final class WallpaperUtil {
    private WallpaperUtil() {
    }

    /**
     * The stream of the picture behind uri and, for a web address, the connection it comes through
     * (the caller closes the stream and disconnects). Both are null when it can't be opened.
     */
    public static Pair<InputStream, HttpURLConnection> readWallpaper(Context context, Uri uri) {
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            String scheme = uri.getScheme();
            // The scheme check ignores case; every other scheme, such as content or file, goes
            // through the ContentResolver.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
                in = conn.getInputStream();
            } else {
                in = context.getContentResolver().openInputStream(uri);
            }
        } catch (Exception e) {
            // On any failure the partly opened stream and connection are released here, so callers
            // only have to check for the null pair and need not clean up.
            CrashReporter.report(e);
            StreamUtils.close(in);
            if (conn != null) {
                conn.disconnect();
            }
            return new Pair<InputStream, HttpURLConnection>(null, null);
        }
        return new Pair<InputStream, HttpURLConnection>(in, conn);
    }
}
