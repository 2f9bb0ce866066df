/*
 * Shows memory use in a sidebar panel and frees memory by killing other apps' background
 * processes. Showing the panel starts a MemoryInfoTask, which reads total and available memory and
 * puts the used amount, the available amount and a used-to-total bar on screen; hiding the panel
 * cancels that task. A click on the button or the bar runs a ProcessCleanupTask. Its progress
 * runnable drains the bar to zero while the kills run, then fills it to the new used fraction and
 * shows a toast with the megabytes freed. Both tasks and the runnable share the view fields
 * progress, targetProgress and remainMemorySize, and the "cleanup_widget_pref" preferences carry
 * the last bar fraction and used bytes between views.
 */
package com.welrovan.sidebar.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galtanix.ads.FbInterstitialListener;
import com.welrovan.sidebar.BaseContainer;
import com.welrovan.sidebar.R;
import com.welrovan.sidebar.SiderBarConfigActivity;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.nl.cleanupwidget.CleanupWidgetHelper;
import com.nl.cleanupwidget.MemorySizeFormatter;
import com.nl.analytics.EventLogger;

import java.util.ArrayList;
import java.util.List;

public class CleanupToolView extends BaseContainer {
    private Context context;
    private View cleanupButton;
    private TextView primaryText;
    private TextView secondaryText;
    private LinearLayout container;
    private ProgressBar progressBar;
    private MemoryInfoTask refreshTask;
    /**
     * True from a cleanup's onPreExecute until its onPostExecute; while it is true a click still
     * starts another cleanup but logs no "sidebar_click_memory" event.
     */
    private boolean cleaning;
    /**
     * Fraction of memory in use, from 0 to 1, last put on the bar; a cleanup counts the bar down
     * from this value.
     */
    float progress;
    /**
     * Fraction the bar climbs to after a cleanup, or -1 while the kills are still running, which
     * holds the runnable at zero.
     */
    float targetProgress;
    /**
     * Holds bytes in use at the last reading, despite the name; the runnable compares it with the
     * reading after a cleanup to get the megabytes freed.
     */
    long remainMemorySize;
    Runnable progressRunnable;
    /**
     * Background style read at inflation; style 4 also picks the i and g strings over h and f
     * whenever the texts are set.
     */
    public int layoutStyle;

    public CleanupToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CleanupToolView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any failure here is swallowed and leaves the remaining view fields null; the tasks check
        // primaryText, secondaryText and progressBar for null before using them.
        try {
            layoutStyle = SiderBarConfigActivity.getBackgroundStyle(context);
            // Styles 1, 3 and 4 each pick their own layout and any other value picks layout k, so
            // every one of these layouts must hold the view ids looked up below.
            if (layoutStyle == 1) {
                inflater.inflate(R.layout.l, this);
            } else if (layoutStyle == 3) {
                inflater.inflate(R.layout.m, this);
            } else if (layoutStyle == 4) {
                inflater.inflate(R.layout.n, this);
            } else {
                inflater.inflate(R.layout.k, this);
            }

            cleanupButton = findViewById(R.id.Z);
            primaryText = (TextView) findViewById(R.id.aT);
            secondaryText = (TextView) findViewById(R.id.M);
            container = (LinearLayout) findViewById(R.id.N);
            progressBar = (ProgressBar) findViewById(R.id.R);
            progressBar.setProgress(0);
            // The button and the bar share the same behaviour: log the click only when no cleanup
            // is running, then start a cleanup in either case.
            cleanupButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (!cleaning) {
                        EventLogger.logEvent(context, "sidebar_click_memory");
                    }
                    cleanMemory();
                }
            });
            progressBar.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (!cleaning) {
                        EventLogger.logEvent(context, "sidebar_click_memory");
                    }
                    cleanMemory();
                }
            });
        } catch (Exception e) {
            // Load View Exception
        }
    }

    @Override
    public final void onShow() {
        super.onShow();
        refreshTask = new MemoryInfoTask();
        // Runs on the thread pool rather than the default serial executor, so it does not queue
        // behind a running cleanup task.
        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final void onHide() {
        super.onHide();
        if (refreshTask != null) {
            // A cancelled AsyncTask does not reach onPostExecute, so the texts and bar keep their
            // current values.
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    public final void cleanMemory() {
        EventLogger.logEvent(context, "new_click_sidebar_cleaner");
        ProcessCleanupTask cleanupTask = new ProcessCleanupTask();
        cleanupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void restartRefresh() {
        // Always builds a new task and drops the reference to any running one without cancelling
        // it.
        refreshTask = new MemoryInfoTask();
        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final View getCleanupButton() {
        return cleanupButton;
    }

    public final void setProgressDrawable(Drawable drawable) {
        progressBar.setProgressDrawable(drawable);
        progressBar.invalidate();
    }

    public final void startRefresh() {
        // Builds a task only when none is held; otherwise it executes the one already held.
        if (refreshTask == null) {
            refreshTask = new MemoryInfoTask();
        }
        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void stopRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    public final void setPrimaryTextColor(int color) {
        primaryText.setTextColor(color);
    }

    public final void setSecondaryTextColor(int color) {
        secondaryText.setTextColor(color);
    }

    /**
     * Kills background processes on a worker thread and animates the bar around the work:
     * onPreExecute starts the countdown, doInBackground kills and measures, and onPostExecute sets
     * the target that lets the bar climb again.
     */
    final class ProcessCleanupTask extends AsyncTask {
        /**
         * The names do not match the contents: freedMemory holds used bytes (total minus
         * available), freedMemoryText is its formatted form, and totalMemoryText is the formatted
         * available bytes.
         */
        String totalMemoryText = "";
        String freedMemoryText = "";
        long totalMemory = 0L;
        long freedMemory = 0L;
        int remainingSteps;
        int advancedSteps;

        @Override
        protected final Object doInBackground(Object[] params) {
            return killBackgroundApps();
        }

        @Override
        protected final void onPostExecute(Object o) {
            // The cast holds because killBackgroundApps returns an Integer.
            super.onPostExecute((Integer) o);
            if (primaryText != null) {
                if (layoutStyle == 4) {
                    primaryText.setText(context.getString(R.string.i, freedMemoryText));
                } else {
                    primaryText.setText(context.getString(R.string.h, freedMemoryText));
                }
            }
            if (secondaryText != null) {
                if (layoutStyle == 4) {
                    secondaryText.setText(context.getString(R.string.g, totalMemoryText));
                } else {
                    secondaryText.setText(context.getString(R.string.f, totalMemoryText));
                }
            }
            SharedPreferences cleanupToolPref = context.getSharedPreferences("cleanup_widget_pref", 0);
            // Used fraction; for example, 1.5 GB used of 4 GB gives 0.375, which the runnable
            // rounds to step 38.
            float endTarget = freedMemory / (float) totalMemory;

            // Stored so that a later view, whose progress field starts at 0, begins its countdown
            // from this fraction.
            cleanupToolPref.edit().putFloat("progress", endTarget).commit();
            progress = endTarget;
            targetProgress = endTarget;
            // Setting targetProgress releases the runnable from its wait; it is posted again
            // because a runnable that reached zero while targetProgress was still -1 stopped
            // posting itself.
            if (progressBar != null && progressRunnable != null) {
                progressBar.postDelayed(progressRunnable, 15);
            }

            // Read back in onPreExecute while the field is still 0, as the before figure for the
            // next cleanup's toast.
            cleanupToolPref.edit().putLong("RemainMemorySize", freedMemory).commit();
            cleaning = false;
        }

        @Override
        protected final void onPreExecute() {
            SharedPreferences sharedPreferences = context.getSharedPreferences("cleanup_widget_pref", 0);
            // A field at 0 means nothing has been read in this view yet, so the values stored by
            // the last cleanup stand in.
            if (progress == 0.0F) {
                progress = sharedPreferences.getFloat("progress", 0.0F);
            }
            if (remainMemorySize == 0L) {
                remainMemorySize = sharedPreferences.getLong("RemainMemorySize", 0L);
            }
            cleaning = true;
            targetProgress = -1.0F;
            // Bar steps are hundredths: progress 0.62 gives 62 ticks down, about 930 ms at 15 ms
            // each.
            remainingSteps = Math.round(progress * 100.0F);
            advancedSteps = 0;
            if (progressBar != null) {
                // Counts the bar down to zero, then up to the new target once it is known, then shows the result
                progressRunnable = new Runnable() {
                    public final void run() {
                        if (remainingSteps > 0) {
                            remainingSteps--;
                            progressBar.setProgress(remainingSteps);
                            progressBar.postDelayed(this, 15);
                        } else if (targetProgress != -1.0F) {
                            // Climbs one step per tick to the rounded target, for example from 0
                            // up to 38 for a target of 0.375.
                            if (advancedSteps < Math.round(targetProgress * 100.0F)) {
                                advancedSteps++;
                                progressBar.setProgress(advancedSteps);
                                progressBar.postDelayed(this, 15);
                            } else {
                                // Shifting right by 20 turns bytes into whole megabytes.
                                float freedSizeMB = freedMemory >> 20;
                                // Megabytes freed: 2000 MB in use before and 1850 MB after give
                                // 150, which goes into string k; zero or less picks the plain
                                // message j.
                                int remainingSizeMB = (int) ((remainMemorySize >> 20) - freedSizeMB);
                                // Kept until here: the toast compares the use before this cleanup with the use after it.
                                remainMemorySize = freedMemory;
                                Toast toast;
                                if (remainingSizeMB <= 0) {
                                    toast = Toast.makeText(context, R.string.j, Toast.LENGTH_SHORT);
                                } else {
                                    toast = Toast.makeText(context,
                                            context.getString(R.string.k, Integer.valueOf(remainingSizeMB)),
                                            Toast.LENGTH_SHORT);
                                }
                                toast.setGravity(17, 0, 0);
                                toast.show();
                                FbInterstitialListener.getInstance(context);
                                // Ends the chain; the next cleanup creates a new runnable in its
                                // onPreExecute.
                                progressBar.removeCallbacks(this);
                            }
                        }
                    }
                };
                progressBar.postDelayed(progressRunnable, 15);
            }
            super.onPreExecute();
        }

        /**
         * Always returns 0; memory is measured only after the kills, so the texts and the bar
         * target show the state after cleanup.
         */
        private Integer killBackgroundApps() {
            Context context = CleanupToolView.this.context;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager packageManager = context.getPackageManager();
            List<ActivityManager.RunningAppProcessInfo> runningProcessInfos;
            // From 5.1 getRunningAppProcesses reports only this app, so processes are read through
            // AndroidProcesses and wrapped in RunningAppProcessInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Each process becomes a RunningAppProcessInfo whose only package entry is the
                // process name, so the package loop below looks up that name; a name that is not
                // an installed package fails the lookup and is still killed.
                List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
                runningProcessInfos = new ArrayList<>();
                for (AndroidAppProcess androidAppProcess : processes) {
                    ActivityManager.RunningAppProcessInfo runningProcessInfo = new ActivityManager.RunningAppProcessInfo(
                            androidAppProcess.name,
                            androidAppProcess.pid,
                            new String[]{androidAppProcess.name}
                    );
                    runningProcessInfo.uid = androidAppProcess.uid;
                    runningProcessInfos.add(runningProcessInfo);
                }
            } else {
                runningProcessInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            }
            // When no list is available, the error is logged and the service pass is skipped too,
            // but memory is still measured below.
            if (runningProcessInfos == null) {
                EventLogger.logError(context, "getRunningAppProcesses = null");
            } else {
                for (ActivityManager.RunningAppProcessInfo process : runningProcessInfos) {
                    // Skips this app's own processes, meaning every process whose name begins with
                    // this app's package name.
                    if (process == null || process.processName == null || process.processName.startsWith(context.getPackageName())) {
                        continue;
                    }
                    String[] pkgList = process.pkgList;
                    // A null package list skips the process; an empty one kills by process name
                    // instead.
                    if (pkgList != null) {
                        if (pkgList.length == 0) {
                            activityManager.killBackgroundProcesses(process.processName);
                        } else {
                            for (String pkgName : pkgList) {
                                if (pkgName != null) {
                                    // Unknown packages are killed as well
                                    boolean allowedKill = true;
                                    try {
                                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
                                        // For a package that is found,
                                        // CleanupWidgetHelper.isKillable alone decides whether it
                                        // is killed.
                                        allowedKill = CleanupWidgetHelper.isKillable(applicationInfo);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    if (allowedKill) {
                                        activityManager.killBackgroundProcesses(pkgName);
                                    }
                                }
                            }
                        }
                    }
                }
                // On Android 6.0 and later, this also kills packages of running services, reading
                // at most 64 services; unlike the loop above, a package the lookup cannot find is
                // left alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(64);
                    if (runningServiceInfos != null) {
                        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
                            if (runningServiceInfo.service != null) {
                                String packageName = runningServiceInfo.service.getPackageName();
                                if (!packageName.startsWith(context.getPackageName())) {
                                    boolean allowedKill = false;
                                    try {
                                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(runningServiceInfo.service.getPackageName(), 0);
                                        allowedKill = CleanupWidgetHelper.isKillable(applicationInfo);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    if (allowedKill) {
                                        activityManager.killBackgroundProcesses(packageName);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            totalMemory = CleanupWidgetHelper.getTotalMemory();
            freedMemory = totalMemory - CleanupWidgetHelper.getAvailableMemory(CleanupToolView.this.context);
            freedMemoryText = MemorySizeFormatter.formatBytes(freedMemory);
            totalMemoryText = MemorySizeFormatter.formatBytes(CleanupWidgetHelper.getAvailableMemory(CleanupToolView.this.context));

            return 0;
        }
    }

    /**
     * Reads memory without killing anything and puts the figures straight on the texts and bar,
     * with no animation and nothing written to preferences.
     */
    final class MemoryInfoTask extends AsyncTask {
        private String totalMemoryText;
        private String freedMemoryText;
        private long totalMemory;
        private long freedMemory;

        @Override
        protected final Object doInBackground(Object[] params) {
            totalMemory = CleanupWidgetHelper.getTotalMemory();
            // Used bytes are total minus available; as in the cleanup task, the second text shows
            // available bytes.
            freedMemory = totalMemory - CleanupWidgetHelper.getAvailableMemory(CleanupToolView.this.context);
            freedMemoryText = MemorySizeFormatter.formatBytes(freedMemory);
            totalMemoryText = MemorySizeFormatter.formatBytes(CleanupWidgetHelper.getAvailableMemory(CleanupToolView.this.context));
            return null;
        }

        @Override
        protected final void onPostExecute(Object o) {
            // doInBackground returns null, which casts to Integer without error.
            super.onPostExecute((Integer) o);
            if (primaryText != null) {
                if (layoutStyle == 4) {
                    primaryText.setText(context.getString(R.string.i, freedMemoryText));
                } else {
                    primaryText.setText(context.getString(R.string.h, freedMemoryText));
                }
            }
            if (secondaryText != null) {
                if (layoutStyle == 4) {
                    secondaryText.setText(context.getString(R.string.g, totalMemoryText));
                } else {
                    secondaryText.setText(context.getString(R.string.f, totalMemoryText));
                }
            }
            if (progressBar != null) {
                float endTarget = freedMemory / (float) totalMemory;
                progress = endTarget;
                // Becomes the before figure for the next cleanup's toast.
                remainMemorySize = freedMemory;
                // The fraction is shown in hundredths, for example 0.375 as 38.
                progressBar.setProgress(Math.round(endTarget * 100.0F));
            }
        }
    }
}
