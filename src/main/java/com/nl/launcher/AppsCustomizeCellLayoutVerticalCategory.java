/*
 * Shows an app drawer tab as one vertical list grouped into titled sections, either by the first
 * letter of each app's title or by how long ago each app was installed. The constructor replaces
 * this cell layout's children with a single pinned-header list. syncPageItems rebuilds a
 * CategoryAdapter from the parent's apps and folders, picks the grouping from the tab host's sort
 * style, and binds the adapter to that list. While the list scrolls, its listener forwards the
 * pixel offset to the shared elevation controller and lights the ruler between the first and last
 * visible section titles. jumpToPosition relies on the adapter bound by the last sync.
 */
package com.nl.launcher;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nl.ad.BannerAdContainerView;
import com.nl.launcher.allapps.HeaderElevationController;
import com.nl.launcher.list.PinnedHeaderListView;
import com.nl.launcher.util.AlphabeticIndexCompat;
import com.nl.launcher.util.AppUtil;
import com.nl.launcher.util.WordLocaleUtils;
import com.nl.launcher.widget.RulerView;

import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Presents a whole page as one scrolling list instead of a grid of cells, so most cell-layout
 * hooks are overridden to act on that list.
 */
public final class AppsCustomizeCellLayoutVerticalCategory extends AppsCustomizeCellLayout {
	/**
	 * Created in the constructor; the background setters null-check it, while the other methods
	 * dereference it directly and so need the constructor to have finished.
	 */
	private PinnedHeaderListView mShortcutsAndWidgets;

	private RulerView rulerView;
	private BannerAdContainerView mBannerContainerView;

	/**
	 * Replaced on every syncPageItems and null until the first one, which is why the scroll
	 * listener checks it before reading sections.
	 */
	private CategoryAdapter mCategoryAdapter;
	private DeviceProfile grid;
	private Launcher mLauncher;
	private AlphabeticIndexCompat mIndex;
	private HeaderElevationController mElevationController;

	@Override
	public final void setBackground(Drawable d) {
		super.setBackground(d);
		// Only a nine-patch carries content padding here; its top and bottom insets go onto the
		// list, while left and right padding stay fixed at 5 and 15.
		if (d instanceof NinePatchDrawable) {
			Rect r = new Rect();
			d.getPadding(r);
			if (mShortcutsAndWidgets != null) {
				mShortcutsAndWidgets.setPadding(5, r.top, 15, r.bottom);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
		if (d instanceof NinePatchDrawable) {
			Rect r = new Rect();
			d.getPadding(r);
			if (mShortcutsAndWidgets != null) {
				mShortcutsAndWidgets.setPadding(5, r.top, 15, r.bottom);
				// The same insets go to the elevation controller so it matches the background
				// padding.
				mElevationController.updateBackgroundPadding(r);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setGridSize(int x, int y) {
		super.setGridSize(x, y);
	}

	public AppsCustomizeCellLayoutVerticalCategory(Launcher launcher, AppsCustomizePagedView parent, String tab) {
		super(launcher, parent, tab);
		mLauncher = launcher;
		AppsCustomizeTabHost mTabHost = ((AppsCustomizePagedView) mParent).getTabHost();
		// The tab host may be null, in which case the ruler and banner stay null and the scroll
		// listener skips them.
		if (mTabHost != null) {
			rulerView = mTabHost.mRulerView;
			mBannerContainerView = mTabHost.getBannerContainerView();
		}
		mIndex = mLauncher.getAlphabeticIndexCompat();
		// Clears any existing children so the list added below is the page's only child, matching
		// getPageChildCount.
		removeAllViews();
		grid = LauncherAppState.getInstance().getDynamicGrid()
				.getDeviceProfile();
		mShortcutsAndWidgets = new PinnedHeaderListView(mLauncher);
		mShortcutsAndWidgets.setDivider(null);
		mElevationController = ((AppsCustomizePagedView) mParent).getElevationController();
		mShortcutsAndWidgets.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Runs on every scroll callback, so header elevation follows the list's pixel
				// offset even before an adapter is bound.
				mElevationController.onScrolled(mShortcutsAndWidgets.computeVerticalScrollOffset());
				// Both the first and last visible positions must lie inside the adapter's count;
				// e.g. with 40 rows, first 35 and 8 visible gives a last position of 42, so the
				// ruler is left unchanged.
				if (mCategoryAdapter != null
						&& firstVisibleItem < mCategoryAdapter.getCount()
						&& firstVisibleItem + visibleItemCount - 1 < mCategoryAdapter
								.getCount()) {
					int firstSectionIndex = mCategoryAdapter
							.getSectionForPosition(firstVisibleItem);
					int lastSectionIndex = mCategoryAdapter
							.getSectionForPosition(firstVisibleItem
									+ visibleItemCount - 1);
					// Both section indices are checked against getSections() before their titles
					// are read; an out-of-range index leaves the ruler as it was.
					if (firstSectionIndex >= 0
							&& firstSectionIndex < mCategoryAdapter
									.getSections().length
							&& lastSectionIndex >= 0
							&& lastSectionIndex < mCategoryAdapter
									.getSections().length) {
						String firstSection = (String) mCategoryAdapter
								.getSectionTitle(firstSectionIndex);
						String lastSection = (String) mCategoryAdapter
								.getSectionTitle(lastSectionIndex);
						if (rulerView != null) {
							rulerView.lightRuler(firstSection, lastSection,
									false);
						}
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mBannerContainerView == null) {
					return;
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int sc = ((PinnedHeaderListView) view).computeVerticalScrollOffset();
					int scrollLength = ((PinnedHeaderListView) view).computeVerticalScrollRange() - ((PinnedHeaderListView) view).computeVerticalScrollExtent();
					int scrollLen = scrollLength - sc;
					if (scrollLen > 150) {
					} else if (mBannerContainerView.getVisibility() == View.VISIBLE) {
					}
				} else if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
				}
			}
		});
		addView(mShortcutsAndWidgets);
		
		mShortcutsAndWidgets.setFastScrollEnabled(false); 
		mShortcutsAndWidgets.setFastScrollAlwaysVisible(false);
		mShortcutsAndWidgets.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET); 
		mShortcutsAndWidgets.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);

		// Enlarge the fast scroller overlay through reflection on older platforms
		if (Build.VERSION.SDK_INT <= 19 && Build.VERSION.SDK_INT > 14) {
			// The overlay size comes from a dimension resource and is written into private fields
			// by name; each field has its own try block, so a field missing on one platform
			// version skips only that field.
			int fastScrollOverlaySize = (int) getResources().getDimension(
					com.welrovan.nl.R.dimen.fastscroll_overlay_size);
			Field fastScrollerFiled = null;
			Object fastScroller = null;
			try {
				// If the field is missing or unreadable, fastScroller stays null and all the
				// overlay changes below are skipped.
				fastScrollerFiled = AbsListView.class
						.getDeclaredField("mFastScroller");
				fastScrollerFiled.setAccessible(true);
				fastScroller = fastScrollerFiled.get(mShortcutsAndWidgets);
			} catch (Exception e) {
			}
			if (fastScrollerFiled != null && fastScroller != null) {
				try {
					Field overlaySize = fastScrollerFiled.getType()
							.getDeclaredField("mOverlaySize");
					overlaySize.setAccessible(true);
					overlaySize.set(fastScroller, fastScrollOverlaySize);
				} catch (NoSuchFieldException ex) {
				} catch (Exception e) {
				}
				try {
					Field overlayWidth = fastScrollerFiled.getType()
							.getDeclaredField("mOverlayWidth");
					overlayWidth.setAccessible(true);
					overlayWidth.set(fastScroller, fastScrollOverlaySize);
				} catch (NoSuchFieldException ex) {
				} catch (Exception e) {
				}
				try {
					Field overlayHeight = fastScrollerFiled.getType()
							.getDeclaredField("mOverlayHeight");
					overlayHeight.setAccessible(true);
					overlayHeight.set(fastScroller, fastScrollOverlaySize);
				} catch (NoSuchFieldException ex) {
				} catch (Exception e) {
				}
				try {
					// The overlay text size is half the overlay size, e.g. a 100 px overlay gives
					// 50 px letters.
					Field paint = fastScrollerFiled.getType()
							.getDeclaredField("mPaint");
					paint.setAccessible(true);
					((Paint) paint.get(fastScroller))
							.setTextSize(fastScrollOverlaySize / 2);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Throwable e) {
				}
			}
		}
	}

	@Override
	public void removeAllViewsOnPage() {
		// On an accelerated list its layer is reset to none, on JELLY_BEAN and later only;
		// otherwise this layout's child drawing caches are turned off.
		if (mShortcutsAndWidgets.isHardwareAccelerated()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mShortcutsAndWidgets.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		} else {
			setChildrenDrawnWithCacheEnabled(false);
		}
		// Removes the rows without requesting a layout pass; syncPageItems sets a new adapter
		// right afterwards.
		mShortcutsAndWidgets.removeAllViewsInLayout();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}

	@Override
	public int getPageChildCount() {
		// The whole page is one scrolling list, so it always counts as a single child.
		return 1;
	}

	/**
	 * Rebuilds the adapter from scratch: only the APPS tab gets apps and folders, and any other
	 * tab binds empty lists. Sort style 1 groups by install age newest first, 2 oldest first, and
	 * any other value by first letter. makeSections is called only after every category has been
	 * added.
	 */
	@Override
	public void syncPageItems() {
		if (mShortcutsAndWidgets != null) {
			removeAllViewsOnPage();
			System.gc();
			AppsCustomizePagedView appPage = (AppsCustomizePagedView) mParent;
			ArrayList<AppInfo> list = new ArrayList<AppInfo>();
			ArrayList<FolderInfo> folderList = new ArrayList<FolderInfo>();
			if (TextUtils.equals(mTabtag, "APPS")) {
				list.addAll(appPage.mApps);
				folderList = getFolderInfoList();
			}
			mCategoryAdapter = new CategoryAdapter(mLauncher, mShortcutsAndWidgets);
			AppsCustomizeTabHost appTabHost = appPage.getTabHost();
			int sortStyle = appTabHost.mSortStyle;
			mCategoryAdapter.setCellDimensions(getWidthGap(), getHeightGap(), grid);
			switch (sortStyle) {
			case 1:
				bindAdapterbyTime(mCategoryAdapter, list, folderList, 1);
				break;
			case 2:
				bindAdapterbyTime(mCategoryAdapter, list, folderList, 2);
				break;
			default:
				bindAdapterbyLetter(mCategoryAdapter, list, folderList);
			}
			mCategoryAdapter.makeSections();
			
			// The header is inflated with the list as parent for its layout params but not
			// attached; it is then sized to one cell wide and one cell plus 40 px tall.
			TextView v = (TextView) LayoutInflater
			.from(mLauncher)
			.inflate(com.welrovan.nl.R.layout.pinned_header_listview_side_header, mShortcutsAndWidgets, false);

			mShortcutsAndWidgets.setPinnedHeaderView(v);
			v.setWidth(grid.cellWidthPx);
			v.setHeight(grid.cellHeightPx+40);
			mShortcutsAndWidgets.setAdapter(mCategoryAdapter);
			mShortcutsAndWidgets.setEnableHeaderTransparencyChanges();
			if (!mShortcutsAndWidgets.isHardwareAccelerated()) {
				mShortcutsAndWidgets.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else {
				// This goes to the override below, which builds a cache for each row attached at
				// that moment.
				setChildrenDrawnWithCacheEnabled(true);
				setChildrenDrawingCacheEnabled(true);
			}
		}
	}

	/**
	 * Folders, if any, form the first category. Each app is bucketed by its age since
	 * firstInstallTime into within a day, within 7 days, within 30 days, or older, with inclusive
	 * bounds. timeStyle 2 adds buckets oldest first and any other value newest first; empty
	 * buckets are skipped.
	 */
	private void bindAdapterbyTime(CategoryAdapter adapter,
			ArrayList<AppInfo> appInfos, ArrayList<FolderInfo> folderList,
			int timeStyle) {
		ArrayList<ItemInfo> today = new ArrayList<ItemInfo>();
		ArrayList<ItemInfo> oneWeek = new ArrayList<ItemInfo>();
		ArrayList<ItemInfo> oneMonth = new ArrayList<ItemInfo>();
		ArrayList<ItemInfo> longAgo = new ArrayList<ItemInfo>();
		Resources resource = mLauncher.getResources();
		if (folderList.size() > 0) {
			adapter.addCategory(
					resource.getString(com.welrovan.nl.R.string.category_installed_folder),
					new ArrayList<ItemInfo>(folderList));
		}
		for (AppInfo appInfo : appInfos) {
			if (appInfo == null) {
				continue;
			}
			long installTime = appInfo.firstInstallTime;
			// The current time is read again for each app. E.g. an app installed 3 days ago gives
			// 259,200,000 ms, which is above oneDay (86,400,000) and not above sevenDays, so it
			// goes to oneWeek. An install time in the future gives a negative age and lands in
			// today.
			long now = System.currentTimeMillis();
			long oneDay = 24 * 60 * 60 * 1000;
			long sevenDays = 7 * oneDay;
			long thirtyDays = 30 * oneDay;
			if ((now - installTime) <= oneDay) {
				today.add(appInfo);
			} else if ((now - installTime) <= sevenDays) {
				oneWeek.add(appInfo);
			} else if ((now - installTime) <= thirtyDays) {
				oneMonth.add(appInfo);
			} else {
				longAgo.add(appInfo);
			}
		}
		if (timeStyle == 2) {
			if (longAgo.size() > 0) {
				adapter.addCategory(resource
						.getString(com.welrovan.nl.R.string.category_installed_long_ago),
						longAgo);
			}
			if (oneMonth.size() > 0) {
				adapter.addCategory(resource
						.getString(com.welrovan.nl.R.string.category_installed_one_month),
						oneMonth);
			}
			if (oneWeek.size() > 0) {
				adapter.addCategory(resource
						.getString(com.welrovan.nl.R.string.category_installed_one_week),
						oneWeek);
			}
			if (today.size() > 0) {
				adapter.addCategory(resource
						.getString(com.welrovan.nl.R.string.category_installed_today), today);
			}
		} else {
			if (today.size() > 0) {
				adapter.addCategory(resource
						.getString(com.welrovan.nl.R.string.category_installed_today), today);
			}
			if (oneWeek.size() > 0) {
				adapter.addCategory(resource
						.getString(com.welrovan.nl.R.string.category_installed_one_week),
						oneWeek);
			}
			if (oneMonth.size() > 0) {
				adapter.addCategory(resource
						.getString(com.welrovan.nl.R.string.category_installed_one_month),
						oneMonth);
			}
			if (longAgo.size() > 0) {
				adapter.addCategory(resource
						.getString(com.welrovan.nl.R.string.category_installed_long_ago),
						longAgo);
			}
		}
	}

	/**
	 * Folders always open a "#" category, even when there are none. Each app's key comes from the
	 * launcher's alphabetic index when it is present, and from WordLocaleUtils otherwise. Apps
	 * with an empty title go under "#", and apps whose key comes back empty are not added at all.
	 */
	private void bindAdapterbyLetter(CategoryAdapter adapter,
			ArrayList<AppInfo> list, ArrayList<FolderInfo> folderList) {
		adapter.addCategory("#", new ArrayList<ItemInfo>(folderList));
		WordLocaleUtils wordLocale = WordLocaleUtils.getIntance();
		AlphabeticIndexCompat index = mLauncher.getAlphabeticIndexCompat();
		for (AppInfo appInfo : list) {
			if (appInfo == null) {
				continue;
			}
			CharSequence title = appInfo.title;
			if (TextUtils.isEmpty(title)) {
				adapter.addCategory("#".toUpperCase(), appInfo);
				continue;
			}
			String key = null;
			if (null != index) {
				key = index.computeSectionName(title.toString());
			} else {
				key = wordLocale.getSortKey(title.toString());
			}
			if (!TextUtils.isEmpty(key)) {
				// Only the first character is kept, e.g. a key "Ab" becomes "A"; it is upper-cased
				// before being added, so "a" and "A" share one section.
				key = key.substring(0, 1);
				int keyCode = key.codePointAt(0);
				// Digits and non-breaking spaces go into the "#" section
				if (AppUtil.isDigital(key) || keyCode == 160) {
					key = "#";
				}
				adapter.addCategory(key.toUpperCase(), appInfo);
			}
		}
	}

	/**
	 * Copies every folder from the shared LauncherModel.sAppsFolders map and sorts them by trimmed
	 * title with the default-locale Collator, so the order follows locale rules rather than raw
	 * character codes.
	 */
	private ArrayList<FolderInfo> getFolderInfoList() {
		ArrayList<FolderInfo> list = new ArrayList<FolderInfo>();
		for (FolderInfo ci : LauncherModel.sAppsFolders.values()) {
			list.add(ci);
		}
		Collections.sort(list, new Comparator<FolderInfo>() {
			
			public int compare(FolderInfo lhs, FolderInfo rhs) {
				Collator collator = Collator.getInstance();
				return collator.compare(lhs.title.toString().trim(), rhs.title
						.toString().trim());
			}
		});
		return list;
	}

	public ListView getCategoryListView() {
		return mShortcutsAndWidgets;
	}

	/**
	 * Acts on the list's rows rather than this layout's direct children, and only on rows attached
	 * at the time; when enabling, each row's cache is built immediately with auto-scaling.
	 */
	@Override
	protected void setChildrenDrawingCacheEnabled(boolean enabled) {
		final int count = mShortcutsAndWidgets.getChildCount();
		for (int i = 0; i < count; i++) {
			final View view = mShortcutsAndWidgets.getChildAt(i);
			view.setDrawingCacheEnabled(enabled);
			if (enabled) {
				view.buildDrawingCache(true);
			}
		}
	}

	/**
	 * Converts a child position into the list row of its section and scrolls there; the cast
	 * requires syncPageItems to have bound a CategoryAdapter first.
	 */
	@Override
	public void jumpToPosition(int position) {
		int p = ((CategoryAdapter) mShortcutsAndWidgets.getAdapter()).getSectionForChild(position);
		mShortcutsAndWidgets.setSelection(p);
	}
}
