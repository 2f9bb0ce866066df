package com.nl.launcher;

import android.view.View;

/**
 * The overview's wallpaper button: shows the wallpapers after the button's press scale.
 */
final class Launcher$23 implements View.OnClickListener {
    final Launcher this$0;

    Launcher$23(Launcher launcher) {
        this$0 = launcher;
    }

    @Override
    public final void onClick(View view) {
        ShowWallpaperRunnable showWallpaperRunnable = new ShowWallpaperRunnable(this);
        this$0.getWindow().getDecorView().getHandler().removeCallbacks(showWallpaperRunnable);
        this$0.getWindow().getDecorView().getHandler().postDelayed(showWallpaperRunnable,
                Launcher.SCALE_ANIMATION_DELAYED);
    }
}
