/*
 * Shows installed themes and wallpapers as two swipeable pages, with a tab strip and a ViewPager
 * kept in step through selectPage. onCreate builds both page views, loads them from the saved
 * state and registers one receiver for package adds and removals and two theme broadcasts. Theme
 * broadcasts refresh the installed page at once, while matching package events only set
 * pendingRefresh, which onStart consumes by refreshing both pages. onDestroy releases both pages,
 * unregisters the receiver and ends the whole process.
 */
package com.welrovan.theme.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.welrovan.theme.R;
import com.welrovan.theme.ThemeUtils;
import com.welrovan.theme.store.util.FileUtils;
import com.welrovan.theme.store.util.PackageChecker;
import com.welrovan.theme.store.config.WpaperConfigService;

import java.util.ArrayList;

public class MineTabActivity extends Activity implements
		OnPageChangeListener {
	private ThemeTab themeTab;
	private ViewPager pager;
	private int currentPage;
	private ArrayList<View> pageViews = new ArrayList<View>();

	TabView installedTab;
	private TabView wallpaperView;
	private BroadcastReceiver packageReceiver;
	/**
	 * Set by the receiver and cleared in onStart once both pages have been refreshed.
	 */
	boolean pendingRefresh;
	public static boolean sActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FileUtils.init();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.e);
		//fit orientation vertical
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		final String packageName = ThemeUtils.getThemePackage(this);
        installedTab = (TabView) LayoutInflater.from(this).inflate(R.layout.f, null);
		installedTab.onSearch(packageName);
		installedTab.onLoad(savedInstanceState);
		wallpaperView =  new MineWallpaperView(this);
		wallpaperView.onLoad(savedInstanceState);


		themeTab = (ThemeTab) findViewById(R.id.u);
		pager = (ViewPager) findViewById(R.id.Z);

		// Views are added in the same order as the tab indices, because selectPage uses one index
		// for both the pager and the tab strip.
		pageViews.add(installedTab);
		themeTab.addTab(0, getString(com.welrovan.theme.R.string.q), new OnClickListener() {
			public final void onClick(View v) {
				selectPage(0);
			}
		});

		pageViews.add(wallpaperView);
		themeTab.addTab(1, getString(R.string.s), new OnClickListener() {
			public final void onClick(View v) {
				selectPage(1);
			}
		});

		// The page listener is attached only after this first selection, so the initial
		// setCurrentItem does not call back into selectPage.
		currentPage = 0;
		pager.setAdapter(new ThemePagerAdapter(pageViews));
		pager.setCurrentItem(currentPage);
		themeTab.selectTab(currentPage);

		pager.setOnPageChangeListener(this);

        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String dataString = intent.getDataString();
                String action = intent.getAction();
                // Theme broadcasts refresh immediately and return, so the flag stays true only
                // while that refresh runs.
                if (TextUtils.equals(action,ThemeActions.actionUninstalledTheme) ||
					TextUtils.equals(action,ThemeActions.installedThemeAction)) {
                    pendingRefresh = true;
                    installedTab.refresh();
                    pendingRefresh = false;
                    return;
                }
                // A data string such as "package:com.kk.launcher.theme.blue" matches the prefix,
                // and while the second package is installed any add or remove event sets the flag.
                if ((dataString != null && dataString.startsWith("package:com.kk.launcher.theme"))
                       || PackageChecker.isInstalled(context, "com.oplus.launcher.themes")) {
                    pendingRefresh = true;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so this filter needs the scheme, and the theme
        // actions get separate filters without a data scheme.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
		IntentFilter uninstallFilter = new IntentFilter(ThemeActions.actionUninstalledTheme);
        registerReceiver(packageReceiver, uninstallFilter);
		IntentFilter installedFilter = new IntentFilter(ThemeActions.installedThemeAction);
		registerReceiver(packageReceiver, installedFilter);
        WpaperConfigService.start(this);
	}

	protected void onResume() {
		super.onResume();
		com.nl.analytics.EventLogger.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		com.nl.analytics.EventLogger.onPause(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		selectPage(arg0);
	}

	/**
	 * The equality guard stops a loop: a tab click on 1 sets currentPage to 1 and calls
	 * setCurrentItem(1), and the resulting onPageSelected(1) then returns here without doing
	 * anything.
	 */
	protected final void selectPage(int idx) {
		if (currentPage != idx && pager != null) {
			currentPage = idx;
			pager.setCurrentItem(currentPage);
			themeTab.selectTab(currentPage);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (installedTab != null) {
			installedTab.init();
		}
		if (wallpaperView != null) {
			wallpaperView.init();
		}
		// Pages are initialised first, and only then refreshed for package changes seen while the
		// activity was stopped.
		if (pendingRefresh) {
			installedTab.refresh();
			wallpaperView.refresh();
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
		if (installedTab != null) {
			installedTab.onRelease();
		}
		if (wallpaperView != null) {
			wallpaperView.onRelease();
		}
        // One unregister call removes the receiver from all three filters it was registered with.
        unregisterReceiver(packageReceiver);
		com.nl.analytics.EventLogger.onKillProcess(getApplicationContext());
		// The process is killed only after the analytics call, so that call runs before exit.
		Process.killProcess(Process.myPid());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to both pages whatever the request code, leaving each page to
		// pick out its own.
		installedTab.onActivityResult(requestCode, resultCode, data);
		wallpaperView.onActivityResult(requestCode, resultCode, data);
	}

}
