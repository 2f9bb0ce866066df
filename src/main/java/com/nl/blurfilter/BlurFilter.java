/*
 * blur shrinks the picture, runs a square box average over the small copy and scales the result
 * back to the original size; applyBlur uses radius 8 and sets the result as a view background.
 */
package com.nl.blurfilter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/** Blurs a picture (a box blur over a scaled-down copy) to lay behind a screen. */
public class BlurFilter {

    /** Blurs the picture and lays it as the view's background. */
    public static void applyBlur(Bitmap bitmap, View view) {
        view.setBackground(new BitmapDrawable(view.getResources(), blur(bitmap, 8)));
    }

    /** The picture blurred over about radius pixels (of a copy a quarter of its size). */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        // A quarter of each side, never below 1 px, e.g. 1080×1920 becomes 270×480, where radius 8
        // spreads over about 32 original pixels.
        int w = Math.max(1, bitmap.getWidth() / 4);
        int h = Math.max(1, bitmap.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] pix = new int[w * h];
        small.getPixels(pix, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        int r = Math.max(1, radius);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, rr = 0, g = 0, b = 0, n = 0;
                // Coordinates past the edges are clamped, so border pixels repeat, and every
                // output pixel averages exactly (2r+1)² samples: 289 for r = 8.
                for (int dy = -r; dy <= r; dy++) {
                    int yy = Math.min(h - 1, Math.max(0, y + dy));
                    for (int dx = -r; dx <= r; dx++) {
                        int xx = Math.min(w - 1, Math.max(0, x + dx));
                        int c = pix[yy * w + xx];
                        // The unsigned shift keeps alpha in 0–255 even for opaque colors.
                        a += c >>> 24;
                        rr += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                        n++;
                    }
                }
                // Integer division truncates each channel's average.
                out[y * w + x] = ((a / n) << 24) | ((rr / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return Bitmap.createScaledBitmap(result, bitmap.getWidth(), bitmap.getHeight(), true);
    }
}
