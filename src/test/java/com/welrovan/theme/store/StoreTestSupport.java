package com.welrovan.theme.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.TabHost;

import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherAppState;
import com.nl.launcher.LauncherModel;
import com.nl.launcher.LauncherSetting;
import com.nl.launcher.setting.data.SettingData;
import com.standin.server.StandInServer;
import com.welrovan.theme.store.util.FileUtils;
import com.welrovan.theme.store.util.ThemeFiles;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The stand-in server over stubs/server-data, fresh store folders, the way in to the store from
 * the home screen, and waiting for background work.
 */
final class StoreTestSupport {
    private StoreTestSupport() {
    }

    static StandInServer startServer() throws Exception {
        forgetAppState();
        clearStoreFolders();
        return StandInServer.start(new File("stubs/server-data"), 0);
    }

    /** LauncherAppState is a process singleton: each test starts the launcher with its own. */
    static void forgetAppState() {
        try {
            java.lang.reflect.Field instance = LauncherAppState.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void clearStoreFolders() {
        ThemeFiles.delete(ThemeFiles.baseDir);
        ThemeFiles.delete(FileUtils.rootPath);
        FileUtils.init();
    }

    /**
     * Starts the launcher and opens the store as the user does: a long press on the page shows the
     * edit panel, its settings button opens the settings, and their theme store entry the store.
     */
    static KKStoreTabHostActivity openStore() throws InterruptedException {
        SettingData.setVersionStartFirst(RuntimeEnvironment.getApplication());
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        idle();
        launcher.getWorkspace().getChildAt(0).performLongClick();
        launcher.findViewById(com.welrovan.nl.R.id.edit_mode_settings).performClick();
        idle();
        LauncherSetting settings = start(LauncherSetting.class, shadowOf(launcher).getNextStartedActivity());
        PreferenceScreen screen = settings.getPreferenceScreen();
        Preference store = settings.findPreference("pref_theme_store");
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == store) {
                screen.onItemClick(null, null, i, 0);
            }
        }
        final KKStoreTabHostActivity host = start(KKStoreTabHostActivity.class,
                shadowOf(settings).getNextStartedActivity());
        waitFor(() -> host.tabHost != null);
        return host;
    }

    /**
     * Taps the store's tab button (R.id.W themes, ah wallpapers, x mine) and starts the activity of
     * the tab it shows: Robolectric's TabHost keeps a tab's intent but starts no embedded activity.
     */
    static <T extends Activity> T openTab(KKStoreTabHostActivity host, int button, Class<T> type) {
        host.findViewById(button).performClick();
        TabHost.TabSpec tab = shadowOf(host.getTabHost()).getCurrentTabSpec();
        return start(type, ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tab)).getContentAsIntent());
    }

    /** Starts the activity the intent names, which must be the class given. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(intent + " does not open " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(LauncherModel.getWorkerLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
