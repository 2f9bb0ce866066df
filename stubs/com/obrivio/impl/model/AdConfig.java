// Stand-in for the Bat ad SDK (com.obrivio; ad network, not rebuilt). It loads and shows no ads.
package com.obrivio.impl.model;

import java.util.List;

public class AdConfig {
    public List<AdItem> items;

    public static class AdItem {
        public AdContent content;
        public int type;
        public int displayMode;
        public String payload;
        public String extra;
    }

    public static class AdContent {
        public String id;
        public String packageName;
        public String name;
    }
}
