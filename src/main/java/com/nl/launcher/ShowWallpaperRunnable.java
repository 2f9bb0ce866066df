/*
 * Posted by ShowWallpaperClickListener; when it runs, it tells the launcher to show the wallpaper.
 */
package com.nl.launcher;

final class ShowWallpaperRunnable implements Runnable {
    final ShowWallpaperClickListener outer;

    ShowWallpaperRunnable(ShowWallpaperClickListener listener) {
        outer = listener;
    }

    @Override
    public final void run() {
        outer.launcher.showWallpaper();
    }
}
