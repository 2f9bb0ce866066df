/*
 * Shadows ActivityManager so that killing a package shows up in later queries.
 * killBackgroundProcesses adds the package name to the static stopped set. getRunningAppProcesses
 * filters the stock process list against that set, and getMemoryInfo raises available memory by
 * FREED_PER_APP for each entry. Nothing here clears the set, so callers empty it before each
 * scenario, as TestDevice.runApps does.
 */
package com.calvetec;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The test device: a stopped package's processes are no longer reported as running, and each
 * stopped package gives back FREED_PER_APP bytes of memory.
 */
@Implements(ActivityManager.class)
public class StoppingActivityManager extends ShadowActivityManager {
    /**
     * Being a set, it makes a package killed twice count once toward freed memory and filtering.
     */
    public static final Set<String> stopped = new HashSet<>();
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes for each stopped package.
     */
    public static final long FREED_PER_APP = 100L * 1024 * 1024;

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        stopped.add(packageName);
    }

    @Implementation
    @Override
    protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : super.getRunningAppProcesses()) {
            // Only the first entry of a process's package list is checked, and a process whose
            // package list is null is always kept.
            if (process.pkgList == null || !stopped.contains(process.pkgList[0])) running.add(process);
        }
        return running;
    }

    @Implementation
    @Override
    protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
        super.getMemoryInfo(outInfo);
        // The int size times a long gives a long, so the sum cannot overflow int. For example, two
        // stopped packages add 209,715,200 bytes to whatever the stock shadow reported.
        outInfo.availMem += stopped.size() * FREED_PER_APP;
    }
}
