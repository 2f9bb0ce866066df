/*
 * Shared steps for the store tests. startServer resets launcher state and the store's folders,
 * then serves the server-data folder. openStore walks from the home screen into
 * KKStoreTabHostActivity and waits for its tab host. openTab turns a press on one of the host's
 * tab buttons into a running tab activity. Tests call startServer in setUp, then openStore, then
 * openTab with the host that openStore returned.
 */
package com.welrovan.theme.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TabHost;

import com.nl.launcher.LauncherSetting;
import com.nl.launcher.LauncherStart;
import com.nl.launcher.OpenSettings;
import com.standin.server.StandInServer;
import com.welrovan.theme.store.util.FileUtils;
import com.welrovan.theme.store.util.ThemeFiles;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;

/**
 * The stand-in server over stubs/server-data, fresh store folders, the way in to the store from
 * the home screen, and waiting for background work.
 */
final class StoreTestSupport {
    private StoreTestSupport() {
    }

    static StandInServer startServer() throws Exception {
        LauncherStart.forgetAppState();
        // Clearing happens before the server starts, so every test begins with no themes left on
        // disk from an earlier one.
        clearStoreFolders();
        return StandInServer.start(new File("stubs/server-data"), 0);
    }

    static void clearStoreFolders() {
        ThemeFiles.delete(ThemeFiles.baseDir);
        ThemeFiles.delete(FileUtils.rootPath);
        // init runs only after both deletes, so whatever it sets up is not removed by them again.
        FileUtils.init();
    }

    /**
     * Starts the launcher and opens the store as the user does: a long press on the page shows the
     * edit panel, its settings button opens the settings, and their theme store entry the store.
     */
    static KKStoreTabHostActivity openStore() throws InterruptedException {
        LauncherSetting settings = OpenSettings.from(LauncherStart.startHome());
        OpenSettings.click(settings, "pref_theme_store");
        final KKStoreTabHostActivity host = OpenSettings.next(settings, KKStoreTabHostActivity.class).get();
        // The host builds its tab host after it has started, so callers would get a null tabHost
        // without this wait.
        LauncherStart.waitFor(() -> host.tabHost != null);
        return host;
    }

    /**
     * Taps the store's tab button (R.id.W themes, ah wallpapers, x mine) and starts the activity of
     * the tab it shows: Robolectric's TabHost keeps a tab's intent but starts no embedded activity.
     */
    static <T extends Activity> T openTab(KKStoreTabHostActivity host, int button, Class<T> type) {
        host.findViewById(button).performClick();
        // The spec is read after the click, so it is the spec of the tab the button switched to.
        TabHost.TabSpec tab = shadowOf(host.getTabHost()).getCurrentTabSpec();
        // Shadow.extract gives the ShadowTabSpec of the plain TabSpec, which is where Robolectric
        // keeps the tab's content intent.
        return OpenSettings.start(type, ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tab)).getContentAsIntent()).get();
    }
}
