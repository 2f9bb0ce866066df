/*
 * Defers showing the wallpapers by posting a fresh ShowWallpaperRunnable on the decor view's
 * handler, delayed by Launcher.SCALE_ANIMATION_DELAYED.
 */
package com.nl.launcher;

import android.view.View;

/**
 * The overview's wallpaper button: shows the wallpapers after the button's press scale.
 */
final class ShowWallpaperClickListener implements View.OnClickListener {
    final Launcher launcher;

    ShowWallpaperClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        ShowWallpaperRunnable showWallpaperRunnable = new ShowWallpaperRunnable(this);
        launcher.getWindow().getDecorView().getHandler().removeCallbacks(showWallpaperRunnable);
        launcher.getWindow().getDecorView().getHandler().postDelayed(showWallpaperRunnable,
                Launcher.SCALE_ANIMATION_DELAYED);
    }
}
