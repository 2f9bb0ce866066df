/*
 * Adds public ad fields that callers fill in directly; the copy constructor passes the shortcut to
 * ShortcutInfo's own constructor, and the ad fields start at zero or null.
 */
package com.nl.ad;

import com.nl.launcher.ShortcutInfo;
import com.obrivio.Ad;

/**
 * A desktop shortcut that stands for an ad: the offer it opens and where the ad came from.
 */
public class AdShortcutInfo extends ShortcutInfo {
    public int adType;
    public int campId;
    public String trackLink;
    public String pidHead;
    public String offerSource;
    public String packageName;
    public Ad batAd;

    public AdShortcutInfo() {
    }

    public AdShortcutInfo(ShortcutInfo info) {
        super(info);
    }
}
