package com.nl.launcher;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The tables of the launcher's database (LauncherProvider): favorites and workspace screens.
 */
public class LauncherSettings {

    public static final String AUTHORITY = "com.nl.launcher.settings";

    /** Columns the favorites table shares with other item tables. */
    interface BaseLauncherColumns extends BaseColumns {
        String INTENT = "intent";
        String TITLE = "title";
        String ITEM_TYPE = "itemType";

        int ITEM_TYPE_APPLICATION = 0;
        int ITEM_TYPE_SHORTCUT = 1;

        String ICONTYPE = "iconType";
        int ICON_TYPE_RESOURCE = 0;
        int ICON_TYPE_BITMAP = 1;

        String ICON_PACKAGE = "iconPackage";
        String ICON_RESOURCE = "iconResource";
        String ICON = "icon";
    }

    /** The workspace screens: their ids and order. */
    public static final class WorkspaceScreens implements BaseColumns {
        public static final String TABLE_NAME = "workspaceScreens";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME
                + "?" + LauncherProvider.PARAMETER_NOTIFY + "=true");

        public static final String SCREEN_RANK = "screenRank";
    }

    /** The items of the desktop, the dock, the folders and the drawer folders. */
    public static final class Favorites implements BaseLauncherColumns {
        public static final String TABLE_NAME = "favorites";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME
                + "?" + LauncherProvider.PARAMETER_NOTIFY + "=true");

        /** Changes through this URI notify no observer. */
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/"
                + TABLE_NAME + "?" + LauncherProvider.PARAMETER_NOTIFY + "=false");

        /** The URI of one row. */
        public static Uri getContentUri(long id, boolean notify) {
            return Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/" + id + "?"
                    + LauncherProvider.PARAMETER_NOTIFY + "=" + notify);
        }

        /** The container: CONTAINER_DESKTOP, CONTAINER_HOTSEAT, CONTAINER_DRAWER or a folder id. */
        public static final String CONTAINER = "container";
        public static final int CONTAINER_DESKTOP = -100;
        public static final int CONTAINER_HOTSEAT = -101;
        /** Folders of the app drawer (LauncherModel.sAppsFolders) and their contents' parent. */
        public static final int CONTAINER_DRAWER = -102;

        /** The screen id (desktop) or the rank (hotseat). */
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";

        public static final int ITEM_TYPE_FOLDER = 2;
        public static final int ITEM_TYPE_APPWIDGET = 4;
        /** The launcher's own widgets (clock, switch, freestyle, boost, search). */
        public static final int ITEM_TYPE_KK_WIDGET = 5;

        public static final String APPWIDGET_ID = "appWidgetId";
        public static final String APPWIDGET_PROVIDER = "appWidgetProvider";

        /** The special kind of a folder (FolderInfo.specialTag), 0 for a plain one. */
        public static final String SPECIAL_TAG = "specialTag";
    }
}
