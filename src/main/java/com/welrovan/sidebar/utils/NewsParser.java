/*
 * Turns the cached feed text into at most ten SidebarItems, storing each feed field in an item
 * slot as it stands; any parse error ends the loop and returns what was built.
 */
package com.welrovan.sidebar.utils;

import com.welrovan.sidebar.SidebarItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the news feed: an object keyed by country code, each an array of items with title,
 * source, url, thumb_image, ori_image and time. A country the feed does not serve falls back to
 * "us"; at most 10 items are taken.
 */
public final class NewsParser {
    private static final List<String> COUNTRIES = Arrays.asList("in", "us", "de", "au", "gb", "it");

    private NewsParser() {
    }

    public static List<SidebarItem> parse(String json, String country) {
        List<SidebarItem> items = new ArrayList<SidebarItem>();
        try {
            // Any code outside the list, null included, reads the us array.
            String key = COUNTRIES.contains(country) ? country : "us";
            // A missing key or malformed text throws here, and the empty list is returned.
            JSONArray array = new JSONObject(json).getJSONArray(key);
            for (int i = 0; i < array.length() && i < 10; i++) {
                JSONObject news = array.getJSONObject(i);
                SidebarItem item = new SidebarItem();
                item.setTitle(news.getString("title"));
                // Uppercased with the default locale.
                item.setSummary(news.getString("source").toUpperCase());
                item.setPackageName(news.getString("url"));
                // optString gives an empty string for a missing image, unlike getString, which
                // throws.
                item.setIconName(news.optString("thumb_image"));
                item.setActionLabel(news.optString("ori_image"));
                item.setTargetName(news.getString("time"));
                // Added only after every field is read, so a failing item is dropped along with
                // every item after it, while the earlier ones are kept.
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
