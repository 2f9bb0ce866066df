package com.nl.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nl.launcher.setting.data.SettingData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The home screen as the system starts it, a fresh process singleton for each test, and waiting for the launcher's work. */
public final class LauncherStart {

    private LauncherStart() {
    }

    /** Lets the launcher's worker thread and the main looper (and its clock) run. */
    public static void idle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(LauncherModel.getWorkerLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Clears the process singleton of the type (its sInstance): the next one is made as in a new process. */
    public static void forgetSingleton(Class<?> type) {
        forgetStatic(type, "sInstance");
    }

    private static void forgetStatic(Class<?> type, String name) {
        try {
            java.lang.reflect.Field instance = type.getDeclaredField(name);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * LauncherAppState is a process singleton, made with the application of the test that first asks for it:
     * each test gets its own, and leaves none behind for the next test's application.
     */
    public static void forgetAppState() {
        forgetSingleton(LauncherAppState.class);
        // Picasso keeps one too, whose loader thread stops with the test that made it.
        forgetStatic(com.squareup.picasso.Picasso.class, "singleton");
    }

    /** The home screen, started as the system starts it (not the first start: no tutorial over the desktop). */
    public static ActivityController<Launcher> startHome() {
        SettingData.setVersionStartFirst(RuntimeEnvironment.getApplication());
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        idle();
        return home;
    }
}
