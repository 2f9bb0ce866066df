package com.nl.launcher;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.preference.TwoStatePreference;

import com.nl.analytics.EventLogger;

/**
 * The settings screen. Only what other screens use of it so far: its unread-count switches (set
 * while the screen shows) and the report of a premium feature being turned on.
 */
public class LauncherSetting extends PreferenceActivity {

    public static TwoStatePreference mMissedCallCount;
    public static TwoStatePreference mUnreadSMSCount;
    public static TwoStatePreference mUnreadGmailCount;

    /** Reports that a premium feature was used from the named screen. */
    public static void GAOnPrimeFeatureEnable(String screen, String feature, Context context) {
        EventLogger.logEvent(context, "PrimeFeature", screen + "_" + feature);
    }
}
