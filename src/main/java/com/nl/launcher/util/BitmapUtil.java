/*
 * Thin wrappers over BitmapUtils decoding, plus a circular crop that paints a circle and then the
 * picture through SRC_IN.
 */
package com.nl.launcher.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.welrovan.theme.store.util.BitmapUtils;

/** Decodes picture files and rounds pictures (for icons picked from the gallery). */
public final class BitmapUtil {

    /** The picture in the file, or null when there is none. */
    public static Bitmap getBitmap(String path) {
        return BitmapUtils.decodeFile(path);
    }

    /** The picture in the file, sampled down to about the given size; null when there is none. */
    public static Bitmap getBitmap(String path, int width, int height) {
        return BitmapUtils.decodeFile(path, width, height);
    }

    /** The largest centred circle of the picture, transparent around it. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // The circle's diameter is the shorter side, e.g. a 200x100 picture gives a 100x100
        // output.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the picture only where the circle was painted, so the corners stay
        // transparent.
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        // The centring offset can be negative: a 200x100 picture is drawn at x = -50, cropping
        // 50px from each side.
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return out;
    }
}
