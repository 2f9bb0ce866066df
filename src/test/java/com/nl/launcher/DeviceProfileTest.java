/*
 * Checks that the device profile's drawer grid takes its rows and columns from SettingData once
 * they are set, and otherwise has positive defaults for the screen. initDynamicGrid is called
 * again after the change, so the profile is built from the settings as they are then.
 */
package com.nl.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.DisplayMetrics;

import com.nl.launcher.setting.data.SettingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceProfileTest {

    @Test
    public void gridFollowsTheSettingsAndFallsBackToTheScreensDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Nothing chosen: the defaults the provider stored for this screen.
        DeviceProfile profile = LauncherAppState.getInstance().initDynamicGrid(context, dm).getDeviceProfile();
        // Only positivity is checked, because the defaults depend on the test screen's metrics.
        assertTrue(profile.allAppsNumCols > 0 && profile.allAppsNumRows > 0);

        SettingData.setDrawerGridRow(context, 6);
        SettingData.setDrawerGridColumn(context, 5);
        profile = LauncherAppState.getInstance().initDynamicGrid(context, dm).getDeviceProfile();
        assertEquals(6, profile.allAppsNumRows);
        assertEquals(5, profile.allAppsNumCols);
    }
}
