/*
 * Builds the drawer's vertical page: the base layout's children are replaced by a single scrolling
 * GridView whose column count comes from the device profile. syncPageItems gathers the sorted
 * drawer folders followed by the parent pager's apps and the suggestion list, then puts them
 * behind a new adapter. updateSuggestAppInfos later pushes changed suggestions into that adapter.
 * jumpToPosition scrolls the grid to an adapter index. The parent passed in must be an
 * AppsCustomizePagedView, because both sync paths cast it.
 */
package com.nl.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.widget.GridView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The drawer's vertical mode: one page holding a scrolling grid of the suggestions, the drawer
 * folders and the apps, in the pager's order.
 */
public class AppsCustomizeCellLayoutVertical extends AppsCustomizeCellLayout {

    /** The scrolling grid of the vertical drawer. */
    public static class AppsCustomizeVerticalContainer extends GridView {
        public AppsCustomizeVerticalContainer(Context context) {
            super(context);
        }
    }

    /**
     * The only child view of this page; every item is a cell of this grid rather than a child of
     * the page.
     */
    private final AppsCustomizeVerticalContainer mGridView;
    /**
     * Null until the first syncPageItems; each later sync replaces it with a new adapter.
     */
    private AppsCustomizeVerticalAdapter mAdapter;

    public AppsCustomizeCellLayoutVertical(Launcher launcher, PagedView parent, String tabTag) {
        super(launcher, parent, tabTag);
        // Clears whatever the base constructor added, so the grid added below is the page's only
        // child.
        removeAllViews();
        mGridView = new AppsCustomizeVerticalContainer(launcher);
        // Read once here, so a later change of the profile's column count needs a new page.
        mGridView.setNumColumns(LauncherAppState.getInstance().getDynamicGrid()
                .getDeviceProfile().allAppsNumCols);
        mGridView.setVerticalScrollBarEnabled(false);
        mGridView.setSelector(android.R.color.transparent);
        addView(mGridView);
    }

    public AppsCustomizeVerticalContainer getAppsCustomizeVerticalContainer() {
        return mGridView;
    }

    @Override
    public int getPageChildCount() {
        // The page always reports one child, the grid, however many items the grid scrolls
        // through.
        return 1;
    }

    @Override
    public void removeAllViewsOnPage() {
        // Only the grid's children go; the grid itself stays attached, so a later sync can reuse
        // it.
        mGridView.removeAllViewsInLayout();
        setLayerType(LAYER_TYPE_NONE, null);
    }

    @Override
    public void syncPageItems() {
        AppsCustomizePagedView appsView = (AppsCustomizePagedView) mParent;
        ArrayList<ItemInfo> data = new ArrayList<ItemInfo>();
        // Any other tab gets an empty item list, though suggestions are still passed to the
        // adapter below.
        if (TextUtils.equals(mTabtag, "APPS")) {
            // Folders come before the apps, so adapter positions count the folders first.
            data.addAll(sortedFolders());
            data.addAll(appsView.mApps);
        }
        // The adapter is rebuilt on every sync rather than updated in place.
        mAdapter = new AppsCustomizeVerticalAdapter(data, mLauncher, appsView, mGridView);
        mAdapter.setGridView(mGridView);
        // The second argument is false when building and true on a later update in
        // updateSuggestAppInfos.
        if (appsView.mSuggestApps != null) {
            mAdapter.updateSuggestInfos(appsView.mSuggestApps, false);
        }
        mGridView.setAdapter(mAdapter);
    }

    /** The suggestion row changed: the grid shows the new one. */
    public void updateSuggestAppInfos() {
        AppsCustomizePagedView appsView = (AppsCustomizePagedView) mParent;
        // Before the first sync there is no adapter, so the change is dropped; the next sync reads
        // mSuggestApps anyway.
        if (mAdapter != null) {
            mAdapter.updateSuggestInfos(appsView.mSuggestApps, true);
        }
    }

    @Override
    public void jumpToPosition(int position) {
        // The position is an index into the adapter's data, in the order syncPageItems built it.
        mGridView.setSelection(position);
    }

    /** The drawer folders by title, as the other drawer modes show them. */
    static ArrayList<FolderInfo> sortedFolders() {
        // Sorts a copy, so the model's shared folder map is left untouched.
        ArrayList<FolderInfo> list = new ArrayList<FolderInfo>(LauncherModel.sAppsFolders.values());
        final Collator collator = Collator.getInstance();
        Collections.sort(list, new Comparator<FolderInfo>() {
            @Override
            public int compare(FolderInfo lhs, FolderInfo rhs) {
                // The Collator gives a locale-aware order, and trimming keeps leading or trailing
                // spaces from moving a folder. A null title compares as the text "null".
                return collator.compare(String.valueOf(lhs.title).trim(), String.valueOf(rhs.title).trim());
            }
        });
        return list;
    }
}
