/*
 * An activity with no layout of its own that closes itself when a finish-activity broadcast
 * arrives, and broadcasts a hide-overlay request each time it is paused. Its receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.nl.sidebar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import com.nl.analytics.EventLogger;

public class SidebarMainActivity extends Activity {
    private ActivityReceiver receiver;
    private boolean finishRequested;
public class ActivityReceiver extends BroadcastReceiver {
    @Override
        public void onReceive(Context context, Intent intent) {
            if ("org.omnirom.omniswitch.ACTION_FINISH_ACTIVITY".equals(intent.getAction()))
                if (!finishRequested) {
                    finishRequested = true;
                    finish();
                }
        }
    }
protected void onCreate(Bundle savedInstanceState) {
        finishRequested = false;
    receiver = new SidebarMainActivity.ActivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.omnirom.omniswitch.ACTION_FINISH_ACTIVITY");
        registerReceiver(receiver, filter);
        super.onCreate(savedInstanceState);
    }
public void onPause() {
        // Pausing this activity always asks the sidebar overlay to hide.
        Intent intent = new Intent("com.nl.launcher.toucher.ACTION_HIDE_OVERLAY");
        sendBroadcast(intent);
        super.onPause();
        EventLogger.onPause(this);
    }
public void onResume() {
        super.onResume();
        EventLogger.onResume(this);
    }
public void onDestroy() {
        unregisterReceiver(receiver);
        // The flag is cleared so that a later instance can start fresh.
        finishRequested = false;
        super.onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
