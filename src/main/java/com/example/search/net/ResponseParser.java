/*
 * Turns JSON response texts into model objects: hot words, a fixed set of sites, news lists for a
 * region, paged news, a page count and a daily sentence. Each parsing method catches JSON errors
 * and returns what it has built so far, so a bad or partial response gives an empty or partly
 * filled result. News lookups map the region code through regionOrDefault, so parseNews,
 * parseNewsPage and countPages read the same array for the same region.
 */
package com.example.search.net;

import com.example.search.model.DailySentence;
import com.example.search.model.HotWordInfo;
import com.example.search.model.NewsItem;
import com.example.search.model.SiteInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {
    public static List<HotWordInfo> parseHotWords(String json) {
        ArrayList<HotWordInfo> list = new ArrayList<HotWordInfo>();
        try {
            // An element without title, title_link or news_date throws and ends the loop; the
            // entries parsed before it are kept.
            JSONArray array = new JSONObject(json).getJSONArray("hotword");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = (JSONObject) array.get(i);
                HotWordInfo info = new HotWordInfo();
                info.setTitle(item.getString("title"));
                info.setTitleLink(item.getString("title_link"));
                info.setNewsDate(item.getString("news_date"));
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<SiteInfo> parseSites(String json) {
        // The ten keys read from the root object, in this order; an absent key throws and ends the
        // loop, keeping only the sites before it.
        String[] siteNames = new String[10];
        siteNames[0] = "facebook";
        siteNames[1] = "google";
        siteNames[2] = "twitter";
        siteNames[3] = "yeahoo";
        siteNames[4] = "youtube";
        siteNames[5] = "amazon";
        siteNames[6] = "booking";
        siteNames[7] = "cnn";
        siteNames[8] = "buzzfeed";
        siteNames[9] = "airbnb";
        ArrayList<SiteInfo> list = new ArrayList<SiteInfo>();
        try {
            JSONObject root = new JSONObject(json);
            for (int i = 0; i < 10; i++) {
                String value = root.getString(siteNames[i]);
                if (value != null) {
                    SiteInfo site = new SiteInfo();
                    site.setName(siteNames[i]);
                    // Drops the braces from the entry's text and splits it on commas into its key
                    // and value parts.
                    String[] parts = value.replace("{", "").replace("}", "").split(",");
                    for (int j = 0; j < parts.length; j++)
                        if (parts[j].replace("\"", "").split(":")[0].equals("icon")) {
                            // Cuts the raw part "icon":"value": 8 characters cover the quoted key,
                            // the colon and the opening quote, and the closing quote is dropped;
                            // escaped slashes then become plain ones.
                            site.setIconUrl(parts[j].substring(8, -1 + parts[j].length()).replace("\\/", "/"));
                        } else {
                            // Any part whose key is not icon is read as the URL, with 7 leading
                            // characters skipped, which matches a part starting with "url":".
                            site.setUrl(parts[j].substring(7, -1 + parts[j].length()).replace("\\/", "/"));
                        }
                    list.add(site);
                }
            }
        } catch (Exception e) {
            ((Exception) e).printStackTrace();
        }
        return list;
    }

    public static List<NewsItem> parseNews(String json, String region) {
        List<NewsItem> list = new ArrayList<NewsItem>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray(regionOrDefault(region));
            for (int i = 0; i < array.length(); i++) {
                // Reads at most the first ten items, indices 0 to 9.
                if (i == 10) break;
                JSONObject item = (JSONObject) array.get(i);
                NewsItem news = new NewsItem();
                news.setTitle(item.getString("title"));
                String source = item.getString("source");
                if (source != null)
                    news.setSource(source.toUpperCase());
                news.setUrl(item.getString("url"));
                news.setThumbImage(item.getString("thumb_image"));
                news.setOriImage(item.getString("ori_image"));
                news.setTime(item.getString("time"));
                list.add(news);
            }
        } catch (Exception e) {
            ((Exception) e).printStackTrace();
        }
        return list;
    }

    public static List<NewsItem> parseNewsPage(String json, String region, int page) {
        List<NewsItem> list = new ArrayList<NewsItem>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray(regionOrDefault(region));
            // page counts from 1: page 2 reads indices 10 to 19, and the last page stops at the
            // array's end.
            for (int i = 10 * (page - 1); i < 10 * page; i++) {
                if (i >= array.length()) break;
                JSONObject item = (JSONObject) array.get(i);
                NewsItem news = new NewsItem();
                news.setTitle(item.getString("title"));
                String source = item.getString("source");
                if (source != null)
                    news.setSource(source.toUpperCase());
                news.setUrl(item.getString("url"));
                news.setThumbImage(item.getString("thumb_image"));
                news.setOriImage(item.getString("ori_image"));
                news.setTime(item.getString("time"));
                list.add(news);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the region when it is one of the six listed codes, and us for any other, such as cn.
     */
    private static String regionOrDefault(String region) {
        String[] regions = new String[6];
        regions[0] = "in";
        regions[1] = "us";
        regions[2] = "de";
        regions[3] = "au";
        regions[4] = "gb";
        regions[5] = "it";
        for (int i = 0; i < 6; i++) {
            if (region.equals(regions[i]))
                return region;
        }
        return "us";
    }

    public static DailySentence parseDailySentence(String json) {
        // Returned even when parsing fails, with only the fields set before the failing key.
        DailySentence dailySentence = new DailySentence();
        try {
            JSONObject root = new JSONObject(json);
            dailySentence.setDate(root.getString("date"));
            dailySentence.setImage(root.getString("image"));
            dailySentence.setSentence(root.getString("sentence"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dailySentence;
    }

    /**
     * Rounds the item count up to whole pages of ten: 25 items give 2 + 1 = 3, 20 give 2, and an
     * empty array gives 0. Any failure also gives 0.
     */
    public static int countPages(String json, String region) {
        int i = 0;
        try {
            JSONArray array = new JSONObject(json).getJSONArray(regionOrDefault(region));
            int j = array.length() / 10;
            if (array.length() % 10 > 0)
                i = 1;
            return i + j;
        } catch (JSONException e) {
            e.printStackTrace();
            return i;
        } catch (Exception e) {
            return i;
        }
    }
}
