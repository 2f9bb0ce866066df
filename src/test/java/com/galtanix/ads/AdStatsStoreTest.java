package com.galtanix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdStatsStoreTest {
    private AdStatsStore store;

    @Before
    public void setUp() throws Exception {
        // The store is a process-wide singleton; each test gets one on its own fresh app context.
        Field instance = AdStatsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        store = AdStatsStore.getInstance(context);
    }

    @Test
    public void recordsAClickAndAnInstallAndReadsThemBack() {
        long before = System.currentTimeMillis();
        store.recordStats("com.example.game", 0);
        store.saveReferrer("http://track.example/c?o=7", "utm_source=picks", "7");

        assertTrue(store.getLastStatsTime("com.example.game") >= before);
        assertEquals("utm_source=picks", store.getReferrer("7"));
        assertEquals("utm_source=picks", store.getReferrerCache().get("7"));
        // The install consumes the click it is credited to.
        assertEquals(0, store.popStatsType("com.example.game"));
        assertEquals(-1, store.popStatsType("com.example.game"));
    }
}
