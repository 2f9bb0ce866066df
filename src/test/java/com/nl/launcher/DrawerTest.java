package com.nl.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        forgetAppState();
    }

    @After
    public void forgetAppState() {
        try {
            java.lang.reflect.Field instance = LauncherAppState.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        LauncherModel.sAppsFolders.clear();
    }

    private ComponentName install(String pkg, String label) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager spm = shadowOf(context.getPackageManager());
        spm.addActivityIfNotPresent(cn).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            spm.addIntentFilterForActivity(cn, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return cn;
    }

    private static void idle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(LauncherModel.getWorkerLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Starts the home screen and opens the drawer with its all-apps button. */
    private Launcher openDrawer() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        idle();
        launcher.findViewById(com.welrovan.nl.R.id.all_apps_button).performClick();
        idle();
        assertTrue(launcher.isAllAppsVisible());
        assertEquals(View.VISIBLE, launcher.getAppsCustomizeTabHost().getVisibility());
        return launcher;
    }

    /** The titles of the app icons the drawer's grid pages show, page after page. */
    private static List<String> gridTitles(Launcher launcher) {
        AppsCustomizePagedView pages = launcher.mAppsCustomizeContent;
        List<String> titles = new ArrayList<String>();
        for (int p = 0; p < pages.getChildCount(); p++) {
            ViewGroup icons = ((CellLayout) pages.getPageAt(p)).getShortcutsAndWidgets();
            for (int i = 0; i < icons.getChildCount(); i++) {
                Object tag = icons.getChildAt(i).getTag();
                if (tag instanceof AppInfo && !(tag instanceof SuggestAppInfo)) {
                    titles.add(String.valueOf(((AppInfo) tag).title));
                }
            }
        }
        return titles;
    }

    @Test
    public void drawerOpensFromHomeAndShowsEveryInstalledApp() {
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        install("com.example.clock", "Clock");

        Launcher launcher = openDrawer();

        List<String> titles = gridTitles(launcher);
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("Mail", "Maps", "Clock")));
    }
}
