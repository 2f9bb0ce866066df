/*
 * Holds an import in two in-memory lists: favorites rows and workspace screens. A source cursor
 * fills them, then moveData writes them into this app's own provider. The calls must run in order:
 * setupFavoritesData first. Next comes setupWorkspaceScreensData, or
 * setupWorkspaceScreensDataByFavorites, which reads the favorites list. moveData runs last.
 * moveData changes stored favorites screens in place, so one instance should move its data only
 * once. Both lists start empty. An empty list is never written, so this app's existing table is
 * then left alone.
 */
package com.nl.launcher.importdb;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class ImportManager {

    /**
     * One favorites row, copied field by field from the source cursor, with the container, cell
     * and screen possibly rewritten before storage.
     */
    private final class FavoritesData {
        public int mCellX;
        public int mCellY;
        public int mContainer;
        public byte[] mIcon;
        public String mIconPackage;
        public String mIconResource;
        public int mIconType;
        public long mId;
        public String mIntent;
        public int mItemType;
        public int mScreen;
        public int mSpanX;
        public int mSpanY;
        public String mTitle;
    }

    private final class WorkspaceScreensData {
        public int mRank;
        public long mScreenId;
    }

    /**
     * This app's own provider. Deletes in moveData go through the notify=true URIs, and inserts go
     * through the notify=false ones.
     */
    public static final Uri URI_KK_FAVORITES_NOTIFY = Uri
            .parse("content://com.nl.launcher.settings/favorites?notify=true");
    public static final Uri URI_KK_FAVORITES_UNNOTIFY = Uri
            .parse("content://com.nl.launcher.settings/favorites?notify=false");
    public static final Uri URI_KK_WORKSPACESCREENS_NOTIFY = Uri
            .parse("content://com.nl.launcher.settings/workspaceScreens?notify=true");
    public static final Uri URI_KK_WORKSPACESCREENS_UNNOTIFY = Uri
            .parse("content://com.nl.launcher.settings/workspaceScreens?notify=false");
    private List<FavoritesData> mFavoritesDataList = new ArrayList<FavoritesData>();

    private List<WorkspaceScreensData> mWorkspaceScreensDataList = new ArrayList<WorkspaceScreensData>();
    private String ID = "_id";
    private String ITEMTYPE = "itemType";
    private String CONTAINER = "container";
    private String SCREEN = "screen";
    private String CELLX = "cellX";
    private String CELLY = "cellY";
    private String SPANX = "spanX";
    private String SPANY = "spanY";
    private String TITLE = "title";
    private String INTENT = "intent";
    private String ICONTYPE = "iconType";
    private String ICONPACKAGE = "iconPackage";
    private String ICONRESOURCE = "iconResource";
    private String ICON = "icon";

    /**
     * Optional column; when present, it supplies the screen value for container -101 rows.
     */
    private String HOTSEATRANK = "hotseatRank";

    /**
     * A required column missing, or a row that cannot be read, throws out of this method, and the
     * caller then treats the import as failed. A null cursor leaves the list as it was.
     */
    public final void setupFavoritesData(Context context, Cursor cursor,
                                         ImportDesktopDb item) {
        if (cursor != null) {
            int idIndex = cursor.getColumnIndexOrThrow(ID);
            int intendIndex = cursor.getColumnIndexOrThrow(INTENT);
            int titleIndex = cursor.getColumnIndexOrThrow(TITLE);
            int iconTypeIndex = cursor.getColumnIndexOrThrow(ICONTYPE);
            int iconIndex = cursor.getColumnIndexOrThrow(ICON);
            int iconPackageIndex = cursor.getColumnIndexOrThrow(ICONPACKAGE);
            int iconResourceIndex = cursor.getColumnIndexOrThrow(ICONRESOURCE);
            int containerIndex = cursor.getColumnIndexOrThrow(CONTAINER);
            int itemTypeIndex = cursor.getColumnIndexOrThrow(ITEMTYPE);
            int screenIndex = cursor.getColumnIndexOrThrow(SCREEN);
            int cellxIndex = cursor.getColumnIndexOrThrow(CELLX);
            int cellyIndex = cursor.getColumnIndexOrThrow(CELLY);
            int spanxIndex = cursor.getColumnIndexOrThrow(SPANX);
            int spanyIndex = cursor.getColumnIndexOrThrow(SPANY);

            // getColumnIndex returns -1 when the column is absent, and the screen column is then
            // used for every row.
            int hotSeatIndex = cursor.getColumnIndex(HOTSEATRANK);
            try {
                // Clearing here means a second call replaces the earlier rows rather than
                // appending to them.
                mFavoritesDataList.clear();
                while (cursor.moveToNext()) {
                    FavoritesData data = new FavoritesData();
                    data.mCellX = cursor.getInt(cellxIndex);
                    data.mCellY = cursor.getInt(cellyIndex);
                    data.mContainer = cursor.getInt(containerIndex);
                    data.mIcon = cursor.getBlob(iconIndex);
                    data.mIconPackage = cursor.getString(iconPackageIndex);
                    data.mIconResource = cursor.getString(iconResourceIndex);
                    data.mIconType = cursor.getInt(iconTypeIndex);
                    data.mId = cursor.getLong(idIndex);
                    data.mIntent = cursor.getString(intendIndex);
                    data.mItemType = cursor.getInt(itemTypeIndex);
                    // The stored type can be replaced by 0 when the intent resolves to an
                    // installed activity; see recheckItemType.
                    data.mItemType = ImportManager.recheckItemType(context,
                            data.mItemType, data.mIntent);
                    data.mSpanX = cursor.getInt(spanxIndex);
                    data.mSpanY = cursor.getInt(spanyIndex);
                    data.mTitle = cursor.getString(titleIndex);
                    // Rows in container -101 take their screen from hotseatRank when that column
                    // exists, otherwise from screen.
                    if (hotSeatIndex != -1 && data.mContainer == -101) {
                        data.mScreen = cursor.getInt(hotSeatIndex);
                    } else
                        data.mScreen = cursor.getInt(screenIndex);
                    // An AdwDesktopDb row in container -200 moves to container -101. A cellY of -1
                    // becomes 0, cellX goes up by one and 5 wraps to 0, and a screen of -1 takes
                    // the new cellX. Example: cellX 3 with screen -1 gives cellX 4 and screen 4;
                    // cellX 4 gives cellX 0 and screen 0.
                    if ((item instanceof AdwDesktopDb)
                            && data.mContainer == -200) {
                        data.mContainer = -101;
                        if (data.mCellY == -1) {
                            data.mCellY = 0;
                        }

                        data.mCellX = data.mCellX + 1;
                        if (data.mCellX == 5)
                            data.mCellX = 0;
                        if ((data.mScreen == -1) && (data.mCellX != -1))
                            data.mScreen = data.mCellX;
                    }
                    // Any row that ends up in container -101 at cellX 2 is skipped, converted rows
                    // included. So an AdwDesktopDb row that started at cellX 1 is never stored.
                    if (data.mContainer != -101 || data.mCellX != 2) {
                        mFavoritesDataList.add(data);
                    }
                }
            } catch (Exception localException) {
                throw new IllegalStateException(localException);
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns 0 when the intent URI parses, names a component and resolves to at least one
     * activity. Otherwise it returns the previous type. A parse failure, including a null intent,
     * is printed and also keeps the previous type.
     */
    private static int recheckItemType(Context context, int previous, String intent) {
        try {
            Intent localIntent = Intent.parseUri(intent, 0);
            if (localIntent.getComponent() != null) {
                List<ResolveInfo> localList = context.getPackageManager()
                        .queryIntentActivities(localIntent, 0);
                if (localList.size() > 0) {
                    return 0;
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        return previous;
    }

    /**
     * One entry per row of the cursor. Failure keeps the cleared list empty.
     */
    public final void setupWorkspaceScreensData(Cursor cursor) {
        if (cursor != null) {
            try {
                mWorkspaceScreensDataList.clear();
                // Both columns are required. A missing one throws into the catch below, which
                // returns with the list already cleared, so moveData then writes no screens.
                int idIndex = cursor.getColumnIndexOrThrow("_id");
                int screenRankIndex = cursor.getColumnIndexOrThrow("screenRank");
                while (cursor.moveToNext()) {
                    WorkspaceScreensData data = new WorkspaceScreensData();
                    data.mScreenId = cursor.getLong(idIndex);
                    data.mRank = cursor.getInt(screenRankIndex);
                    mWorkspaceScreensDataList.add(data);
                }
            } catch (Exception e) {
                return;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds the screens from favorites in container -100. Each distinct screen is kept in
     * first-seen order, and its position becomes its rank. Example: rows on screens 2, 0, 2 and 3
     * give ids 2, 0 and 3 with ranks 0, 1 and 2. With no favorites, the screens list is left
     * untouched. The ids are the unshifted values; moveData adds one to them later.
     */
    public final void setupWorkspaceScreensDataByFavorites() {
        if (mFavoritesDataList.size() > 0) {
            ArrayList<Integer> list = new ArrayList<Integer>();
            mWorkspaceScreensDataList.clear();
            for (FavoritesData data : mFavoritesDataList) {
                if (data.mContainer == -100 && !list.contains(data.mScreen))
                    list.add(data.mScreen);
            }
            int count = list.size();
            for (int i = 0; i < count; i++) {
                long screenId = list.get(i);
                WorkspaceScreensData data = new WorkspaceScreensData();
                data.mScreenId = screenId;
                data.mRank = i;
                mWorkspaceScreensDataList.add(data);
            }
        }
    }

    /**
     * Replaces this app's favorites and then its workspace screens, each only when the matching
     * list is non-empty. The delete removes every existing row before the inserts, and each
     * inserted row keeps its source _id.
     */
    public final void moveData(Context context, ContentResolver contentResolver) {
        if (mFavoritesDataList.size() > 0) {
            contentResolver.delete(URI_KK_FAVORITES_NOTIFY, null, null);
            for (FavoritesData data : mFavoritesDataList) {
                ContentValues values = new ContentValues();
                values.put(ID, Long.valueOf(data.mId));
                values.put(ITEMTYPE, Integer.valueOf(data.mItemType));
                values.put(CONTAINER, Integer.valueOf(data.mContainer));
                // Home-screen items move up one screen, e.g. 0 becomes 1; hotseat rows keep their
                // rank. Screen ids written to workspaceScreens below are shifted the same way.
                if (data.mContainer == -100)
                    data.mScreen = data.mScreen + 1;
                values.put(SCREEN, Integer.valueOf(data.mScreen));
                values.put(CELLX, Integer.valueOf(data.mCellX));
                values.put(CELLY, Integer.valueOf(data.mCellY));
                values.put(SPANX, Integer.valueOf(data.mSpanX));
                values.put(SPANY, Integer.valueOf(data.mSpanY));
                if (data.mTitle != null) {
                    values.put(TITLE, data.mTitle);
                }
                if (data.mIntent != null) {
                    values.put(INTENT, data.mIntent);
                }

                values.put(ICONTYPE, Integer.valueOf(data.mIconType));
                if (data.mIconPackage != null) {
                    values.put(ICONPACKAGE, data.mIconPackage);
                }
                if (data.mIconResource != null) {
                    values.put(ICONRESOURCE, data.mIconResource);
                }
                // The icon blob is written even when null, unlike the text columns above, which
                // are left out when null.
                values.put(ICON, data.mIcon);

                contentResolver.insert(URI_KK_FAVORITES_UNNOTIFY, values);
            }

            SharedPreferences pref = context.getSharedPreferences(
                    "com.nl.launcher.prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // Set only when favorites were written; an import that moves no favorites leaves this
            // flag unchanged.
            editor.putBoolean("LOAD_FIRST_PAGE_AFTER_IMPORT", true);
            editor.commit();
        }

        if (mWorkspaceScreensDataList.size() > 0) {
            contentResolver.delete(URI_KK_WORKSPACESCREENS_NOTIFY, null, null);
            for (WorkspaceScreensData data : mWorkspaceScreensDataList) {
                ContentValues values = new ContentValues();
                // Screen ids are shifted by one to match the +1 applied to container -100
                // favorites. Example: source screen 0 is stored with _id 1, and its items with
                // screen 1.
                values.put("_id", data.mScreenId + 1);
                values.put("screenRank", data.mRank);

                contentResolver.insert(URI_KK_WORKSPACESCREENS_UNNOTIFY, values);
            }
        }
    }
}
