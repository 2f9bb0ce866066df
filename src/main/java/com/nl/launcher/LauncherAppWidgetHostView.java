/*
 * Gives the desktop its view for a bound system app widget. It adds nothing to AppWidgetHostView
 * beyond passing the context through.
 */
package com.nl.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;

/** The view of a system widget on the desktop, made by {@link LauncherAppWidgetHost}. */
public class LauncherAppWidgetHostView extends AppWidgetHostView {

    public LauncherAppWidgetHostView(Context context) {
        super(context);
    }
}
