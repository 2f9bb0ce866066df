/*
 * Immutable record of one scanned archive, built by CacheCleaner.readApk and shown as a row of the
 * APK list.
 */
package com.calvetec.cleanup;

import android.graphics.drawable.Drawable;

/** An APK file found on storage, and whether its app is installed. */
public final class ApkFile {
    private final String path;
    private final long size;
    private final Drawable icon;
    /**
     * The app name read from the archive, or the file name when the archive cannot be read; the
     * icon falls back the same way, to the default activity icon.
     */
    private final String label;
    private final boolean installed;
    private final String detail;

    public ApkFile(String path, long size, Drawable icon, String label, boolean installed, String detail) {
        this.path = path;
        this.size = size;
        this.icon = icon;
        this.label = label;
        this.installed = installed;
        this.detail = detail;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public boolean isInstalled() {
        return installed;
    }

    /** Version and size, for the row's second line. */
    public String getDetail() {
        return detail;
    }
}
