// Stand-in for the Facebook Audience Network SDK (ad network; not rebuilt). It loads no ads.
// j is the SDK's NativeAd under its shrunk name; NativeAd extends it, so one ad object is both. No instance is
// ever loaded here, so callers only meet one through their own types.
package com.facebook.ads;

import android.view.View;

import java.util.EnumSet;
import java.util.List;

public class j implements Ad {
    /** MediaCacheFlag: what to cache with a load; e is every flag. */
    public enum b {
        ICON, IMAGE;

        public static final EnumSet<b> e = EnumSet.allOf(b.class);
    }

    /** An image of the ad. */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        /** The image URL. */
        public String a() {
            return url;
        }
    }

    /** isAdLoaded */
    public boolean d() {
        return false;
    }

    /** The icon. */
    public Image e() {
        return null;
    }

    /** The cover image. */
    public Image f() {
        return null;
    }

    /** The title. */
    public String g() {
        return null;
    }

    /** The body text. */
    public String i() {
        return null;
    }

    /** The call-to-action text. */
    public String j() {
        return null;
    }

    /** Registers the view for interaction. */
    public void a(View view) {
    }

    /** Registers the view, with these clickable children. */
    public void a(View view, List<View> clickableViews) {
    }

    /** Sets the ad listener. */
    public void a(AdListener listener) {
    }

    /** Unregisters the view. */
    public void w() {
    }
}
