/*
 * Checks the unlock flow in AdConstants. With nothing saved, checkUnlock returns false and the
 * feature key stays locked. After saveUnlockKey and saveUnlockTime, the first checkUnlock returns
 * false but broadcasts com.nl.launcher.UNLOCK_SUC_INTENT. The second call returns true and leaves
 * the key unlocked.
 */
package com.nl.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdConstantsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void proFeaturesAreLockedByDefault() {
        // The key is checked both before and after checkUnlock, so a check with no pending key
        // must not unlock anything.
        assertFalse(AdConstants.isUnlocked(context, "pref_drawer_folders"));
        assertFalse(AdConstants.checkUnlock(context, "com.example.app"));
        assertFalse(AdConstants.isUnlocked(context, "pref_drawer_folders"));
    }

    @Test
    public void aPendingKeyUnlocksOnTheSecondCheckWithinTheWindow() {
        AdConstants.saveUnlockKey(context, "pref_drawer_folders");
        // The time is saved just before the checks, so both checks fall within the window named in
        // the test.
        AdConstants.saveUnlockTime(context);

        assertFalse(AdConstants.checkUnlock(context, "com.example.app"));
        // The last broadcast sent is the one produced by this first check.
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.nl.launcher.UNLOCK_SUC_INTENT", sent.get(sent.size() - 1).getAction());
        // The key is still locked after the first check; only the second check unlocks it.
        assertFalse(AdConstants.isUnlocked(context, "pref_drawer_folders"));

        assertTrue(AdConstants.checkUnlock(context, "com.example.app"));
        assertTrue(AdConstants.isUnlocked(context, "pref_drawer_folders"));
    }
}
