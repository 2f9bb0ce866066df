/*
 * Pixel conversions, system bar sizes read from framework dimension resources, and a small file
 * cache on external storage whose age decides whether news is fetched again. readFile and
 * isNewsExpired always look in CACHE_DIR, so cached news is only found when writeFile is given
 * that same folder.
 */
package com.welrovan.sidebar.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import com.example.util.FileStorage;

import java.io.File;
import java.util.Calendar;

/**
 * Sizes, system bars, and the news cache file. The cache lives in one folder on external storage:
 * writeFile gets that folder from its caller and readFile reads from the same one.
 */
public final class DensityUtil {
    /** Folder of the cached files under external storage. */
    static final String CACHE_DIR = "/KKSearch/";

    private DensityUtil() {
    }

    public static int dpToPx(float dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The window draws its own bar background only with this flag, which setStatusBarColor
            // needs in order to take effect. Below Lollipop the call does nothing.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        return dimen(activity, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    static int dimen(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, so a missing resource yields a height of 0
        // rather than an exception.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    static String cacheDir(String dir) {
        // The dir argument is appended as is, so it must carry its own separators, as CACHE_DIR
        // does, giving a path such as storage root + /KKSearch/.
        return Environment.getExternalStorageDirectory().getPath() + dir;
    }

    /** The cached text of the named file, or null when there is none. */
    public static String readFile(String name) {
        File file = new File(cacheDir(CACHE_DIR), name);
        // Checked first so that a missing file gives null without calling FileStorage.
        return file.isFile() ? FileStorage.readFile(cacheDir(CACHE_DIR), name) : null;
    }

    public static void writeFile(String content, String dir, String name) {
        FileStorage.createFile(cacheDir(dir), name);
        FileStorage.writeFile(content, cacheDir(dir), name);
    }

    /**
     * The cached news is the feed of one day: it expires once the day it was fetched on is over,
     * so the sidebar fetches at most once a day. No cache counts as expired.
     */
    public static boolean isNewsExpired(Context context) {
        File file = new File(cacheDir(CACHE_DIR), "News.txt");
        if (!file.isFile()) {
            return true;
        }
        Calendar fetched = Calendar.getInstance();
        // Both calendars use the device's default time zone, so the day boundary is local
        // midnight.
        fetched.setTimeInMillis(file.lastModified());
        Calendar now = Calendar.getInstance();
        // Compares the calendar day, not the elapsed time. A file fetched at 23:50 and checked at
        // 00:10 counts as expired, while one fetched at 00:10 and checked at 23:50 the same day
        // does not. The year check keeps day 5 of one year from matching day 5 of another.
        return fetched.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                || fetched.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);
    }
}
