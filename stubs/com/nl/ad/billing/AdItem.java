// Stand-in for the in-app billing of the ad-free ("prime") purchase (Google Play billing; not rebuilt). Nothing can
// be bought here: every user is unpaid.
package com.nl.ad.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public final class AdItem {
    private AdItem() {
    }

    public static boolean isPaid(Context context) {
        return false;
    }

    /**
     * For an unpaid user, tells that the feature needs the purchase (billing is not available) and returns true;
     * a paid user gets nothing and false.
     */
    public static boolean showPrimeDialog(Activity activity, Object billingManager) {
        if (isPaid(activity)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage("This is a premium feature. Purchases are not available.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
