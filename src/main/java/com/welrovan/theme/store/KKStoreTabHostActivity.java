/*
 * Store home screen hosting THEME, WALLPAPER and MINE tabs as child activities in a TabHost,
 * switched by a RadioGroup under a Toolbar. onCreate sets up the window and starts LoadTask.
 * LoadTask's onPostExecute builds the tabs, scales the tab icons and selects the tab named in the
 * launching intent. onDestroy cancels that task, which stops onPostExecute from running after
 * destruction. A broadcast receiver that asks for storage permission is registered and
 * unregistered only when PackageChecker flags allow it. launch() and createTabIntent() build the
 * starting intents with the extras that onCreate and onPostExecute read.
 */
package com.welrovan.theme.store;

import android.Manifest;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.nl.analytics.EventLogger;
import com.welrovan.theme.R;
import com.welrovan.theme.store.config.ScreenConfig;
import com.welrovan.theme.store.util.PackageChecker;

public class KKStoreTabHostActivity extends TabActivity {
    private static final String EXTRA_TAB_STRING = "EXTRA_TAB_STRING";

    public static final String FROM_FIRST_START_ACTIVITY_KEY = "show_dialog_key";
    /**
     * Static, so it keeps the value from the most recent launch intent and is shared with any code
     * that reads it.
     */
    public static boolean showDialog = false;

    private final int requestCode = 123;
    private BroadcastReceiver storageReceiver;

    private RadioGroup tabGroup;
    TabHost tabHost;
    Toolbar toolbar;

    private LoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ScreenConfig.apply runs before super.onCreate, ahead of any layout inflation.
        ScreenConfig.apply(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.l);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On Lollipop and later, the translucent status flag is cleared and system bar backgrounds
        // are enabled, which setStatusBarColor needs before the color shows.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.a));
        }

        if (getIntent() != null) {
            showDialog = getIntent().getBooleanExtra(FROM_FIRST_START_ACTIVITY_KEY, false);
        }

        // Tab setup is deferred to onPostExecute, which runs on the UI thread once the background
        // step returns.
        loadTask = new LoadTask();
        loadTask.execute();

        // When enabled, any ".REQUEST_STORAGE_INTENT" broadcast received while this activity is
        // alive triggers a storage permission request with requestCode 123.
        if (PackageChecker.registerStorageReceiver) {
            storageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            requestCode);
                }
            };

            // Registration failures are swallowed, so the activity still opens without the
            // receiver.
            try {
                registerReceiver(storageReceiver, new IntentFilter(".REQUEST_STORAGE_INTENT"));
            } catch (Exception e) {
            }
        }

        EventLogger.logEvent(getApplicationContext(), "theme_enter_theme_store");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventLogger.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling before destruction makes AsyncTask call onCancelled instead of onPostExecute,
        // so the tab setup never touches a destroyed activity.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unregistering is governed by its own flag, separate from registration; the exception
        // thrown when no receiver is registered is discarded.
        if (PackageChecker.unregisterStorageReceiver) {
            try {
                unregisterReceiver(storageReceiver);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    private String initialTab;

    final class LoadTask extends AsyncTask<Object, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Object... arg0) {
            // Does no work and always yields false; onPostExecute ignores the value.
            return false;
        }

        /**
         * Runs on the UI thread: it creates the three tabs, wires the radio buttons to them, sizes
         * the icons and then picks the starting tab.
         */
        @Override
        protected void onPostExecute(Boolean avaliable) {
            super.onPostExecute(avaliable);

            toolbar = (Toolbar) findViewById(R.id.X);
            tabHost = getTabHost();
            tabHost.getTabWidget().setStripEnabled(false);

            tabHost.addTab(tabHost.newTabSpec("THEME")
                    .setIndicator("THEME")
                    .setContent(new Intent(KKStoreTabHostActivity.this,
                            ThemeTabActivity.class)));

            tabHost.addTab(tabHost.newTabSpec("WALLPAPER")
                    .setIndicator("WALLPAPER")
                    .setContent(new Intent(KKStoreTabHostActivity.this,
                            WallpaperTabActivity.class)));

            tabHost.addTab(tabHost.newTabSpec("MINE")
                    .setIndicator("MINE")
                    .setContent(new Intent(KKStoreTabHostActivity.this,
                            MineTabActivity.class)));

            tabGroup = (RadioGroup) findViewById(R.id.E);
            // Each radio id maps to a tab tag; THEME and WALLPAPER also set the toolbar title,
            // while MINE leaves the title as it was.
            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.W) {
                        toolbar.setTitle(R.string.n);
                        tabHost.setCurrentTabByTag("THEME");
                    } else if (checkedId == R.id.ah) {
                        toolbar.setTitle(R.string.r);
                        tabHost.setCurrentTabByTag("WALLPAPER");
                    } else if (checkedId == R.id.x) {
                        tabHost.setCurrentTabByTag("MINE");
                    }
                }
            });

            Resources res = getResources();
            // Icon scale is the ratio of two dimension resources, applied to each icon's intrinsic
            // minimum size.
            scale = res.getDimension(R.dimen.a)
                    / res.getDimension(R.dimen.b);

            Drawable theme = res.getDrawable(R.drawable.s);
            // setCompoundDrawables uses the bounds already on the drawable, so they must be set
            // first; for example a 48 px icon at scale 0.75 becomes 36 px.
            theme.setBounds(0, 0, (int) (theme.getMinimumWidth() * scale), (int) (theme
                    .getMinimumHeight() * scale));
            ((RadioButton) findViewById(R.id.W))
                    .setCompoundDrawables(null, theme, null, null);

            Drawable wallpaper = res.getDrawable(R.drawable.t);
            wallpaper.setBounds(0, 0, (int) (wallpaper.getMinimumWidth() * scale),
                    (int) (wallpaper.getMinimumHeight() * scale));
            ((RadioButton) findViewById(R.id.ah)).setCompoundDrawables(null,
                    wallpaper, null, null);

            Drawable mine = res.getDrawable(R.drawable.r);
            mine.setBounds(0, 0, (int) (mine.getMinimumWidth() * scale), (int) (mine
                    .getMinimumHeight() * scale));
            ((RadioButton) findViewById(R.id.x))
                    .setCompoundDrawables(null, mine, null, null);

            initialTab = null;

            if (getIntent() != null) {
                initialTab = getIntent().getStringExtra(EXTRA_TAB_STRING);
            }

            // "WALLPAPER" opens the wallpaper tab, any other non-null value except "THEME" opens
            // MINE, and null or "THEME" opens the theme tab; check() fires the listener above,
            // which switches the TabHost.
            if (initialTab != null && TextUtils.equals(initialTab, "WALLPAPER")) {
                tabGroup.check(R.id.ah);
                toolbar.setTitle(R.string.r);
            } else if (initialTab != null && !TextUtils.equals(initialTab, "THEME")) {
                tabGroup.check(R.id.x);
            } else {
                tabGroup.check(R.id.W);
                toolbar.setTitle(R.string.n);
            }
        }
    }

    private float scale;

    /**
     * 启动主题商店入口
     */
    public static void launch(Context context, boolean showDialog) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as an
        // application or service context.
        Intent intent = new Intent(context, KKStoreTabHostActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FROM_FIRST_START_ACTIVITY_KEY, showDialog);
        context.startActivity(intent);
    }

    /**
     * Returns the intent without starting it; the tab string is read only in onPostExecute and
     * chooses the tab shown first.
     */
    public static Intent createTabIntent(Context context, String tab) {
        Intent intent = new Intent(context, KKStoreTabHostActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_TAB_STRING, tab);
        return intent;
    }
}
