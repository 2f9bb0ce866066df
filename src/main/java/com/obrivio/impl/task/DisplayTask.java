/*
 * Walks an AdConfig on a background thread and hands its entries to AdDisplay to be shown. Callers
 * use start or startForPackage, which first read NightSettings and skip the whole run if the
 * current hour falls in any configured range. For each item with content, a content whose package
 * name matches the given package, and whose type is not 4, is recorded in AdDatabase and displayed
 * forced with type 4. Other items are shown through AdDisplay.start only when their type is 1.
 */
package com.obrivio.impl.task;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.obrivio.impl.Constants;
import com.obrivio.impl.display.AdDisplay;
import com.obrivio.impl.model.AdConfig;
import com.obrivio.impl.model.AdConfig.AdContent;
import com.obrivio.impl.model.AdConfig.AdItem;
import com.obrivio.impl.model.AdInfo;
import com.obrivio.impl.settings.NightSettings;
import com.obrivio.impl.settings.SettingsManager;
import com.obrivio.impl.storage.database.AdColumns;
import com.obrivio.impl.storage.database.AdDatabase;

import java.util.Calendar;

public final class DisplayTask implements Runnable {
    static {
        String displayTask = Constants.DISPLAY_TASK;
    }

    private Context context;
    private AdConfig config;
    /**
     * Passed on to AdDisplay for every item this task shows.
     */
    private boolean notify;
    private String packageName;

    private DisplayTask(Context context, AdConfig config, boolean notify, String packageName) {
        this.context = context;
        this.config = config;
        this.notify = notify;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        if (config != null && config.items != null) {
            for (AdItem adItem : config.items) {
                AdContent adContent = adItem.content;
                if (adContent != null) {
                    // A match needs a non-empty packageName equal to the content's; start passes
                    // null, so this branch runs only through startForPackage.
                    if (!TextUtils.isEmpty(packageName) && packageName.equals(adContent.packageName) && adItem.type != 4) {
                        ContentValues values = new ContentValues();
                        values.put(AdColumns.PACKAGE_NAME, packageName);
                        values.put(AdColumns.AD_ID, adContent.id);
                        values.put(AdColumns.SOURCE, Constants.DISPLAY_SOURCE);
                        // The database row is written before the display is started.
                        AdDatabase.getInstance(context).insert(values);
                        AdInfo adInfo = new AdInfo(adContent.id, adContent.packageName, adContent.name, adItem.payload, adItem.extra);
                        AdDisplay adDisplay = new AdDisplay(context, adInfo, null, notify);
                        adDisplay.forced = true;
                        adDisplay.type = 4;
                        adDisplay.execute();
                        // continue skips the type-1 check below, so a matched item is shown only
                        // by this branch.
                        continue;
                    }

                    if (adItem.type == 1) {
                        // Both branches call show with the same arguments, so displayMode does not
                        // change the outcome.
                        switch (adItem.displayMode) {
                            case 1:
                                show(context, adItem, notify);
                                break;
                            default:
                                show(context, adItem, notify);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * adItem.content must not be null; run checks it before calling.
     */
    private static void show(Context context, AdItem adItem, boolean notify) {
        AdContent adContent = adItem.content;
        AdInfo adInfo = new AdInfo(adContent.id, adContent.packageName, adContent.name, adItem.payload, adItem.extra);
        AdDisplay.start(context, adInfo, null, notify);
    }

    public static void start(Context context, AdConfig adConfig) {
        startForPackage(context, adConfig, false, null);
    }


    /**
     * Each time range is split into a start hour and an end hour and matches when start <= hour <
     * end, so start 1 and end 6 cover 01:00 to 05:59. A range whose start is larger than its end
     * matches no hour, and a part that is not a number throws NumberFormatException on the
     * caller's thread.
     */
    public static void startForPackage(Context context, AdConfig adConfig, boolean notify, String packageName) {
        boolean isOriting = false;
        NightSettings nightSettings = SettingsManager.getInstance(context).getSettings();
        if (nightSettings.enabled) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            for (String timeSlot : nightSettings.timeRanges) {
                String[] parts = timeSlot.split(Constants.TIME_RANGE_SEPARATOR);
                int startHour = Integer.valueOf(parts[0]);
                int endHour = Integer.valueOf(parts[1]);
                if (hour >= startHour && hour < endHour) {
                    isOriting = true;
                    break;
                }
            }
        }

        if (!isOriting) {
            // Each call starts a new thread, so the database writes and display setup stay off the
            // caller's thread.
            new Thread(new DisplayTask(context, adConfig, notify, packageName)).start();
        }
    }

}
