/*
 * Points at the downloaded-themes folder on external storage and wraps existence checks and
 * recursive deletion of paths inside it. Deletion goes through DIYUtils.delete.
 */
package com.welrovan.theme.store.util;

import android.os.Environment;

import com.nl.launcher.diytheme.util.DIYUtils;

import java.io.File;

/**
 * The folder of downloaded store themes: one sub-folder per theme, named as the theme, next to
 * its downloaded zip.
 */
public final class ThemeFiles {
    /**
     * Computed once, when the class loads, and public, so it can be changed.
     */
    public static String baseDir = Environment.getExternalStorageDirectory().getPath() + "/.launcher/theme/";

    private ThemeFiles() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(String path) {
        // A null path is ignored.
        if (path != null) {
            DIYUtils.delete(new File(path));
        }
    }

    public static void deleteFolder(String path) {
        // The path must not be null, because new File(null) throws NullPointerException.
        DIYUtils.delete(new File(path));
    }
}
