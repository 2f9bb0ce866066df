/*
 * Holds the launcher's storage paths and a check for regular files. The paths are built once when
 * the class loads, from external storage and the theme store's base folder.
 */
package com.nl.launcher.util;

import android.os.Environment;

import com.welrovan.theme.store.util.ThemeFiles;

import java.io.File;

/** File helpers. */
public class FileUtil {

    /** The launcher's folder on the storage (no "/" at the end). */
    public static String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/.launcher";
    /** Where themes are kept, one folder each (the theme store's folder; ends with "/"). */
    public static String THEME_FILE_PATH = ThemeFiles.baseDir;
    /** The DIY editor's preview: its icons as numbered PNGs and the wallpaper as 12.jpg. */
    public static String DIY_THEME_TEMP_PATH = THEME_FILE_PATH + ".diy_temp/";

    /** Whether a file is at the path. */
    public static boolean isExistsFile(String path) {
        // True only for a regular file, so a directory or a null path gives false.
        return path != null && new File(path).isFile();
    }
}
