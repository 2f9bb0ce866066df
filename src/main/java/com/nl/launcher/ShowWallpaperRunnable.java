package com.nl.launcher;

/**
 * Posted action that shows the wallpaper.
 */
final class ShowWallpaperRunnable implements Runnable {
    final Launcher$23 outer;

    ShowWallpaperRunnable(Launcher$23 launcher$23) {
        outer = launcher$23;
    }

    @Override
    public final void run() {
        outer.this$0.showWallpaper();
    }
}
