/*
 * Gathers small static helpers used by the store: checks for installed packages, store and share
 * intents, system bar heights and dp conversion, uninstalling, and setting a resource as the
 * wallpaper. The intent helpers add FLAG_ACTIVITY_NEW_TASK and swallow a failed start, so they
 * work from any Context and never throw when nothing can handle the intent.
 */
package com.welrovan.theme.store.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * Package, screen and store helpers of the theme store.
 */
public final class PackageChecker {
    /** The storage-permission receiver of the store host is registered (and unregistered) from M on. */
    public static boolean registerStorageReceiver = Build.VERSION.SDK_INT >= 23;
    /**
     * 23 is the API level of Android M; both flags are fixed once, when the class loads.
     */
    public static boolean unregisterStorageReceiver = Build.VERSION.SDK_INT >= 23;

    private PackageChecker() {
    }

    /** This build ships the default built-in themes, not the S8 set. */
    public static boolean useS8Theme(Context context) {
        // Always false, whatever the context.
        return false;
    }

    /** This build ships the default built-in theme, not the round one, as its default. */
    public static boolean useRoundTheme(Context context) {
        return false;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // An unknown package makes getPackageInfo throw, and that gives false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static void openPlayStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // FLAG_ACTIVITY_NEW_TASK is needed when context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app for the market link, the same intent is retried with a web page for the
            // package.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    public static int getStatusBarHeight(Resources res) {
        // Looks up the system dimension by name and gives 0 when the platform does not define it.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(Context context, int dp) {
        // For example, 16 dp at density 2.0 gives 32 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** Paid users only; the store has no way to know one, so the answer is no. */
    public static boolean isVip() {
        return false;
    }

    public static void uninstall(Context context, String packageName) {
        // ACTION_DELETE with a package Uri opens the system uninstall prompt; it does not remove
        // the package directly.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /** Sets the drawable resId of res (a theme package's resources) as the home wallpaper. */
    public static void setWallpaper(Context context, Resources res, int resId) {
        if (resId == 0) {
            return;
        }
        // Decodes the resource at full size; a missing or undecodable resource gives null and
        // nothing is set.
        Bitmap source = BitmapFactory.decodeResource(res, resId);
        if (source == null) {
            return;
        }
        // The crop size comes from the window manager, unlike the cropper screen, which uses the
        // ScreenConfig size.
        PointF size = WallpaperUtils2.getMaxCropSize(
                (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        WallpaperUtils2.setWallpaper(context, WallpaperUtils2.cropBitmap(source, size, null), size);
        // Runs on the caller's thread, after setWallpaper has returned.
        WallpaperUtils2.afterWallpaperSet(context);
    }

    public static void shareTheme(Context context, String name, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, name + " https://play.google.com/store/apps/details?id=" + packageName);
        // Wrapping the intent in a chooser lets the user pick the app to share with.
        Intent chooser = Intent.createChooser(intent, name);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (Exception ignored) {
        }
    }
}
