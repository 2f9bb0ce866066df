/*
 * Holds one installed app's icon, label, package name and launch intent. Search matches on the
 * label, the history on the package name and launch tracking on the intent's component.
 */
package com.example.search.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * An installed app as the search page shows it (AppProvider supplies them): icon, label, package
 * and the intent that launches it.
 */
public final class AppInfo2 {
	public Drawable icon;
	public String label;
	public String packageName;
	public Intent intent;
}
