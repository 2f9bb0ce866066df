/*
 * Turns byte counts into display text, and walks directory trees depth first to either sum file
 * lengths or delete everything. One shared instance is created lazily.
 */
package com.calvetec.cleanup;

import com.nl.cleanupwidget.MemorySizeFormatter;

import java.io.File;

/** Sizes as text, and the recursive size and delete of files and folders. */
public final class SizeFormatter {
    private static SizeFormatter instance;

    public static SizeFormatter getInstance() {
        if (instance == null) instance = new SizeFormatter();
        return instance;
    }

    public static String format(long size) {
        return MemorySizeFormatter.formatBytes(size);
    }

    /**
     * Children are deleted before their folder because a folder that still holds entries cannot be
     * removed. listFiles is null for a plain file or an unreadable folder, so the recursion stops
     * there.
     */
    public void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        file.delete();
    }

    public long sizeOf(File file) {
        // A plain file counts its own length. Anything else sums its children, so a missing path
        // gives 0.
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += sizeOf(child);
        }
        return size;
    }
}
