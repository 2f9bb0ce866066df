/*
 * Holds the stored state of one desktop widget: the widget number, the provider of a system
 * widget, and the live view while the widget is shown. Both constructors set the spans to -1, so
 * the caller or the loader must set real spans before the widget is placed.
 */
package com.nl.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.ContentValues;

/**
 * A widget on the desktop: a system app widget (ITEM_TYPE_APPWIDGET) or one of the launcher's own
 * widgets (ITEM_TYPE_KK_WIDGET, whose appWidgetId is the launcher's own widget number).
 */
public class LauncherAppWidgetInfo extends ItemInfo {

    /** Placeholder id of a widget that is not bound yet. */
    public static final int NO_ID = -1;

    /** The id from the AppWidgetHost, or the number of the launcher's own widget. */
    public int appWidgetId = NO_ID;

    public ComponentName providerName;

    /** The view of the bound widget, while it is on screen. */
    public AppWidgetHostView hostView;

    public LauncherAppWidgetInfo(int appWidgetId, int itemType) {
        this.appWidgetId = appWidgetId;
        this.itemType = itemType;
        spanX = -1;
        spanY = -1;
    }

    public LauncherAppWidgetInfo(int appWidgetId, ComponentName providerName) {
        this.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
        this.appWidgetId = appWidgetId;
        this.providerName = providerName;
        spanX = -1;
        spanY = -1;
    }

    /**
     * Adds the widget number to the row's values. The provider goes in only when one is known, so
     * a launcher-owned widget built with the item-type constructor writes no provider value.
     */
    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherSettings.Favorites.APPWIDGET_ID, appWidgetId);
        if (providerName != null) {
            values.put(LauncherSettings.Favorites.APPWIDGET_PROVIDER, providerName.flattenToString());
        }
    }
}
