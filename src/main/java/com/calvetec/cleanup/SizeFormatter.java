package com.calvetec.cleanup;

import java.io.File;
import java.util.Locale;

/** Sizes as text, and the recursive size and delete of files and folders. */
public final class SizeFormatter {
    private static SizeFormatter instance;

    public static SizeFormatter getInstance() {
        if (instance == null) instance = new SizeFormatter();
        return instance;
    }

    public static String format(long size) {
        if (size < 1024) return size + " B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.2f KB", size / 1024f);
        if (size < 1024L * 1024 * 1024) return String.format(Locale.US, "%.2f MB", size / 1024f / 1024f);
        return String.format(Locale.US, "%.2f GB", size / 1024f / 1024f / 1024f);
    }

    public void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        file.delete();
    }

    public long sizeOf(File file) {
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += sizeOf(child);
        }
        return size;
    }
}
