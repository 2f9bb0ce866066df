/*
 * Stores an app-drawer ordering in a SQLite table named drawer, with one row per app holding an
 * id, component name, index and app name. A single shared instance owns a helper that opens
 * sort.db, and its insert, update and getSortApps methods convert between SortApps objects and
 * rows. New ids come from a counter in the helper that onOpen seeds from MAX(_id). For that
 * reason, generateNewItemId opens the writable database before counting. Insert and update catch
 * every exception and report false or -1 instead of throwing.
 */
package com.nl.launcher.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class DrawerResortManager {

    private Context mContext;
    private ResortDBHelper mHelper;
    private static DrawerResortManager sInstance;

    /**
     * The first call creates the instance with its Context; later calls return the same instance
     * and ignore their argument.
     */
    public static DrawerResortManager getInstance(Context context){
        if(sInstance == null) {
            sInstance = new DrawerResortManager(context);
        }
        return sInstance;
    }

    private DrawerResortManager(Context context) {
        mContext = context;
        mHelper = new ResortDBHelper(mContext);
    }


    final class ResortDBHelper extends SQLiteOpenHelper {
        /**
         * Starts at 1 and is raised to the largest stored id when the database opens, so new ids
         * follow the rows already stored.
         */
        private int mMaxItemId = 1;
        public ResortDBHelper(Context context) {
            super(context, "sort.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            try {
                // _id is the primary key, so inserting an id that already exists fails, and the
                // insert methods then report false or -1.
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS drawer(_id INTEGER PRIMARY KEY,_componentname VARCHAR,_index INTEGER,_appname VARCHAR);");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            Cursor c = db.rawQuery("SELECT MAX(_id) FROM drawer", null);
            if (c.moveToFirst()) {
                // Math.max only raises the counter: stored ids up to 7 set it to 7, and the next
                // generated id is 8.
                mMaxItemId = Math.max(mMaxItemId, c.getInt(0));
            }
            c.close();
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
            // Any version change drops the table with all its rows and recreates it empty.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS drawer");
            onCreate(sqLiteDatabase);
        }

        /**
         * Returns a new id to use for an object.
         */
        public long generateNewItemId() {
            // The first open runs onOpen, which seeds mMaxItemId from the stored rows before it is
            // incremented; without this the first id could repeat an existing one.
            getWritableDatabase();
            if (mMaxItemId < 0) {
                throw new RuntimeException("Error: max item id was not initialized");
            }
            mMaxItemId += 1;
            return mMaxItemId;
        }
    }

    /**
     * With a null SortApps nothing is added, so the row carries only what the caller already put,
     * such as _id.
     */
    private static void bindContentValues(ContentValues contentValues, SortApps sortApps) {
        if(sortApps != null) {
            contentValues.put("_index", sortApps.sIndex);
            contentValues.put("_componentname", sortApps.sComponentName);
            contentValues.put("_appname", sortApps.sAppName);
        }

    }

    /**
     * Takes a fresh id from the counter and ignores sortApps.sId; returns true when SQLite accepts
     * the row.
     */
    public boolean insert(SortApps sortApps) {
        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put("_id", mHelper.generateNewItemId());
            bindContentValues(contentValues, sortApps);
            return mHelper.getWritableDatabase().insert("drawer", null, contentValues) != -1;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Uses the caller's id and returns the new row id or -1. The generated-id counter is not moved
     * by this call.
     */
    public long insert(SortApps sortApps, long id) {
        long result = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", id);
            bindContentValues(contentValues, sortApps);
            result = mHelper.getWritableDatabase().insert("drawer", null, contentValues);
        } catch (Exception e) {
        }
        return result;
    }

    public boolean update(SortApps sortApps) {
        try{
            ContentValues contentValues = new ContentValues();
            bindContentValues(contentValues, sortApps);
            // Matches the row by sId and rewrites index, component name and app name; sId itself
            // is not written. A null sortApps throws here and is reported as false.
            String[] args = { sortApps.sId + "" };
            return mHelper.getWritableDatabase().update("drawer", contentValues, "_id = ?", args) != -1;
        }catch (Exception e){
            return false;
        }
    }

    public List<SortApps> getSortApps(){
        List<SortApps> sortApps = new ArrayList<SortApps>();

        // No ordering is requested, so the list comes in whatever order SQLite returns rows, not
        // in _index order.
        Cursor cursor = mHelper.getWritableDatabase().query("drawer", null, null, null, null, null, null);

        try{
            int idIndex = cursor.getColumnIndex("_id");
            int indexIndex = cursor.getColumnIndex("_index");
            int componentNameIndex = cursor.getColumnIndex("_componentname");
            int appNameIndex = cursor.getColumnIndex("_appname");

            // An error while reading ends the loop, and the rows gathered so far are still
            // returned.
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    SortApps app = new SortApps();
                    app.sId = cursor.getInt(idIndex);
                    app.sIndex = cursor.getInt(indexIndex);
                    app.sComponentName = cursor.getString(componentNameIndex);
                    app.sAppName = cursor.getString(appNameIndex);
                    sortApps.add(app);
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
        }finally {
            try {
                cursor.close();
            } catch (Exception e) {

            }
        }
        return sortApps;
    }

    /**
     * Mirrors one drawer row field for field.
     */
    public static final class SortApps {
        public int sId;
        public int sIndex;
        public String sComponentName;
        public String sAppName;
    }
}
