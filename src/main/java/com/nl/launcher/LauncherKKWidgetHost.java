/*
 * Builds the launcher-owned widget entries that the edit panel offers, and maps each entry's
 * number to its preview drawable. getKKWidgetInfo and getFackAction create new
 * LauncherAppWidgetInfo objects on every call, so callers may change the spans freely.
 * getPreviewImage reads only appWidgetId, so it serves any entry, whichever method built it.
 */
package com.nl.launcher;

import android.graphics.Point;

import com.welrovan.nl.R;

import java.util.ArrayList;

/**
 * The launcher's own widgets as the edit panel lists them: LauncherAppWidgetInfo entries of item
 * type 5 whose appWidgetId names the kind (8081 search bar, 8083 weather, 8087 photo frame,
 * 8089 switches, 8090 analog clock, 8091 free style, 8092 boost, 8093 digital clock) and the three
 * entries that only open pickers (-1000 system widgets, -1001 system shortcuts, -1002 the
 * launcher's actions).
 */
public final class LauncherKKWidgetHost {
    /**
     * The entries built here carry the same item type that the model's loader reads back for
     * launcher-owned widgets.
     */
    static final int ITEM_TYPE_KK_WIDGET = LauncherSettings.Favorites.ITEM_TYPE_KK_WIDGET;

    /** The smallest spans the widgets can be resized to. */
    public static final Point MINSPAN_WIDGET = new Point(1, 1);
    /**
     * Four columns by one row. getKKWidgetInfo also uses it as the search bar's minimum, so the
     * search bar cannot be resized below its starting 4x1 span.
     */
    public static final Point MINSPAN_SWITCH_WIDGET = new Point(4, 1);
    /**
     * Two columns by one row.
     */
    public static final Point MINSPAN_DIGITAL_CLOCK_WIDGET = new Point(2, 1);

    /** The own widgets listed before the fixed ones of the panel: the search bar and the weather. */
    public static ArrayList<LauncherAppWidgetInfo> getKKWidgetInfo() {
        ArrayList<LauncherAppWidgetInfo> list = new ArrayList<LauncherAppWidgetInfo>();
        LauncherAppWidgetInfo search = new LauncherAppWidgetInfo(8081, ITEM_TYPE_KK_WIDGET);
        search.spanX = 4;
        search.spanY = 1;
        search.minSpanX = MINSPAN_SWITCH_WIDGET.x;
        search.minSpanY = MINSPAN_SWITCH_WIDGET.y;
        list.add(search);
        // The weather entry starts at 4x2 but may be shrunk to a single cell.
        LauncherAppWidgetInfo weather = new LauncherAppWidgetInfo(8083, ITEM_TYPE_KK_WIDGET);
        weather.spanX = 4;
        weather.spanY = 2;
        weather.minSpanX = MINSPAN_WIDGET.x;
        weather.minSpanY = MINSPAN_WIDGET.y;
        list.add(weather);
        return list;
    }

    /** A picker entry (-1000, -1001, -1002) of the panel, one cell big. */
    public static LauncherAppWidgetInfo getFackAction(int id) {
        // Spans are set explicitly because the constructor leaves them at -1. With a span of one,
        // the panel lays each picker entry out as a single cell.
        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(id, ITEM_TYPE_KK_WIDGET);
        info.spanX = 1;
        info.spanY = 1;
        info.minSpanX = 1;
        info.minSpanY = 1;
        return info;
    }

    /** The drawable the panel shows for the entry. */
    public static int getPreviewImage(LauncherAppWidgetInfo info) {
        // An unknown number falls through to 0, which is not a valid Android resource id, so
        // callers must check for 0 before loading the drawable.
        switch (info.appWidgetId) {
            case -1000:
                return R.drawable.kk_preview_system_widget;
            case -1001:
                return R.drawable.kk_preview_system_shortcut;
            case -1002:
                return R.drawable.kk_preview_launcher_action;
            case 8081:
                return R.drawable.kk_preview_search;
            case 8083:
                return R.drawable.kk_preview_weather;
            case 8087:
                return R.drawable.kk_preview_photo_frame;
            case 8089:
                return R.drawable.kk_preview_switch;
            case 8090:
                return R.drawable.kk_preview_analog_clock;
            case 8091:
                return R.drawable.kk_preview_free_style;
            case 8092:
                return R.drawable.kk_preview_boost;
            case 8093:
                return R.drawable.kk_preview_digital_clock;
            default:
                return 0;
        }
    }
}
