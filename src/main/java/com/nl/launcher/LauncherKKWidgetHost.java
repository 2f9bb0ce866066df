package com.nl.launcher;

import android.content.Context;

import com.nl.switchwidget.SwitchWidgetHostView;
import com.nl.widget.freestyle.FreeStyleWidgetView;
import com.nl.widget.weather.WeatherWidgetHostView;

/**
 * The launcher's own widgets. Their items are saved with the widget's number (8081 to 8093) as
 * appWidgetId; a widget that keeps settings of its own is told its item's id.
 */
public class LauncherKKWidgetHost {

    /**
     * The view of the widget of the item, or null for a number whose widget is not in the build
     * yet.
     */
    static LauncherKKWidgetHostView createView(Context context, LauncherAppWidgetInfo info) {
        switch (info.appWidgetId) {
            case 8083:
                return new WeatherWidgetHostView(context);
            case 8089:
                return new SwitchWidgetHostView(context, (int) info.id);
            case 8091:
                return new FreeStyleWidgetView(context, (int) info.id);
            default:
                return null;
        }
    }
}
