/*
 * Test helpers that start the launcher under Robolectric as the system would and wait for its
 * background work. A test first clears the process singletons with forgetAppState, so state built
 * for one test's application is never reused by the next. It then installs fake apps through the
 * shadow package manager and starts the home activity with startHome. Between steps it pumps the
 * launcher's worker looper and the main looper through idle, or through waitFor when the result
 * depends on real threads.
 */
package com.nl.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.nl.launcher.setting.data.SettingData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The home screen as the system starts it, a fresh process singleton for each test, and waiting for the launcher's work. */
public final class LauncherStart {

    /**
     * Holds only static helpers, so no instance is ever made.
     */
    private LauncherStart() {
    }

    /** Lets the launcher's worker thread and the main looper (and its clock) run. */
    public static void idle() {
        // Four rounds, because worker results are posted to the main thread and main-thread work
        // can post more worker tasks. Each round first drains the worker looper, then moves the
        // main clock on by one second, so four rounds advance it four seconds in all.
        for (int i = 0; i < 4; i++) {
            shadowOf(LauncherModel.getWorkerLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Runs the main looper until the condition holds (background tasks post their results there); the clock moves
     * on with it, as the image loader's thread waits on it to hand its results on.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 20000 ms limit is wall-clock time, not looper time, so a condition that never holds
        // fails the test after about 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The condition is checked only after this step, so even a condition that is already
            // true costs one 20 ms advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The real sleep gives threads outside the loopers time to finish between rounds.
            Thread.sleep(20);
        }
    }

    /** Clears the process singleton of the type (its sInstance): the next one is made as in a new process. */
    public static void forgetSingleton(Class<?> type) {
        forgetStatic(type, "sInstance");
    }

    /**
     * Passing null as the receiver works only because the field is static; the field is then set
     * to null. A missing field or a failed access becomes an AssertionError, so the test fails at
     * once.
     */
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

    /** Installs an app pkg with the launcher activity pkg.Main, named label. */
    public static ComponentName install(String pkg, String label) {
        // The activity is always named pkg + ".Main", so install("com.example.mail", ...)
        // registers com.example.mail/com.example.mail.Main.
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        spm.addActivityIfNotPresent(cn).nonLocalizedLabel = label;
        // The MAIN action plus the LAUNCHER category is what makes the activity turn up among
        // launchable apps.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            // The checked exception is wrapped, so any failure here fails the calling test.
            spm.addIntentFilterForActivity(cn, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return cn;
    }

    /** The home screen, started as the system starts it (not the first start: no tutorial over the desktop). */
    public static ActivityController<Launcher> startHome() {
        SettingData.setVersionStartFirst(RuntimeEnvironment.getApplication());
        // setup() runs the activity through its create-to-visible lifecycle, and idle() then lets
        // the loading that starts there finish and bind before the controller is returned.
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        idle();
        return home;
    }
}
