/*
 * Supplies the rows of a vertical app list: a block of suggested apps followed by the regular apps
 * and folders, all in one shared position space. Application rows reuse PagedViewIcon views,
 * folder rows are inflated fresh each time, and newly made views get a height of one grid cell
 * plus label space. updateSuggestInfos replaces the suggestion block. When the container set by
 * setGridView shows its first row and the suggestion count is unchanged, it restyles those icons
 * in place instead of rebinding.
 */
package com.nl.launcher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nl.launcher.setting.data.SettingData;

import java.util.ArrayList;

public final class AppsCustomizeVerticalAdapter extends BaseAdapter {
	private ArrayList<ItemInfo> mData;
	private AppsCustomizePagedView mParent;
	private ViewGroup mShortcutsAndWidgets;
	private boolean mTextTwoLine;
	private Launcher mLauncher;
	private DeviceProfile grid;
	private AppsCustomizeCellLayoutVertical.AppsCustomizeVerticalContainer mGridView = null;
	/**
	 * Always placed ahead of mData in position order; updateSuggestInfos replaces its contents
	 * wholesale.
	 */
	private ArrayList<ItemInfo> mSuggestInfos;

	public AppsCustomizeVerticalAdapter(ArrayList<ItemInfo> data,
			Launcher launcher, AppsCustomizePagedView parent,
			ViewGroup shortcutsAndWidgets) {
		mData = data;
		if (null == mData) {
			mData = new ArrayList<ItemInfo>();
		}
		mSuggestInfos = new ArrayList<ItemInfo>();
		mLauncher = launcher;
		mParent = parent;
		mShortcutsAndWidgets = shortcutsAndWidgets;
		mTextTwoLine = SettingData.getDrawerDisplayLabelAsTwoLines(mLauncher);
		grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
	}

	@Override
	public int getCount() {
		return mSuggestInfos.size() + mData.size();
	}

	// Suggested apps come first, followed by the regular items
	private ItemInfo getItemInfo(int position) {
		// E.g. with 4 suggestions, position 2 reads mSuggestInfos.get(2) and position 5 reads
		// mData.get(1).
		return mSuggestInfos.size() > position ? mSuggestInfos.get(position)
				: mData.get(position - mSuggestInfos.size());
	}

	@Override
	public Object getItem(int position) {
		return getItemInfo(position);
	}

	@Override
	public long getItemId(int position) {
		return getItemInfo(position).id;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is for applications, 1 for folders and 2 for anything else, the three types
		// getViewTypeCount reports; getView puts the same numbers into new layout params.
		int type = 2;
		ItemInfo info = getItemInfo(position);
		if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
			type = 0;
		} else if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
			type = 1;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = 0;
		ItemInfo info = getItemInfo(position);
		View cacheView = null;
		boolean setLayoutParams = false;
		if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
			PagedViewIcon icon = null;
			// A recycled view is reused only if it is a PagedViewIcon; otherwise a new icon is
			// inflated, wired to the parent's listeners and marked for new layout params.
			if (convertView == null || !(convertView instanceof PagedViewIcon)) {
				icon = (PagedViewIcon) mLauncher.getLayoutInflater().inflate(
						com.welrovan.nl.R.layout.apps_customize_application, mShortcutsAndWidgets,
						false);

				icon.setOnClickListener(mParent);
				icon.setOnLongClickListener(mParent);
				icon.setOnTouchListener(mParent);
				icon.setOnKeyListener(mParent);
				

				cacheView = (View) icon;
				setLayoutParams = true;
			} else {
				icon = (PagedViewIcon) convertView;
				cacheView = icon;
			}
			if (info instanceof SuggestAppInfo) {
				mParent.applySuggestApp(cacheView, (SuggestAppInfo) info, position);
				// This reduces to "more suggestions than columns and the position is in the first
				// row". E.g. with 4 columns and 6 suggestions, positions 0 to 3 get no bottom line
				// and positions 4 and 5 do; with 4 or fewer suggestions, every suggestion gets
				// one.
				if (mSuggestInfos.size() > grid.allAppsNumCols
						&& (mSuggestInfos.size() <= grid.allAppsNumCols || position < grid.allAppsNumCols)) {
					icon.setBottomLine(false);
				} else {
					icon.setBottomLine(true);
				}
			} else {
				icon.setBottomLine(false);
				icon.clearCornerBitmap();
				icon.applyFromApplicationInfo((AppInfo) info, mParent);

				icon.setOnClickListener(mParent);
				icon.setOnLongClickListener(mParent);
			}
		} else if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
			FolderInfo folderInfo = (FolderInfo) info;
			// Folder rows ignore convertView and are inflated anew on every call, so they always
			// get fresh layout params.
			FolderIcon fi = FolderIcon.fromXml(com.welrovan.nl.R.layout.folder_icon, mLauncher,
					mShortcutsAndWidgets, folderInfo);
			cacheView = (View) fi;
			fi.setFolderIconNameColor(SettingData.getDrawerIconLabelColor(mLauncher));
			fi.setTextVisible(true);
			fi.setOnLongClickListener(mParent);
			fi.setOnTouchListener(mParent);
			fi.setOnKeyListener(mParent);
			type = 1;
			setLayoutParams = true;
		} else {
			type = 2;
		}

		if (setLayoutParams) {
			// Row height is the cell height plus label space: 10, plus 20 for two-line labels,
			// plus 50 on small phones or 82 otherwise; e.g. two-line labels on a regular phone add
			// 112 px.
			int textHeight = 10;
			if (mTextTwoLine) {
				textHeight += 20;
			}
			if (Launcher.isSmallPhone) {
				textHeight += 50;
			}else {
				textHeight += 62+20;
			}
			cacheView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, textHeight
							+ grid.cellHeightPx,
					type));
		}

		return cacheView;
	}

	public void updateSuggestInfos(ArrayList<AppInfo> infos, boolean updateUI) {
		// A null list leaves the current suggestions untouched.
		if (null == infos) {
			return;
		}
		int oldCount = mSuggestInfos.size();
		mSuggestInfos.clear();
		mSuggestInfos.addAll(infos);

		if (updateUI) {
			if (mParent.mShowApps) {
				// When the first row is on screen and the number of suggestions stays, suggestion
				// icons are updated in place instead of the whole list being rebound; otherwise, and
				// for any slot without an icon, the list is rebound with notifyDataSetChanged.
				if (mGridView != null && mGridView.getFirstVisiblePosition() == 0
						&& oldCount == mSuggestInfos.size()) {
					for (int position = 0; position < mSuggestInfos.size(); position++) {
						ItemInfo info = mSuggestInfos.get(position);
						// The first visible position is 0 here, so each child index equals its
						// adapter position.
						View cacheView = (View) mGridView.getChildAt(position);
						if (null == cacheView || !(cacheView instanceof PagedViewIcon)) {
							notifyDataSetChanged();
							return;
						} else {
							// Each suggestion is cast to SuggestAppInfo here, so the list passed
							// in must hold only that subtype.
							mParent.applySuggestApp(cacheView, (SuggestAppInfo) info, position);
							PagedViewIcon icon = (PagedViewIcon) cacheView;
							if (mSuggestInfos.size() > grid.allAppsNumCols
									&& (mSuggestInfos.size() <= grid.allAppsNumCols || position < grid.allAppsNumCols)) {
								icon.setBottomLine(false);
							} else {
								icon.setBottomLine(true);
							}
						}
					}
				} else {
					notifyDataSetChanged();
				}
				// Cleared after one refresh, so later calls rebind with notifyDataSetChanged
				// unless the flag is set true again.
				mParent.mShowApps = false;
			} else {
				notifyDataSetChanged();
			}
		}
	}
	
	public void setGridView(AppsCustomizeCellLayoutVertical.AppsCustomizeVerticalContainer gridView) {
		mGridView = gridView;
	}
}
