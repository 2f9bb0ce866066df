/*
 * Level and temperature are written on every battery broadcast. The drain rate needs two unplugged
 * readings at different levels, held in lastLevel and lastLevelTime, which live only as long as
 * this activity.
 */
package com.calvetec.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calvetec.clean.HomeFragment;
import com.calvetec.data.PreferenceHelper;

/**
 * Hosts the battery screens (home first, the others replace it in R.id.X). It keeps the battery
 * level, temperature and minutes per percent from the system's battery broadcasts in the prefs
 * HomeFragment and CardFragment read, and tells HomeFragment to redraw.
 */
public final class BatteryActivity extends AppCompatActivity implements HomeFragment.TitleListener {
    /**
     * -1 means there is no unplugged starting reading yet, so the drain check cannot fire.
     */
    private int lastLevel = -1;
    private long lastLevelTime;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, BatteryActivity.class);
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Scaled to a percentage, e.g. level 45 of scale 50 gives 90; a missing or zero scale
            // counts as 100.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
            boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            PreferenceHelper.putInt(context, "battery_level", level);
            // The extra is in tenths of a degree, so 325 is stored as 32.
            PreferenceHelper.putInt(context, "battery_temperature", intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10);
            long now = System.currentTimeMillis();
            // Minutes per percent, measured between two drops seen while unplugged.
            if (!plugged && lastLevel > level) {
                // Whole minutes per percent, e.g. 30 minutes from 80% to 78% gives 15. A faster
                // drain rounds to 0 and is not stored.
                long minutes = (now - lastLevelTime) / 60000 / (lastLevel - level);
                if (minutes > 0) PreferenceHelper.putLong(context, "battery_lifetime", minutes);
            }
            // Plugging in discards the start reading. While unplugged, the start time moves only
            // when the level changes, so repeated broadcasts at one level keep measuring from the
            // first.
            if (plugged) {
                lastLevel = -1;
            } else if (lastLevel != level) {
                lastLevel = level;
                lastLevelTime = now;
            }
            Intent update = new Intent("com.calvetec.fragment.mObservedReceiver");
            // Limited to this package, so only this app's receivers get the redraw signal.
            update.setPackage(context.getPackageName());
            context.sendBroadcast(update);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.X, new HomeFragment()).commit();
        }
        // The battery broadcast is sticky and is delivered at once on registration, so values are
        // fresh before the first change; onDestroy unregisters it.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }
}
