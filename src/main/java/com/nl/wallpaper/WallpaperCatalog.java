package com.nl.wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.WallpaperInfo;

import com.nl.launcher.LauncherAppState;
import com.welrovan.nl.R;

import java.util.ArrayList;

/**
 * The wallpaper choices of the edit panel: the system's wallpapers (48), a picture picked with a
 * wallpaper app (49), a plain colour (50) and the transparent live wallpaper (54).
 */
public final class WallpaperCatalog {
    private static WallpaperCatalog sInstance;

    /** One choice: its type, preview picture and name. */
    public static final class WallpaperItem {
        public final int type;
        public final int iconRes;
        public final int titleRes;

        WallpaperItem(int type, int iconRes, int titleRes) {
            this.type = type;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }

    public static synchronized WallpaperCatalog getInstance() {
        if (sInstance == null) {
            sInstance = new WallpaperCatalog();
        }
        return sInstance;
    }

    public static ArrayList<WallpaperItem> getWallpapers() {
        ArrayList<WallpaperItem> items = new ArrayList<WallpaperItem>();
        items.add(new WallpaperItem(48, R.drawable.edit_wallpaper_system, R.string.wallpaper_system));
        items.add(new WallpaperItem(49, R.drawable.edit_wallpaper_gallery, R.string.wallpaper_gallery));
        items.add(new WallpaperItem(50, R.drawable.edit_wallpaper_color, R.string.wallpaper_color));
        items.add(new WallpaperItem(54, R.drawable.edit_wallpaper_transparent, R.string.wallpaper_transparent));
        return items;
    }

    /**
     * Ends the app's own live wallpaper (the transparent one), if it is the one set, so a still
     * wallpaper (the colour one) can take its place.
     */
    public void removeLiveWallpaperProxy(LauncherAppState app) {
        Context context = com.nl.launcher.LauncherApplication.getContext();
        if (context == null) {
            return;
        }
        WallpaperManager wm = WallpaperManager.getInstance(context);
        WallpaperInfo info = wm.getWallpaperInfo();
        if (info != null && new ComponentName(context, TransparentWpaperService.class)
                .equals(info.getComponent())) {
            try {
                wm.clear();
            } catch (java.io.IOException e) {
                // The system keeps the live wallpaper.
            }
        }
    }
}
