// Stand-in for the Facebook Audience Network SDK (ad network; not rebuilt). It loads no ads.
package com.facebook.ads;

import java.util.EnumSet;

public class NativeAd extends j {
    /** The cache flags of j.b under their plain name. */
    public static final class MediaCacheFlag {
        public static final EnumSet<j.b> e = j.b.e;

        private MediaCacheFlag() {
        }
    }
}
