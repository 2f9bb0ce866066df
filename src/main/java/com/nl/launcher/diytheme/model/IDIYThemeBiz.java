/*
 * Wallpapers come back at once as a list. Icon packs and decorations arrive later through the
 * listener, with a progress bar and a timeout Runnable passed along.
 */
package com.nl.launcher.diytheme.model;

import android.widget.ProgressBar;

import com.welrovan.theme.store.model.WallpaperInfo;

import java.util.List;

/** Where the DIY editor's three lists come from. */
public interface IDIYThemeBiz {
    List<WallpaperInfo> getWallpaper();

    void getThemeIcon(OnLoadDataListener listener, ProgressBar progressBar, Runnable timeout);

    void getDecorate(OnLoadDataListener listener, ProgressBar progressBar, Runnable timeout);
}
