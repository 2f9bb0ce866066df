// Stand-in for the Bat ad SDK (com.obrivio; ad network, not rebuilt). It loads and shows no ads.
package com.obrivio.impl.model;

public class AdInfo {
    public final String id;
    public final String packageName;
    public final String name;
    public final String payload;
    public final String extra;

    public AdInfo(String id, String packageName, String name, String payload, String extra) {
        this.id = id;
        this.packageName = packageName;
        this.name = name;
        this.payload = payload;
        this.extra = extra;
    }
}
