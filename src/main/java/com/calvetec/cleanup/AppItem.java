/*
 * Mutable holder for one app's cache total, icon, label and package, filled by AppCacheScanner.
 */
package com.calvetec.cleanup;

import android.graphics.drawable.Drawable;

/** An app with cache to clear. */
public final class AppItem {
    public long size;
    public Drawable icon;
    public String label;
    public String packageName;

    public String getSizeText() {
        return SizeFormatter.format(size);
    }
}
