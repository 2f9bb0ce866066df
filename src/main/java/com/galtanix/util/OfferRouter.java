/*
 * Builds the final link, hands it to MobiOfferService to open and then reports the click; a null
 * activity or an empty url stops before either step.
 */
package com.galtanix.util;

import android.app.Activity;
import android.text.TextUtils;

import com.galtanix.model.MobiOfferService;

/**
 * Opens an offer: its link with the device fields of the click added, then reports the click.
 */
public final class OfferRouter {
    private OfferRouter() {
    }

    public static void openOffer(Activity activity, String url, String id, String source, String clickParam,
            String packageName, String place) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        String link = url;
        if (!TextUtils.isEmpty(clickParam) && !url.startsWith("market:")) {
            link = url + (url.indexOf('?') < 0 ? "?" : "&") + clickParam;
        }
        MobiOfferService.openDirectUrl(activity, link);
        MobiOfferService.reportClick(activity, id, place, packageName, source, "click");
    }
}
