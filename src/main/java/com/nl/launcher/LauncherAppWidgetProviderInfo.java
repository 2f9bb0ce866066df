package com.nl.launcher;

import android.appwidget.AppWidgetProviderInfo;

/**
 * A widget provider as the edit panel lists it.
 */
public class LauncherAppWidgetProviderInfo extends AppWidgetProviderInfo {
}
