/*
 * A plain, serializable record of one online or local wallpaper. Being Serializable is what lets
 * it travel as the "wallpaper_data" intent extra.
 */
package com.welrovan.theme.store.model;

import java.io.Serializable;

/**
 * One wallpaper of the online wallpaper list.
 */
public class WallpaperInfo implements Serializable {
    /**
     * A fixed serial version keeps the extra readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** Full image. */
    public String url;
    public String thumbUrl;
    /** Base name for the local save. */
    public String fileName;
    /** Local thumbnail. */
    public String filePath;
    /** A picture of the device's own chosen as the wallpaper (a content URI), else null. */
    public String localUri;

    public void release() {
    }
}
