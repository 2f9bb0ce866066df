/*
 * Hosts the two store tabs, a ThemeLatestView and a ThemeCategoryView, in a ViewPager below a
 * ThemeTab strip. Tab clicks and page swipes both go through selectPage, which keeps the pager,
 * the strip and currentPage in step and calls init on the chosen view. onCreate also requests the
 * config and registers one receiver. Install and uninstall broadcasts refresh both views at once,
 * while matching package changes set pendingRefresh so that onStart refreshes them later.
 * onDestroy releases both views and ends the process.
 */
package com.welrovan.theme.store;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.nl.analytics.EventLogger;
import com.welrovan.theme.R;
import com.welrovan.theme.ThemeUtils;
import com.welrovan.theme.store.util.PackageChecker;
import com.welrovan.theme.store.config.ThemeConfigService;

import java.util.ArrayList;

public class ThemeTabActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private ThemeTab tabBar;
    private ViewPager viewPager;
    TabView latestView;
    TabView categoryView;
    private ArrayList<View> pages = new ArrayList<View>();
    private int currentPage;
    private BroadcastReceiver receiver;
    boolean pendingRefresh = false;
    public static boolean isTablet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.B);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // shouldShowRequestPermissionRationale is false both before the first request and
                // after the user chose not to be asked again, so the dialog appears in both cases.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(this).setMessage(R.string.u)
                            .setPositiveButton(R.string.j, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog does not request the permission itself. It sends
                                    // a broadcast with action ".REQUEST_STORAGE_INTENT", limited
                                    // to this app's package.
                                    Intent intent = new Intent(".REQUEST_STORAGE_INTENT");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                }
                            }).show();
                }
            }
        }

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int density = dm.densityDpi;
        int screenWidth = display.getWidth();
        int screenHegiht = display.getHeight();
        float diagonal = (float) Math.sqrt((screenHegiht * screenHegiht) + (screenWidth * screenWidth));
        // For a 1080 by 1920 screen at 480 dpi, the diagonal is about 2203 pixels, so size is
        // about 4.59.
        float size = diagonal / density;
        // screen diagonal in inches
        if (size < 4.1) {
            isTablet = true;
        }

        String oldPkg = ThemeUtils.getThemePackage(this);

        latestView = new ThemeLatestView(this);
        // Each view gets onLoad here so that its grid exists before onStart calls init.
        latestView.onLoad(savedInstanceState);

        categoryView = new ThemeCategoryView(this);
        categoryView.onSearch(oldPkg);
        categoryView.onLoad(savedInstanceState);

        tabBar = (ThemeTab) findViewById(R.id.u);
        viewPager = (ViewPager) findViewById(R.id.Z);

        // Pages and tabs are added in pairs, so page indexes 0 and 1 line up with tab children 0
        // and 1 and with the values passed to selectPage.
        pages.add(latestView);
        tabBar.addTab(0, getString(R.string.w), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(0);
            }
        });

        pages.add(categoryView);
        tabBar.addTab(1, getString(R.string.v), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(1);
            }
        });

        currentPage = 0;
        viewPager.setAdapter(new ThemePagerAdapter(pages));
        viewPager.setCurrentItem(currentPage);
        tabBar.selectTab(currentPage);
        // The listener is set after the first setCurrentItem, so the start page does not go
        // through onPageSelected.
        viewPager.setOnPageChangeListener(this);

        // register broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String dataString = intent.getDataString();
                String action = intent.getAction();
                if (TextUtils.equals(action, ThemeActions.actionUninstalledTheme)
                        || TextUtils.equals(action, ThemeActions.installedThemeAction)) {
                    pendingRefresh = true;
                    latestView.refresh();
                    categoryView.refresh();
                    pendingRefresh = false;
                    return;
                }
                if (dataString != null && dataString.startsWith("package:com.kk.launcher.theme")) {
                    pendingRefresh = true;
                    return;
                }
                // Any other package change sets pendingRefresh only while the checked package is
                // installed.
                if (PackageChecker.isInstalled(context, "com.oplus.launcher.themes")) {
                    pendingRefresh = true;
                }
            }
        };
        registerReceiver(receiver, intentFilter);

        // The custom actions need filters without a data scheme, because a filter with a scheme
        // does not match intents that carry no data.
        IntentFilter uninstallFilter = new IntentFilter(ThemeActions.actionUninstalledTheme);
        registerReceiver(receiver, uninstallFilter);

        IntentFilter installedFilter = new IntentFilter(ThemeActions.installedThemeAction);
        registerReceiver(receiver, installedFilter);

        ThemeConfigService.requestConfig(this);

        EventLogger.logEvent(getApplicationContext(), "ThemeStore", "themeStoreOnCreate");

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
    public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int i) {
        selectPage(i);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    protected final void selectPage(int i) {
        // setCurrentItem can fire onPageSelected, which calls selectPage again with the same
        // index. currentPage already equals that index by then, so the nested call skips this
        // block and only calls init, and the calls do not loop.
        if (currentPage != i && viewPager != null) {
            currentPage = i;
            viewPager.setCurrentItem(currentPage);
            tabBar.selectTab(currentPage);
        }
        if (i == 0 && latestView != null) {
            latestView.init();
        }
        if (i == 1 && categoryView != null) {
            categoryView.init();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both views get init on every start, not only the visible one, so both lists are ready
        // before a tab switch. ThemeLatestView parses only on its first init.
        if (categoryView != null) {
            categoryView.init();
        }
        if (latestView != null) {
            latestView.init();
        }
        // Refreshes deferred by the receiver run here, when the activity comes back to the
        // foreground.
        if (pendingRefresh) {
            latestView.refresh();
            categoryView.refresh();
            pendingRefresh = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (categoryView != null) {
            categoryView.onRelease();
        }
        if (latestView != null) {
            latestView.onRelease();
        }
        // One unregisterReceiver call removes all three registrations of this receiver.
        unregisterReceiver(receiver);
        EventLogger.onKillProcess(getApplicationContext());
        // Ends the whole app process after cleanup, so static state such as isTablet starts fresh
        // on the next launch.
        Process.killProcess(Process.myPid());
    }
}
