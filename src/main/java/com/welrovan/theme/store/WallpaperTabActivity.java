/*
 * Hosts WallpaperLatestView and WallpaperCategoryView as two pages of a ViewPager with a matching
 * tab bar. It keeps the tab, the page and currentTab in step whether a change starts from a tab
 * click or a swipe. Each page is loaded in onCreate, initialised again in every onStart and
 * released in onDestroy, which then ends the whole process.
 */
package com.welrovan.theme.store;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nl.analytics.EventLogger;
import com.welrovan.theme.R;
import com.welrovan.theme.store.config.WpaperConfigService;
import com.welrovan.theme.store.util.FileUtils;

import java.util.ArrayList;

public class WallpaperTabActivity extends Activity implements ViewPager.OnPageChangeListener {
    private TabView latestView, categoryView;
    private ViewPager pager;
    private ArrayList<View> pages;
    private int currentTab;
    private ThemeTab tabBar;

    private boolean needsRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FileUtils.init runs first, ahead of super.onCreate and the pages' onLoad calls.
        FileUtils.init();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        pages = new ArrayList<View>();

        latestView = new WallpaperLatestView(this);
        latestView.onLoad(savedInstanceState);
        categoryView = new WallpaperCategoryView(this);
        categoryView.onLoad(savedInstanceState);

        tabBar = (ThemeTab) findViewById(R.id.u);
        pager = (ViewPager) findViewById(R.id.Z);

        // Pages and tabs are added in the same order, so a pager position and its tab index are
        // the same number, which selectTab relies on.
        pages.add(latestView);
        tabBar.addTab(0, getString(R.string.p), new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selectTab(0);
            }
        });
        pages.add(categoryView);
        tabBar.addTab(1, getString(R.string.o), new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selectTab(1);
            }
        });
        currentTab = 0;
        pager.setAdapter(new ThemePagerAdapter(pages));
        pager.setCurrentItem(currentTab);
        tabBar.selectTab(currentTab);
        pager.setOnPageChangeListener(this);

        WpaperConfigService.start(this);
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

    /**
     * currentTab is updated before setCurrentItem, so the onPageSelected callback this triggers
     * finds the same index and returns at the first check. A call made while the pager is still
     * null is ignored.
     */
    protected final void selectTab(int tabIndex) {
        if (currentTab != tabIndex) {
            if (pager != null) {
                currentTab = tabIndex;
                pager.setCurrentItem(currentTab);
                tabBar.selectTab(currentTab);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // init runs for both pages on every start, not only the first.
        if (categoryView != null) {
            categoryView.init();
        }
        if (latestView != null) {
            latestView.init();
        }

        if (needsRefresh) {
            latestView.refresh();
            categoryView.refresh();
            needsRefresh = false;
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
        EventLogger.onKillProcess(getApplicationContext());
        // After logging the shutdown, the activity kills its own process, so every other component
        // in that process ends with it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both pages, with no check of the request code, and the superclass
        // is not called.
        latestView.onActivityResult(requestCode, resultCode, data);
        categoryView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        selectTab(arg0);
    }
}
