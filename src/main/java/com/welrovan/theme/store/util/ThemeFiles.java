package com.welrovan.theme.store.util;

import android.os.Environment;

import java.io.File;

/**
 * The folder of downloaded store themes: one sub-folder per theme, named as the theme, next to
 * its downloaded zip.
 */
public final class ThemeFiles {
    public static String baseDir = Environment.getExternalStorageDirectory().getPath() + "/.launcher/theme/";

    private ThemeFiles() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            deleteFolder(path);
        } else {
            file.delete();
        }
    }

    public static void deleteFolder(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child.getPath());
            }
        }
        dir.delete();
    }
}
