/*
 * Seeds the app cache and external storage with known junk, then opens the junk cleaner from the
 * storage screen and ticks its groups. The test checks that the clean deletes every seeded file
 * and toasts their total size. The big file's group counts as ticked only after the user confirms
 * in a dialog.
 */
package com.calvetec;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.calvetec.activities.CleanJunkActivity;
import com.calvetec.battery.R;
import com.calvetec.cleanup.CacheListAdapter;
import com.calvetec.cleanup.SizeFormatter;
import com.nl.launcher.LauncherStart;
import com.nl.launcher.OpenSettings;
import com.welrovan.sidebar.StorageManageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {
    @After
    public void forgetAppState() {
        LauncherStart.forgetAppState();
    }

    /**
     * Writes size zero bytes to dir/path, creating missing parent folders, and closes the stream
     * before returning the file.
     */
    private static File file(File dir, String path, int size) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    @Test
    public void theTickedJunkIsDeletedAndTheFreedSizeShown() throws Exception {
        Context context = TestDevice.context();
        TestDevice.runApps("com.whatsapp");
        File sd = Environment.getExternalStorageDirectory();
        // The five small files, of 3000, 1000, 2000, 4000 and 5000 bytes, sum to 15000, the first
        // term of the expected toast size.
        File cache = file(context.getCacheDir(), "thumbs/t1", 3000);
        File tmp = file(sd, "Download/a.tmp", 1000);
        File log = file(sd, "logs/b.log", 2000);
        File apk = file(sd, "Download/c.apk", 4000);
        File shared = file(sd, "WhatsApp/.Shared/s.dat", 5000);
        File big = new File(sd, "Movies/big.mp4");
        big.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(big, "rw");
        // setLength makes an 11 MiB file, 11534336 bytes, without writing its contents.
        raf.setLength(11 * 1024 * 1024);
        raf.close();

        StorageManageActivity storage = OpenSettings.start(StorageManageActivity.class,
                TestDevice.tapSidebarCard(TestDevice.STORAGE_CARD)).get();
        // The click on ai starts the cleaner, whose intent is taken from the storage activity's
        // started activities.
        storage.findViewById(com.welrovan.sidebar.R.id.ai).performClick();
        final CleanJunkActivity activity = OpenSettings.start(CleanJunkActivity.class,
                shadowOf(storage).getNextStartedActivity()).get();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.R);
        // Waits until an adapter has been set on the list.
        LauncherStart.waitFor(() -> list.getExpandableListAdapter() != null);
        CacheListAdapter adapter = (CacheListAdapter) list.getExpandableListAdapter();
        // Files must survive until the user asks for the clean.
        assertTrue("the scan deletes nothing", log.exists() && tmp.exists() && cache.exists());
        assertEquals(5, adapter.getGroupCount());
        // Group 3, the one that needs confirming below, has a single child.
        assertEquals(1, adapter.getChildrenCount(3));
        for (int group : new int[]{0, 1, 3, 4}) {
            // A null convertView makes the adapter build a fresh row for each group; group 2 is
            // not clicked.
            View row = adapter.getGroupView(group, false, null, list);
            ((CheckBox) row.findViewById(R.id.aa)).performClick();
        }
        // the big files are ticked only once the user confirms
        assertFalse(adapter.checked[3]);
        // Accepting the latest dialog is what ticks group 3.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.checked[3]);
        activity.findViewById(R.id.A).performClick();
        LauncherStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // 15000 + 11534336 = 11549336 bytes, formatted with SizeFormatter after the string W.
        assertEquals(activity.getString(R.string.W) + SizeFormatter.format(15000 + 11 * 1024 * 1024), ShadowToast.getTextOfLatestToast());
        // All six files are gone, including the cache file in the app's own cache directory.
        for (File gone : new File[]{cache, tmp, log, apk, shared, big}) assertFalse(gone.getPath(), gone.exists());
    }
}
