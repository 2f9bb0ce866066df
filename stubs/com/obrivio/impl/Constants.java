// Stand-in for the Bat ad SDK (com.obrivio; ad network, not rebuilt). It loads and shows no ads.
package com.obrivio.impl;

public final class Constants {
    public static final String DISPLAY_TASK = "DisplayTask";
    public static final String IMPRESSION_TRACKER = "ImpressionTracker";
    public static final String DISPLAY_SOURCE = "display";
    public static final String TIME_RANGE_SEPARATOR = "-";

    private Constants() {
    }
}
