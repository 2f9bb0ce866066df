/*
 * Decodes images from files or resources, optionally sampled down in powers of two so they are no
 * larger than needed. Each sized decode takes two passes: one reads only the bounds, and the
 * second decodes with the sample size worked out from them.
 */
package com.welrovan.theme.store.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes preview images no larger than needed.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap decodeFile(String path) {
        // A null path gives null instead of reaching BitmapFactory.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** Decodes the file sampled down to about width x height. */
    public static Bitmap decodeFile(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight; it allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        // Gives null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes the resource sampled down to about width x height; null for id 0. */
    public static Bitmap decodeResource(Resources res, int id, int width, int height) {
        if (id == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, id, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        // A zero or negative target keeps the sample at 1, which means a full-size decode.
        if (width > 0 && height > 0) {
            // The sample doubles while both halved sides still reach the target, so the result is
            // never smaller than asked for. For example, 4000 x 3000 with a 1000 x 700 target
            // gives 4, which decodes to 1000 x 750.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        return sample;
    }
}
