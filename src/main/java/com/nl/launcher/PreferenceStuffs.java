package com.nl.launcher;

/** Values of the wallpaper-type setting. */
public class PreferenceStuffs {
    /** The wallpaper type of the launcher's own (KK) desktop wallpaper. */
    public static final String DESKTOP_WALLPAPER_KK = "desktop_wallpaper_kk";
}
