/*
 * Plain data holder that adds a package name and its icon bitmap to ItemInfo; callers set and read
 * the fields directly.
 */
package com.nl.launcher.mode;

import android.graphics.Bitmap;

import com.nl.launcher.ItemInfo;

/**
 * A whole package as one item (e.g. a package's row in a list), drawn with the package's icon.
 */
public class PackageItemInfo extends ItemInfo {

    public String packageName;

    public Bitmap iconBitmap;

    /** True while iconBitmap is a low-resolution placeholder. */
    public boolean usingLowResIcon;
}
