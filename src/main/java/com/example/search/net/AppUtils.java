/*
 * Provides static helpers for the search screens. They colour the status bar, read a bundled asset
 * through the launcher's application context, and open a link in a new task so that callers
 * without an activity can use it.
 */
package com.example.search.net;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.content.Context;

import com.nl.launcher.LauncherApplication;
import com.welrovan.sidebar.utils.DensityUtil;
import com.welrovan.sidebar.utils.IoUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Small helpers of the search screens: status bar colour, the bundled data files and opening a
 * link in the browser.
 */
public final class AppUtils {
	private AppUtils() {
	}

	/**
	 * Colours the status bar where the platform allows it (Lollipop and up).
	 */
	public static void setStatusBarColor(Activity activity, int color) {
		DensityUtil.setStatusBarColor(activity, color);
	}

	/**
	 * The text of a file the app ships in its assets, lines joined without newlines; null when it
	 * cannot be read.
	 */
	public static String readAsset(String name) {
		InputStream in = null;
		BufferedReader reader = null;
		try {
			in = LauncherApplication.getContext().getAssets().open(name);
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line endings, so lines "ab" and "cd" come back as "abcd".
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			// Both streams are closed on success and on failure; closing them quietly keeps a
			// close error from replacing the value being returned.
			IoUtils.closeQuietly(reader);
			IoUtils.closeQuietly(in);
		}
	}

	/**
	 * Opens the address in the browser.
	 */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The new-task flag lets any context start the browser, including the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no browser on the device
		}
	}
}
