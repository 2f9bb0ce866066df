/*
 * Holds the display data for one app row. The empty constructor leaves every field null or zero
 * for the caller to fill; the other constructor loads the fields from the package manager.
 */
package com.calvetec.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * An app shown by the boost, cooler and deep-saver lists: its icon, label and package, and for the
 * cooler the CPU share read from top.
 */
public final class AppInfo2 {
    public Drawable icon;
    public String label;
    public String packageName;
    public float usage;
    public String percentText;

    public AppInfo2() {
    }

    /**
     * Loads label and icon, and reads a top cpu field such as "7%" into usage 7 and text "7.0%".
     * A field that does not parse counts as 0.
     */
    public AppInfo2(Context context, ApplicationInfo application, String cpuField) {
        PackageManager pm = context.getPackageManager();
        packageName = application.packageName;
        label = application.loadLabel(pm).toString();
        icon = application.loadIcon(pm);
        try {
            // Dropping the last character removes the percent sign. A decimal field such as "7.5%"
            // fails parseInt and so counts as 0.
            usage = Integer.parseInt(cpuField.substring(0, cpuField.length() - 1).trim());
        } catch (Exception e) {
            usage = 0;
        }
        // usage is a float, so %.1f always shows one decimal place, formatted in the default
        // locale.
        percentText = String.format("%.1f", usage) + '%';
    }
}
