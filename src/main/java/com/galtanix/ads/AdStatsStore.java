/*
 * Persists ad bookkeeping in the SQLite file ad_install.db, which has two tables: an adstats table
 * of (package, stats type, time) rows and a referrer table of (offer id, track link, referrer,
 * time) rows. Callers share one instance from getInstance. Every database access runs inside
 * synchronized(this): it opens a database through StatsDbHelper, runs a query followed by an
 * insert, update or delete, and closes the cursor and database before returning. recordStats
 * writes rows that popStatsType later reads newest-first and deletes. reportInstalledAd runs that
 * pop on a background thread and turns the popped type into analytics events.
 */
package com.galtanix.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nl.analytics.EventLogger;
import com.lib.ch.ChargingVersionService;

import java.util.HashMap;

/**
 * Ad statistics data storage
 */
public final class AdStatsStore {
    /**
     * Created on the first getInstance call; later calls return it unchanged and ignore their
     * context argument.
     */
    private static AdStatsStore instance;

    /**
     * Application context taken from whatever context first created the store, so the instance
     * does not keep that caller alive; reportInstalledAd and getReferrerCache also use it.
     */
    private Context appContext;
    /**
     * Opens ad_install.db and creates its tables on first use; each method gets its database
     * handle through it and closes that handle itself.
     */
    private StatsDbHelper dbHelper;

    private AdStatsStore(Context context) {
        appContext = context.getApplicationContext();
        dbHelper = new StatsDbHelper(appContext);
    }

    public static AdStatsStore getInstance(Context context) {
        if (instance == null) {
            instance = new AdStatsStore(context);
        }

        return instance;
    }

    /**
     * Keeps one adstats row per package and type pair: a matching row only has its stats_time
     * refreshed, otherwise a new row is inserted. For example, recordStats("a", 0) twice leaves
     * one row, while recordStats("a", 2) afterwards adds a second row for the same package.
     */
    public final void recordStats(String pkg, int statsType) {
        synchronized (this) {
            SQLiteDatabase writableDB = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("packagename", pkg);
            values.put("stats_type", statsType);

            Cursor c = writableDB.query("adstats", null, "packagename = ? and stats_type = ?",
                    new String[]{pkg, String.valueOf(statsType)}, null, null, null);

            // A null or empty cursor means there is no row yet for this package and type pair.
            if (c == null || c.getCount() <= 0) {
                values.put("stats_time", System.currentTimeMillis());
                writableDB.insert("adstats", null, values);
            } else {
                c.moveToFirst();
                // Only the first matching row is updated, by its id; the ContentValues also
                // rewrite packagename and stats_type with the same values.
                int id = c.getInt(c.getColumnIndex("id"));

                values.put("stats_time", System.currentTimeMillis());
                writableDB.update("adstats", values, "id = ?", new String[]{String.valueOf(id)});
            }

            if (c != null) {
                c.close();
            }

            writableDB.close();
        }
    }

    /**
     * Returns true when the referrer table has no row for offerId stored within the last
     * recentTime milliseconds. A recentTime of 0 answers true without opening the database.
     * Example: with recentTime 60000 and a clock of 1,000,000, only rows with stats_time at or
     * above 940,000 count as recent.
     */
    public final boolean hasNoRecentReferrer(String offerId, long recentTime) {
        if (recentTime == 0) return true;

        synchronized (this) {
            SQLiteDatabase readableDB = dbHelper.getReadableDatabase();
            Cursor cursor = readableDB.query("referrer", null, "offer_id = ? and stats_time >= ?",
                    new String[]{offerId, String.valueOf(System.currentTimeMillis() - recentTime)},
                    null, null, null);

            boolean noRecentReferrer = (cursor == null || cursor.getCount() <= 0);
            if (cursor != null) {
                cursor.close();
            }

            readableDB.close();
            return noRecentReferrer;
        }
    }

    /**
     * Upserts one referrer row per offer id, replacing its track link, referrer and time; if any
     * argument is null or empty, nothing is stored.
     */
    public final void saveReferrer(String trackLink, String referrer, String offerId) {
        if (TextUtils.isEmpty(trackLink) ||
                TextUtils.isEmpty(referrer) ||
                TextUtils.isEmpty(offerId)) {
            return;
        }

        synchronized (this) {
            Cursor cursor = null;
            SQLiteDatabase writableDB = null;

            // Exceptions from opening, querying or writing are caught and dropped, so the caller
            // gets no signal when a save fails; the finally block still closes whatever was
            // opened.
            try {
                writableDB = dbHelper.getWritableDatabase();
                ContentValues values;
                values = new ContentValues();
                values.put("trackLink", trackLink);
                values.put("referrer", referrer);
                values.put("offer_id", offerId);
                // Unlike recordStats, the lookup keys on the offer id alone, so a second save for
                // the same offer overwrites the first.
                cursor = writableDB.query("referrer", null, "offer_id = ? ", new String[]{offerId},
                        null, null, null);
                if (cursor == null || cursor.getCount() <= 0) {
                    values.put("stats_time", System.currentTimeMillis());
                    writableDB.insert("referrer", null, values);
                } else {
                    cursor.moveToFirst();
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    values.put("stats_time", System.currentTimeMillis());
                    writableDB.update("referrer", values, "id = ?", new String[]{String.valueOf(id)});
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                        cursor = null;
                    } catch (Exception e) {
                    }
                }
                if (writableDB != null) {
                    try {
                        writableDB.close();
                        writableDB = null;
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Builds an offer id to referrer map from referrer rows saved within the last interval
     * minutes, where the interval comes from ChargingVersionService. If an exception interrupts
     * the read, the map holds whatever rows were added before it.
     */
    public final HashMap<String, String> getReferrerCache() {
        HashMap<String, String> result = new HashMap<String, String>();
        long currentTime = System.currentTimeMillis();
        // Read before taking the lock, so only the database work is serialized.
        int interval = ChargingVersionService.get302OfferCacheInterval(appContext);
        synchronized (this) {
            SQLiteDatabase readableDB = null;
            Cursor c = null;
            try {
                readableDB = dbHelper.getReadableDatabase();
                c = readableDB.query("referrer", new String[] { "offer_id", "referrer" },
                        "stats_time > ?",
                        new String[] { ""
                                + (currentTime - 60 * interval * 1000L) },
                        null, null, null);
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        // Column 0 is offer_id and column 1 is referrer, following the projection
                        // order; a repeated offer id would keep the value of the later row.
                        result.put(c.getString(0), c.getString(1));
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    try {
                        c.close();
                        c = null;
                    } catch (Exception e) {}
                }
                if (readableDB != null) {
                    readableDB.close();
                    readableDB = null;
                }
            }
        }
        return result;
    }

    /**
     * Returns the referrer of the first row for offerId, or an empty string when there is no row
     * or any step throws, so callers test for the empty string rather than null.
     */
    public final String getReferrer(String offerId) {
        String referrer;
        synchronized (this) {
            Cursor cursor = null;
            SQLiteDatabase readableDB = null;

            try {
                readableDB = dbHelper.getReadableDatabase();

                cursor = readableDB.query("referrer", null, "offer_id = ?",
                        new String[]{offerId}, null, null, null);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    referrer = cursor.getString(cursor.getColumnIndex("referrer"));
                } else {
                    referrer = "";
                }
            } catch (Exception e) {
                referrer = "";
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                        cursor = null;
                    } catch (Exception e) {
                    }
                }
                if (readableDB != null) {
                    readableDB.close();
                    readableDB = null;
                }
            }
        }

        return referrer;
    }

    /**
     * Returns the stats_time of the first adstats row for the package, or -1 when there is none or
     * the query throws. No ordering is requested, so when the package has rows for several types,
     * the time comes from whichever row SQLite returns first, not necessarily the newest.
     */
    public final long getLastStatsTime(String pkg) {
        long lastTime;

        synchronized (this) {
            Cursor c = null;
            SQLiteDatabase readableDB = null;

            try {
                readableDB = dbHelper.getReadableDatabase();

                c = readableDB.query("adstats", null, "packagename = ?", new String[]{pkg},
                        null, null, null);

                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();

                    lastTime = c.getLong(c.getColumnIndex("stats_time"));
                } else {
                    lastTime = -1;
                }
            } catch (Exception e) {
                lastTime = -1;
            } finally {
                if (c != null) {
                    try {
                        c.close();
                        c = null;
                    } catch (Exception e) {
                    }
                }

                if (readableDB != null) {
                    readableDB.close();
                    readableDB = null;
                }
            }
        }

        return lastTime;
    }

    /**
     * Returns the stats type of the newest record for the package and deletes that record,
     * or -1 if there is none.
     */
    public final int popStatsType(String pkg) {
        synchronized (this) {
            int statsType = -1;
            SQLiteDatabase writableDB = null;
            Cursor c = null;
            
            // If a read or the delete throws, the exception is dropped and any statsType already
            // read is still returned.
            try {
                writableDB = dbHelper.getWritableDatabase();
                // Taken before the query and used to measure how old the newest row is.
                long currentTime = System.currentTimeMillis();
                c = writableDB.query("adstats", null, "packagename = ?", new String[]{pkg},
                        null, null, "stats_time DESC");

                if (c != null && c.getCount() > 0) {
                    int totalShowCount = 0;
                    c.moveToFirst();
                    statsType = c.getInt(c.getColumnIndex("stats_type"));

                    long sTime = c.getLong(c.getColumnIndex("stats_time"));
                    // Age of the row in whole seconds, rounded down to a multiple of 5 and capped
                    // at 3005. Example: a row 12,345 ms old gives 12345 / 5000 = 2, times 5 = 10.
                    int timeCount = (int) (((currentTime - sTime) / 5000) * 5);
                    if (timeCount > 3005) {
                        timeCount = 3005;
                    }
                    totalShowCount += timeCount;
                    if (statsType == 8 && totalShowCount < 600) {
                        HashMap<String, String> valueMap = new HashMap<String, String>();
                    }
                    // Deletes that record by its id.
                    writableDB.delete("adstats", "id = ?", new String[]{String.valueOf(c.getInt(c.getColumnIndex("id")))});
                } else {
                    statsType = -1;
                }
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    try {
                        c.close();
                        c = null;
                    } catch (Exception e) {
                    }
                }
                if (writableDB != null && writableDB.isOpen()) {
                    writableDB.close();
                    writableDB = null;
                }
            }

            StringBuilder msg = new StringBuilder();
            msg.append("query ");
            msg.append(pkg);
            msg.append(": ");
            msg.append(statsType);
            return statsType;
        }
    }

    /**
     * Declares version 2 of ad_install.db. It is an inner class, so each instance belongs to the
     * AdStatsStore that made it.
     */
    final class StatsDbHelper extends SQLiteOpenHelper {
        public StatsDbHelper(Context context) {
            super(context, "ad_install.db", null, 2);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // "create table if not exists" has no effect for a table that is already present, so
            // either statement can run against an existing file.
            String adstatsTable = "create table if not exists adstats " +
                    "(id integer not null primary key autoincrement, " +
                    "packagename text not null, " +
                    "stats_type integer not null, " +
                    "stats_time integer not null);";

            db.execSQL(adstatsTable);
            
            adstatsTable = "create table if not exists referrer " +
                    "(id integer not null primary key autoincrement, " +
                    "offer_id text not null, " + "trackLink text not null, " +
                    "referrer text not null, " + "stats_time integer not null);";

            db.execSQL(adstatsTable);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Nothing to do unless the version goes up.
            if (oldVersion >= newVersion) {
                return;
            }
            
            // Only the move to version 2 has a step: it adds the referrer table and leaves adstats
            // as it is. A higher target version changes nothing here.
            if (newVersion == 2) {
                String adstatsTable = "create table if not exists referrer " +
                        "(id integer not null primary key autoincrement, " +
                        "offer_id text not null, " + "trackLink text not null, " +
                        "referrer text not null, " + "stats_time integer not null);";
                db.execSQL(adstatsTable);
            }
        }
    }
    
    /**
     * Parameter event names for stats types 0 and 13; the other types spell their names inline.
     */
    private static final String KEY_APPPICK_AD_PARA_V2 = "installed_ad_from_apppick_para_v2";
    private static final String KEY_SIDEBAR_AD_PARA_V2 = "installed_ad_from_sidebar_para_v2";

    /**
     * Runs popStatsType on an AsyncTask thread, so the package's newest row is deleted off the
     * calling thread, then logs analytics by type. Types 0 to 3, 6, 7, 12 and 13 log a plain event
     * and a para_v2 event carrying the package name, while 9, 10 and 11 log only a plain event.
     * Any other type, such as 8, has its row deleted but logs nothing, and -1 means there was no
     * row.
     */
    public final void reportInstalledAd(final String packageName) {
        final Context context = appContext;
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                // params[0] is the packageName handed to execute below, so both name the same
                // package.
                int statsType = popStatsType(params[0]);
                if(statsType != -1){
                if(statsType == 0){
                    EventLogger.logEvent(context, "installed_ad_from_apppick");
                    EventLogger.logEvent(context, KEY_APPPICK_AD_PARA_V2, packageName);
                } else if(statsType == 2){
                    EventLogger.logEvent(context, "installed_ad_from_desktop");
                    EventLogger.logEvent(context, "installed_ad_from_desktop_para_v2", packageName);
                } else if(statsType == 3){
                    EventLogger.logEvent(context, "installed_ad_from_gamefolder");
                    EventLogger.logEvent(context, "installed_ad_from_gamefolder_para_v2", packageName);
                } else if(statsType == 1){
                    EventLogger.logEvent(context, "installed_ad_from_shuffle");
                    EventLogger.logEvent(context, "installed_ad_from_shuffle_para_v2", packageName);
                } else if(statsType == 6){
                    EventLogger.logEvent(context, "install_ad_from_install_monitor_popup");
                    EventLogger.logEvent(context, "install_ad_from_install_monitor_popup_para_v2", packageName);
                } else if (statsType == 7) {
                    EventLogger.logEvent(context, "installed_ad_from_tool_box");
                    EventLogger.logEvent(context, "installed_ad_from_tool_box_para_v2", packageName);
                } else if (statsType == 9) {
                    EventLogger.logEvent(context, "boost_popup_install_kk_cleaner");
                } else if (statsType == 10) {
                    EventLogger.logEvent(context, "kk_sms_ad_tools_install");
                } else if (statsType == 11) {
                    EventLogger.logEvent(context, "game_install_batad_from_game_pick");
                } else if (statsType == 12) {
                    EventLogger.logEvent(context, "installed_bat_ad_from_recent");
                    EventLogger.logEvent(context, "installed_bat_ad_from_recent_para_v2", packageName);
                } else if (statsType == 13) {
                    EventLogger.logEvent(context, "installed_ad_from_sidebar");
                    EventLogger.logEvent(context, KEY_SIDEBAR_AD_PARA_V2, packageName);
                }
                }
                return null;
            }
        }.execute(packageName);
    }
}
