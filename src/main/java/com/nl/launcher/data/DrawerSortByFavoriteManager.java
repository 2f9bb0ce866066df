/*
 * Records app launches in sort_favorite.db so apps can be ranked by launch count and recency.
 * Launches are first queued in memory in mShouldInsertItemList. When the queue passes ten entries,
 * or when updataDBImmediately is called, an AsyncTask copies and clears the queue in onPreExecute
 * and writes each entry in the background. Each write either adds a row with count 1 or raises
 * count and lastAccess on the existing row. The read methods merge stored rows with launches still
 * in the queue, so recent launches show up before they are written. getComparator and
 * checkIfNeedRefreshDrawerList turn this data into drawer order and a change to the stored sort
 * setting.
 */
package com.nl.launcher.data;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import com.nl.launcher.ItemInfo;
import com.nl.launcher.LauncherModel;
import com.nl.launcher.setting.data.SettingData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public final class DrawerSortByFavoriteManager {

    private FavoriteSortDBHelper mHelper;
    private Context mContext;
    private static DrawerSortByFavoriteManager sInstance;
    private List<ComponentName> mShouldInsertItemList = new ArrayList<ComponentName>();
    /**
     * Set to true when any background batch finishes; nothing in this class sets it back to false.
     */
    public boolean isInsertOrUpdate = false;
    /**
     * Counts launches since the last reset; checkIfNeedRefreshDrawerList clears it once it passes
     * 10.
     */
    private int mCurrentClickCountForResort = 0;


    public static DrawerSortByFavoriteManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DrawerSortByFavoriteManager(context);
        }
        return sInstance;
    }

    private DrawerSortByFavoriteManager(Context context) {
        // Keeps the application context, so the long-lived instance does not hold on to the
        // caller's Context.
        mContext = context.getApplicationContext();
        mHelper = new FavoriteSortDBHelper(mContext);
    }

    private boolean insertOrUpdate(String componentName,String packageName){
        boolean result = false;
        try{
            // Finds the row by flattened component name; the index that onCreate builds on
            // componentname serves this lookup.
            Cursor cursor = mHelper.getWritableDatabase().query("favorite",null,"componentname=?",new String[]{componentName},null,null,null);
            SortFavorite sortFavorite = null;
            if(cursor != null && cursor.moveToFirst()){
                int idIndex = cursor.getColumnIndex(BaseColumns._ID);
                int componentNameIndex = cursor.getColumnIndex("componentname");
                int packageIndex = cursor.getColumnIndex("package");
                int installedIndex = cursor.getColumnIndex("installed");
                int countIndex = cursor.getColumnIndex("count");
                int lastAccessIndex = cursor.getColumnIndex("lastAccess");

                sortFavorite = new SortFavorite();
                sortFavorite._id = cursor.getInt(idIndex);
                sortFavorite.mComponentName = cursor.getString(componentNameIndex);
                sortFavorite.mPackage = cursor.getString(packageIndex);
                sortFavorite.mCount = cursor.getInt(countIndex);
                sortFavorite.mInstalled = cursor.getInt(installedIndex);
                sortFavorite.mLastAccess = cursor.getInt(lastAccessIndex);
                cursor.close();
            }

            ContentValues contentValues = new ContentValues();
            // A new component gets installed 1, count 1 and the current time. An existing row
            // keeps its package and gets count + 1, so a count of 4 becomes 5.
            if(sortFavorite == null) {
                contentValues.put("componentname",componentName);
                contentValues.put("package", packageName);
                contentValues.put("installed",1);
                contentValues.put("count",1);
                contentValues.put("lastAccess",System.currentTimeMillis());
                result = mHelper.getWritableDatabase().insert("favorite",null,contentValues) != -1;
            } else {
                contentValues.put("count",sortFavorite.mCount + 1);
                contentValues.put("lastAccess",System.currentTimeMillis());
                // A result of zero changed rows still counts as success here; exceptions are
                // printed and reported as false.
                result = mHelper.getWritableDatabase().update("favorite",contentValues,"_id=?",new String[]{sortFavorite._id +""}) >= 0;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public void insertOrUpdate(ComponentName componentName){
        mCurrentClickCountForResort++;
        mShouldInsertItemList.add(componentName);
        // The eleventh queued launch starts a flush, since 11 is the first size above 10.
        if (mShouldInsertItemList.size() > 10) {
            new AsyncTask() {

                List<ComponentName> list;

                @Override
                protected void onPreExecute() {
                    // Copying and clearing before the background work means launches queued during
                    // the write start a fresh queue and are not written twice.
                    list = new ArrayList<ComponentName>(mShouldInsertItemList);
                    mShouldInsertItemList.clear();
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    for (ComponentName name : list) {
                        insertOrUpdate(name.flattenToString(), name.getPackageName());
                    }
                    isInsertOrUpdate = true;
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Flushes whatever is queued, whatever its size; with an empty queue the task still runs and
     * still sets isInsertOrUpdate.
     */
    public void updataDBImmediately(){
        new AsyncTask() {

            List<ComponentName> list;

            @Override
            protected void onPreExecute() {
                list = new ArrayList<ComponentName>(mShouldInsertItemList);
                mShouldInsertItemList.clear();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                for (ComponentName name : list) {
                    insertOrUpdate(name.flattenToString(), name.getPackageName());
                }
                isInsertOrUpdate = true;
                return null;
            }
        }.execute();
    }

    /**
     * Removes every row for the package, across all its components. Returns true only if at least
     * one row was deleted, and false on any error.
     */
    public boolean deleteFavoriteItem(String packageName) {
        boolean hasDelete = false;
        try {
            hasDelete = mHelper.getWritableDatabase().delete(
                    "favorite",
                    "package=?",
                    new String[] {packageName}) > 0;
        } catch (Exception e) {
        }

        return hasDelete;
    }

    /**
     * Runs the delete on a background thread and drops its result; queued launches for the package
     * stay in the queue.
     */
    public void deleteItemFromDB(final String pkg) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                deleteFavoriteItem(pkg);
                return null;
            }
        }.execute();
    }


    /**
     * Returns component names from fewest to most launches, so a later position means more use;
     * launches still in the queue are left out.
     */
    public List<String> getSortFavoriteList(){
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = mHelper.getWritableDatabase().query("favorite", new String[]{"componentname", "count"},null,null,null,null,"count ASC");
            int componentIndex = cursor.getColumnIndex("componentname");
            if (cursor != null && cursor.moveToFirst()) {
                do{
                    list.add(cursor.getString(componentIndex));
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }

        return list;
    }

    /**
     * The newest queued launches come first, then stored rows by last access, with duplicates
     * removed. A count of -1 means no limit.
     */
    public List<String> getRecentsFavoriteList(int count) {
        Cursor cursor = null;
        List list = new ArrayList<String>();
        try {
            cursor = mHelper.getWritableDatabase().query("favorite", new String[]{"componentname"},null,null,null,null,"lastAccess DESC");
            int componentIndex = cursor.getColumnIndex("componentname");
            if (cursor != null && cursor.moveToFirst()) {
                do{
                    list.add(cursor.getString(componentIndex));

                    // Caps the stored rows at count. The cap is applied again after merging,
                    // because queued names may push stored ones out.
                    if (count != -1 && list.size() >= count) {
                        break;
                    }
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }

        List shouldInsertList = new ArrayList<String>();
        if (mShouldInsertItemList.size() > 0) {
            // Walks the queue backward so the latest launch comes first; a queue of A then B
            // yields B, A ahead of the stored rows.
            for (int i = mShouldInsertItemList.size() - 1; i >= 0; i--) {
                shouldInsertList.add(mShouldInsertItemList.get(i).flattenToString());
            }
        }
        shouldInsertList.addAll(list);
        List tempList = new ArrayList();
        // Keeps only the first occurrence of each name, so a queued launch outranks its own older
        // stored row. With count 3, the merged list B, A, A, C, D gives B, A, C.
        for (int i = 0; i < shouldInsertList.size(); i++) {
            String name = (String) shouldInsertList.get(i);
            if (tempList.contains(name)) {
                continue;
            }

            if (tempList.size() < count || count == -1) {
                tempList.add(name);
            } else {
                break;
            }
        }
        return tempList;
    }


    public List<String> getAllFavoriteList(int count) {
        Cursor cursor = null;
        List list = new ArrayList<String>();
        // 21,600,000 ms is 6 × 60 × 60 × 1000, so only rows used in the last six hours are read,
        // newest first.
        long lastAccess = System.currentTimeMillis() - 21600000;
        try {
            cursor = mHelper.getReadableDatabase().query("favorite", new String[]{"package"},"lastAccess >= ? ",
                    new String[]{String.valueOf(lastAccess)},null,null,"lastAccess DESC");
            int componentIndex = cursor.getColumnIndex("package");
            if (cursor != null && cursor.moveToFirst()) {
                do{
                    list.add(cursor.getString(componentIndex));
                    // The check follows the add, so a count of 0 or less still yields one stored
                    // row. The cap covers only stored rows; every queued launch is appended
                    // afterwards.
                    if (list.size() >= count) {
                        break;
                    }
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        for (int i = 0; i < mShouldInsertItemList.size(); i++) {
            list.add(mShouldInsertItemList.get(i).flattenToString());
        }
        List tempList = new LinkedList(list);
        List newList = new ArrayList(tempList);
        return newList;
    }

    /**
     * Lists rows used within five days, newest first. It then adds queued launches whose package
     * is not already listed and writes them to the database at once.
     */
    public List<SortFavorite> getSortFavorite() {
        List<SortFavorite> sortFavorites = new ArrayList<SortFavorite>();
        Cursor cursor = null;

        try {
            cursor = mHelper.getReadableDatabase().query("favorite", null, null, null, null, null, "lastAccess DESC");
            while (cursor != null && cursor.moveToNext()) {
                SortFavorite favorite = new SortFavorite();
                favorite._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                favorite.mComponentName = cursor.getString(cursor.getColumnIndexOrThrow("componentname"));
                favorite.mPackage = cursor.getString(cursor.getColumnIndexOrThrow("package"));
                favorite.mInstalled = cursor.getInt(cursor.getColumnIndexOrThrow("installed"));
                favorite.mCount = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                favorite.mLastAccess = cursor.getLong(cursor.getColumnIndexOrThrow("lastAccess"));
                // Integer division gives whole days: a row 5 days 23 hours old gives 5 and is
                // kept, while one 6 days old gives 6 and is dropped.
                if ((System.currentTimeMillis() - favorite.mLastAccess) / 1000 / 60 / 60 / 24 <= 5) {
                    sortFavorites.add(favorite);
                }
            }
            List tempPkgList = new ArrayList();
            if (sortFavorites.size() > 0) {
                for (int i = 0; i < sortFavorites.size(); i++) {
                    tempPkgList.add(sortFavorites.get(i).mPackage);
                }
            }
            if (mShouldInsertItemList.size() > 0) {
                for (int i = 0; i < mShouldInsertItemList.size(); i++) {
                    ComponentName name = mShouldInsertItemList.get(i);

                    // With no recent rows the package check is skipped, so repeated launches of
                    // one app each add an entry.
                    if (tempPkgList.size() > 0) {
                        if (name == null || tempPkgList.contains(name.getPackageName())) {
                            continue;
                        }
                    }
                    // Queued entries fill only mPackage; the other fields keep their defaults,
                    // such as _id 0 and count 0.
                    SortFavorite favorite = new SortFavorite();
                    favorite.mPackage = name.getPackageName();
                    sortFavorites.add(favorite);
                    // Writes the queued launch at once and takes it off the queue, so a later
                    // batch does not count it again.
                    if (insertOrUpdate(name.flattenToString(), name.getPackageName())) {
                        // i-- keeps the loop on the element that slides into the removed slot.
                        mShouldInsertItemList.remove(i--);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return sortFavorites;
    }
    public Comparator<ItemInfo> getComparator() {

        // Takes the count-ordered list once, so launches recorded later do not change this
        // comparator.
        final List<String> list = getSortFavoriteList();
        return new Comparator<ItemInfo>() {
            @Override
            public int compare(ItemInfo item1, ItemInfo item2) {
                String s1 = item1.componentName.flattenToString();
                String s2 = item2.componentName.flattenToString();
                int index1 = list.indexOf(s1);
                int index2 = list.indexOf(s2);

                // A later index means more launches, so it sorts first. Names missing from the
                // list get -1 and sort after all listed ones, and equal indexes fall back to
                // app-name order. With the list [A, B], B comes before A, and A comes before an
                // unlisted C.
                if (index1 > index2) {
                    return -1;
                } else if (index1 < index2) {
                    return 1;
                } else {
                    return LauncherModel.getAppNameComparator().compare(item1, item2);
                }
            }
        };
    }

    public void checkIfNeedRefreshDrawerList() {
        // Only acts from the eleventh launch since the last reset. It then replaces the stored
        // apps sort setting with 4 and restarts the count.
        if (mCurrentClickCountForResort > 10) {
            SettingData.removeAppsSort(mContext);
            SettingData.setAppsSort(mContext, 4);
            mCurrentClickCountForResort = 0;
        }

    }



    final class FavoriteSortDBHelper extends SQLiteOpenHelper {

        public FavoriteSortDBHelper(Context context) {
            super(context, "sort_favorite.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists favorite (" +
                    "_id integer not null primary key autoincrement, " +
                    "componentname text not null, " +
                    "package text not null, " +
                    "installed int not null, " +
                    "count int not null, " +
                    "lastAccess int not null " +
                    ");");

            // Builds the componentname index that insertOrUpdate's lookup uses.
            createVersionThreeIndices(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops every favorite row. onCreate already builds the index, and
            // IF NOT EXISTS makes the second call do nothing.
            db.execSQL("DROP TABLE IF EXISTS favorite");
            onCreate(db);
            createVersionThreeIndices(db);
        }

        private static void createVersionThreeIndices(SQLiteDatabase db) {
            db.execSQL(String.format("CREATE INDEX IF NOT EXISTS index_component_name on %s (%s);",
                    "favorite", "componentname"));
        }
    }

    /**
     * One favorite row. mLastAccess is milliseconds taken from System.currentTimeMillis.
     */
    public static final class SortFavorite {
        public int _id;
        public String mComponentName;
        public String mPackage;
        public int mInstalled;
        public int mCount;
        public long mLastAccess;
    }
}
