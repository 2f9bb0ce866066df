/*
 * Looks up a process name by pid in the ActivityManager's list of running app processes.
 */
package com.nl.launcher.util;

import android.app.ActivityManager;
import android.content.Context;

/** Facts of the running system. */
public class OsUtil {

    /** The name of the process with the id, or null when it does not run. */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null, which is treated like a list without the pid; the first entry with
        // a matching pid wins.
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
