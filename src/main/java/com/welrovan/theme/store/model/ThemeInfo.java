/*
 * A plain, serializable record of one theme's identity, download location, preview images, like
 * counts and display state. It has no behaviour of its own; it is filled in and read by other
 * store code.
 */
package com.welrovan.theme.store.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One theme of the store or of the phone: a store entry from the theme config, a downloaded
 * (unzipped) store theme, a built-in theme or an installed theme APK.
 */
public class ThemeInfo implements Serializable {
    /**
     * A fixed serial version keeps the serialized form readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /** Display name; also the like-pref key and the theme folder name of store themes. */
    public String name;
    /** Store themes use "com.welrovan.theme." + name. */
    public String packageName;
    public int id;
    public int likeCount;
    public int thirdPartyLikeCount;
    /** The zip URL; null means not a store theme. */
    public String downloadUrl;
    /** Theme root folder. */
    public String downloadDir;
    /**
     * Starts as an empty list rather than null, so items can be added without a null check.
     */
    public ArrayList<String> previewUrls = new ArrayList<>();
    public String previewUrl;
    /** Local preview file. */
    public String previewPath;
    /**
     * Starts as an empty list rather than null, like previewUrls.
     */
    public ArrayList<String> categories = new ArrayList<>();
    public String category;
    public boolean downloadable;
    /** Not an APK: built-in or unzipped folder, applied by broadcast. */
    public boolean isLocal;
    public boolean liked;
    public boolean applied;
    public int position;
    public int newHot;
    public boolean badge;
    /** 1 = download mask, 2 = unload mask. */
    public int status;
    public boolean installed;
    public long lastModified;
    public String thumbnailPath;

    /**
     * Holds nothing to free, so the call has no effect.
     */
    public void release() {
    }
}
