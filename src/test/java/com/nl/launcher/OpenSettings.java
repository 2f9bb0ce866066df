/*
 * Drives the launcher's own screens under Robolectric to reach the settings and whatever they open
 * next. `from` long-presses the current desktop page to open the edit panel, taps its settings
 * button and advances the main looper past the launcher's scale animation delay. It then builds
 * the LauncherSetting from the intent the launcher started. `click` taps a preference by its list
 * position, and `next`/`start` turn the intent a screen started into a set-up activity, so the
 * usual order is from, click, next.
 */
package com.nl.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The way a user reaches the settings: the home screen, a long press on the desktop, the edit panel's settings button. */
public final class OpenSettings {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private OpenSettings() {
    }

    /** Opens the settings from the home screen, which is left (paused and stopped) for them. */
    public static LauncherSetting from(ActivityController<Launcher> home) {
        Launcher launcher = home.get();
        // The long press must report that it was handled, because the edit panel and its settings
        // button only exist after it.
        assertTrue(launcher.getWorkspace().getChildAt(launcher.getWorkspace().getCurrentPage()).performLongClick());
        launcher.findViewById(com.welrovan.nl.R.id.edit_mode_settings).performClick();
        // Moves the looper clock forward by the launcher's scale delay, so work posted with that
        // delay runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Launcher.SCALE_ANIMATION_DELAYED));
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LauncherSetting.class.getName(), started.getComponent().getClassName());
        // The home activity is paused and stopped before the settings are built, as the system
        // would do when the settings cover it.
        home.pause().stop();
        LauncherSetting settings = Robolectric.buildActivity(LauncherSetting.class, started).setup().get();
        LauncherStart.idle();
        return settings;
    }

    /** A tap on the preference of the key, as the settings list hands it on. */
    public static void click(LauncherSetting settings, String key) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        Preference pref = settings.findPreference(key);
        // The preference is matched by identity in the root adapter, because
        // PreferenceScreen.onItemClick takes a list position rather than the preference.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == pref) {
                screen.onItemClick(null, null, i, 0);
                LauncherStart.idle();
                return;
            }
        }
        // Reached when no root-level row is that preference, for example when the key belongs to a
        // nested screen or does not exist.
        throw new AssertionError("no preference " + key);
    }

    /** The activity the screen started last, as the system would start it. */
    public static <T extends android.app.Activity> ActivityController<T> next(android.app.Activity from, Class<T> type) {
        // Consumes the next intent that the screen started, so each started activity can be read
        // only once.
        return start(type, shadowOf(from).getNextStartedActivity());
    }

    /** The activity the intent starts, after checking that the intent names it. */
    public static <T extends android.app.Activity> ActivityController<T> start(Class<T> type, Intent started) {
        // A wrong target fails here with both class names in the message; setup then runs create,
        // start and resume.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }
}
