/*
 * Background worker that merges a batch of ApplicationInfo package names into a stored
 * ';'-terminated list. The batch comes in a Bundle under extra_upload_data and key_upload_data,
 * and missing or empty batches are ignored. IntentService handles one intent at a time on its
 * worker thread, so merges never overlap.
 */
package com.nl.launcher.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Takes the installed theme-APK list that MineThemeTabView hands over and records each package in
 * prefs "upload_icon_pack"/"pref_apps_uploaded" (each name followed by ";"), which the caller reads
 * to leave out packages already handed over. The code names no address that collects the list, so
 * nothing is sent anywhere.
 */
public class UploadIconPackService extends IntentService {

	public UploadIconPackService() {
		super("UploadIconPackService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle bundle = (intent == null) ? null : intent.getBundleExtra("extra_upload_data");
		if (bundle == null) {
			return;
		}
		ArrayList<ApplicationInfo> appInfos = bundle.getParcelableArrayList("key_upload_data");
		if (appInfos == null || appInfos.isEmpty()) {
			return;
		}
		SharedPreferences preferences = getSharedPreferences("upload_icon_pack", 0);
		StringBuilder uploaded = new StringBuilder(preferences.getString("pref_apps_uploaded", ""));
		for (ApplicationInfo info : appInfos) {
			// Appends only names not yet listed, so a package handed over twice is stored once.
			if (uploaded.indexOf(info.packageName + ";") < 0) {
				uploaded.append(info.packageName).append(';');
			}
		}
		preferences.edit().putString("pref_apps_uploaded", uploaded.toString()).apply();
	}
}
