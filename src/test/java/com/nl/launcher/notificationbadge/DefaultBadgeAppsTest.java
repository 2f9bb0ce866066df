/*
 * Tests the default badge apps screen, opened from the settings after the home screen has loaded
 * the installed apps. Three apps are installed and two are stored as the default phone and SMS
 * apps in package;class; form, with both badge count preferences switched off. Opening the screen
 * should list just those two, switch both counts on and add their packages to the badge app list.
 * The test then lays out the list and taps a row. Without notification access, that tap should
 * start the listener settings for a result and add one window over them.
 */
package com.nl.launcher.notificationbadge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.nl.launcher.LauncherSetting;
import com.nl.launcher.LauncherStart;
import com.nl.launcher.OpenSettings;
import com.nl.launcher.setting.data.SettingData;
import com.welrovan.nl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** The default badge apps screen, opened from the settings once the home screen has loaded the apps. */
@RunWith(RobolectricTestRunner.class)
public class DefaultBadgeAppsTest {
    private Context context;

    /**
     * Runs both before and after each test, so app state left by another test or by this one does
     * not carry over.
     */
    @Before
    @After
    public void forgetAppState() {
        context = RuntimeEnvironment.getApplication();
        LauncherStart.forgetAppState();
    }

    private ComponentName install(String pkg) throws Exception {
        return LauncherStart.install(pkg, pkg);
    }

    @Test
    public void listsTheDefaultPhoneAndSmsAppsAndTurnsOnTheirBadges() throws Exception {
        ComponentName phone = install("com.example.dialer");
        ComponentName sms = install("com.example.sms");
        install("com.example.other");
        // Each default app is stored as package;class; with a trailing semicolon.
        SettingData.setNotificationDockDefaultPhoneCom(context,
                phone.getPackageName() + ";" + phone.getClassName() + ";");
        SettingData.setNotificationDockDefaultMessageCom(context,
                sms.getPackageName() + ";" + sms.getClassName() + ";");
        // Both counts start off, so reading them as true later shows the screen switched them on;
        // commit writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_more_missed_call_count", false)
                .putBoolean("pref_more_unread_sms_count", false).commit();
        LauncherSetting settings = OpenSettings.from(LauncherStart.startHome());
        OpenSettings.click(settings, "pref_show_badge_app");

        DefaultBadgeAppsActivity screen = OpenSettings.next(settings, DefaultBadgeAppsActivity.class).get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.default_badge_apps_list);
        // Two rows: the dialer and the SMS app, not com.example.other.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(SettingData.getNotificationEnableMissedCall(context));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_more_unread_sms_count", false));
        String badgeApps = SettingData.getShowBadgeApps(context);
        // The trailing semicolon keeps a package that only starts with the same text from
        // matching.
        assertTrue(badgeApps.contains("com.example.dialer;"));
        assertTrue(badgeApps.contains("com.example.sms;"));
        assertFalse(badgeApps.contains("com.example.other;"));

        // Without notification access a tap opens the access screen with the guide over it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The RecyclerView creates its rows only during layout, so getChildAt(0) needs this
        // measure and layout first.
        list.layout(0, 0, 480, 800);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The window count before the tap, so the check after it can show exactly one window was
        // added.
        int windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size();
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult access = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", access.intent.getAction());
        // The screen starts the access settings with request code 1234.
        assertEquals(1234, access.requestCode);
        // The guide is added as its own window through the WindowManager, so the count grows by
        // one.
        assertEquals(windows + 1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
    }
}
