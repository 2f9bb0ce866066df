/*
 * Cleans up memory by killing background processes, and measures memory for display and analytics.
 * killBackgroundApps walks the running processes and, on Android M and later, the running
 * services, using isKillable to spare system apps that were never updated. getTotalMemory reads
 * /proc/meminfo while getAvailableMemory asks ActivityManager, and callers derive used memory as
 * the difference. saveMemoryStats samples this app's own dirty memory on a new thread and logs it,
 * with free system memory, through EventLogger.
 */
package com.nl.cleanupwidget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.nl.analytics.EventLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public final class CleanupWidgetHelper {
	
	/**
	 * Skips every process or service whose name starts with this app's package name, so the app's
	 * own processes are left alone, including those with a suffixed process name. Any exception
	 * ends the whole pass silently through the outer catch.
	 */
	public static void killBackgroundApps(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        try {
            List<ActivityManager.RunningAppProcessInfo> processes = AndroidProcesses.getRunningAppProcessInfo(context);
            if (processes != null) {
                String[] pkgList;
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process != null && !process.processName.startsWith(context.getPackageName())) {
                        pkgList = process.pkgList;
                        if (pkgList != null) {
                            // A process that reports no packages is killed by its process name,
                            // without the isKillable check.
                            if (pkgList.length == 0) {
                                activityManager.killBackgroundProcesses(process.processName);
                            } else {
                                for (String pkg : pkgList) {
                                    if (pkg != null) {
                                        boolean killable = false;
                                        try {
                                            killable = isKillable(packageManager.getApplicationInfo(pkg, 0));
                                        } catch (PackageManager.NameNotFoundException e) {
                                            // A package the PackageManager cannot find is treated
                                            // as killable here, unlike in the services loop below.
                                            e.printStackTrace();
                                            killable = true;
                                        }
                                        if (killable) {
                                            activityManager.killBackgroundProcesses(pkg);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // On Android M and later, running services are also scanned, capped at 64 entries
                // by getRunningServices; a service whose package cannot be resolved stays not
                // killable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(64);
                    if (runningServices != null) {
                        for (ActivityManager.RunningServiceInfo service : runningServices) {
                            if (service.service != null) {
                                String packageName = service.service.getPackageName();
                                if (!packageName.startsWith(context.getPackageName())) {
                                    boolean killable = false;
                                    try {
                                        killable = isKillable(packageManager.getApplicationInfo(service.service.getPackageName(), 0));
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    if (killable) {
                                        activityManager.killBackgroundProcesses(packageName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Returns free system memory in bytes, as reported by ActivityManager.MemoryInfo.availMem.
	 */
	public static long getAvailableMemory(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}
	
	/**
	 * Reads the first line of /proc/meminfo, for example "MemTotal: 3842560 kB", splits it on
	 * whitespace and takes the second token as kB, giving 3842560 * 1024 = 3934781440 bytes; an
	 * IOException leaves the result at 0.
	 */
	public static long getTotalMemory() {
		long totalMemory = 0;
		String mFile = "/proc/meminfo";
		String mTotalMemory = "";
		try {
			FileReader fileReader = new FileReader(mFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			// 第一行为总内存，单位为 kB
			mTotalMemory = bufferedReader.readLine();
			String[] array = mTotalMemory.split("\\s+");
			for (String string : array) {
				string += ("\t");
			}
			totalMemory = Integer.valueOf(array[1]).intValue() * 1024L;
			bufferedReader.close();
		} catch (IOException e) {
		}
		return totalMemory;
	}
	
	// 已更新的系统应用或非系统应用可被清理
	public static boolean isKillable(ApplicationInfo applicationInfo) {
        // For example, a preinstalled app with FLAG_SYSTEM set that was never updated fails both
        // tests and is spared, while any user-installed app passes the second test.
        return (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP & applicationInfo.flags) != 0
                || (ApplicationInfo.FLAG_SYSTEM & applicationInfo.flags) == 0;
    }

	/**
	 * Runs on a new thread and finds the process whose name equals the package name. It sums that
	 * process's dalvik, native and other private dirty values plus its other shared dirty value,
	 * which Debug.MemoryInfo reports in kB.
	 */
	public static void saveMemoryStats(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				String totalPssMemory = "";
				List<ActivityManager.RunningAppProcessInfo> procinfo = AndroidProcesses.getRunningAppProcessInfo(context);
				if (procinfo != null) {
					boolean find = false;
					final String appProcessName = context.getPackageName();
					for (ActivityManager.RunningAppProcessInfo info : procinfo) {
						if (TextUtils.equals(info.processName, appProcessName)) {
							find = true;
							int []pids = {info.pid};
							Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(pids);
							int dalvikPss = memInfo[0].dalvikPrivateDirty;
							int nativePss = memInfo[0].nativePrivateDirty;
							int otherPss = memInfo[0].otherPrivateDirty;
							long totalPss = dalvikPss + nativePss + otherPss + memInfo[0].otherSharedDirty;
							// Under 1024 kB the result is "1MB"; otherwise kB is shifted right by
							// 10 to whole MB, so 5900 kB becomes "5MB".
							if (totalPss < 1024) {
								totalPssMemory = "1MB";
							} else {
								totalPssMemory = new java.text.DecimalFormat("####").format((int)(totalPss >> 10)) + "MB";
							}
							break;
						}
					}
					// The event gets null when the process list has no match, but an empty string
					// when the list itself is null.
					if (!find) {
						totalPssMemory = null;
					}
				}
				EventLogger.logEvent(context, "MemKKUsed", totalPssMemory);
				// Free system memory is logged floored to a multiple of 50 MB, using
				// MemorySizeFormatter.
				EventLogger.logEvent(context, "MemSysFree", MemorySizeFormatter.formatMbRoundedTo50(getAvailableMemory(context)));
			}
		}).start();
	}

}
