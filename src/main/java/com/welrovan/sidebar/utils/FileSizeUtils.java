package com.welrovan.sidebar.utils;

import java.text.DecimalFormat;

/** Byte counts as text: "512 B", "1.5 KB", "3.2 GB". */
public final class FileSizeUtils {
    private FileSizeUtils() {
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024d;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.#").format(size) + " " + units[unit];
    }
}
