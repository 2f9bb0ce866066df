/*
 * Holds the recommended-app entry as three arrays kept in step by index, so that entry i's package
 * key, title string resource and icon drawable resource all sit at position i.
 */
package com.nl.launcher.config;

import com.welrovan.nl.R;

public final class LauncherConfig {
//---------------------------------高级推荐 Begin-------------------------------------
    //-----如果要修改推荐应用请按顺序修改Package和对应的Title----------
    public static final class HighRecommendConfi {
        public static final String[] RECOMMEND_PACKAGE_NAME = {"offer_picks"};
        public static final int[] RECOMMEND_APP_TITLE = { R.string.app_picks};
        public static final int[] RECOMMEND_APP_ICON = {R.drawable.ic_app_picks};
    }
//---------------------------------高级推荐 End---------------------------------------
}
