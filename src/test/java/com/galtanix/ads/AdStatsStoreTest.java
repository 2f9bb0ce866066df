/*
 * Checks that a recorded ad click is consumed once its package is installed. The store records
 * com.example.game and the home screen is started. An ACTION_PACKAGE_ADDED broadcast for that
 * package then has to bring getLastStatsTime down to -1. The store's static instance is cleared
 * through reflection before and after each test.
 */
package com.galtanix.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nl.launcher.LauncherStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdStatsStoreTest {
    private AdStatsStore store;

    /**
     * Running both before and after each test means neither this test nor the next starts with a
     * store made on an earlier context.
     */
    @Before
    @After
    public void freshStores() throws Exception {
        // The store is a process-wide singleton; each test gets one on its own fresh app context.
        Field instance = AdStatsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so set is given a null target.
        instance.set(null, null);
        LauncherStart.forgetAppState();
    }

    @Test
    public void installOfATappedAdIsReportedOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        store = AdStatsStore.getInstance(context);
        // The home screen is started before the broadcast so that it is running when the install
        // arrives.
        LauncherStart.startHome();
        // A tapped ad (the drawer's or the picks') is recorded against its package.
        store.recordStats("com.example.game", 0);

        // The package comes: the home screen's model hands the install to the store, which consumes the click.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // The handoff does not finish within sendBroadcast, so the test waits for the condition
        // instead of asserting once; -1 shows the click is no longer on record.
        LauncherStart.waitFor(() -> store.getLastStatsTime("com.example.game") == -1);
    }
}
