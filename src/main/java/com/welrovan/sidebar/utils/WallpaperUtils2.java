/*
 * Paints a view with the system wallpaper. A null drawable or any thrown exception leaves the
 * view's existing background in place.
 */
package com.welrovan.sidebar.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class WallpaperUtils2 {
    private WallpaperUtils2() {
    }

    /** Sets the current wallpaper as the root's background; without one the background stays. */
    public static void applyWallpaperBackground(Context appContext, View root) {
        try {
            Drawable wallpaper = WallpaperManager.getInstance(appContext).getDrawable();
            if (wallpaper != null) {
                root.setBackgroundDrawable(wallpaper);
            }
        } catch (Exception e) {
            // no wallpaper readable (permission or none set)
        }
    }
}
