package com.nl.widget.freestyle.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * The apps of a free-style widget as the app picker reads and writes them; the same entries
 * FreeStyleWidgetHelper keeps.
 */
public final class FreeStyleAppInfoStore {

    public static ArrayList<FreeStyleAppInfo> loadAppInfos(Context context, int widgetId, boolean isClone) {
        return FreeStyleWidgetHelper.getAppInfos(context, widgetId, isClone);
    }

    public static void saveAppInfos(Context context, int widgetId, ArrayList<FreeStyleAppInfo> appInfos, boolean isClone) {
        FreeStyleWidgetHelper.saveAppInfos(context, widgetId, appInfos, isClone);
    }
}
