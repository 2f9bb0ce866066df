package com.nl.launcher.util;

import java.io.File;

/** File helpers. */
public class FileUtil {

    /** Whether a file is at the path. */
    public static boolean isExistsFile(String path) {
        return path != null && new File(path).isFile();
    }
}
