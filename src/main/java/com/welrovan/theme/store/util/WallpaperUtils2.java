/*
 * Computes wallpaper sizes from the display, scales bitmaps to fill them and hands them to
 * WallpaperManager. A caller takes the size from getMaxCropSize, crops with cropBitmap and sets
 * the result. setWallpaperFromFile chains these steps for a file and then drops the manager's
 * loaded bitmap.
 */
package com.welrovan.theme.store.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;

/**
 * Sizes, crops and sets wallpapers: a wallpaper spans two screens wide and one screen high.
 */
public final class WallpaperUtils2 {
    /**
     * App-level selectors that setWallpaper maps to WallpaperManager flags; any value other than
     * WHICH_LOCK acts as home.
     */
    public static final int WHICH_HOME = 1;
    public static final int WHICH_LOCK = 2;

    private WallpaperUtils2() {
    }

    public static PointF getMaxCropSize(WindowManager windowManager) {
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        // Taking the shorter side as the width gives the portrait size in any rotation: a
        // 2340x1080 landscape display yields 1080 by 2340, so the result is 2160 by 2340.
        int width = Math.min(size.x, size.y);
        int height = Math.max(size.x, size.y);
        return new PointF(width * 2, height);
    }

    /**
     * Scales the bitmap to cover size and cuts out the middle; with crop (a rectangle of the
     * source) set, only that part is used.
     */
    public static Bitmap cropBitmap(Bitmap source, PointF size, RectF crop) {
        if (source == null) {
            return null;
        }
        RectF src = crop != null ? crop : new RectF(0, 0, source.getWidth(), source.getHeight());
        // At least 1 pixel each way, so createBitmap is never asked for a zero size when size is
        // below one.
        int width = Math.max(1, (int) size.x);
        int height = Math.max(1, (int) size.y);
        // The larger ratio makes the image cover the output, and the excess on the other axis is
        // cut evenly: a 1000x500 source into 2160x2340 scales by max(2.16, 4.68) = 4.68 to
        // 4680x2340, losing 1260 pixels on each side.
        float scale = Math.max(width / src.width(), height / src.height());
        Matrix matrix = new Matrix();
        // The matrix moves the crop's centre to the origin, scales around it, then moves it to the
        // output's centre, so the middle of the crop is what remains.
        matrix.postTranslate(-src.centerX(), -src.centerY());
        matrix.postScale(scale, scale);
        matrix.postTranslate(width / 2f, height / 2f);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** Sets the bitmap as the home wallpaper. */
    public static void setWallpaper(Context context, Bitmap bitmap, PointF size) {
        setWallpaper(context, bitmap, size, WHICH_HOME);
    }

    /** Sets the bitmap as the home (1) or lock (2) wallpaper. */
    public static void setWallpaper(Context context, Bitmap bitmap, PointF size, int which) {
        if (bitmap == null) {
            return;
        }
        WallpaperManager manager = WallpaperManager.getInstance(context);
        try {
            // Before API 24 the code calls only the flagless setBitmap, so a lock request there is
            // dropped without error.
            if (Build.VERSION.SDK_INT >= 24) {
                int flag = which == WHICH_LOCK ? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_SYSTEM;
                // A null visible-crop hint uses the whole bitmap, and true allows the wallpaper to
                // be backed up.
                manager.setBitmap(bitmap, null, true, flag);
            } else if (which != WHICH_LOCK) {
                manager.setBitmap(bitmap);
            }
        } catch (IOException e) {
            // A failed write is reported and otherwise swallowed; callers get no return value or
            // exception.
            CrashReporter.report(e);
        }
    }

    /** Drops the wallpaper bitmap the manager keeps, so the next reader sees the new one. */
    public static void afterWallpaperSet(Context context) {
        WallpaperManager.getInstance(context).forgetLoadedWallpaper();
    }

    /** Tells the system the size the wallpaper about to be set has. */
    public static void prepare(Context context) {
        PointF size = getMaxCropSize((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        // Uses the same two-screens size as getMaxCropSize, truncated to whole pixels.
        WallpaperManager.getInstance(context).suggestDesiredDimensions((int) size.x, (int) size.y);
    }

    /** Sets the picture file as the home wallpaper; nothing when there is no such file. */
    public static void setWallpaperFromFile(Context context, String path, PointF size) {
        if (path == null || !new File(path).isFile()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // If decoding fails, the wallpaper is left unchanged and the cached bitmap is not dropped.
        if (bitmap != null) {
            setWallpaper(context, cropBitmap(bitmap, size, null), size);
            afterWallpaperSet(context);
        }
    }

    /** The path of a file Uri; null for other Uris. */
    public static String resolveFilePath(Uri uri) {
        return uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }
}
