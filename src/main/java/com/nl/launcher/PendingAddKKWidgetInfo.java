/*
 * Wraps a launcher widget for adding. It takes the widget's item type and its normal and minimum
 * spans, so placement on drop can use the widget's size.
 */
package com.nl.launcher;

/**
 * One of the launcher's own widgets picked in the edit panel, about to be added to the desktop.
 */
public class PendingAddKKWidgetInfo extends PendingAddItemInfo {

    public LauncherAppWidgetInfo info;

    public PendingAddKKWidgetInfo(LauncherAppWidgetInfo info) {
        this.info = info;
        itemType = LauncherSettings.Favorites.ITEM_TYPE_KK_WIDGET;
        spanX = info.spanX;
        spanY = info.spanY;
        minSpanX = info.minSpanX;
        minSpanY = info.minSpanY;
    }
}
