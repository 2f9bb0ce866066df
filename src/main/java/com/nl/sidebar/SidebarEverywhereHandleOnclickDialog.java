/*
 * An activity that shows a one-time hint about tapping the sidebar handle. The "got it" button
 * records in SettingData that the hint was seen, then closes the activity. The static isShowing
 * flag is set after creation and cleared on pause and on destroy.
 */
package com.nl.sidebar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nl.analytics.EventLogger;
import com.welrovan.nl.R;
import com.nl.launcher.setting.data.SettingData;

/**
 * sidebar everywhere handle click dialog
 */

public class SidebarEverywhereHandleOnclickDialog extends Activity {

    public static boolean isShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sidebar_everywhere_handle_onclick);

        ((TextView) findViewById(R.id.everywhere_handle_onclick_got_it)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingData.setSidebarEverywhereHandleOnclickFirst(SidebarEverywhereHandleOnclickDialog.this);
                SidebarEverywhereHandleOnclickDialog.this.finish();
            }
        });

        isShowing = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.onResume(SidebarEverywhereHandleOnclickDialog.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogger.onPause(SidebarEverywhereHandleOnclickDialog.this);
        isShowing = false;
        // Any pause also finishes the activity, so leaving it in another way closes it without
        // recording that the hint was seen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
