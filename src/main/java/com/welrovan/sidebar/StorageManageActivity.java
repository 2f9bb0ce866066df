/*
 * Shows free internal storage in gigabytes, the count of launchable activities, and a ring whose
 * sweep shows the used fraction of the data partition. StorageStatsTask gathers these figures off
 * the UI thread, and its onPostExecute writes them into views bound in onCreate. The task runs
 * once at creation and again each time a child screen opened from this one returns with request
 * code 1. The two clickable rows open the app manager and the junk cleaner.
 */
package com.welrovan.sidebar;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nl.analytics.EventLogger;
import com.calvetec.activities.CleanJunkActivity;
import com.welrovan.sidebar.utils.DensityUtil;
import com.welrovan.sidebar.view.UsageRingDrawable;

import java.text.DecimalFormat;
import java.util.List;

public class StorageManageActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout cleanerLayout;
    private LinearLayout appsLayout;
    private Toolbar toolbar;
    private ImageView ringImage;
    private UsageRingDrawable usageRing;

    private TextView appCountText;
    private TextView spaceText;
    private StorageStatsTask statsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.C);

        toolbar = (Toolbar) findViewById(R.id.aN);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.l));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        DensityUtil.setStatusBarColor(this, Color.parseColor("#00a8ff"));
        // From API 21 on, the window draws behind transparent status and navigation bars. The
        // toolbar's parent is then pushed down by the status bar height so the bar does not cover
        // it, which requires that parent to have margin layout params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);

            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) ((ViewGroup) toolbar.getParent()).getLayoutParams();
            layoutParams.topMargin = DensityUtil.getStatusBarHeight(this);
            ((ViewGroup) toolbar.getParent()).setLayoutParams(layoutParams);
        }

        ringImage = (ImageView) findViewById(R.id.ah);
        usageRing = new UsageRingDrawable(this);
        // The ring is set as the image's background. Later sweep changes go to this same drawable
        // instance through usageRing.
        ringImage.setBackgroundDrawable(usageRing);

        spaceText = (TextView) findViewById(R.id.ae);
        appCountText = (TextView) findViewById(R.id.ak);

        appsLayout = (LinearLayout) findViewById(R.id.au);
        appsLayout.setOnClickListener(this);

        cleanerLayout = (LinearLayout) findViewById(R.id.ai);
        cleanerLayout.setOnClickListener(this);

        statsTask = new StorageStatsTask();
        // The thread-pool executor lets this task run in parallel instead of waiting in the shared
        // serial AsyncTask queue.
        statsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {});
    }

    /**
     * Fields are written on the background thread in doInBackground and read on the UI thread in
     * onPostExecute. A new instance is made for each run, because an AsyncTask can execute only
     * once.
     */
    final class StorageStatsTask extends AsyncTask<Integer, String, Void> {
        private long freeBytes;
        private long totalBlocks;
        /**
         * Holds a count of used blocks (total minus available), not bytes. That matches
         * totalBlocks, which also counts blocks, in the ratio for the ring.
         */
        private long usedBytes;
        private int appCount;

        @Override
        protected final Void doInBackground(Integer[] params) {
            String path = Environment.getDataDirectory().getAbsolutePath();
            StatFs statFs = new StatFs(path);
            long availableBlocks = statFs.getAvailableBlocks();
            // The long block count exists from API 18 on. Older devices use the int version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                totalBlocks = statFs.getBlockCountLong();
            } else {
                totalBlocks = statFs.getBlockCount();
            }
            usedBytes = totalBlocks - availableBlocks;
            // The multiplication is done in long because availableBlocks is a long, so large
            // partitions do not overflow int.
            freeBytes = availableBlocks * statFs.getBlockSize();

            appCount = countLauncherApps();
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (spaceText != null) {
                DecimalFormat decimalFormat = new DecimalFormat("###0.0");
                // Bytes are divided by 1024 three times to give GiB, shown with one decimal. For
                // example, 13,253,599,232 bytes becomes 12.34 and is shown as "12.3".
                spaceText.setText(decimalFormat.format(freeBytes / 1024d / 1024d / 1024d));
            }

            if (appCountText != null) {
                appCountText.setText(
                        String.format(getResources().getString(R.string.D), appCount));
            }

            if (usageRing != null && ringImage != null) {
                // Used blocks over total blocks, scaled to 360 degrees. For 3000 used of 4000,
                // 0.75 × 360 gives 270. If totalBlocks is 0, the float division yields NaN or
                // infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                int usedAngle = (int) ((float) usedBytes / (float) totalBlocks * 360.0f);
                usageRing.setSweepAngle(usedAngle);
            }
        }
    }

    /**
     * Counts activities that resolve MAIN with the LAUNCHER category, so an app with two launcher
     * entries counts twice. A null list or any exception gives 0.
     */
    private int countLauncherApps() {
        int count = 0;

        try {
            PackageManager pm = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
            if (list != null) {
                count = list.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Both screens start with request code 1, so onActivityResult refreshes the figures after
     * either one returns.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.au) {
            Intent intent = new Intent();
            intent.setClass(this, CleanerActivity.class);
            startActivityForResult(intent, 1);
            EventLogger.logEvent(this, "storage_home_app");
        } else if (id == R.id.ai) {
            Intent intent = new Intent();
            intent.setClass(this, CleanJunkActivity.class);
            startActivityForResult(intent, 1);
            EventLogger.logEvent(this, "storage_home_cleaner");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stats reload whatever resultCode is, including a plain back press. Any earlier task
        // is not cancelled first.
        if (requestCode == 1) {
            statsTask = new StorageStatsTask();
            statsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{});
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogger.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.onResume(this);
    }
}
