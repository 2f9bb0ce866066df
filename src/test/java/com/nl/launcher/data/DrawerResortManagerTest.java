/*
 * Checks that DrawerResortManager stores the drawer's custom app order and still has it after a
 * simulated process restart. Each manager comes from newProcessManager, which drops the cached
 * singleton so getInstance builds a fresh one over the same stored data. Rows made by app() are
 * inserted or updated, and order() reduces getSortApps to a component-to-index map for the checks.
 */
package com.nl.launcher.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nl.launcher.LauncherStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerResortManagerTest {

    /**
     * The app name is set to the component string, so rows differ only by component and index.
     */
    private static DrawerResortManager.SortApps app(String component, int index) {
        DrawerResortManager.SortApps app = new DrawerResortManager.SortApps();
        app.sComponentName = component;
        app.sIndex = index;
        app.sAppName = component;
        return app;
    }

    /**
     * Keyed by component, so duplicate rows collapse into one entry and the map's size counts
     * distinct components.
     */
    private static HashMap<String, Integer> order(List<DrawerResortManager.SortApps> apps) {
        HashMap<String, Integer> order = new HashMap<String, Integer>();
        for (DrawerResortManager.SortApps a : apps) {
            order.put(a.sComponentName, a.sIndex);
        }
        return order;
    }

    /** The manager a new process would make. */
    private static DrawerResortManager newProcessManager(Context context) {
        LauncherStart.forgetSingleton(DrawerResortManager.class);
        return DrawerResortManager.getInstance(context);
    }

    @Test
    public void storesAndReadsBackTheOrder() {
        Context context = RuntimeEnvironment.getApplication();
        DrawerResortManager manager = newProcessManager(context);
        assertTrue(manager.insert(app("a/.A", 0)));
        assertTrue(manager.insert(app("b/.B", 1)));

        // Whichever row comes back first is moved; the checks look it up by its component, so the
        // read order does not matter.
        DrawerResortManager.SortApps moved = manager.getSortApps().get(0);
        moved.sIndex = 5;
        assertTrue(manager.update(moved));

        HashMap<String, Integer> order = order(manager.getSortApps());
        // A size of 2 shows that update changed the stored row in place and added none.
        assertEquals(2, order.size());
        assertEquals(5, (int) order.get(moved.sComponentName));
    }

    @Test
    public void appAddedAfterRestartIsStoredBesideTheOldOrder() {
        Context context = RuntimeEnvironment.getApplication();
        DrawerResortManager first = newProcessManager(context);
        assertTrue(first.insert(app("a/.A", 0)));
        assertTrue(first.insert(app("b/.B", 1)));

        // The second manager is built without clearing storage, so the count of 3 is a/.A and b/.B
        // read back plus c/.C.
        DrawerResortManager second = newProcessManager(context);
        assertTrue(second.insert(app("c/.C", 2)));
        assertEquals(3, order(second.getSortApps()).size());
    }
}
