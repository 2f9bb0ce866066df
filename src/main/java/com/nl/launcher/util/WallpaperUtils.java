package com.nl.launcher.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import java.io.IOException;

/** Sets a picture as the wallpaper at the size the desktop scrolls over. */
public class WallpaperUtils {

    /** Twice the screen's shorter side wide (the desktop scrolls over it), the longer side high. */
    public static PointF getWallpaperSuggest(WindowManager wm) {
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        int shorter = Math.min(size.x, size.y);
        int longer = Math.max(size.x, size.y);
        return new PointF(shorter * 2f, longer);
    }

    /** The middle of the picture in the wallpaper's proportions, scaled to its size. */
    public static Bitmap cropWallpaperBitmap(Bitmap bitmap, PointF dimension) {
        float scale = Math.max(dimension.x / bitmap.getWidth(), dimension.y / bitmap.getHeight());
        int cropW = Math.min(bitmap.getWidth(), Math.round(dimension.x / scale));
        int cropH = Math.min(bitmap.getHeight(), Math.round(dimension.y / scale));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropW) / 2,
                (bitmap.getHeight() - cropH) / 2, cropW, cropH);
        return Bitmap.createScaledBitmap(cropped, Math.max(1, (int) dimension.x),
                Math.max(1, (int) dimension.y), true);
    }

    public static void realSetWallpaper(Context context, Bitmap bitmap, PointF dimension) throws IOException {
        WallpaperManager wm = WallpaperManager.getInstance(context);
        wm.suggestDesiredDimensions((int) dimension.x, (int) dimension.y);
        wm.setBitmap(bitmap);
    }

    public static void saveSuggestWallpaperDimension(Context context, PointF dimension) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_wallpaper_width", (int) dimension.x)
                .putInt("pref_wallpaper_height", (int) dimension.y).apply();
    }
}
