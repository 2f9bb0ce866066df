/*
 * Static helpers over the activity manager, package manager, battery preferences and display
 * metrics; no state is kept between calls. The package lists build on ProcessHelper's process
 * snapshot. Time stamps go through PreferenceHelper as formatted text, so recordTime and
 * hasTimeElapsed must share TIME_FORMAT. The view helpers only start animations and return at
 * once.
 */
package com.calvetec.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.calvetec.data.PreferenceHelper;
import com.calvetec.model.AppInfo2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Running and launchable apps, stopping them, time stamps kept in the battery prefs, and the
 * screen size and fade helpers of the battery screens.
 */
public final class AppScanner {
    /**
     * Recording and parsing both use this pattern, so a stamp written by recordTime always parses
     * back. Whole seconds are the finest precision it keeps.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Packages of the running processes other than this app's, each once. */
    public static List<String> getRunningPackages(Context context) {
        // Checking contains before adding keeps first-seen order and drops duplicates, at a cost
        // that grows with the square of the count.
        List<String> packages = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : ProcessHelper.getRunningProcesses(context)) {
            // Both the package array and each of its entries are checked for null before use.
            if (process.pkgList == null) continue;
            for (String pkg : process.pkgList) {
                if (pkg != null && !pkg.equals(context.getPackageName()) && !packages.contains(pkg)) packages.add(pkg);
            }
        }
        return packages;
    }

    /** Packages that have a launcher entry, the running ones first; this app is left out. */
    public static List<String> getLaunchPackages(Context context) {
        List<String> packages = getRunningPackages(context);
        List<String> launchable = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            String pkg = info.activityInfo.packageName;
            if (!pkg.equals(context.getPackageName()) && !launchable.contains(pkg)) launchable.add(pkg);
        }
        // retainAll drops running packages that have no launcher entry while keeping their running
        // order, and the loop then appends the launchable ones that are not running. Example:
        // running [a, b, c] and launchable [c, d, a] give [a, c, d].
        packages.retainAll(launchable);
        for (String pkg : launchable) {
            if (!packages.contains(pkg)) packages.add(pkg);
        }
        return packages;
    }

    /** Stops the apps' background processes. */
    public static void cleanApps(Context context, List<AppInfo2> apps) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Iterating over a copy means a change to the caller's list during the loop cannot break
        // the iteration. Entries without a package are skipped.
        for (AppInfo2 app : new ArrayList<>(apps)) {
            if (app.packageName != null) am.killBackgroundProcesses(app.packageName);
        }
    }

    /** Stamps now under the key, in the text form BoostFragment reads with getString. */
    public static void recordTime(Context context, String key) {
        // The stamp is written in the device's default time zone, and hasTimeElapsed parses it in
        // that same zone.
        PreferenceHelper.putString(context, key, new SimpleDateFormat(TIME_FORMAT).format(new Date()));
    }

    /** True when the key was never stamped, cannot be read, or was stamped more than the hours ago. */
    public static boolean hasTimeElapsed(Context context, String key, int hours) {
        String stamp = PreferenceHelper.getString(context, key, null);
        if (stamp == null) return true;
        try {
            long then = new SimpleDateFormat(TIME_FORMAT).parse(stamp).getTime();
            // hours is widened to long before multiplying, so large counts do not overflow; 24
            // hours is 86,400,000 ms. The comparison is strict, so a stamp exactly that old is not
            // yet elapsed. A stamp in the future gives a negative difference and counts as not
            // elapsed.
            return System.currentTimeMillis() - then > hours * 3600000L;
        } catch (Exception e) {
            return true;
        }
    }

    /** How far the cooler's rows slide out: the screen width. */
    public static int getAdapterSetting(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The CPU temperature in degrees from the first thermal zone, 0 if it cannot be read. */
    public static int getTemperature() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/class/thermal/thermal_zone0/temp"));
            try {
                // A value above 1000 is taken as millidegrees, so 45000 becomes 45 while 45 stays
                // 45. An empty file makes readLine return null, and the resulting exception falls
                // through to the 0 result.
                int value = Integer.parseInt(reader.readLine().trim());
                // Most kernels report millidegrees.
                return value > 1000 ? value / 1000 : value;
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** Fades in over out, hides out, then starts next if given. */
    public static void crossFade(View in, final View out, final ObjectAnimator next) {
        // in is made visible before its fade starts. Its alpha is not reset here, so it has to be
        // below 1 beforehand for the fade to show.
        in.setVisibility(View.VISIBLE);
        // Clearing the listener drops any end callback that an earlier animation left on in's
        // animator, which each view keeps and reuses.
        in.animate().alpha(1f).setDuration(300).setListener(null);
        out.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // out is hidden only after its fade ends, and next starts only then, so the
                // chained animator waits for the cross-fade to finish.
                out.setVisibility(View.GONE);
                if (next != null) next.start();
            }
        });
    }
}
