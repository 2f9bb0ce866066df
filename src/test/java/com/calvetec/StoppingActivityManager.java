package com.calvetec;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The test device: a stopped package's processes are no longer reported as running. */
@Implements(ActivityManager.class)
public class StoppingActivityManager extends ShadowActivityManager {
    public static final Set<String> stopped = new HashSet<>();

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
            if (process.pkgList == null || !stopped.contains(process.pkgList[0])) running.add(process);
        }
        return running;
    }
}
