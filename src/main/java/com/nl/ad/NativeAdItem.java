/*
 * A pick-list item that also carries a NativeAd in a public field.
 */
package com.nl.ad;

import com.galtanix.model.AppPickItem;
import com.duapps.ad.entity.strategy.NativeAd;

public final class NativeAdItem extends AppPickItem {
    public NativeAd nativeAd;
}
