package com.nl.notificationtoolbar;

import android.app.Activity;

/** The notification toolbar's "more" choices; only its default (none chosen) is read so far. */
public class NotificationToolbarMoreActivity extends Activity {
    /** The default value of the toolbar's "more" setting: no extra item. */
    public static String DEFAULT_MORE = "";
}
