/*
 * Defines a plain data row for the app picks, filled in by the loaders. Each loader sets only the
 * fields its source supplies, and type tells readers which of them apply.
 */
package com.galtanix.model;

import com.obrivio.Ad;

/**
 * One row of the app picks: an offer from the offers server, a Bat SDK ad or a native ad of another network.
 * type: 0 offer, 1 Bat ad, 3 Facebook ad, 5 DU ad, 6/7/8 offers opened through the market, a direct URL or a
 * pid URL.
 */
public class AppPickItem {
    public int type;
    public int id;
    public int campId;
    public String title;
    public String summary;
    public String body;
    public String iconUrl;
    public String iconPath;
    public String coverImageUrl;
    public String packageName;
    /**
     * AdOfferLoader sets this to the same value as packageName.
     */
    public String pkgName;
    public String url;
    public String marketUrl;
    public String clickCallbackUrl;
    public String extra;
    public String pidHead;
    public String offerSource;
    /**
     * For SDK ads, this holds the ad's id and batAd holds the ad itself.
     */
    public String batViewId;
    public com.facebook.ads.j fbAd;
    public Ad batAd;
}
