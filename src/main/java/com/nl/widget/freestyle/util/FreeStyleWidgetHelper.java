/*
 * Stores each widget's free-style settings in one shared-preferences file. Every key is the widget
 * id followed by a fixed suffix, so widget 7's count lives under "7free_style_apps_count". Getters
 * fall back to defaults when a key is absent, setters write with commit, and clearSettings removes
 * a widget's keys. The app selection is kept as one string of position and flattened-component
 * pairs, and a separate clone key holds a second copy in the same format.
 */
package com.nl.widget.freestyle.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;

public final class FreeStyleWidgetHelper {
    private static String PREFS_NAME = "free_style_share_pre";
    public static String EXTRA_IS_DROP_WIDGET = "extra_is_drop_widget";
    public static String EXTRA_IS_CREATE_SETTING = "extra_is_create_setting";
    public static String EXTRA_IS_PRESET = "extra_is_preset";

    public static ArrayList<FreeStyleAppInfo> getAppInfos(Context context, int widgetId, boolean isClone) {
        ArrayList<FreeStyleAppInfo> appInfos = new ArrayList<FreeStyleAppInfo>();
        // Mode 4 is Context.MODE_MULTI_PROCESS, and every access here uses it.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 4);
        String info_select = settings.getString(widgetId + (isClone ? "free_style_apps_select_clone" : "free_style_apps_select"), "");
        if (info_select != null && !info_select.isEmpty()) {
            // The format is "position;component;" repeated, for example
            // "0;com.example/.Main;3;com.example/.Other;". split drops the trailing empty piece,
            // leaving four items and so two entries.
            String[] infoSelect = info_select.split(";");
            // An odd piece count means a broken pair, and the whole list is dropped rather than
            // read in part; a non-numeric position still makes parseInt throw
            // NumberFormatException.
            if (infoSelect.length % 2 == 0 && infoSelect.length >= 2) {
                for (int i = 0; i < infoSelect.length; i = i + 2) {
                    int position = Integer.parseInt(infoSelect[i]);
                    // unflattenFromString returns null for a string without "/", so an entry may
                    // carry a null component.
                    ComponentName componentName = ComponentName.unflattenFromString(infoSelect[i + 1]);
                    appInfos.add(new FreeStyleAppInfo(position, componentName));
                }
            }
        }

        return appInfos;
    }

    public static void saveAppInfos(Context context, int widgetId, ArrayList<FreeStyleAppInfo> appInfos, boolean isClone) {
        StringBuffer buffer = new StringBuffer();
        Iterator<FreeStyleAppInfo> iterator = appInfos.iterator();

        while (iterator.hasNext()) {
            FreeStyleAppInfo appInfo = iterator.next();
            if (appInfo != null) {
                // Null entries are skipped. Each kept entry writes its position and its flattened
                // component, each followed by ";", which is the form getAppInfos splits.
                buffer.append(appInfo.position).append(";").append(appInfo.componentName.flattenToString()).append(";");
            }
        }

        String key = isClone ? "free_style_apps_select_clone" : "free_style_apps_select";
        // commit writes synchronously, so a read right after it sees the new value.
        context.getSharedPreferences(PREFS_NAME, 4).edit().putString(widgetId + key, buffer.toString()).commit();
    }

    public static int getAppsCount(Context context, int widgetId) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 4);
        // Six apps is the default count when none is stored.
        int count = settings.getInt(widgetId + "free_style_apps_count", 6);
        return count;
    }

    public static void setAppsCount(Context context, int widgetId, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 4).edit();
        editor.putInt(widgetId + "free_style_apps_count", count).commit();
    }

    public static int getLayoutSize(Context context, int widgetId) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 4);
        // 100 is the default percentage; FreeStyleWidgetView divides it by 100 to get the
        // ShapeView scale.
        int size = settings.getInt(widgetId + "free_style_layout_size", 100);
        return size;
    }

    public static void setLayoutSize(Context context, int widgetId, int size) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 4).edit();
        editor.putInt(widgetId + "free_style_layout_size", size).commit();
    }

    public static boolean isShowAppTitle(Context context, int widgetId) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 4);
        boolean isShow = settings.getBoolean(widgetId + "free_style_enable_app_title", false);
        return isShow;
    }

    public static void setShowAppTitle(Context context, int widgetId, boolean isShow) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 4).edit();
        editor.putBoolean(widgetId + "free_style_enable_app_title", isShow).commit();
    }

    public static int getGridRowSize(Context context, int widgetId) {
        int defalutRowSize = 4;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 4);
        int rowSize = settings.getInt(widgetId + "free_style_grid_row_size", defalutRowSize);
        return rowSize;
    }

    public static int getGridColumnSize(Context context, int widgetId) {
        int defalutColumnSize = 4;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 4);
        int columnSize = settings.getInt(widgetId + "free_style_grid_column_size", defalutColumnSize);
        return columnSize;
    }

    public static int getSwitchPattern(Context context, int widgetId) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 4);
        // 100 is the default pattern, and FreeStyleWidgetView creates a template only for 101 and
        // 102.
        int pattern = settings.getInt(widgetId + "free_style_switch_pattern", 100);
        return pattern;
    }

    public static void setSwitchPattern(Context context, int widgetId, int pattern) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 4).edit();
        editor.putInt(widgetId + "free_style_switch_pattern", pattern).commit();
    }

    public static void clearSettings(Context context, int widgetId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 4).edit();
        // Removes each listed key in one editor and commits once.
        editor.remove(widgetId + "free_style_apps_count").
	remove(widgetId + "free_style_layout_size").
	remove(widgetId + "free_style_enable_app_title").
	remove(widgetId + "free_style_grid_column_size").
	remove(widgetId + "free_style_switch_pattern").
	remove(widgetId + "free_style_apps_select").
	remove(widgetId + "free_style_apps_select_clone").commit();
    }
}
