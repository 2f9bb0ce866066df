/*
 * Builds widget preview bitmaps. Each public entry looks up a drawable by package and resource id
 * and hands it to drawPreview, which works out a size no wider than the given limit and draws into
 * the caller's bitmap or a new one. The provider form falls back from the preview image to the
 * icon and takes its fallback height from the grid profile's cell height. The static form has no
 * icon fallback and uses the width limit as its fallback height. preScaledWidthOut, when given,
 * receives the width before any scaling.
 */
package com.nl.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Makes the preview bitmaps of widgets for the edit panel, sized to the cells they will take. */
public class WidgetPreviewLoader {

    private final Launcher mLauncher;
    private final IconCache mIconCache;

    public WidgetPreviewLoader(Launcher launcher, IconCache iconCache) {
        mLauncher = launcher;
        mIconCache = iconCache;
    }

    /**
     * Read on every call, so the sizes follow the grid profile current at that moment rather than
     * one fixed at construction.
     */
    private DeviceProfile profile() {
        return LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
    }

    public int maxWidthForWidgetPreview(int spanX) {
        // Example: cells of 120 px and spanX 3 give 360. The floor of 1 keeps a zero span or an
        // unmeasured profile from asking for a zero-width bitmap.
        return Math.max(1, profile().cellWidthPx * spanX);
    }

    public int maxHeightForWidgetPreview() {
        return Math.max(1, profile().cellHeightPx * 2);
    }

    /** The provider's preview image (or its icon) fitted into maxPreviewWidth. */
    public Bitmap generateWidgetPreview(AppWidgetProviderInfo info, int maxPreviewWidth,
            Bitmap preview, int[] preScaledWidthOut) {
        Drawable drawable = null;
        PackageManager pm = mLauncher.getPackageManager();
        if (info.previewImage != 0) {
            drawable = pm.getDrawable(info.provider.getPackageName(), info.previewImage, null);
        }
        if (drawable == null && info.icon != 0) {
            drawable = pm.getDrawable(info.provider.getPackageName(), info.icon, null);
        }
        return drawPreview(drawable, maxPreviewWidth, maxHeightForWidgetPreview(), preview,
                preScaledWidthOut);
    }

    /** The preview image of one of the app's own widgets, fitted into maxPreviewWidth. */
    public static Bitmap generateWidgetPreview(PackageManager pm, String packageName, int previewImage,
            int maxPreviewWidth, Bitmap preview, int[] preScaledWidthOut) {
        Drawable drawable = null;
        if (previewImage != 0) {
            drawable = pm.getDrawable(packageName, previewImage, null);
        }
        return drawPreview(drawable, maxPreviewWidth, maxPreviewWidth, preview, preScaledWidthOut);
    }

    private static Bitmap drawPreview(Drawable drawable, int maxWidth, int maxHeight, Bitmap preview,
            int[] preScaledWidthOut) {
        // A missing drawable, or one with no intrinsic size (such as a plain colour), takes the
        // limits as its size, so the result is then an empty maxWidth by maxHeight bitmap.
        int w = drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : maxWidth;
        int h = drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : maxHeight;
        if (preScaledWidthOut != null && preScaledWidthOut.length > 0) {
            preScaledWidthOut[0] = w;
        }
        float scale = 1f;
        // Only width is bounded: a narrower drawable is never enlarged, and the height follows the
        // same ratio. Example: 400 x 200 with maxWidth 300 gives scale 0.75 and a 300 x 150
        // result.
        if (w > maxWidth) {
            scale = maxWidth / (float) w;
        }
        int finalW = Math.max(1, (int) (w * scale));
        int finalH = Math.max(1, (int) (h * scale));
        // A passed-in bitmap is drawn over as it is, neither cleared nor resized, so the caller
        // must supply one at least finalW by finalH.
        if (preview == null) {
            preview = Bitmap.createBitmap(finalW, finalH, Bitmap.Config.ARGB_8888);
        }
        if (drawable != null) {
            renderDrawableToBitmap(drawable, preview, 0, 0, finalW, finalH);
        }
        return preview;
    }

    static void renderDrawableToBitmap(Drawable d, Bitmap bitmap, int x, int y, int w, int h) {
        if (bitmap != null) {
            Canvas c = new Canvas(bitmap);
            // The drawable may be shared with other users of the same resource, so its bounds are
            // put back after drawing.
            Rect oldBounds = d.copyBounds();
            d.setBounds(x, y, x + w, y + h);
            d.draw(c);
            d.setBounds(oldBounds);
            // Detaches the bitmap from the temporary canvas once drawing is done.
            c.setBitmap(null);
        }
    }
}
