/*
 * Shows one drawer tab as a single scrolling list of apps instead of a grid of cells. The
 * constructor swaps the cell children for one list view and wires a scroll listener that maps the
 * first and last visible rows to index letters and lights them on the side ruler. syncPageItems
 * rebuilds the data from the parent view's apps plus apps resolved from folder contents, sorts it
 * by a letter key, and installs a fresh AppAdapter. The scroll listener reads mIndex, which is
 * only assigned at the end of the constructor, so it checks it for null.
 */
package com.nl.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welrovan.nl.R;
import com.nl.ad.BannerAdContainerView;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.AlphabeticIndexCompat;
import com.nl.launcher.util.WordLocaleUtils;
import com.nl.launcher.widget.RulerView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class AppsCustomizeCellLayoutList extends
		AppsCustomizeCellLayout {

	/**
	 * A list whose scroll metrics are redeclared public so the scroll listener can read them
	 * through a MyListView cast.
	 */
	final class MyListView extends ListView {
		public MyListView(Context context) {
			super(context);
		}
		public final int computeVerticalScrollOffset() {
			return super.computeVerticalScrollOffset();
		}

		public final int computeVerticalScrollExtent() {
			return super.computeVerticalScrollExtent();
		}

		public final int computeVerticalScrollRange() {
			return super.computeVerticalScrollRange();
		}
	}

	private AppsCustomizePagedView mParent;
	private LayoutInflater mLayoutInflater;
	private Launcher mLauncher;

	private ListView mShortcutsAndWidgets;
	private BannerAdContainerView mBannerContainerView;

	// 侧栏
	private RulerView mRulerView;
	private AlphabeticIndexCompat mIndex;

	public AppsCustomizeCellLayoutList(Launcher activity,
			AppsCustomizePagedView view, String tabtag) {
		// The super constructor may add grid children, so removeAllViews below clears them and
		// leaves the list as the only child, matching getPageChildCount returning 1.
		super(activity, view, tabtag);
		mLauncher = activity;
		mParent = view;
		AppsCustomizeTabHost tabHost = mParent.getTabHost();
		if (tabHost != null) {
			mRulerView = tabHost.mRulerView;
			mBannerContainerView = tabHost.getBannerContainerView();
		}
		mLayoutInflater = mLauncher.getInflater();
		removeAllViews();
		mShortcutsAndWidgets = new MyListView(mLauncher);
		mShortcutsAndWidgets.setDivider(getResources().getDrawable(
				R.drawable.all_apps_list_divider));

		mShortcutsAndWidgets.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mBannerContainerView == null) return;
				if (scrollState == SCROLL_STATE_IDLE) {
					// Works out how many pixels are left to scroll below the viewport: with range
					// 2000, extent 800 and offset 1100 this gives 100.
					int offset = ((MyListView)view).computeVerticalScrollOffset();
					int max = ((MyListView)view).computeVerticalScrollRange() - ((MyListView)view).computeVerticalScrollExtent() -  offset;
					if (max > 150) {
					} else if (mBannerContainerView.getVisibility() == View.VISIBLE) {
					}
				} else if (SCROLL_STATE_FLING == scrollState) {
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Child 0 is the topmost attached row and child visibleItemCount-1 the bottom one;
				// when nothing is visible that index is -1, getChildAt returns null and both
				// labels stay empty.
				View firstView = mShortcutsAndWidgets.getChildAt(0);
				View lastView = mShortcutsAndWidgets
						.getChildAt(visibleItemCount - 1);
				String firstStr = "";
				String lastStr = "";
				if (firstView != null) {
					Object firstTga = firstView.getTag();
					if (firstTga instanceof ItemInfo) {
						ItemInfo firstInfo = (ItemInfo) firstTga;
						// Uses the alphabetic index for the section name when it exists, else the
						// first letter from the word helper; the title is cast to String for the
						// helper.
						firstStr = (mIndex != null) ? mIndex
								.computeSectionName(firstInfo.title)
								: WordLocaleUtils.getIntance().getFirstLetter(
										(String) firstInfo.title);
					}
				}
				if (lastView != null) {
					Object lastTag = lastView.getTag();
					if (lastTag instanceof ItemInfo) {
						ItemInfo lastInfo = (ItemInfo) lastTag;
						lastStr = (mIndex != null) ? mIndex
								.computeSectionName(lastInfo.title)
								: WordLocaleUtils.getIntance().getFirstLetter(
										(String) lastInfo.title);
					}
				}
				if (mRulerView != null) {
					// Passes the letters of the first and last visible rows so the ruler can
					// highlight that span.
					mRulerView.lightRuler(firstStr, lastStr, false);
				}
			}
		});

		addView(mShortcutsAndWidgets);
		// Assigned after the listener is attached, which is why onScroll tolerates a null index.
		mIndex = mLauncher.getAlphabeticIndexCompat();
	}

	@Override
	public void removeAllViewsOnPage() {
		// Drops the list rows without requesting a layout; syncPageItems sets a new adapter right
		// after.
		mShortcutsAndWidgets.removeAllViewsInLayout();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setLayerType(LAYER_TYPE_NONE, null);
		}
	}

	@Override
	public int getPageChildCount() {
		return 1;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void syncPageItems() {
		if (mShortcutsAndWidgets != null) {
			// Each sync starts from an empty list and builds a new adapter rather than updating
			// the old one.
			removeAllViewsOnPage();
			// 获取数据
			AppsCustomizePagedView appsView = mParent;
			ArrayList<Object> visibleApps = new ArrayList<Object>();
			ArrayList<ItemInfo> visibleFolders = new ArrayList<ItemInfo>();
			// Only the APPS tab gets data; any other tab tag ends with an empty list and an
			// adapter of zero rows.
			if (TextUtils.equals(mTabtag, "APPS")) {
				visibleApps.addAll(appsView.mApps); 
				visibleFolders = getFolderItemList();
			} 
			ArrayList<ItemInfo> mainItems = new ArrayList<ItemInfo>();
			mainItems.addAll(visibleFolders);
			// Folder-resolved apps are added before the parent's apps, but the sort below decides
			// the final order.
			mainItems.addAll((ArrayList) visibleApps);
			// 排序 
			final Collator collator = Collator.getInstance();
			Collections.sort(mainItems, new Comparator<Object>() {
				@Override
				public int compare(Object arg0, Object arg1) {
					// Titles are trimmed; one whose first character is not an ASCII letter is
					// replaced by the helper's first letter, so a Latin title such as "Maps" keeps
					// its full text while other titles sort by that letter key. Empty titles
					// compare as the empty string.
					ItemInfo t1 = (ItemInfo) arg0;
					ItemInfo t2 = (ItemInfo) arg1;
					String left = t1.title.toString().trim();
					if (left.length() == 0) {
						left = "";
					} else if (!left.substring(0, 1).matches("[a-zA-Z]+")) {
						left = WordLocaleUtils.getIntance().getFirstLetter(
								left);
					}
					String right = t2.title.toString().trim();
					if (right.length() == 0) {
						right = "";
					} else if (!right.substring(0, 1).matches("[a-zA-Z]+")) {
						right = WordLocaleUtils.getIntance().getFirstLetter(
								right);
					}
					int valobj = collator.compare(left, right);
					// When the keys tie, for example two apps titled "Camera", the component names
					// decide, giving a fixed order; this cast needs both items to be AppInfo.
					if (valobj == 0) {
						AppInfo v1 = (AppInfo) t1;
						AppInfo v2 = (AppInfo) t2;
						return v1.componentName.compareTo(
								v2.componentName);
					}
					return valobj;
				}
			});
			AppAdapter adapter = new AppAdapter(mainItems);
			mShortcutsAndWidgets.setAdapter(adapter);
		}
	}

	// 获取目录包含应用数据
	private ArrayList<ItemInfo> getFolderItemList(){
		final ArrayList<ItemInfo> visibleFolders = new ArrayList<ItemInfo>();
		// For each folder shortcut, scans the full app list for the first app with the same
		// component and adds that app; shortcuts with no match add nothing. Cost grows with
		// folders times contents times apps.
		for (FolderInfo folderInfo : LauncherModel.sAppsFolders.values()) {
            for (ShortcutInfo shortcutInfo : folderInfo.contents) {
                for (AppInfo appinfo : mLauncher.getModel().mBgAllAppsList.data) {
                	ComponentName cmp = shortcutInfo.intent.getComponent();
                	if(cmp.compareTo(appinfo.componentName) == 0){
                		visibleFolders.add(appinfo);
                		break;
                	}
                }
            }
        }
		return visibleFolders;
	}
	
	@Override
	public void jumpToPosition(int position) {
		// The position is an index into the sorted adapter data.
		mShortcutsAndWidgets.setSelection(position);
	}

	public ListView getAppsListView() {
		return mShortcutsAndWidgets;
	}

	private final class AppAdapter extends BaseAdapter {
		private ArrayList<ItemInfo> mData;

		float textSize = 0.0f;

		int left;

		int top;

		int LIST_TEXT_MARGIN;
 
		@Override
		public Object getItem(int p) {
			return getItemInfo(p);
		}

		public AppAdapter(ArrayList<ItemInfo> data) {
			mData = data;
			Resources res = mLauncher.getResources();
			left = res
					.getDimensionPixelOffset(R.dimen.drawer_list_padding_left_right);
			top = res
					.getDimensionPixelOffset(R.dimen.drawer_list_padding_top_bottom);
			LIST_TEXT_MARGIN = res
					.getDimensionPixelOffset(R.dimen.drawer_list_text_margin_left);
			// The integer resource is stored as a float and later passed to setTextSize.
			textSize = res.getInteger(R.integer.drawer_list_text_size);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		private ItemInfo getItemInfo(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			ItemInfo info = getItemInfo(position);
			return info.id;
		}

		@Override
		public boolean hasStableIds() {
			// Row ids come from each item's id field, which the list uses to keep selection across
			// data changes.
			return true;
		}

		@Override
		public int getItemViewType(int position) {
			// Apps map to type 0, folders to 1 and anything else to 2, matching the three types
			// reported by getViewTypeCount.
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
			ItemInfo info = getItemInfo(position);
			View view = null;
			if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
				PagedViewIcon icon = null;
				// A recycled view is reused only if it is already an icon; new icons get list
				// padding, text size and the parent's click, long-click, touch and key handlers
				// once at creation.
				if (convertView == null || !(convertView instanceof PagedViewIcon)) {
					icon = (PagedViewIcon) mLayoutInflater.inflate(R.layout.apps_customize_application,
							mShortcutsAndWidgets, false);
					convertView = icon;
					icon.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					icon.setPadding(left, top, left, top);
					icon.setCompoundDrawablePadding(LIST_TEXT_MARGIN);
					icon.setTextSize(textSize);

					icon.setOnClickListener(mParent);
					icon.setOnLongClickListener(mParent);
					icon.setOnTouchListener(mParent);
					icon.setOnKeyListener(mParent);
				} else {
					icon = (PagedViewIcon) convertView;
				}
				// Applied on every call so a recycled icon shows the current row's app.
				icon.applyFromApplicationInfoByList((AppInfo) info, mParent);
				view = icon;
			} else if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {
				// Folder rows are inflated anew on each call with their label hidden; no click
				// handler is attached here, only long-click, touch and key.
				FolderIcon fi = FolderIcon.fromXml(R.layout.folder_icon_list,
						mLauncher, mShortcutsAndWidgets, (FolderInfo) info);
				fi.setFolderIconNameColor(SettingData.getDrawerIconLabelColor(mLauncher));
				fi.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				fi.setTextVisible(false);
				fi.setOnLongClickListener(mParent);
				fi.setOnTouchListener(mParent);
				fi.setOnKeyListener(mParent);
				view = fi;
			}
			return view;
		}
	}
}
