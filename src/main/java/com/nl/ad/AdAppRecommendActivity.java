/*
 * parseOffers builds one AppPickItem per array element and reads every field with a fallback,
 * except package_name.
 */
package com.nl.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.galtanix.model.AppPickItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The recommended-apps screen; its parser turns the offers server's JSON (an array of offers) into pick items.
 */
public class AdAppRecommendActivity extends Activity {

    /** An empty text gives an empty list; text that is not a JSON array of offers throws. */
    public static ArrayList<AppPickItem> parseOffers(String json) throws JSONException {
        ArrayList<AppPickItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return items;
        }
        JSONArray offers = new JSONArray(json);
        for (int i = 0; i < offers.length(); i++) {
            // An element that is not an object throws, so the whole parse fails and no partial
            // list is returned.
            JSONObject offer = offers.getJSONObject(i);
            AppPickItem item = new AppPickItem();
            item.type = offer.optInt("type", 0);
            item.id = offer.optInt("id");
            // Several fields fall back to another field when absent: camp_id to id, body to
            // summary, market_url to url, extra to source. E.g. {"id":7,"package_name":"p"} gives
            // campId 7 and empty title, url and marketUrl.
            item.campId = offer.optInt("camp_id", item.id);
            item.title = offer.optString("title");
            item.summary = offer.optString("summary");
            item.body = offer.optString("body", item.summary);
            item.iconUrl = offer.optString("icon_url");
            item.coverImageUrl = offer.optString("cover_url");
            // package_name is the only required key; without it getString throws and no items are
            // returned.
            item.packageName = offer.getString("package_name");
            item.pkgName = item.packageName;
            item.url = offer.optString("url");
            item.marketUrl = offer.optString("market_url", item.url);
            item.clickCallbackUrl = offer.optString("click_callback_url");
            item.pidHead = offer.optString("pid_head");
            item.offerSource = offer.optString("source");
            item.extra = offer.optString("extra", item.offerSource);
            items.add(item);
        }
        return items;
    }
}
