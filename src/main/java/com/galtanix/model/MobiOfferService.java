/*
 * Manages the offers that the app holds as a JSON array in its "mobi_offer" prefs. It returns all
 * of them or the first few, parses them into pick items, builds the links that open an offer with
 * the placement's pid attached, and logs show and click events to the event log. Every link
 * builder shares the same pid-appending step, and clicks also carry a query string of device
 * fields.
 */
package com.galtanix.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.galtanix.util.AdvertisingIdUtil;
import com.nl.ad.AdAppRecommendActivity;
import com.nl.analytics.EventLogger;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The offers of the offers server: the offer list the app holds (kept in the prefs "mobi_offer" as the JSON
 * the server sends), the links that open an offer, and the show/click reports. The server's address is not in
 * the app, so nothing fills the list here and the reports go to the event log.
 */
public final class MobiOfferService {
    private static final String PREFS = "mobi_offer";
    private static final String KEY_OFFER_JSON = "offer_json";

    private MobiOfferService() {
    }

    /** The held offers as the server's JSON array; "" when none are held. */
    public static String getOfferJson(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_OFFER_JSON, "");
    }

    /** At most count of the held offers, as a JSON array. */
    public static String requestOffers(Context context, int count) {
        String json = getOfferJson(context);
        if (TextUtils.isEmpty(json)) {
            // With no offers held, the empty value is returned unchanged, without any parsing.
            return json;
        }
        try {
            JSONArray all = new JSONArray(json);
            JSONArray some = new JSONArray();
            // Copies the first count entries in order. With five offers held and count 3, entries
            // 0 to 2 come back; a count of zero or less gives "[]".
            for (int i = 0; i < all.length() && i < count; i++) {
                some.put(all.get(i));
            }
            return some.toString();
        } catch (JSONException e) {
            // Stored text that is not a JSON array yields "", the same as holding no offers.
            return "";
        }
    }

    public static ArrayList<AppPickItem> getOfferList(Context context) throws JSONException {
        // Parsing is left to AdAppRecommendActivity, and malformed JSON surfaces as the declared
        // JSONException.
        return AdAppRecommendActivity.parseOffers(getOfferJson(context));
    }

    /** Opens a link in whatever app takes it (the market or a browser). */
    public static void openDirectUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The new-task flag lets a non-activity context open the link. A device with no
            // handler logs the error instead of crashing.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            EventLogger.reportError(context, e);
        }
    }

    /** The market link of an offer, tagged with the placement's pid. */
    public static String buildMarketUrl(Context context, String url, String pid) {
        return appendPid(url, pid);
    }

    /** The pid link of an offer. */
    public static String buildPidUrl(Context context, String url, String pid) {
        return appendPid(url, pid);
    }

    /** The direct link of an offer. */
    public static String buildDirectUrl(Context context, String url, String pid) {
        return appendPid(url, pid);
    }

    private static String appendPid(String url, String pid) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pid)) {
            // An empty link or pid is returned as it is, so a missing pid still leaves a usable
            // link.
            return url;
        }
        // Appends pid as an encoded query parameter and keeps any existing ones, so a query "id=7"
        // with pid "p1" becomes "id=7&pid=p1".
        return Uri.parse(url).buildUpon().appendQueryParameter("pid", pid).build().toString();
    }

    /** The device fields an offer click carries, as a query string. */
    public static String getClickParam(Context context) {
        // Gives an encoded query without the leading "?", such as
        // "gaid=…&lang=en_US&model=…&sdk=23", ready to append to a click link.
        return new Uri.Builder()
                .appendQueryParameter("gaid", AdvertisingIdUtil.getGaid(context))
                .appendQueryParameter("lang", Locale.getDefault().toString())
                .appendQueryParameter("model", Build.MODEL)
                .appendQueryParameter("sdk", String.valueOf(Build.VERSION.SDK_INT))
                .build().getEncodedQuery();
    }

    public static void reportShow(Context context, String campId, String place, String packageName,
            String source) {
        // The event name includes the place: place "home" logs "offer_show_home", with source,
        // campaign and package joined by spaces.
        EventLogger.logEvent(context, "offer_show_" + place, source + " " + campId + " " + packageName);
    }

    public static void reportClick(Context context, String campId, String place, String packageName,
            String source, String action) {
        // Uses the same naming as reportShow with the "offer_click_" prefix, and puts the action
        // after the source in the details.
        EventLogger.logEvent(context, "offer_click_" + place,
                source + " " + action + " " + campId + " " + packageName);
    }
}
