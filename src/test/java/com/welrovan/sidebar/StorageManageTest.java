/*
 * Checks the sidebar's storage card against a faked internal-storage size. Robolectric's
 * ShadowStatFs registers block counts for the data directory, and then a fresh launcher is started
 * and its sidebar opened. One test taps the card at adapter position 5 and reads the free size on
 * the activity that opens. The other reads the text the card shows itself.
 */
package com.welrovan.sidebar;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherStart;
import com.nl.launcher.OpenSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StorageManageTest {
    @After
    public void forgetAppState() {
        LauncherStart.forgetAppState();
    }

    @Test
    public void theStorageCardOpensTheFreeInternalStorage() throws Exception {
        // 4 KiB blocks: 1,310,720 of 2,000,000 free = 5 GiB
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 1310720, 1310720);
        LauncherStart.forgetAppState();
        Launcher launcher = LauncherStart.startHome().get();
        RecyclerView list = SidebarTestDevice.openSidebar(launcher);

        ((AnimatedHolder2) list.findViewHolderForAdapterPosition(5)).getItemRoot().performClick();
        // The click starts the storage activity, and OpenSettings.next hands it back as a running
        // StorageManageActivity, so the test can read its views.
        StorageManageActivity activity = OpenSettings.next(launcher, StorageManageActivity.class).get();
        final TextView free = (TextView) activity.findViewById(R.id.ae);
        // The free size is filled in after the activity is up, so the test waits for non-empty
        // text rather than reading it at once.
        LauncherStart.waitFor(() -> free.getText().length() > 0);

        // 1,310,720 free blocks of 4,096 bytes make 5,368,709,120 bytes, which is 5 × 1024³; the
        // page shows it with one decimal and no unit.
        assertEquals("5.0", free.getText().toString());
    }

    @Test
    public void theStorageCardTellsTheFreeInternalStorage() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 1310720, 1310720);
        LauncherStart.forgetAppState();
        RecyclerView list = SidebarTestDevice.openSidebar(LauncherStart.startHome().get());

        TextView card = (TextView) ((AnimatedHolder2) list.findViewHolderForAdapterPosition(5)).getAnimatedView().findViewById(R.id.i);
        // The same 5 × 1024³ bytes as on the storage page, but the card shows two decimals and the
        // GB unit.
        assertEquals("5.00GB free of internal storage", card.getText().toString());
    }
}
