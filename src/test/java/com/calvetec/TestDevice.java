package com.calvetec;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Installs and runs apps on the test device, and waits for the app's threads and looper. */
final class TestDevice {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs launchable apps and reports each as a running process. */
    static void runApps(String... packages) {
        StoppingActivityManager.stopped.clear();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.processName = pkg;
            info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
            shadowOf(context().getPackageManager()).installPackage(info);
            ResolveInfo launch = new ResolveInfo();
            launch.activityInfo = new ActivityInfo();
            launch.activityInfo.packageName = pkg;
            launch.activityInfo.name = pkg + ".Main";
            launch.activityInfo.applicationInfo = info.applicationInfo;
            shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launch);
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 10000 + processes.size(), new String[]{pkg});
            processes.add(process);
        }
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(processes);
    }

    /** Lets threads and the main looper run until done is true, at most about limitMs of looper time. */
    static void until(Callable<Boolean> done, long limitMs) throws Exception {
        for (long t = 0; t < limitMs; t += 50) {
            if (done.call()) return;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!done.call()) fail("not done after " + limitMs + " ms");
    }

    /** A finger tap in the middle of the view. */
    static void tap(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
