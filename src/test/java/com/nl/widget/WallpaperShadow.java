/*
 * A Robolectric shadow of WallpaperManager that a test class enables through @Config shadows.
 * getDrawable builds a new 64×64 ARGB_8888 bitmap filled with grey and wraps it with the
 * application's resources. forgetLoadedWallpaper is replaced by a method that does nothing.
 */
package com.nl.widget;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A plain grey wallpaper for the screens that draw the wallpaper's drawable (Robolectric's own
 * WallpaperManager shadow implements no getDrawable).
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {

    @Implementation
    protected Drawable getDrawable() {
        // A new bitmap is made on every call, so callers never share one drawable.
        Bitmap wallpaper = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.GRAY);
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
    }

    /**
     * Does nothing, so nothing is cleared when a screen asks to forget the wallpaper.
     */
    @Implementation
    protected void forgetLoadedWallpaper() {
    }
}
