// Stand-in for the Bat ad SDK (com.obrivio; ad network, not rebuilt). It loads and shows no ads.
package com.obrivio.impl.storage.database;

public final class AdColumns {
    public static final String PACKAGE_NAME = "package_name";
    public static final String AD_ID = "ad_id";
    public static final String SOURCE = "source";

    private AdColumns() {
    }
}
