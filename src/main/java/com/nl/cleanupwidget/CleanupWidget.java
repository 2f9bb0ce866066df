package com.nl.cleanupwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 清理桌面小部件
 */
public class CleanupWidget extends AppWidgetProvider {
    /**
     * Every broadcast to this widget, updates included, starts the refresh service, except a removal
     * that leaves no instance of the widget; a service that is already running is not created twice.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ((AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action))
                && AppWidgetManager.getInstance(context).getAppWidgetIds(
                        new ComponentName(context, CleanupWidget.class)).length == 0) {
            return;
        }
        UpdateWidgetService.startWidgetService(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // This runs on any widget removal, so the service stops even while other instances of this
        // widget remain.
        UpdateWidgetService.stopWidgetService(context);
    }
}
