/*
 * Stateless helpers, plus one shared drawing canvas and a lazily computed icon size. initStatics
 * fills the size from the device profile, or from a default dp size when there is no profile yet,
 * and keeps it until resetIconSize. The bitmap helpers lock on the shared canvas because they
 * reuse it and a shared Rect. The rest are independent checks of SDK level, screen size, network
 * and default home app, plus a guarded activity start.
 */
package com.nl.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

/**
 * Static helpers of the launcher: icon bitmaps, sizes, and a few checks of the device.
 */
public final class Utilities {
    private static final String TAG = "Launcher.Utilities";

    public static final boolean ATLEAST_JB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean ATLEAST_MARSHMALLOW = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    /**
     * Build flavour flags. This build is the package com.welrovan.nl, the "N" launcher
     * (com.welrovan.gsl is the S8 one); neither flag unlocks anything.
     */
    public static final boolean IS_NN_LAUNCHER = true;
    public static final boolean IS_S8_LAUNCHER = false;

    /**
     * -1 means not computed yet; width and height are always set together to one square size.
     */
    private static int sIconWidth = -1;
    private static int sIconHeight = -1;

    private static final Rect sOldBounds = new Rect();
    /**
     * Reused for every icon bitmap, so every use must hold its lock.
     */
    private static final Canvas sCanvas = new Canvas();

    static {
        // The filter clears dithering and turns on bitmap filtering for everything drawn through
        // this canvas, which smooths scaled icons.
        sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    private Utilities() {
    }

    private static void initStatics(Context context) {
        if (sIconWidth == -1) {
            DeviceProfile grid = LauncherAppState.getDeviceProfileOrNull();
            // A size computed from the default before the profile exists stays in use until
            // resetIconSize is called.
            int size = grid != null ? grid.iconSizePx
                    : pxFromDp(DeviceProfile.DEFAULT_ICON_SIZE_DP, context.getResources().getDisplayMetrics());
            sIconWidth = sIconHeight = size;
        }
    }

    /** The icon size in pixels, as the device profile sets it. */
    static int getIconSize(Context context) {
        initStatics(context);
        return sIconWidth;
    }

    /** Forgets the icon size, after the device profile changed. */
    static void resetIconSize() {
        sIconWidth = sIconHeight = -1;
    }

    /** A bitmap of the launcher's icon size, with the drawable scaled into it. */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        synchronized (sCanvas) {
            initStatics(context);
            int width = sIconWidth;
            int height = sIconHeight;

            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                // Gives a PaintDrawable the icon size as its intrinsic size, so the ratio below
                // works out square.
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if (icon instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();
            // Example: a 200 x 100 source in a 96 px square gives ratio 2, height 48 and width 96,
            // and the picture is drawn 24 px from the top. A source with no intrinsic size fills
            // the whole square.
            if (sourceWidth > 0 && sourceHeight > 0) {
                // Keep the aspect ratio of the source inside the square.
                final float ratio = (float) sourceWidth / sourceHeight;
                if (sourceWidth > sourceHeight) {
                    height = (int) (width / ratio);
                } else if (sourceHeight > sourceWidth) {
                    width = (int) (height * ratio);
                }
            }

            // The bitmap is always the full square, whatever size the picture is drawn at.
            final Bitmap bitmap = Bitmap.createBitmap(sIconWidth, sIconHeight, Bitmap.Config.ARGB_8888);
            final Canvas canvas = sCanvas;
            canvas.setBitmap(bitmap);

            final int left = (sIconWidth - width) / 2;
            final int top = (sIconHeight - height) / 2;

            // The drawable's own bounds are restored afterwards, since it may be shown elsewhere
            // with other bounds.
            sOldBounds.set(icon.getBounds());
            icon.setBounds(left, top, left + width, top + height);
            icon.draw(canvas);
            icon.setBounds(sOldBounds);
            // Detaches the new bitmap from the shared canvas before it is returned.
            canvas.setBitmap(null);
            return bitmap;
        }
    }

    /** The bitmap at the launcher's icon size; a bitmap of that size already is returned as is. */
    public static Bitmap resampleIconBitmap(Bitmap bitmap, Context context) {
        // Java locks are reentrant, so the nested createIconBitmap call takes the same lock
        // without blocking.
        synchronized (sCanvas) {
            initStatics(context);
            // A bitmap of the right size is returned as the very same object, so callers must not
            // assume they got a new bitmap.
            if (bitmap.getWidth() == sIconWidth && bitmap.getHeight() == sIconHeight) {
                return bitmap;
            }
            return createIconBitmap(new BitmapDrawable(context.getResources(), bitmap), context);
        }
    }

    /**
     * A drawable of the icon with its bounds set to the icon size, ready for
     * setCompoundDrawables. With no bitmap it is an empty drawable of the same size. The mode
     * tells where it shows: 2 is the app drawer, which uses the drawer's icon size.
     */
    public static Drawable createIconDrawable(Context context, Bitmap icon, int mode) {
        Drawable d = icon != null ? new BitmapDrawable(context.getResources(), icon)
                : new ColorDrawable(Color.TRANSPARENT);
        int size = getIconSize(context);
        DeviceProfile grid = LauncherAppState.getDeviceProfileOrNull();
        // Example: mode 2 with an allAppsIconSizePx of 120 gives 120 x 120 bounds; any other mode,
        // or no profile, uses the desktop size.
        if (mode == 2 && grid != null && grid.allAppsIconSizePx > 0) {
            size = grid.allAppsIconSizePx;
        }
        d.setBounds(0, 0, size, size);
        return d;
    }

    /**
     * The ad shortcut's icon: the icon with a small "AD" tag in its bottom-right corner.
     */
    public static Bitmap addAdIcon(Context context, Bitmap icon) {
        // Drawn on a mutable ARGB copy, so the input bitmap is left unchanged.
        Bitmap result = icon.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        int w = result.getWidth();
        int h = result.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xCC333333);
        // Example for a 96 px icon: the tag spans x 52.8 to 96 and y 72 to 96, with a corner
        // radius of 4.8 and a text size of 16.8.
        RectF tag = new RectF(w * 0.55f, h * 0.75f, w, h);
        canvas.drawRoundRect(tag, h * 0.05f, h * 0.05f, paint);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(tag.height() * 0.7f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // drawText takes a baseline, so subtracting half of ascent plus descent puts the text's
        // vertical middle on the tag's centre.
        canvas.drawText("AD", tag.centerX(), tag.centerY() - (fm.ascent + fm.descent) / 2, paint);
        return result;
    }

    /**
     * The icon of a new recommended ("picks") entry: the icon with a red point at its top-right
     * corner, until the user has opened it.
     */
    public static Bitmap createIconBitmapNewKKPicks(Context context, Bitmap icon) {
        Bitmap result = icon.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        int w = result.getWidth();
        // Example: a 96 px wide icon gets a point of radius 9.6 centred at (86.4, 9.6), touching
        // the top and right edges.
        float radius = w / 10f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        canvas.drawCircle(w - radius, radius, radius, paint);
        return result;
    }

    /**
     * Maps coord from this view's coordinates into the descendant's, in place; returns the scale
     * from the ancestor to the descendant.
     */
    public static float mapCoordInSelfToDescendent(View descendant, View root, int[] coord) {
        java.util.ArrayList<View> ancestorChain = new java.util.ArrayList<View>();
        float[] pt = {coord[0], coord[1]};

        View v = descendant;
        // root must be descendant itself or one of its ancestors; the walk climbs the parents
        // until it meets root.
        while (v != root) {
            ancestorChain.add(v);
            v = (View) v.getParent();
        }
        ancestorChain.add(root);

        float scale = 1.0f;
        Matrix inverse = new Matrix();
        int count = ancestorChain.size();
        // Walks from root down to descendant. Each step adds the parent's scroll, moves into the
        // child's frame by its left and top, and undoes the child's transform with the inverse of
        // its matrix.
        for (int i = count - 1; i >= 0; i--) {
            View ancestor = ancestorChain.get(i);
            View next = i > 0 ? ancestorChain.get(i - 1) : null;

            pt[0] += ancestor.getScrollX();
            pt[1] += ancestor.getScrollY();

            if (next != null) {
                pt[0] -= next.getLeft();
                pt[1] -= next.getTop();
                next.getMatrix().invert(inverse);
                inverse.mapPoints(pt);
                // Only the horizontal scale is gathered; vertical scale does not enter the
                // returned value.
                scale *= next.getScaleX();
            }
        }

        // The point is rounded only once, at the end, so fractions from several transforms do not
        // add up.
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    public static int pxFromDp(float size, DisplayMetrics metrics) {
        // Example: 48 dp at density 2 is 96 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }

    public static boolean isRtl(Resources res) {
        // Layout direction exists only from JELLY_BEAN_MR1, so older devices always get false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isLmpOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** True on a small screen: less than 360 dp wide or 600 dp high. */
    public static boolean isSmallPhone(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Uses the shorter and the longer side so the answer does not depend on orientation.
        // Example: 720 x 1280 px at density 2 is 360 x 640 dp, which is not small.
        float w = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        float h = Math.max(dm.widthPixels, dm.heightPixels) / dm.density;
        return w < 360 || h < 600;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        return info != null && info.isConnected();
    }

    /** True when this app is the launcher that HOME starts. */
    public static boolean isDefaultLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Only activities that accept the DEFAULT category are considered. The answer is true only
        // when the resolved home activity belongs to this app's package.
        ResolveInfo res = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (res == null || res.activityInfo == null) {
            return false;
        }
        return context.getPackageName().equals(res.activityInfo.packageName);
    }

    /** Starts the activity for a result; a missing or refused activity shows a toast. */
    public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "App isn't available", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(activity, "App isn't available", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Launcher does not have the permission to launch " + intent, e);
        }
    }
}
