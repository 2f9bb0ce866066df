/*
 * Puts a single AllAppsRecyclerView on the page in place of the cell grid. Its adapter reads one
 * flat list: suggestions first, then, on the APPS tab, the sorted drawer folders and then the
 * apps. syncPageItems rebuilds that list from the parent AppsCustomizePagedView, and a ruler
 * letter scrolls to the first app after the suggestions whose section name matches the letter.
 */
package com.nl.launcher;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.nl.launcher.allapps.AllAppsRecyclerView;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.AlphabeticIndexCompat;

import java.util.ArrayList;

/**
 * The drawer's "N" vertical mode: one page holding a recycler grid of the suggestions, the drawer
 * folders and the apps, with a fast-scroll thumb; the A-Z ruler scrolls it to a letter.
 */
public class AppsCustomizeCellLayoutNVertical extends AppsCustomizeCellLayout {

    private final AllAppsRecyclerView mRecyclerView;
    private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
    private final ItemAdapter mAdapter = new ItemAdapter();
    /**
     * The number of suggestions at the head of mItems; the letter search starts just after them.
     */
    private int mSuggestCount;

    public AppsCustomizeCellLayoutNVertical(Launcher launcher, PagedView parent, String tabTag) {
        super(launcher, parent, tabTag);
        // Any children added by the base constructor are removed before the recycler view is
        // added.
        removeAllViews();
        int cols = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().allAppsNumCols;
        mRecyclerView = new AllAppsRecyclerView(launcher);
        // At least one column is used, so a column count of zero still gives a valid grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(launcher, Math.max(1, cols)));
        mRecyclerView.setAdapter(mAdapter);
        addView(mRecyclerView);
    }

    public AllAppsRecyclerView getAppsCustomizeVerticalContainer() {
        return mRecyclerView;
    }

    @Override
    public int getPageChildCount() {
        // Reports one child, because the recycler view holds every item.
        return 1;
    }

    @Override
    public void removeAllViewsOnPage() {
        // Unlike the base page, this keeps its children, so the recycler view stays in place.
        setLayerType(LAYER_TYPE_NONE, null);
    }

    @Override
    public void syncPageItems() {
        // The parent has to be an AppsCustomizePagedView; any other pager makes this cast throw.
        AppsCustomizePagedView appsView = (AppsCustomizePagedView) mParent;
        mItems.clear();
        mSuggestCount = 0;
        if (appsView.mSuggestApps != null) {
            mItems.addAll(appsView.mSuggestApps);
            mSuggestCount = appsView.mSuggestApps.size();
        }
        // Folders and apps are added only on the APPS tab; on any other tab the page shows the
        // suggestions alone.
        if (TextUtils.equals(mTabtag, "APPS")) {
            mItems.addAll(AppsCustomizeCellLayoutVertical.sortedFolders());
            mItems.addAll(appsView.mApps);
        }
        // A full refresh, because the list is rebuilt from scratch each time.
        mAdapter.notifyDataSetChanged();
    }

    /** The suggestion row changed: the grid shows the new one. */
    public void updateSuggestAppInfos() {
        syncPageItems();
    }

    @Override
    public void jumpToPosition(int position) {
        ((GridLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    /** Scrolls to the first app under the ruler's letter. */
    @Override
    public void jumpToPosition(String letter) {
        if ("cancel_ruler".equals(letter)) {
            cancelFocusabelView();
            return;
        }
        AlphabeticIndexCompat index = mLauncher.getAlphabeticIndexCompat();
        // Example: with 4 suggestions, 2 folders and then the apps Alpha and Bravo, the letter "B"
        // checks index 4 onward, passes over the folders and Alpha, and scrolls to 7. If no app
        // matches, nothing scrolls.
        for (int i = mSuggestCount; i < mItems.size(); i++) {
            ItemInfo info = mItems.get(i);
            if (info instanceof AppInfo && info.title != null
                    && TextUtils.equals(letter, index.computeSectionName(info.title))) {
                jumpToPosition(i);
                return;
            }
        }
    }

    private static final class Holder extends RecyclerView.ViewHolder {
        Holder(View v) {
            super(v);
        }
    }

    private final class ItemAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public int getItemViewType(int position) {
            // Folders get view type 1 and an empty frame; their icon is built when the row is
            // bound.
            return mItems.get(position) instanceof FolderInfo ? 1 : 0;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new Holder(new android.widget.FrameLayout(parent.getContext()));
            }
            View icon = mLauncher.getLayoutInflater().inflate(
                    com.welrovan.nl.R.layout.apps_customize_application, parent, false);
            // A row is a grid cell tall (the icon's layout fills a page).
            icon.getLayoutParams().height =
                    LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().cellHeightPx;
            return new Holder(icon);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            AppsCustomizePagedView appsView = (AppsCustomizePagedView) mParent;
            ItemInfo info = mItems.get(position);
            if (info instanceof FolderInfo) {
                ViewGroup frame = (ViewGroup) holder.itemView;
                // A reused frame may still hold an earlier folder icon, so it is emptied and a new
                // FolderIcon is built on every bind.
                frame.removeAllViews();
                FolderIcon fi = FolderIcon.fromXml(com.welrovan.nl.R.layout.folder_icon, mLauncher,
                        frame, (FolderInfo) info);
                fi.setFolderIconNameColor(SettingData.getDrawerIconLabelColor(mLauncher));
                fi.setTextVisible(true);
                fi.setOnLongClickListener(appsView);
                fi.setOnTouchListener(appsView);
                frame.addView(fi);
                return;
            }
            PagedViewIcon icon = (PagedViewIcon) holder.itemView;
            // Anything that is neither a folder nor a suggestion is cast to AppInfo.
            if (info instanceof SuggestAppInfo) {
                appsView.applySuggestApp(icon, (SuggestAppInfo) info, position);
            } else {
                // The bottom line and corner bitmap are reset before the app is applied, so a
                // reused icon does not keep them from an earlier bind.
                icon.setBottomLine(false);
                icon.clearCornerBitmap();
                icon.applyFromApplicationInfo((AppInfo) info, appsView);
                icon.setOnClickListener(appsView);
                icon.setOnLongClickListener(appsView);
                icon.setOnTouchListener(appsView);
                icon.setOnKeyListener(appsView);
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
