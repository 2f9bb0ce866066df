/*
 * Records which style the user picked for each search widget, keyed by app widget id in decimal,
 * in a shared preferences file. clearStyle is static and opens the preferences itself, so callers
 * do not need an instance to remove an entry.
 */
package com.nl.widget.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrovan.nl.R;

public final class SearchStylePrefs {
    private static String prefsName = "search_widget_pref";
    /**
     * Layout view ids for the two style choices, the same ids SelectSearchStyleActivity checks on
     * click.
     */
    public static int googleStyleId = R.id.google_search_style;
    public static int enhancedStyleId = R.id.enhanced_search_style;

    private SharedPreferences prefs;

    public SearchStylePrefs(Context context) {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
    }

    public final void saveStyle(int appWgidgetId, String widgetStyle) {
        prefs.edit().putString(String.valueOf(appWgidgetId), widgetStyle).commit();
    }

    public static void clearStyle(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        prefs.edit().remove(String.valueOf(appWidgetId)).commit();
    }
}
