/*
 * Carries a picked widget provider from the edit panel to the point where it is bound and placed.
 */
package com.nl.launcher.widget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.os.Bundle;

import com.nl.launcher.LauncherAppWidgetProviderInfo;
import com.nl.launcher.LauncherSettings;
import com.nl.launcher.PendingAddItemInfo;

/**
 * A system widget picked in the edit panel, about to be bound and added to the desktop.
 */
public class PendingAddWidgetInfo extends PendingAddItemInfo {

    public LauncherAppWidgetProviderInfo info;

    public int previewImage;

    /** The widget bound ahead of the drop, if any. */
    public AppWidgetHostView boundWidget;

    /** The size options given when the widget was bound. */
    public Bundle bindOptions;

    /**
     * Marks the item as an app widget and copies the provider's component and preview image from
     * the provider info. boundWidget and bindOptions start null until a widget is bound ahead of
     * the drop.
     */
    public PendingAddWidgetInfo(Context launcher, LauncherAppWidgetProviderInfo i) {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
        info = i;
        componentName = i.provider;
        previewImage = i.previewImage;
    }
}
