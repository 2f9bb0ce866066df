// Stand-in for the Bat ad SDK (com.obrivio; ad network, not rebuilt). It loads and shows no ads.
package com.obrivio;

public class Ad {
    private String id;
    private String title;
    private String description;
    private String iconUrl;
    private String packageName;

    /** The id the ad's view is registered under. */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}
