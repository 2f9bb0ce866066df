/*
 * Declares the three callbacks a presenter uses to hand the DIY editor its wallpaper, icon-pack
 * and decoration lists.
 */
package com.nl.launcher.diytheme.view;

import com.welrovan.theme.store.model.WallpaperInfo;

import java.util.List;

/** The DIY editor's screen as its presenter fills it: one list per tab. */
public interface IDIYThemeView {
    void setWallpaperData(List<WallpaperInfo> wallpapers);

    void setThemeIconData(List iconPacks);

    void setDecorateData(List decorations);
}
