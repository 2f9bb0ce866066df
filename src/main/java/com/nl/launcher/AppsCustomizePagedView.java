/*
 * Shows the all-apps drawer as a set of pages built from three sources: the sorted app list mApps,
 * the drawer folders in LauncherModel.sAppsFolders, and a prefix of suggestion items on page 0.
 * setApps, addApps, removeApps and updateApps edit mApps and rebuild the A–Z index.
 * updatePageCountsAndInvalidateData then recounts the pages, which also rebuilds the suggestions,
 * and has the paged base class rebuild the pages through syncPages and syncPageItems. Page numbers
 * run in reverse child order through indexToPage. A row is stored globally as page *
 * ALLAPPS_PAGE_COUNTY + row. In edit mode the view registers with the DragController as a drop
 * target. It reorders cells on a timer while a drag hovers, and saves the resulting order to
 * shared preferences, which checkAppsPositionChange reapplies for sort style 5.
 */
package com.nl.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.effect.EffectManager;
import com.android.effect.TransitionEffect;
import com.calvetec.util.AppScanner;
import com.galtanix.ads.AdStatsStore;
import com.galtanix.model.AdOfferLoader;
import com.galtanix.model.MobiOfferService;
import com.galtanix.model.AdStateManager;
import com.galtanix.util.OfferRouter;
import com.galtanix.views.LockScreenView;
import com.cloudtech.ads.core.CTAdvanceNative;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.MultiAdsEventListener;
import com.duapps.ad.entity.strategy.NativeAd;
import com.facebook.ads.j;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.lib.ch.ChargingVersionService;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;
import com.nl.analytics.EventLogger;
import com.nl.ad.AdClickForwarder;
import com.nl.ad.BannerAdContainerView;
import com.nl.ad.FacebookAdRecommendView;
import com.nl.ad.MobvistaAdManager;
import com.nl.ad.PromotionAdLoader;
import com.nl.ad.RecentAdManager;
import com.nl.ad.SuggestAdLoader;
import com.nl.draggablegridviewpager.DraggableGridViewPager;
import com.nl.launcher.allapps.HeaderElevationController;
import com.nl.launcher.compat.UserHandleCompat;
import com.nl.launcher.data.DrawerSortByFavoriteManager;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.AlphabeticIndexCompat;
import com.nl.launcher.util.AppUtil;
import com.nl.launcher.util.ComponentKey;
import com.nl.launcher.util.WordLocaleUtils;
import com.nl.launcher.widget.RulerView;
import com.nl.launcher.widget.RulerViewTextToast;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * One view acts as the drawer's pager, click and key handler, drag source, drop target and ruler
 * listener. The DragController callbacks act only while mIsEditMode is set, apart from the plain
 * drag-to-workspace path.
 */
public class AppsCustomizePagedView extends PagedViewWithDraggableItems implements View.OnClickListener,
		View.OnKeyListener, DragController.DragListener, DragScroller, DragSource, DropTarget, LauncherTransitionable,
		PagedViewIcon.PressedCallback, PagedViewWidget.ShortPressListener, SuggestAppsUpdate,
		RulerView.OnRulerChangeListener {

	/**
	 * Only Applications exists; getSaveInstanceStateIndex and getCurrentPageDescription throw a
	 * RuntimeException for any other value.
	 */
	public static final class ContentType {
		public static final int Applications = 1;
	}

	/**
	 * Columns per page, set in the constructor from the device profile. It is static, so every
	 * instance shares the value used by the reorder and drop math.
	 */
	public static int ALLAPPS_PAGE_COUNTX;
	/**
	 * Rows per page, used to split a global cellY into page and row: with 5 rows, cellY 12 is page
	 * 2, row 2. It holds the full profile row count even in landscape, matching the grid size that
	 * syncPages sets.
	 */
	public static int ALLAPPS_PAGE_COUNTY;
	/**
	 * These four constants drive only the "Standard" page animation in screenScrolled: camera
	 * distance, minimum scale, rotation pivot as a fraction of page width, and maximum edge
	 * rotation in degrees.
	 */
	private static float CAMERA_DISTANCE = 6500f;
	private static float TRANSITION_SCALE_FACTOR = 0.74f;
	private static float TRANSITION_PIVOT = 0.65f;
	private static float TRANSITION_MAX_ROTATION = 22;
	/**
	 * When true, all four list-editing entry points do nothing, and onMeasure treats the data as
	 * ready right away.
	 */
	public static boolean DISABLE_ALL_APPS = false;

	/**
	 * Corner badges for suggestion icons, decoded once on first use in applySuggestApp and reused
	 * for every later icon.
	 */
	Bitmap mAdSuggestBitmap;
	Bitmap mDownloadSuggestBitmap;
	private final LayoutInflater mLayoutInflater;
	private final PackageManager mPackageManager;
	/**
	 * Kept sorted by getComparator, so the binary search in addAppsWithoutInvalidate stays valid.
	 * Apps that sit in a drawer folder are kept out of it, because the folder icon represents
	 * them.
	 */
	ArrayList<AppInfo> mApps;
	/**
	 * Items laid out at the start of page 0 before the folders. It stays null until
	 * updateSuggestAppInfos first runs, then is padded with placeholders of infoType -100 up to
	 * one or two full rows.
	 */
	ArrayList<AppInfo> mSuggestApps;
	/**
	 * Ad items carried from one suggestion refresh to the next; appended after the real
	 * suggestions when there are at most two rows of them.
	 */
	ArrayList<AppInfo> mRecommendApps; // recommend ad icon
	/**
	 * When true, the second suggestion row is replaced by the tab host's banner container spanning
	 * the full row, and only the first row of icons is laid out.
	 */
	boolean mShowFBBanner;
	private int mContentType = ContentType.Applications;

	/**
	 * Global item index kept to restore the page after a rebuild; -1 means none is kept.
	 */
	private int mSaveInstanceStateItemIndex = -1;
	/**
	 * Interpolators used only by the "Standard" effect in screenScrolled, for page depth and for
	 * the alpha of the pages on each side.
	 */
	Workspace.ZInterpolator mZInterpolator = new Workspace.ZInterpolator(0.5f);
	private AccelerateInterpolator mAlphaInterpolator = new AccelerateInterpolator(0.9f);
	private DecelerateInterpolator mLeftScreenAlphaInterpolator = new DecelerateInterpolator(4);
	private final Canvas mCanvas;
	protected IconCache mIconCache;
	protected boolean finishAllAppsBind = false;
	private Launcher mLauncher;
	ArrayList<AppsCustomizeAsyncTask> mRunningTasks;
	private boolean mAdVersionControlShow = false;
	/**
	 * Effect name and object chosen from settings by initEffect; screenScrolled uses its own
	 * animation when the name is "Standard".
	 */
	private String mEffectDrawerStr; // 过渡效果名字
	private TransitionEffect mEffect; // 过渡效果

	/**
	 * Refresh counters for updateSuggestAppInfos. counting picks which ad loader is tried first,
	 * and bannerCounting decides on which refreshes the banner row is shown.
	 */
	int counting;
	int bannerCounting;

	private int mCellWidth;
	private int mContentHeight;
	private int mContentWidth;
	private AppInfo mCurrentDragInfo;
	private View mCurrentDragView;
	private DragController mDragController;
	private boolean mHasShownAllAppsCling;
	private AppsCustomizeTabHost mTabHost;
	private RulerViewTextToast mToast;
	/**
	 * Screen size read once in the constructor. getHitRectRelativeToDragLayer uses it to make the
	 * drop area cover the whole screen.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	public boolean mShowApps = false;

	/**
	 * The constructor reads the grid from the device profile before any measure, so the page
	 * counts and the static column and row values are set before setup and onMeasure.
	 */
	public AppsCustomizePagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayoutInflater = LayoutInflater.from(context);
		mPackageManager = context.getPackageManager();
		mApps = new ArrayList<AppInfo>();
		mIconCache = LauncherAppState.getInstance().getIconCache();
		mCanvas = new Canvas();
		mRunningTasks = new ArrayList<AppsCustomizeAsyncTask>();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppsCustomizePagedView, 0, 0);
		DynamicGrid dynamicGrid = LauncherAppState.getInstance().getDynamicGrid();
		DeviceProfile grid = dynamicGrid.getDeviceProfile();

		// Reads styled attribute indices 6 and 7 into the cling focus fields, defaulting to 0;
		// a.recycle() must follow, since the TypedArray is pooled.
		mClingFocusedX = a.getInt(6, 0);
		mClingFocusedY = a.getInt(7, 0);
		a.recycle();

		// Adjacent pages are not faded in by the base class; screenScrolled sets page alpha
		// itself.
		mFadeInAdjacentScreens = false;

		// Unless otherwise specified this view is important for accessibility.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
				setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		}

		// mMaxNumItems uses the full row count, because it is computed before the landscape
		// decrement of mMaxCountY that follows.
		mMaxCountX = grid.allAppsNumCols;
		mMaxCountY = grid.allAppsNumRows;
		mMaxNumItems = mMaxCountX * mMaxCountY;
		// The column count is published for the static reorder math. mMaxCountY then loses one row
		// in landscape, while ALLAPPS_PAGE_COUNTY keeps the full profile row count.
		AppsCustomizePagedView.ALLAPPS_PAGE_COUNTX = mMaxCountX;

		// one row less in landscape
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			mMaxCountY--;
		// This is the full allAppsNumRows, which is what syncPages hands to setGridSize, so
		// reorder math and the grid size agree in landscape too.
		AppsCustomizePagedView.ALLAPPS_PAGE_COUNTY = grid.allAppsNumRows;

		// The context is cast to Launcher here, so this view can only be inflated inside a
		// Launcher activity.
		mWidth = AppScanner.getScreenWidth((Launcher) this.getContext());
		mHeight = AppScanner.getScreenHeight((Launcher) this.getContext());
	}

	@Override
	public final void setDesktopLooper(boolean isLooper) {
		super.setDesktopLooper(isLooper);
	}

	/**
	 * Runs from the base constructor, so it must not rely on fields that the constructor sets
	 * later. Pages are laid out from the top instead of being centered vertically.
	 */
	@Override
	protected final void init() {
		super.init();
		mCenterPagesVertically = false;

		Context context = getContext();
		// The integer resource is a percentage: a value of 50 gives a drag slope threshold of 0.5.
		setDragSlopeThreshold(context.getResources()
				.getInteger(com.welrovan.nl.R.integer.config_appsCustomizeDragSlopeThreshold) / 100f);
		initEffect(false);
	}

	/**
	 * 初始化效果
	 */
	public final void initEffect(boolean newEffect) {
		// Called from init and again when settings change; the newEffect flag is passed to
		// EffectManager.getInstance so a fresh manager can be used.
		mEffectDrawerStr = SettingData.getDrawerTransition(getContext());
		int i = SettingData.getTransitionEffect(mEffectDrawerStr);
		mEffect = EffectManager.getInstance(newEffect).getEffect(i);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Gives the global index of the middle item on the current page. For example, a 4×5 page is 20
	 * items; on page 2 with 12 children the index is 12 / 2 + 2 * 20 = 46. The result is cached
	 * until reset or onPageEndMoving sets it back to -1.
	 */
	final int getSaveInstanceStateIndex() {
		try {
			// The value is computed only when no index is cached, so a value set by
			// restorePageForIndex is returned unchanged.
			if (mSaveInstanceStateItemIndex == -1) {
				int index;
				if (getChildCount() > 0) {
					int currentPage = getCurrentPage();
					if (mContentType != ContentType.Applications) {
						throw new RuntimeException("Invalid ContentType");
					}
					ShortcutAndWidgetContainer container = ((AppsCustomizeCellLayout) getPageAt(currentPage))
							.getShortcutsAndWidgets();
					int numItemsPerPage = mCellCountX * mCellCountY;
					int childCount = container.getChildCount();
					if (childCount > 0) {
						index = childCount / 2 + currentPage * numItemsPerPage;
					} else {
						index = -1;
					}
				} else {
					index = -1;
				}
				mSaveInstanceStateItemIndex = index;
			}
		} catch (Exception e) {
			// Any failure, such as a page that is not an AppsCustomizeCellLayout, stores 0 instead
			// of failing the save.
			mSaveInstanceStateItemIndex = 0;
		}
		return mSaveInstanceStateItemIndex;
	}

	/**
	 * Negative indexes are ignored, so a missing saved value leaves the current index in place.
	 */
	final void restorePageForIndex(int index) {
		if (index >= 0) {
			mSaveInstanceStateItemIndex = index;
		}
	}

	/**
	 * The first measure after the data is ready does the one-time setup: cell counts, page counts
	 * and the first page load. Every later measure only calls the base class.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (!isDataReady()) {
			// && binds tighter than ||. Data counts as ready when the drawer is disabled, when
			// apps exist, or when the model has loaded, folders exist and the app list is empty
			// (every app sits in a folder).
			if (DISABLE_ALL_APPS || !mApps.isEmpty()
					|| mLauncher.getModel().isAllAppsLoaded() && !LauncherModel.sAppsFolders.isEmpty() && mApps.isEmpty()) {
				setDataIsReady();
				setMeasuredDimension(widthSize, heightSize);

				mIsScrollVertical = SettingData.getIsVerticalOrientation(mLauncher);

				DynamicGrid dynamicGrid = LauncherAppState.getInstance().getDynamicGrid();
				DeviceProfile grid = dynamicGrid.getDeviceProfile();
				mCellCountX = grid.allAppsNumCols;
				mCellCountY = grid.allAppsNumRows;
				mCellWidth = grid.cellWidthPx;
				if (mIsScrollVertical) {
					// In vertical mode a single page must hold everything. Integer.MAX_VALUE /
					// columns rows keeps columns * rows from overflowing: with 4 columns this
					// gives 536870911 rows, and the product is 2147483644.
					mCellCountY = Integer.MAX_VALUE / mCellCountX;
				} else {
					// Horizontal paging has no scrolled list, so the header elevation is reset to
					// its unscrolled state.
					mElevationController.onScrolled(0);
				}

				// Needs mCellCountX and mCellCountY from the lines above; it also rebuilds
				// mSuggestApps, which the page math below depends on.
				updatePageCounts();
				// Force a measure to update recalculate the gaps
				mContentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
				mContentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
				boolean contentIsRefreshable = getTabHost().isTransitioning();
				// Maps the saved item index to its page: index 46 with 20 items per page gives
				// page 2. An index at or beyond mApps.size() falls back to page 0.
				int page = (mSaveInstanceStateItemIndex >= 0 && mSaveInstanceStateItemIndex < mApps.size()) ? mSaveInstanceStateItemIndex / (mCellCountX * mCellCountY) : 0;

				page = Math.max(0, page);
				// The boolean from the tab host's transition state is passed as the second
				// argument of the base class's invalidatePageData.
				invalidatePageData(page, contentIsRefreshable);

				if (!contentIsRefreshable) {
					post(new Runnable() {
						public void run() {
						}
					});
				}

				// Before API 16 every page gets a hardware layer at once; from API 16
				// enableHwLayersOnVisiblePages limits layers to the visible pages.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					final int childCount = getChildCount();
					for (int i = 0; i < childCount; i++) {
						getPageAt(i).setLayerType(View.LAYER_TYPE_HARDWARE, null);
					}
				}
			}
		}
		// Always runs, so children are measured whether or not the setup above took place.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Must be called before the first measure or click, since onMeasure, getTabHost and most
	 * handlers read mLauncher and mDragController.
	 */
	public final void setup(Launcher launcher, DragController dragController) {
		mLauncher = launcher;
		mDragController = dragController;
		// The ruler toast is attached to the drag layer, so it draws above the drawer pages.
		mToast = new RulerViewTextToast(getContext(), mLauncher.getDragLayer());
		View tabHost = getTabHost().findViewById(com.welrovan.nl.R.id.apps_drawer_tab_container);
		// The elevation controller is created only once, so calling setup again keeps the existing
		// one.
		if (mElevationController == null) {
			mElevationController = HeaderElevationController.newController(tabHost);
		}
	}

	/**
	 * The caller's list itself becomes mApps and is changed in place: folder members are removed
	 * and the rest is sorted.
	 */
	public final void setApps(ArrayList<AppInfo> list) {
		if (!DISABLE_ALL_APPS) {
			mApps = list;
			HashMap<Long, FolderInfo> folders = LauncherModel.sAppsFolders;
			ArrayList<AppInfo> folderApps = new ArrayList<AppInfo>();
			ArrayList<Long> needRemoveFolderIds = new ArrayList<Long>();
			// Folders with fewer than two items are marked for removal. For the others, every app
			// whose component matches a folder shortcut is collected so it can be taken out of the
			// flat list.
			for (FolderInfo folderInfo : folders.values()) {
				ArrayList<ShortcutInfo> folderAppInfos = folderInfo.contents;
				if (folderAppInfos.size() < 2) {
					needRemoveFolderIds.add(folderInfo.id);
				} else {
					for (AppInfo app : mApps) {
						for (ShortcutInfo folderApp : folderAppInfos) {
							try {
								// A shortcut without a component throws inside this block; the
								// exception is swallowed, so that shortcut simply does not match.
								if (folderApp.intent.getComponent().compareTo(app.componentName) == 0) {
									folderApps.add(app);
								}
							} catch (Exception e) {

							}
						}
					}
				}
			}
			// Folders are removed after the loop because removing from sAppsFolders while
			// iterating its values() view would break the iteration.
			for (int i = 0; i < needRemoveFolderIds.size(); i++) {
				folders.remove(needRemoveFolderIds.get(i));
			}
			new StringBuilder().append("drawer folder contains ").append(folderApps.size()).append(" shortcut and current mApps size=").append(mApps.size());

			// Removes apps that belong to a folder; an app matching several folders appears
			// several times in folderApps, which does not matter here.
			mApps.removeAll(folderApps);

			new StringBuilder().append("after remove sth, mApps size = ").append(mApps.size());

			try {
				// If sorting throws, the stack trace is printed and mApps keeps its earlier order.
				Collections.sort(mApps, getComparator(mLauncher));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The alpha index must be rebuilt after the sort, since it stores positions in mApps;
			// the page rebuild comes last.
			buildQuickAlphaSearchCacheForApps();
			updatePageCountsAndInvalidateData();
			// From here on, updateSuggestAppInfos may place ad entries among the suggestions.
			finishAllAppsBind = true;
		}
	}

	/**
	 * Inserts each new app at its sorted position without rebuilding pages. Apps the settings mark
	 * as hidden or private are first dropped from the caller's list.
	 */
	private void addAppsWithoutInvalidate(ArrayList<AppInfo> list) {
		// We add it in place, in alphabetical order
		String hidePkgs = SettingData.getHideAppsPkg(mLauncher);
		String lockCpnNames = SettingData.getCommonPrivateFolderApps(mLauncher);
		
		ArrayList<AppInfo> toRemoveList = new ArrayList<AppInfo>();
		// Both settings are ';'-terminated strings. Hidden entries are package names and private
		// entries are flattened components, so "com.a.b;" in the hidden string removes every
		// activity of package com.a.b.
		if(!hidePkgs.equals("") || !lockCpnNames.equals("")){
			for(AppInfo app : list){
				ComponentName cn = app.componentName;
				if(hidePkgs.contains(cn.getPackageName()+";") || lockCpnNames.contains(cn.flattenToString()+";")){
					toRemoveList.add(app);
				}
			}
		}
		// Changes the caller's list, so the hidden apps are also missing from the list that
		// addApps and updateApps keep using.
		list.removeAll(toRemoveList);
		
		int length = list.size();
		for (int i = 0; i < length; i++) {
			AppInfo item = list.get(i);
			// binarySearch returns -(insertion point) - 1 when the item is absent: -3 means insert
			// at index 2. A non-negative result means the comparator found an equal item, and that
			// app is skipped.
			int index = Collections.binarySearch(mApps, item, getComparator(mLauncher));
			if (index < 0) {
				mApps.add(-(index + 1), item);
			}
		}
	}

	/**
	 * Apps that belong to a drawer folder are removed from the incoming list first, so they show
	 * only through their folder icon.
	 */
	public final void addApps(ArrayList<AppInfo> list) {
		if (!DISABLE_ALL_APPS) {
			// 移除文件夹中包含的快捷方式
			list.removeAll(getInFolderApps(list, Type.Add));
			addAppsWithoutInvalidate(list);
			buildQuickAlphaSearchCacheForApps();
			updatePageCountsAndInvalidateData();
		}
	}

	/**
	 * Removes, for each given app, the first entry in mApps with the same intent component; apps
	 * not present are ignored.
	 */
	private void removeAppsWithoutInvalidate(ArrayList<AppInfo> list) {
		int length = list.size();
		for (int i = 0; i < length; ++i) {
			AppInfo info = list.get(i);
			int removeIndex = -1;
			// Each candidate is compared by intent component. An entry in mApps without a
			// component throws a NullPointerException at equals.
			if (mApps != null) {
				ComponentName cn = info.intent.getComponent();
				int size = mApps.size();
				for (int i1 = 0; i1 < size; ++i1) {
					AppInfo inf = mApps.get(i1);
					if ((inf.intent.getComponent()).equals(cn)) {
						removeIndex = i1;
						break;
					}
				}
			}
			if (removeIndex >= 0) {
				mApps.remove(removeIndex);
			}
		}
	}

	/**
	 * Apps that sit in drawer folders are deleted from the database and stripped from their
	 * folders; the rest leave the flat list.
	 */
	public final void removeApps(ArrayList<AppInfo> list) {
		if (!DISABLE_ALL_APPS) {
			// With Type.Remove, getInFolderApps also changes sAppsFolders, dropping any folder
			// this leaves empty.
			ArrayList<AppInfo> removeList = getInFolderApps(list, Type.Remove);
			for (ItemInfo info : removeList) {
				LauncherModel.deleteItemFromDatabase(mLauncher, info);
			}
			list.removeAll(removeList);

			// Also rebuilds the alpha index, since positions in mApps shift after removal.
			removeAppsWithoutInvalidate(list);
			buildQuickAlphaSearchCacheForApps();
			updatePageCountsAndInvalidateData();
		}
	}

	/**
	 * An update is done as a remove followed by an add, so an app whose sort key changed moves to
	 * its new sorted position.
	 */
	public final void updateApps(ArrayList<AppInfo> list) {
		if (!DISABLE_ALL_APPS) {
			// 移除文件夹中包含的快捷方式
			list.removeAll(getInFolderApps(list, Type.Update));

			// remove and add apps that have been updated
			removeAppsWithoutInvalidate(list);
			// addAppsWithoutInvalidate also drops hidden and private apps, so an update can hide
			// an app that was visible before.
			addAppsWithoutInvalidate(list);
			updatePageCountsAndInvalidateData();
		}
	}

	/**
	 * Returns the apps from the list whose component matches a shortcut in any drawer folder; an
	 * app in several folders is returned once per folder. With Type.Remove it also deletes those
	 * shortcuts from their folders.
	 */
	private static ArrayList<AppInfo> getInFolderApps(ArrayList<AppInfo> autoRemoveAppList, int operation) {
		ArrayList<AppInfo> removeInFolderAppList = new ArrayList<AppInfo>();
		ArrayList<ShortcutInfo> shortcutInfos = new ArrayList<ShortcutInfo>();
		ArrayList<FolderInfo> removeFolderInfos = new ArrayList<FolderInfo>();
		// Iterates a snapshot of the folders, so sAppsFolders can be changed after the loop.
		ArrayList<FolderInfo> drawerFolderInfos = new ArrayList<FolderInfo>(LauncherModel.sAppsFolders.values());
		for (FolderInfo folderInfo : drawerFolderInfos) {
			ArrayList<ShortcutInfo> folderContent = folderInfo.contents;
			shortcutInfos.clear();

			for (ShortcutInfo shortcutInfo : folderContent) {
				ComponentName componentName = shortcutInfo.intent.getComponent();
				for (AppInfo appInfo : autoRemoveAppList) {
					// Shortcuts are matched by component. A shortcut without a component makes
					// compareTo throw, and nothing here catches it.
					if (componentName.compareTo(appInfo.componentName) == 0) {
						removeInFolderAppList.add(appInfo);
						shortcutInfos.add(shortcutInfo);
					}
				}
			}

			// Only the remove operation changes folders; add and update only report which apps the
			// folders already hold.
			if (operation == Type.Remove) {
				folderContent.removeAll(shortcutInfos);
				removeFolderInfos.add(folderInfo);
			}
		}
		// Every folder visited in a remove is taken out of sAppsFolders and put back only if it
		// still has contents, so emptied folders disappear.
		if (removeFolderInfos.size() > 0) {
			for (FolderInfo folderInfo : removeFolderInfos) {
				LauncherModel.sAppsFolders.remove(folderInfo.id);
				if (folderInfo.contents.size() > 0) {
					LauncherModel.sAppsFolders.put(folderInfo.id, folderInfo);
				}
			}
		}
		return removeInFolderAppList;
	}

	/**
	 * Rebuilds mSuggestApps: newly installed apps, then recently used apps, then for non-prime
	 * users rotating ad items, padded to one or two full rows. If the number of rows is unchanged,
	 * page 0 is updated in place; otherwise the drawer is fully refreshed. With the recent-history
	 * setting off, the list stays empty.
	 */
	private void updateSuggestAppInfos(ArrayList<AppInfo> apps, int maxCountX, boolean shouldInvalidate) {
		if (apps != null) {
			ArrayList<AppInfo> newSuggestApps = new ArrayList<AppInfo>();
			boolean isRecentApp = false;
			// Suggestions exist only when the drawer's recent-history setting is on.
			if (SettingData.getDrawerRecentHistoryEnable(mLauncher)) {
				isRecentApp = true;
			}
			if (isRecentApp) {
				// Asks for columns + 2 recent favorites: 6 with 4 columns.
				int maxSuggestCount = mCellCountX + 2;
				ArrayList<String> recentFavoritePkgs = (ArrayList<String>) DrawerSortByFavoriteManager.getInstance(mLauncher).getRecentsFavoriteList(maxSuggestCount);

				// A copy is sorted newest-first by install time, so the caller's list order stays
				// unchanged.
				ArrayList<AppInfo> newInstalledApps = new ArrayList<AppInfo>(apps);
				Collections.sort(newInstalledApps, LauncherModel.APP_INSTALL_TIME_DES_COMPARATOR);
				StringBuilder sb = new StringBuilder();
				List<String> favoritePkgs = DrawerSortByFavoriteManager.getInstance(mLauncher).getAllFavoriteList(maxSuggestCount);
				for (int i = 0; i < favoritePkgs.size(); i++) {
					sb.append(favoritePkgs.get(i)).append(";");
				}
				// Joined as "pkg;pkg;" so that membership can be tested with contains.
				String favoritesStr = new String(sb);
				long firstInstallOurPKg = 0;
				try {
					PackageInfo info = mLauncher.getPackageManager().getPackageInfo(mLauncher.getPackageName(), 0);
					firstInstallOurPKg = info.firstInstallTime;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					
				}
				// Apps count as new if installed after the earlier of this app's first install and
				// six hours ago. For example, if this app was installed three days ago, apps
				// installed since then qualify; if it was installed an hour ago, only the last six
				// hours count. If the lookup fails the cutoff is 0, and every app qualifies.
				long compareTime = Math.min(firstInstallOurPKg, System.currentTimeMillis() - 6 * 60 * 60 * 1000);
				// Scans at most maxCountX of the newest apps and stops when real suggestions reach
				// 2 * columns - 2: 6 with 4 columns, which leaves room for ad items in two rows.
				for (int i = 0; i < maxCountX && i < newInstalledApps.size() && newSuggestApps.size() < mCellCountX * 2 - 2; i++) {
					AppInfo info = newInstalledApps.get(i);
					// Apps already among the favorites are skipped, so they are not shown twice.
					if (!favoritesStr.contains(info.componentName.getPackageName()) && info.firstInstallTime > compareTime) {
						SuggestAppInfo app = new SuggestAppInfo(info);
						app.infoType = 101; // newly installed
						newSuggestApps.add(app);
					}
				}
				// Each recent favorite adds at most one app: the first whose flattened component
				// contains that string.
				for (int i = 0; i < recentFavoritePkgs.size() && newSuggestApps.size() < mCellCountX * 2 - 2; i++) {
					for (int j = 0; j < apps.size(); j++) {
						AppInfo info = apps.get(j);
						if (info.componentName.flattenToString().contains(recentFavoritePkgs.get(i))) {
							SuggestAppInfo app = new SuggestAppInfo(info);
							app.infoType = 100; // recently used
							newSuggestApps.add(app);
							break;
						}
					}
				}

				// Ad items are added only for non-prime users, only after the first full bind, and
				// only when at least one real suggestion exists.
				if (!AppUtil.getIsPrimeUser(mLauncher)) {
					if (apps.size() > 0 && finishAllAppsBind && newSuggestApps.size() > 0) {
						// A settings check with this key decides whether ads may be shown on this
						// refresh.
						boolean needShowAd = SettingData.shouldShowAd(mLauncher, "ad_recent_afthour_0100");
						if (needShowAd) {
							// RecentAdManager.getAd runs only when the common pid value is "0".
							if (TextUtils.equals("0", ChargingVersionService.getFBCommonPid(mLauncher))) {
								RecentAdManager.getInstance(mLauncher).getAd(mLauncher);
							}

							final int recentInterval = ChargingVersionService.getRecentInterval(mLauncher);
							final int recentShowFBPgNativeInterval = ChargingVersionService.getRecentShowFBNativeBanner(mLauncher);
							// On the Utilities.IS_S8_LAUNCHER build the banner row is shown every
							// Nth refresh. With an interval of 3, refreshes with bannerCounting 0,
							// 3, 6 show it. Without a loaded native ad, the refresh falls back to
							// icon ads.
							if (Utilities.IS_S8_LAUNCHER) {
								// The banner row replaces icon ads for this refresh, so
								// mRecommendApps is cleared when an ad is bound.
								mShowFBBanner = bannerCounting % recentShowFBPgNativeInterval == 0;
								if (mShowFBBanner) {
									j ad = RecentAdManager.getFirstNativeAd(mLauncher);
									if (ad != null) {
										mRecommendApps = null;
										BannerAdContainerView bannerAdContainerView = getTabHost().getBannerContainerView();
										bannerAdContainerView.bindNativeAd(ad);
									} else {
										mShowFBBanner = false;
									}
								}
								// Counts every refresh on this build, whether or not the banner
								// was shown.
								bannerCounting++;
							}
							// Icon ads rotate by counting. Only the refreshes where counting is 1,
							// interval + 1, 2 * interval + 1 and so on try to load a new list, and
							// the last step resets counting to 0. On other refreshes tmpList stays
							// null and the previous mRecommendApps is reused.
							if (!mShowFBBanner) {
								counting++;
								ArrayList<AppInfo> tmpList = null;
								// A config string; whether it contains "bat" or "fb" decides which
								// loader heads the first step.
								String recentShowAdCTR = ChargingVersionService.getRecentAdCtr(mLauncher);
								if (Utilities.IS_S8_LAUNCHER) {
									// Example with an interval of 2: counting 1 tries loadBatAds
									// first, 3 tries loadOfferAds first, 5 tries PromotionAdLoader
									// first, and 7 tries loadExtraAds first and restarts the
									// cycle. Each step falls through to the next loader while the
									// result is empty.
									if (counting == 1 && recentShowAdCTR.contains("bat")) {
										if (LockScreenView.isLockScreenEnabled(mLauncher)) {
											tmpList = SuggestAdLoader.loadBatAds(mLauncher);
										}
										if (tmpList == null) {
											tmpList = new ArrayList<AppInfo>();
										}
										
										new StringBuilder().append("Bat Drawer ").append(tmpList.size());
										if (tmpList.size() == 0) {
											tmpList = RecentAdManager.getEmptyList();
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadOfferAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = PromotionAdLoader.loadAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadExtraAds(mLauncher);
										}
									} else if (counting == (recentInterval + 1)) {
										// These steps call size() on each loader's result, so
										// every loader must return a list, even an empty one.
										tmpList = SuggestAdLoader.loadOfferAds(mLauncher);
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadBatAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = PromotionAdLoader.loadAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadExtraAds(mLauncher);
										}
									} else if (counting == (recentInterval * 2 + 1)) {
										tmpList = PromotionAdLoader.loadAds(mLauncher);
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadOfferAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadBatAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadExtraAds(mLauncher);
										}
									} else if (counting == (recentInterval * 3 + 1)) {
										tmpList = SuggestAdLoader.loadExtraAds(mLauncher);
										if (tmpList.size() == 0) {
											tmpList = PromotionAdLoader.loadAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadOfferAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadBatAds(mLauncher);
										}
										// Ends the cycle on this build after the fourth step.
										counting = 0;
									}
								} else {
									// The other builds use a five-step cycle that also tries
									// RecentAdManager.getSuggestApps and resets after 4 * interval
									// + 1.
									if (counting == 1 && recentShowAdCTR.contains("fb")) {
										tmpList = RecentAdManager.getSuggestApps(mLauncher);
										new StringBuilder().append("Fb Drawer ").append(tmpList.size());
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadBatAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = RecentAdManager.getEmptyList();
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadOfferAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = PromotionAdLoader.loadAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadExtraAds(mLauncher);
										}
									} else if (counting == (recentInterval + 1) && recentShowAdCTR.contains("bat")) {
										if (LockScreenView.isLockScreenEnabled(mLauncher)) {
											tmpList = SuggestAdLoader.loadBatAds(mLauncher);
										}

										if (tmpList == null || tmpList.size() == 0) {
											tmpList = RecentAdManager.getSuggestApps(mLauncher);
										}
										new StringBuilder().append("Bat Drawer ").append(tmpList.size());
										if (tmpList.size() == 0) {
											tmpList = RecentAdManager.getEmptyList();
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadOfferAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = PromotionAdLoader.loadAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadExtraAds(mLauncher);
										}
									} else if (counting == (recentInterval * 2 + 1)) {
										tmpList = SuggestAdLoader.loadOfferAds(mLauncher);
										if (tmpList.size() == 0) {
											tmpList = RecentAdManager.getSuggestApps(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadBatAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = PromotionAdLoader.loadAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadExtraAds(mLauncher);
										}
									} else if (counting == (recentInterval * 3 + 1)) {
										tmpList = PromotionAdLoader.loadAds(mLauncher);
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadOfferAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = RecentAdManager.getSuggestApps(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadBatAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadExtraAds(mLauncher);
										}
									} else if (counting == (recentInterval * 4 + 1)) {
										tmpList = SuggestAdLoader.loadExtraAds(mLauncher);
										if (tmpList.size() == 0) {
											tmpList = RecentAdManager.getSuggestApps(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = PromotionAdLoader.loadAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadOfferAds(mLauncher);
										}
										if (tmpList.size() == 0) {
											tmpList = SuggestAdLoader.loadBatAds(mLauncher);
										}
										counting = 0;
									}
								}
								// Merging with the previous ads: a new list at least as long as
								// the old one replaces it. A shorter new list is topped up to two
								// entries from the end of the old list, skipping packages it
								// already contains.
								if (tmpList != null && tmpList.size() > 0) {
									if (mRecommendApps == null || mRecommendApps.size() <= tmpList.size()) {
										mRecommendApps = tmpList;
									} else if (tmpList.size() < mRecommendApps.size()) {
										// Package names are joined with ';' for a contains check.
										// The cast assumes every loaded ad item is a
										// SuggestAppInfo.
										StringBuilder sb1 = new StringBuilder();
										for (int i = 0; i < tmpList.size(); i++) {
											sb1.append(((SuggestAppInfo) tmpList.get(i)).mPkgName).append(";");
										}
										String tmpListPkgs = new String(sb1);
										// Example: the old list holds A, B, C and the new list
										// holds only X. C is added from the end, giving X, C, and
										// the loop stops at two entries.
										for (int i = mRecommendApps.size() - 1; i >= 0 && tmpList.size() < 2; i--) {
											AppInfo tmp = mRecommendApps.get(i);
											if (TextUtils.isEmpty(((SuggestAppInfo) tmp).mPkgName)
													|| !tmpListPkgs.contains(((SuggestAppInfo) tmp).mPkgName)) {
												tmpList.add(tmp);
											}
										}
										mRecommendApps = tmpList;
									}
								} else {
									// An event is logged when no loader produced an ad on a
									// refresh that tried to load.
									EventLogger.logEvent(mLauncher, "newad_recent_show_icon_para", "no");
								}

								// mRecommendApps 也要塞进去
								if (newSuggestApps.size() > 0 && newSuggestApps.size() <= mCellCountX * 2 && mRecommendApps != null) {
									// Ads go after the real suggestions only while those fit in
									// two rows, so the padding below never needs a third row.
									newSuggestApps.addAll(mRecommendApps);
								}
							}
						}
					}
				}
				// Padding target: at most one row of items and no banner gives one full row; at
				// most two rows, or a banner, gives two rows. More than two rows gives no padding.
				int mMaxSuggestNums = 0;
				if (newSuggestApps.size() > 0) {
					// Example with 4 columns: 3 items are padded to 4, and 5 items are padded to 8
					// with three placeholders.
					if (newSuggestApps.size() <= mCellCountX && !mShowFBBanner) {
						mMaxSuggestNums = mCellCountX;
					} else if (newSuggestApps.size() <= mCellCountX * 2 || mShowFBBanner) {
						mMaxSuggestNums = mCellCountX * 2;
					}
				}
				// Placeholders have no intent, so applySuggestApp clears their click and drag
				// listeners.
				for (int i = newSuggestApps.size(); i < mMaxSuggestNums; i++) {
					SuggestAppInfo app = new SuggestAppInfo();
					app.infoType = -100;
					app.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
					newSuggestApps.add(app);
				}
			}
			// 如果显示的行数发生变化
			if (mSuggestApps == null || mSuggestApps.size() / mCellCountX == newSuggestApps.size() / mCellCountX) {
				mSuggestApps = newSuggestApps;
				// updatePageCounts passes shouldInvalidate false, so only onUpdateSuggest redraws
				// page 0 here.
				if (mSuggestApps.size() != 0 && shouldInvalidate) { // 刷新视图
					// getPageAt(0) goes through indexToPage, so this is the first page in reading
					// order, not child 0.
					View cellLayout = getPageAt(0);
					// Plain paged layouts are updated cell by cell here; the vertical variants
					// rebuild their own suggestion area below.
					if (cellLayout instanceof AppsCustomizeCellLayout && !(cellLayout instanceof AppsCustomizeCellLayoutVertical) && !(cellLayout instanceof AppsCustomizeCellLayoutNVertical)) {
						AppsCustomizeCellLayout appsCellLayout = (AppsCustomizeCellLayout) cellLayout;
						int index = 0;
						boolean isLayoutRtl = isLayoutRtl();
						BannerAdContainerView adView = getTabHost().getBannerContainerView();
						// The banner is used only when it is enabled, the list is exactly two full
						// rows and the container exists.
						boolean hadRecommends = mShowFBBanner && mSuggestApps.size() == mMaxCountX * 2 && adView != null;
						if (adView != null) {
							// A view can have only one parent, so the banner container is detached
							// before it can be added again.
							ViewGroup p = (ViewGroup) adView.getParent();
							if (p != null) {
								p.removeView(adView);
							}
						}
						// With the banner on, only the first row of suggestions is bound as icons.
						for (int i = 0; i < mSuggestApps.size() && (!hadRecommends || i < mMaxCountX); i++) {
							AppInfo appInfo = mSuggestApps.get(i);
							int newX = index % mCellCountX;
							int newY = index / mCellCountX;
							PagedViewIcon icon = null;
							try {
								// The icon already at the cell is rebound when present; a lookup
								// failure or an empty cell inflates a new icon.
								icon = (PagedViewIcon) appsCellLayout.getChildAt(newX, newY);
							} catch (Exception e) {

							}
							// A new icon is inflated with attachToRoot false, so
							// addViewToCellLayout below does the attaching.
							if (icon == null) {
								icon = (PagedViewIcon) mLayoutInflater.inflate(com.welrovan.nl.R.layout.apps_customize_application, appsCellLayout, false);
							}
							// RTL mirrors the column: with 4 columns, position 0 goes to column 3.
							if (isLayoutRtl) {
								newX = mCellCountX - newX - 1;
							}
							appInfo.cellX = newX;
							appInfo.cellY = newY;
							appInfo.cellLayoutIndex = 0;

							if (mIsEditMode) {
								appInfo.isInEditMode = true;
							}
							// applySuggestApp binds listeners, badges and ad handling according to
							// infoType.
							applySuggestApp(icon, (SuggestAppInfo) appInfo, i);
							CellLayout.LayoutParams params = new CellLayout.LayoutParams(newX, newY, 1, 1);
							appsCellLayout.addViewToCellLayout(icon, -1, index, params, false);
							index++;
						}
						// The banner takes the whole second row, so any views still in that row
						// are removed first.
						if (hadRecommends) {
							for (int i = mMaxCountX; i < mSuggestApps.size(); i++) {
								int newX = i % mCellCountX;
								int newY = i / mCellCountX;
								View originView = null;
								try {
									originView = appsCellLayout.getChildAt(newX, newY);
								} catch (Exception e) {
								}
								if (originView != null) {
									appsCellLayout.removeView(originView);
								}
							}
							// The first second-row item, a placeholder or an ad entry, serves as
							// the banner's tag and is given a full-width span at row 1.
							AppInfo appInfo = mSuggestApps.get(mMaxCountX);
							appInfo.cellX = 0;
							appInfo.cellY = 1;
							appInfo.spanX = mMaxCountX;
							appInfo.spanY = 1;
							adView.setTag(appInfo); // 设置cellX，cellY,收集ICON坐标
							CellLayout.LayoutParams params = new CellLayout.LayoutParams(0, 1, mMaxCountX, 1);
							appsCellLayout.addViewToCellLayout(adView, -1, index, params, false);
						}
					} else if (cellLayout instanceof AppsCustomizeCellLayoutVertical) {
						// Vertical layouts keep their own suggestion views, so they are asked to
						// refresh them.
						AppsCustomizeCellLayoutVertical appsCellLayout = (AppsCustomizeCellLayoutVertical) cellLayout;
						appsCellLayout.updateSuggestAppInfos();
					} else if (cellLayout instanceof AppsCustomizeCellLayoutNVertical) {
						AppsCustomizeCellLayoutNVertical appsCellLayout = (AppsCustomizeCellLayoutNVertical) cellLayout;
						appsCellLayout.updateSuggestAppInfos();
					}
				}
			} else {
				// The row count changed, so every page needs a new layout.
				mSuggestApps = newSuggestApps;
				// 刷新视图
				refreshAppsView();
			}
		}
	}

	/**
	 * Binds one suggestion item to its view. Items with an intent get the normal launch and drag
	 * listeners; items without one get all listeners cleared. infoType then chooses the badge and,
	 * for ad types 102 to 110, the type-specific display and click handling.
	 */
	public final void applySuggestApp(final View child, final SuggestAppInfo info, int i) {
		if (child instanceof PagedViewIcon) {
			// The first row hides its bottom line when a second row follows.
			if (i < mCellCountX && mSuggestApps.size() > mCellCountX) {
				((PagedViewIcon) child).setBottomLine(false);
			} else {
				((PagedViewIcon) child).setBottomLine(true);
			}
		}
		// Only real apps can be launched, dragged or focused by key.
		if (info.intent != null) {
			child.setOnClickListener(this);
			// Setup the drag-and-drop logic
			child.setOnLongClickListener(this);
			child.setOnTouchListener(this);
			child.setOnKeyListener(this);

			// A calendar component gets its icon registered with the launcher, so the icon can be
			// updated.
			if (mIconCache.getThemeUtil() != null && (info.intent != null) && (info.intent.getComponent() != null)) {
				if (mIconCache.getThemeUtil().isCalendarComponentName(info.intent.getComponent())) {
					mLauncher.addCalendarShortcut((TextView) child);
				}
			}

		} else { // 广告
			// Placeholders and ad entries must not launch or start a drag, so any listeners left
			// from an earlier binding of a reused view are removed.
			child.setOnClickListener(null);
			child.setOnLongClickListener(null);
			child.setOnTouchListener(null);
			child.setOnKeyListener(null);
		}
		// Type 101 marks newly installed apps and gets the new-install badge.
		if (info.infoType == 101) {
			// newly installed app
			if (mDownloadSuggestBitmap == null) {
				// The badge is decoded once and shared by every newly installed icon.
				mDownloadSuggestBitmap = BitmapFactory.decodeResource(mLauncher.getResources(), com.welrovan.nl.R.drawable.ic_app_new_installed);
			}
			if (child instanceof PagedViewIcon) {
				((PagedViewIcon) child).setCornerBitmap(mDownloadSuggestBitmap, false);
				((PagedViewIcon) child).applyFromApplicationInfo(info, this);
			} else if (child instanceof BubbleTextView) {
				((BubbleTextView) child).setCornerBitmap(mDownloadSuggestBitmap, false);
				((BubbleTextView) child).applyFromApplicationInfo(info);
			}

		} else if (info.infoType != 102 && info.infoType != 103 && info.infoType != 105 && info.infoType != 104
				&& info.infoType != 106 && info.infoType != 107 && info.infoType != 108 && info.infoType != 109
				&& info.infoType != 110) {
			// plain suggested app, no corner mark
			if (child instanceof PagedViewIcon) {
				((PagedViewIcon) child).applyFromApplicationInfo(info, this);
				((PagedViewIcon) child).clearCornerBitmap();
			} else if (child instanceof BubbleTextView) {
				((BubbleTextView) child).applyFromApplicationInfo(info);
				((BubbleTextView) child).setCornerBitmap(null, false);
			}
		} else {
			// ad suggestion
			if (mAdSuggestBitmap == null) {
				// Ad types share one badge bitmap, decoded on first use and passed with true as
				// setCornerBitmap's second argument.
				mAdSuggestBitmap = BitmapFactory.decodeResource(mLauncher.getResources(), com.welrovan.nl.R.drawable.ic_app_new_installed_ad);
			}
			if (child instanceof PagedViewIcon) {
				((PagedViewIcon) child).setCornerBitmap(mAdSuggestBitmap, true);
				((PagedViewIcon) child).applyFromApplicationInfo(info, this);
			} else {
				((BubbleTextView) child).setCornerBitmap(mAdSuggestBitmap, true);
				((BubbleTextView) child).applyFromApplicationInfo(info);
			}

			// Type 102 carries a native ad object. Show type 1 opens a full-screen card when the
			// icon is tapped; any other show type registers the icon view itself with the ad
			// object. In both cases the ad's icon image is loaded into the item.
			if (info.infoType == 102) {
				EventLogger.logEvent(mLauncher, "ad_recent_show_small_icon_para", "fb");
				EventLogger.logEvent(mLauncher, "newad_recent_show_icon_para", "fb");
				// No popup or registration happens when the ad object is null; only the badge and
				// the events logged above remain.
				final j ad = info.mNativeAdWeak;
				if (ad != null) {
					if (ChargingVersionService.getFBShowType(mLauncher) == 1) {
						child.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								EventLogger.logEvent(mLauncher, "newad_recent_click_icon_para", "fb");
								EventLogger.logEvent(mLauncher, "ad_recent_show_big_pic", "fb");

								MobiOfferService.reportShow(mLauncher, "", "recent", "", "fb");

								LayoutInflater inflate = LayoutInflater.from(mLauncher);
								final FacebookAdRecommendView container = (FacebookAdRecommendView) inflate.inflate(
										com.welrovan.nl.R.layout.facebook_ad_recommend, null);
								final LinearLayout adContainer = (LinearLayout) container.findViewById(com.welrovan.nl.R.id.fb_recommend_container);
								container.setLayoutParams(new PagedView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
								// The card covers the whole drag layer so it can catch touches
								// outside its content.
								mLauncher.getDragLayer().addView(container);

								container.bindFacebookAd(ad);
								container.setSponsoredRightMargin(Utilities.pxFromDp(40, getResources().getDisplayMetrics()));

								View close = container.findViewById(com.welrovan.nl.R.id.close);
								close.setVisibility(View.VISIBLE);
								close.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try{
											EventLogger.logSimpleEvent(mLauncher, "click_fb_ad_from_recent");
											mLauncher.getDragLayer().removeView(container);
											EventLogger.logEvent(mLauncher, "fbad_drawer_recent_action_para", "click");
										}catch(Exception ex){
											
										}
										
									}
								});

								container.setAdClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										EventLogger.logEvent(mLauncher, "ad_recent_click_para", "fb");
										EventLogger.logSimpleEvent(mLauncher, "click_fb_ad_from_recent");
										EventLogger.logEvent(mLauncher, "fbad_drawer_recent_action_para", "click");
										MobiOfferService.reportClick(mLauncher, "", "recent", "", "fb", "fb_sdk_click");
									}
								});

								// A touch outside the content's hit rect closes the card.
								// Returning true consumes every touch, so nothing behind the card
								// reacts while it is open.
								container.showContainer();
								container.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent ev) {
										int x = (int) ev.getX();
										int y = (int) ev.getY();
										Rect frame = new Rect();
										adContainer.getHitRect(frame);
										if (!frame.contains(x, y)) {
											mLauncher.getDragLayer().removeView(container);
										}
										return true;
									}
								});
								// The drawer's key handler is attached, so key input reaches
								// FocusHelper while the card is shown.
								container.setOnKeyListener(AppsCustomizePagedView.this);
							}
						});
						EventLogger.logEvent(mLauncher, "fbad_drawer_recent_action_para", "show");
					} else {
						EventLogger.logEvent(mLauncher, "newad_recent_click_icon_para", "fb");
						MobiOfferService.reportShow(mLauncher, "", "recent", "", "fb");
						// Here the icon itself is handed to the ad object, and clicks are reported
						// through an AdClickForwarder listener instead of a popup.
						ad.a(child);
						AdClickForwarder forwarder = new AdClickForwarder(new AdClickForwarder.ClickListener() {

							@Override
							public void onAdLoaded() {
								EventLogger.logEvent(mLauncher, "ad_recent_click_para", "fb");
								EventLogger.logEvent(mLauncher, "fbad_drawer_recent_action_para", "click");
								MobiOfferService.reportClick(mLauncher, "", "recent", "", "fb",
										"fb_sdk_click");
							}
						});
						ad.a(forwarder);
						EventLogger.logEvent(mLauncher, "fbad_drawer_recent_action_para", "show");
					}
					// Picasso loads the ad's icon image; on success it replaces the item's
					// iconBitmap and rebinds the view. Failures keep the current icon.
					Picasso.with(mLauncher).load(ad.e().a()).into(new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
							info.iconBitmap = bitmap;
							if (child instanceof PagedViewIcon) {
								((PagedViewIcon) child).applyFromApplicationInfo(info, AppsCustomizePagedView.this);
							}
						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {
						}

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {
						}
					});

				}
			} else if (info.infoType == 103) {
				EventLogger.logEvent(mLauncher, "ad_recent_show_small_icon_para", "bat");
				EventLogger.logEvent(mLauncher, "newad_recent_show_icon_para", "bat");

				MobiOfferService.reportShow(mLauncher, info.campId, "recent", info.mPkgName, "bat");
				// Type 103 registers the icon with the offer loader's native ad, which handles
				// clicks itself.
				AdOfferLoader.getInstance(mLauncher).getNativeAd().registerView(child, info.mBatAd);
			} else if (info.infoType != 104 && info.infoType != 105 && info.infoType != 107) {
				// Type 108 opens a card on click, built from the item's advance-native view.
				if (info.infoType == 108) {
					EventLogger.logEvent(mLauncher, "ad_recent_show_small_icon_para", "yeah");
					EventLogger.logEvent(mLauncher, "newad_recent_show_icon_para", "yeah");
					MobiOfferService.reportShow(mLauncher, "", "recent", "", "yeah_sdk");
					final CTAdvanceNative ctAdvanceNative = info.mYeahNative;
					if (ctAdvanceNative != null) {
						child.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								EventLogger.logEvent(mLauncher, "newad_recent_click_icon_para", "yeah");
								EventLogger.logEvent(mLauncher, "ad_recent_show_big_pic", "yeah");
								final com.galtanix.views.FacebookAdRecommendView container = (com.galtanix.views.FacebookAdRecommendView) LayoutInflater
										.from(mLauncher).inflate(com.welrovan.nl.R.layout.charging_facebook_ad_recommend, null);
								final LinearLayout adContainer = (LinearLayout) container.findViewById(com.welrovan.nl.R.id.fb_recommend_container);
								container.setLayoutParams(new PagedView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
								container.bindAdvanceNative(ctAdvanceNative, "recent");
								// The bound native view itself is added to the drag layer, and the
								// same view is removed again on an outside touch.
								mLauncher.getDragLayer().addView(ctAdvanceNative);
								ctAdvanceNative.setId(com.welrovan.nl.R.id.fb_recommend_parent);
								container.setSponsoredRightMargin(Utilities.pxFromDp(5, getResources().getDisplayMetrics()));
								container.showContainer();
								container.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent ev) {
										int x = (int) ev.getX();
										int y = (int) ev.getY();
										Rect frame = new Rect();
										adContainer.getHitRect(frame);
										if (!frame.contains(x, y)) {
											try {
												mLauncher.getDragLayer().removeView(ctAdvanceNative);
											} catch (Exception e) {
											}
										}
										// Returning false lets touches inside the content reach
										// the native view.
										return false;
									}
								});
								// Click reporting goes through the ad state manager's shared event
								// listener, which is replaced on each open.
								AdStateManager.getInstance(mLauncher).setEventListener(new MultiAdsEventListener() {
									@Override
									public void onAdviewClicked(CTNative ctn) {
										super.onAdviewClicked(ctn);
										EventLogger.logEvent(mLauncher, "ad_recent_click_para", "yeah");
										MobiOfferService.reportClick(mLauncher, "", "recent", "", "yeah_sdk",
												"yeah_sdk_click");
									}
								});
							}
						});
					}
				} else if (info.infoType == 109) {
					EventLogger.logEvent(mLauncher, "ad_recent_show_small_icon_para", "du");
					EventLogger.logEvent(mLauncher, "newad_recent_show_icon_para", "du");
					final NativeAd duAd = info.mDuNativeAd;
					if (duAd != null) {
						// Any earlier registration is removed first, so the ad is bound only to
						// the card opened below.
						duAd.unregisterView();
						child.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								EventLogger.logEvent(mLauncher, "newad_recent_click_icon_para", "du");
								MobiOfferService.reportShow(mLauncher, "", "recent", "", "du");
								final FacebookAdRecommendView container = (FacebookAdRecommendView) LayoutInflater.from(mLauncher)
										.inflate(com.welrovan.nl.R.layout.facebook_ad_recommend, null);
								final LinearLayout adContainer = (LinearLayout) container.findViewById(com.welrovan.nl.R.id.fb_recommend_container);
								container.setLayoutParams(new PagedView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
								mLauncher.getDragLayer().addView(container);
								container.bindNativeAd(duAd);
								container.setAdClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										EventLogger.logEvent(mLauncher, "ad_recent_click_para", "du");
										EventLogger.logSimpleEvent(mLauncher, "click_du_ad_from_recent");
										mLauncher.getDragLayer().removeView(container);
										EventLogger.logEvent(mLauncher, "duad_drawer_recent_action_para", "click");
										MobiOfferService.reportClick(mLauncher, "", "recent", "", "du", "du_sdk_click");
									}
								});
								container.showContainer();
								// The ad is registered on the card's content after it is shown, so
								// taps on the content go to the ad.
								duAd.registerViewForInteraction(adContainer);
								container.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent ev) {
										int x = (int) ev.getX();
										int y = (int) ev.getY();
										Rect frame = new Rect();
										adContainer.getHitRect(frame);
										// An outside touch removes the card; returning true keeps
										// the drawer from getting those touches.
										if (!frame.contains(x, y)) {
											mLauncher.getDragLayer().removeView(container);
										}
										return true;
									}
								});
								container.setOnKeyListener(AppsCustomizePagedView.this);
							}
						});
					}
				} else if (info.infoType == 110) {
					EventLogger.logEvent(mLauncher, "ad_recent_show_small_icon_para", "mobvista");
					EventLogger.logEvent(mLauncher, "newad_recent_show_icon_para", "mobvista");
					// Type 110 needs a campaign; the click does nothing while MobvistaAdManager
					// has no native handler.
					final Campaign campaign = info.mCampaign;
					if (campaign != null) {
						child.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								MvNativeHandler handler = MobvistaAdManager.getInstance(mLauncher).getNativeHandler();
								if (handler != null) {
									EventLogger.logEvent(mLauncher, "newad_recent_click_icon_para", "mobvista");
									MobiOfferService.reportShow(mLauncher, "", "recent", "", "mobvista");
									final FacebookAdRecommendView container = (FacebookAdRecommendView) LayoutInflater.from(mLauncher)
											.inflate(com.welrovan.nl.R.layout.facebook_ad_recommend, null);
									final LinearLayout adContainer = (LinearLayout) container.findViewById(com.welrovan.nl.R.id.fb_recommend_container);
									container.setLayoutParams(new PagedView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.MATCH_PARENT));
									mLauncher.getDragLayer().addView(container);
									container.bindCampaign(campaign);
									container.setAdClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											EventLogger.logEvent(mLauncher, "ad_recent_click_para", "mobvista");
											EventLogger.logSimpleEvent(mLauncher, "click_mobvista_ad_from_recent");
											mLauncher.getDragLayer().removeView(container);
											EventLogger.logEvent(mLauncher, "mobvista_drawer_recent_action_para", "click");
											MobiOfferService.reportClick(mLauncher, "", "recent", "", "mobvista",
													"mobvista_sdk_click");
										}
									});
									container.showContainer();
									// The handler registers the content view with the campaign, so
									// taps there count as ad clicks.
									handler.registerView(adContainer, campaign);
									container.setOnTouchListener(new OnTouchListener() {
										@Override
										public boolean onTouch(View v, MotionEvent ev) {
											int x = (int) ev.getX();
											int y = (int) ev.getY();
											Rect frame = new Rect();
											adContainer.getHitRect(frame);
											if (!frame.contains(x, y)) {
												mLauncher.getDragLayer().removeView(container);
											}
											return false;
										}
									});
									container.setOnKeyListener(AppsCustomizePagedView.this);
								}
							}
						});
					}
				}
			} else {
				// Types 104, 105 and 107 are offers listed by this app. A show is reported at bind
				// time, and the URL used on click depends on the type.
				EventLogger.logEvent(mLauncher, "ad_recent_show_small_icon_para", "our");
				EventLogger.logEvent(mLauncher, "newad_recent_show_icon_para", "our");
				// campId, mPkgName and mOfferSource are passed through to the show report.
				MobiOfferService.reportShow(mLauncher, info.campId, "recent", info.mPkgName, info.mOfferSource);
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						EventLogger.logEvent(mLauncher, "newad_recent_click_icon_para", "our");
						EventLogger.logEvent(mLauncher, "ad_recent_click_para", "our");
						// 104 builds a market URL and 107 a pid URL, both opened through
						// OfferRouter; any other type, here 105, opens a direct URL and reports
						// the click itself.
						if (info.infoType == 104) {
							String bigPic = MobiOfferService.buildMarketUrl(mLauncher, info.mMarketUrl, "ypidxnr");
							OfferRouter.openOffer(mLauncher, bigPic, info.campId, info.mOfferSource,
									MobiOfferService.getClickParam(mLauncher), info.mPkgName, "recent");
						} else if (info.infoType == 107) {
							String bigPic = MobiOfferService.buildPidUrl(mLauncher, info.mMarketUrl, "pidxnr");
							OfferRouter.openOffer(mLauncher, bigPic, info.campId, info.mOfferSource,
									MobiOfferService.getClickParam(mLauncher), info.mPkgName, "recent");
						} else {
							String directUrl = MobiOfferService.buildDirectUrl(mLauncher, info.mMarketUrl, "mpidxnr");
							MobiOfferService.openDirectUrl(mLauncher, directUrl);
							MobiOfferService.reportClick(mLauncher, info.campId, "recent", info.mPkgName,
									info.mOfferSource, "manual_direct_url");
						}
						// Every offer click records the package with stats code 12.
						AdStatsStore.getInstance(mLauncher).recordStats(info.mPkgName, 12);
					}
				});
			}
		}
	}

	/**
	 * Drops the saved index. If the reset-position setting is on and the drawer is not on page 0,
	 * it rebuilds starting from the first page.
	 */
	public final void reset() {
		mSaveInstanceStateItemIndex = -1;
		// mCurrentPage is the base class's field, so a drawer already on page 0 is not rebuilt.
		if (SettingData.getDrawerResetPosition(mLauncher) && mCurrentPage != 0) {
			invalidatePageDataToFirstPage();
		}
	}

	/**
	 * The tab host is looked up once through the launcher and cached; mLauncher must already be
	 * set by setup.
	 */
	public final AppsCustomizeTabHost getTabHost() {
		if (mTabHost == null) {
			mTabHost = (AppsCustomizeTabHost) mLauncher.findViewById(com.welrovan.nl.R.id.apps_customize_pane);
		}
		return mTabHost;
	}

	/**
	 * Launches the tapped app. Taps are ignored while the drawer is hidden or the workspace is
	 * changing state, so a tap during the zoom animation cannot start an activity.
	 */
	public void onClick(View v) {
		// Return early if we are still animating the zoom in / out
		if (!mLauncher.isAllAppsVisible() || mLauncher.mWorkspace.mIsSwitchingState) {
			return;
		}

		// Icons and bubble text views are handled the same way: a tag that is an AppInfo is
		// launched through its intent.
		if (v instanceof PagedViewIcon) {
			final Object tag = ((PagedViewIcon) v).getTag();

			// Go through the listener
			if (tag instanceof AppInfo) {
				AppInfo app = (AppInfo) tag;
				// The pressed icon keeps its pressed look while the activity starts.
				if (mPressedIcon != null) {
					mPressedIcon.lockDrawableState();
				}
				mLauncher.startActivitySafely(v, app.intent, app);

				mLauncher.getStats();
			}
		} else if (v instanceof BubbleTextView) {
			Object tag = v.getTag();

			// Go through the listener
			if (tag instanceof AppInfo) {
				AppInfo app = (AppInfo) tag;
				if (mPressedIcon != null) {
					mPressedIcon.lockDrawableState();
				}
				mLauncher.startActivitySafely(v, app.intent, app);

				mLauncher.getStats();
			}
		}
	}

	/**
	 * Every key event from items and cards goes to FocusHelper's apps-customize handler.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return FocusHelper.handleAppsCustomizeKeyEvent(v, keyCode, event);
	}

	/**
	 * Dragging never starts from pulling a view sideways; drags start only through beginDragging
	 * on a long press.
	 */
	@Override
	protected final void determineDraggingStart(android.view.MotionEvent ev) {
		// Disable dragging by pulling a view off to the side
	}

	/**
	 * In edit mode, draws the icon into a bitmap with a one-pixel border, starts a drag with this
	 * view as source, and removes the item from its page. The item's global cell becomes
	 * mEmptyCell, which the reorder logic moves around. Outside edit mode the workspace runs the
	 * drag instead.
	 */
	private void beginDraggingApplication(View v) {
		if (mIsEditMode) {
			Object tag = v.getTag();
			if (tag instanceof AppInfo) {
				final AppInfo appInfo = (AppInfo) tag;
				// Only touch-mode drags are started; in key navigation nothing happens.
				if (v.isInTouchMode()) {
					Bitmap b = null;
					if (v instanceof PagedViewIcon) {
						Drawable icon = ((PagedViewIcon) v).getCompoundDrawables()[1];
						final Rect bounds = icon.getBounds();
						int width = bounds.width();
						int height = bounds.height();
						// Bounds of 0 mean the drawable was never laid out, so its intrinsic size
						// is used.
						if (width <= 0)
							width = icon.getIntrinsicWidth();
						if (height <= 0)
							height = icon.getIntrinsicHeight();
						// Two extra pixels in each direction leave a one-pixel border around the
						// icon.
						b = Bitmap.createBitmap(width + 2, height + 2, Bitmap.Config.ARGB_8888);
					} else {
						b = Bitmap.createBitmap(v.getWidth() + 2, v.getHeight() + 2, Bitmap.Config.ARGB_8888);
					}
					final Canvas canvas = new Canvas();
					canvas.setBitmap(b);

					Rect bounds = mTempRect;
					v.getDrawingRect(mTempRect);
					canvas.save();
					// Icons draw only their top compound drawable, shifted one pixel so it sits
					// inside the border.
					if (v instanceof PagedViewIcon) {

						final Drawable icon = ((PagedViewIcon) v).getCompoundDrawables()[1];
						bounds.set(0, 0, icon.getIntrinsicWidth() + 2, icon.getIntrinsicHeight() + 2);
						canvas.translate(1, 1);
						icon.draw(canvas);

					} else {
						// Draw only the icon part of the view
						if (v instanceof PagedViewIcon) {
							PagedViewIcon riv = (PagedViewIcon) v;
							int paddingTop = riv.getExtendedPaddingTop() - riv.getCompoundDrawablePadding();
							int paddingHeight = riv.getLayout().getLineTop(0) + paddingTop;
							bounds.bottom = paddingHeight;
						} else if (v instanceof TextView) {
							TextView tv = (TextView) v;
							int paddingTop = tv.getExtendedPaddingTop() - tv.getCompoundDrawablePadding();
							int paddingHeight = tv.getLayout().getLineTop(0) + paddingTop;
							bounds.bottom = paddingHeight;
						}
						canvas.translate(-v.getScrollX() + 1, -v.getScrollY() + 1);
						// Other views are clipped to the area above the first text line, so only
						// the icon part reaches the bitmap.
						canvas.clipRect(bounds, Region.Op.REPLACE);
						v.draw(canvas);
					}
					canvas.restore();
					canvas.setBitmap(null);

					int bitmapWidth = b.getWidth();
					int bitmapHeight = b.getHeight();
					// scale is the view's scale relative to the drag layer, and mTempXY receives
					// its top-left position there.
					float scale = mLauncher.getDragLayer().getLocationInDragLayer(v, mTempXY);
					// Centers the bitmap over the view: a 100 px wide view with a 98 px bitmap at
					// scale 1 gives x + 1.
					int dragLayerX = Math.round(mTempXY[0] - (bitmapWidth - scale * v.getWidth()) / 2);
					// At scale 1 this term is 0, so the bitmap starts one pixel higher, matching
					// the border.
					int dragLayerY = Math.round(mTempXY[1] - (bitmapHeight - scale * bitmapHeight) / 2 - 1);

					LauncherAppState app = LauncherAppState.getInstance();
					DynamicGrid dynamicGrid = app.getDynamicGrid();
					DeviceProfile grid = dynamicGrid.getDeviceProfile();
					Point dragVisualizeOffset = null;
					Rect dragRegion = null;
					if (v instanceof PagedViewIcon) {
						int imageSize = grid.iconSizePx;
						int paddingTop = v.getPaddingTop();

						// The drag region is an icon-sized square centered horizontally: a 98 px
						// bitmap with a 96 px icon gives a left offset of 1.
						int imagePaddingLeft = (bitmapWidth - imageSize) / 2;
						int imagePaddingTop = paddingTop;
						// Moves the drag start down by the view's top padding for icons.
						dragLayerY += imagePaddingTop;
						dragVisualizeOffset = new Point(-1, 1);
						dragRegion = new Rect(imagePaddingLeft, imagePaddingTop, imagePaddingLeft + imageSize,
								imageSize + imagePaddingTop);
					}

					// Fails before the drag starts when the view's tag is not an ItemInfo.
					if (v.getTag() == null || !(v.getTag() instanceof ItemInfo)) {
						String msg = "Drag started with a view that has no tag "
								+ "set. This will cause a crash (issue 11627249) down the line. "
								+ "View: " + v + "  tag: " + v.getTag();
						throw new IllegalStateException(msg);
					}

					// Perform the drag
					mDragController.startDrag(b, dragLayerX, dragLayerY, this, v.getTag(), dragVisualizeOffset,
							dragRegion, scale);
					b.recycle();

					// Keeps what onDrop and completeDragExit need to put the item back; mEmptyCell
					// starts as the item's own global cell.
					mCurrentDragInfo = appInfo;
					mEmptyCell[0] = appInfo.cellX;
					mEmptyCell[1] = appInfo.cellY;
					mCurrentDragView = v;
					// The dragged view is removed from the current page, so its cell is free for
					// the reorder shifts.
					CellLayout layout = (CellLayout) getPageAt(mCurrentPage);
					layout.removeView(mCurrentDragView);
				}
			}

		} else {
			// Outside edit mode the item is handed to the workspace's shared drag.
			mLauncher.mWorkspace.onDragStartedWithItem(v);
			mLauncher.mWorkspace.beginDragShared(v, this);
		}
	}

	public final void onShortPress(View v) {
	}

	public final void cleanUpShortPress() {
	}

	/**
	 * Decides whether a long press starts a drag. The base class must accept first. A locked
	 * desktop blocks drags outside edit mode. In edit mode, suggestion items and folder icons stay
	 * in place. Outside edit mode a dragged folder is remembered so endDragging can handle it.
	 */
	@Override
	protected final boolean beginDragging(View v) {
		if (!super.beginDragging(v))
			return false;
		// A locked desktop (the tool box's lock) takes no app from the drawer.
		if (!mIsEditMode && SettingData.getDesktopLockDesktop(mLauncher))
			return false;
		// In edit mode only ordinary app icons can be reordered.
		if (mIsEditMode) {
			if (v instanceof PagedViewIcon) {
				final Object tag = v.getTag();
				if (tag != null && tag instanceof SuggestAppInfo) {
					// 建议App不能进入拖动
					return false;
				}
			}
			if (v instanceof FolderIcon) {
				return false;
			}
		}
		// Icons, bubble text views and folders all use the same drag start.
		if (v instanceof PagedViewIcon || v instanceof BubbleTextView) {
			beginDraggingApplication(v);
		} else if (v instanceof FolderIcon) {
			beginDraggingApplication(v);
			// Only reached outside edit mode, since edit mode returned false for folders above.
			FolderInfo fi = ((FolderIcon) v).getFolderInfo();
			mDragFolderList.add(fi);
		}

		// We delay entering spring-loaded mode slightly to make sure the UI
		// thready is free of any work.
		if (!mIsEditMode) {
			// Entering spring-loaded mode waits 150 ms and happens only if the drag is still
			// running then, so a drag cancelled quickly leaves the workspace unchanged.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mLauncher.getDragController().isDragging()) {
						// We don't enter spring-loaded mode if the drag
						// has been cancelled
						resetDrawableState();
						mLauncher.enterSpringLoadedDragMode();
					}
				}
			}, 150);
		}
		return true;
	}

	/**
	 * Ends a drag that started from this view.
	 */
	private void endDragging(View target, boolean isFlingToDelete, boolean success) {
		// Spring-loaded mode is left for a fling, a failed drop, or a drop anywhere but the
		// workspace or the delete target. A successful drop on the workspace leaves the workspace
		// to handle it.
		if (isFlingToDelete || !success || (target != mLauncher.mWorkspace && !(target instanceof DeleteDropTarget))) {
			// Exit spring loaded mode if we have not successfully dropped or
			// have not handled the drop in Workspace
			mLauncher.exitSpringLoadedDragMode();
		}
		mLauncher.unlockScreenOrientation(false, false);
		// A folder dropped on the delete target is dissolved: its apps return to the drawer list.
		if (mDragFolderList.size() > 0 && success && target instanceof DeleteDropTarget) {
			removeFolder(mDragFolderList.get(0));
			mDragFolderList.clear();
		} else if (mDragFolderList.size() > 0 && success && target == mLauncher.mWorkspace) {
			// a drawer folder was dropped on the workspace
			FolderInfo folderInfo = mDragFolderList.get(0);
			// A folder dropped on the workspace leaves the drawer, and a broadcast carries its
			// title and its distinct components.
			LauncherModel.sAppsFolders.remove(folderInfo.id);
			ArrayList<ComponentName> components = new ArrayList<ComponentName>();
			for (ShortcutInfo shortcutInfo : folderInfo.contents) {
				ComponentName component = shortcutInfo.intent.getComponent();
				// Each component is listed once, even if the folder held it twice.
				if (!components.contains(component)) {
					components.add(component);
				}
			}
			Intent intent = new Intent("com.nl.launcher.ACTION_DRAWER_ADD_FOLDER_EVENT");
			intent.putExtra("extra_refresh_allapps_view", true);
			intent.putExtra("intent_key_title", folderInfo.title);
			intent.putParcelableArrayListExtra("intent_key_apps", components);
			mLauncher.sendBroadcast(intent);
			mDragFolderList.clear();
		}
		// The folder list is always cleared, so a stale entry cannot affect the next drag.
		mDragFolderList.clear();
	}

	@Override
	public final void onLauncherTransitionPrepare(Launcher l, boolean animated, boolean toWorkspace) {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	@Override
	public final void onLauncherTransitionStart(Launcher l, boolean animated) {
	}

	@Override
	public final void onLauncherTransitionStep(float t) {
	}

	@Override
	public final void onLauncherTransitionEnd(Launcher l, boolean animated, boolean toWorkspace) {
		// When the transition ends on the drawer, every child is drawn on the next frame.
		mForceDrawAllChildrenNextFrame = !toWorkspace;
	}

	/**
	 * Scratch buffers for beginDraggingApplication, used only on the UI thread.
	 */
	private final Rect mTempRect = new Rect();
	private final int[] mTempXY = new int[2];
	private int mClingFocusedX;
	private int mClingFocusedY;

	/**
	 * The exit alarm lets a drag leave briefly without ending; the reorder alarm delays shifting
	 * until the drag rests over a cell.
	 */
	private Alarm mOnExitAlarm = new Alarm();
	private Alarm mReorderAlarm = new Alarm();
	/**
	 * These are instance fields, not constants; mDragMode is set in onDragOver and onDragExit but
	 * not read here.
	 */
	private int DRAG_MODE_NONE = 0;
	private int DRAG_MODE_REORDER = 1;
	private int mDragMode = DRAG_MODE_NONE;

	/**
	 * The free slot during a reorder, as column and global row (page * rows + row).
	 */
	private int[] mEmptyCell = new int[2];
	boolean mIsEditMode = false;
	boolean mItemsInvalidated = false;
	private ArrayList<View> mItemsInReadingOrder = new ArrayList<View>();
	/**
	 * mPreviousTargetCell stops the reorder alarm from being re-armed while the drag stays over
	 * the same cell; mTargetCell holds the cell the empty slot should move to.
	 */
	private int[] mPreviousTargetCell = new int[2];
	private int[] mTargetCell = new int[2];
	private int mMaxCountX;
	private int mMaxCountY;
	private int mMaxNumItems;
	/**
	 * Set while the drag is over a page-scroll edge; onDragOver does nothing then.
	 */
	boolean mInScrollArea = false;
	boolean mIsDragOccuring = false;
	/**
	 * Holds at most the folder being dragged, which endDragging reads.
	 */
	ArrayList<FolderInfo> mDragFolderList = new ArrayList<>();

	/**
	 * Puts the dragged item back into the current empty cell after the drag has left and not come
	 * back within the exit delay. Example with 5 rows: mEmptyCell [2, 7] goes to page 1, row 2,
	 * column 2. Errors are printed, and the drag fields are cleared in every case.
	 */
	public final void completeDragExit() {
		try {
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mCurrentDragView.getLayoutParams();
			// The layout param row is local to the page, while the item keeps the global row.
			lp.cellY = mEmptyCell[1] % ALLAPPS_PAGE_COUNTY;
			lp.cellX = mEmptyCell[0];
			mCurrentDragInfo.cellX = mEmptyCell[0];
			mCurrentDragInfo.cellY = mEmptyCell[1];
			// The page comes from the global row: 7 / 5 = page 1.
			mCurrentDragInfo.cellLayoutIndex = mEmptyCell[1] / ALLAPPS_PAGE_COUNTY;
			CellLayout cell = (CellLayout) getPageAt(mCurrentDragInfo.cellLayoutIndex);
			cell.addViewToCellLayout(mCurrentDragView, -1, (int) mCurrentDragInfo.id, lp, true);
			mCurrentDragView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared after the re-add so that a later onDropCompleted finds nothing to restore.
		mCurrentDragInfo = null;
		mCurrentDragView = null;
		mRearrangeOnClose = true;
	}

	/**
	 * Set by completeDragExit but not read anywhere here.
	 */
	private boolean mRearrangeOnClose = false;

	/**
	 * Runs 250 ms after the drag target changes and slides items so the empty slot moves onto the
	 * target cell.
	 */
	OnAlarmListener mReorderAlarmListener = new OnAlarmListener() {
		public void onAlarm() {
			new StringBuilder().append("前空位置:").append(mEmptyCell[0]).append(", ").append(mEmptyCell[1]);
			reorderItems(mEmptyCell, mTargetCell);
			new StringBuilder().append("后空位置:").append(mEmptyCell[0]).append(", ").append(mEmptyCell[1]);
		}
	};

	/**
	 * Moves the items between the empty cell and the target cell so that the
	 * empty cell ends up on the target cell. When both are on different pages,
	 * the items are first shifted across the pages in between, then the
	 * remaining move is done on the target page.
	 */
	private void reorderItems(int[] empty, int[] target) {
		// Each pass either handles a same-page move and returns, or moves the empty slot to the
		// edge of the target page across the pages in between and loops again, so the next pass
		// does the same-page move.
		while (true) {
			int[] bounds = new int[2];
			int[] boundsTarget = new int[2];

			bounds[0] = empty[0];
			bounds[1] = empty[1] % ALLAPPS_PAGE_COUNTY;
			boundsTarget[0] = target[0];
			boundsTarget[1] = target[1] % ALLAPPS_PAGE_COUNTY;
			// 空位置和目标位置都处于同一页的情况
			if (empty[1] / ALLAPPS_PAGE_COUNTY == target[1] / ALLAPPS_PAGE_COUNTY) {
				// Both cells are on the same page.
				int oldPage = target[1] / ALLAPPS_PAGE_COUNTY;

				CellLayout oldC = (CellLayout) getPageAt(oldPage);

				// True when the target comes after the empty cell in reading order: a later row,
				// or the same row and a later column.
				boolean oldTargToRight = (target[1] > empty[1]) || (target[1] == empty[1] && target[0] > empty[0]);
				if (oldTargToRight) {
					// When the empty cell is in the last column, the shift starts at the next row.
					boolean emptyAtRowEnd = bounds[0] >= oldC.getCountX() - 1;

					int start_row = emptyAtRowEnd ? (bounds[1] + 1) : (bounds[1]);
					for (int j = start_row; j <= boundsTarget[1]; j++) {
						// Only the empty cell's own row starts after the empty column; later rows
						// start at column 0, and every row but the target's runs to the last
						// column.
						int start_col = (j == bounds[1]) ? (bounds[0] + 1) : (0);
						int end_col = (j < boundsTarget[1]) ? (oldC.getCountX() - 1) : (boundsTarget[0]);
						for (int i = start_col; i <= end_col; i++) {
							View originView = oldC.getChildAt(i, j);
							int dur = 230;

							// Each item between the empty and target cells, the target included,
							// slides into the current empty slot. Example with 4 columns: empty
							// (1,0) and target (3,1) move (2,0), (3,0), (0,1) through (3,1) back
							// one slot each.
							boolean isFirstScroll = oldC.animateChildToPosition(originView, bounds[0], bounds[1], dur, 0,
									true, true);
							// The empty slot follows an item only when animateChildToPosition
							// reports true.
							if (isFirstScroll) {
								empty[0] = i;
								bounds[0] = i;
								bounds[1] = j;
								// Rebuilds the global row from the page base: page 1 with 5 rows
								// and j = 2 gives 7.
								empty[1] = ((target[1] / ALLAPPS_PAGE_COUNTY) * ALLAPPS_PAGE_COUNTY) + j;
							}
						}
					}

				} else {
					// Mirror of the case above for a target earlier in reading order: items slide
					// forward one slot, and an empty cell in column 0 starts on the previous row.
					boolean lostFinalColu = false;
					if (bounds[0] == 0) {
						lostFinalColu = true;
					}
					int start_row = lostFinalColu ? (bounds[1] - 1) : (bounds[1]);
					for (int j = start_row; j >= boundsTarget[1]; j--) {
						int start_col = (j == bounds[1]) ? (bounds[0] - 1) : (oldC.getCountX() - 1);
						int end_col = (j > boundsTarget[1]) ? (0) : (boundsTarget[0]);
						for (int i = start_col; i >= end_col; i--) {
							View originView = oldC.getChildAt(i, j);
							int dur = 230;
							boolean isFirstScroll = oldC.animateChildToPosition(originView, bounds[0], bounds[1], dur, 0,
									true, true);
							if (isFirstScroll) {
								empty[0] = i;
								bounds[0] = i;
								bounds[1] = j;
								empty[1] = ((target[1] / ALLAPPS_PAGE_COUNTY) * ALLAPPS_PAGE_COUNTY) + j;
							}
						}
					}
				}
				return;
			}

			getPageAt(mCurrentPage);
			ArrayList<View> originList = new ArrayList<View>();
			View originallyDragView;
			CellLayout.LayoutParams lp = null;
			AppInfo info = null;
			CellLayout cell;
			// Reached only when the pages differ. A larger global row for the empty cell means the
			// target page comes first.
			boolean scrollToBigPageNumber = empty[1] > target[1];
			if (scrollToBigPageNumber) {
				// the empty cell is on a later page than the target cell
				int oldPage = empty[1] / ALLAPPS_PAGE_COUNTY;
				// Pages after the target page up to the empty cell's page each take one item from
				// the page before.
				int newPage = target[1] / ALLAPPS_PAGE_COUNTY + 1;
				cell = (CellLayout) getPageAt(target[1] / ALLAPPS_PAGE_COUNTY);
				// The bottom-right item of the target page is carried to position (0,0) of the
				// next page.
				originallyDragView = cell.getChildAt(ALLAPPS_PAGE_COUNTX - 1, ALLAPPS_PAGE_COUNTY - 1);
				if (originallyDragView != null) {
					info = (AppInfo) originallyDragView.getTag();
					lp = (CellLayout.LayoutParams) originallyDragView.getLayoutParams();
					info.cellX = 0;
					lp.cellY = 0;
					lp.cellX = 0;
					info.cellY++;
					info.cellLayoutIndex++;
				} else {
					EventLogger.logError(getContext(), "空位置所在页在目标位置所在页后面");
				}
				// The carried view leaves its page now and is re-added on the next page in the
				// loop.
				cell.removeView(originallyDragView);

				// The old empty cell is kept, and the empty slot becomes the target page's last
				// cell: with 5 rows and target page 0 that is (COUNTX - 1, 4).
				int[] bounds_empty = new int[] { empty[0], empty[1] };
				empty[0] = ALLAPPS_PAGE_COUNTX - 1;
				empty[1] = ALLAPPS_PAGE_COUNTY - 1 + ((target[1] / ALLAPPS_PAGE_COUNTY) * ALLAPPS_PAGE_COUNTY);

				// Walks forward from the page after the target page to the page of the old empty
				// cell.
				for (int i = newPage; i <= oldPage; i++) {
					originList.clear();

					cell = (CellLayout) getPageAt(i);
					// A page in between shifts all its items forward by one, takes the carried
					// item at (0,0), and hands its own last item on to the next page.
					if (i != oldPage) {
						int count = cell.getShortcutsAndWidgets().getChildCount();
						View lastView = cell.getChildAt(ALLAPPS_PAGE_COUNTX - 1, ALLAPPS_PAGE_COUNTY - 1);
						cell.removeView(lastView);
						// Walks backwards so no item overwrites another: slot j - 1 moves to slot
						// j, so with 4 columns j = 5 moves (0,1) to (1,1).
						for (int j = count - 1; j > 0; j--) {
							View view = cell.getChildAt((j - 1) % ALLAPPS_PAGE_COUNTX, (j - 1) / ALLAPPS_PAGE_COUNTX);
							if (view != null) {
								AppInfo tag = (AppInfo) view.getTag();
								CellLayout.LayoutParams params = (CellLayout.LayoutParams) view.getLayoutParams();
								tag.cellX = params.cellX = j % ALLAPPS_PAGE_COUNTX;
								params.cellY = j / ALLAPPS_PAGE_COUNTX;
								tag.cellY = j / ALLAPPS_PAGE_COUNTX + ALLAPPS_PAGE_COUNTY * i;
							}
						}

						// The carried item goes into (0,0), which the shift left free.
						if (originallyDragView != null && info != null && lp != null) {
							cell.addViewToCellLayout(originallyDragView, -1, (int) info.id, lp, true);
						}
						// The bottom-right cell is marked occupied again after the shift.
						cell.mOccupied[ALLAPPS_PAGE_COUNTX - 1][ALLAPPS_PAGE_COUNTY - 1] = true;

						// the last item moves to the next page
						if (lastView != null) {
							info = (AppInfo) lastView.getTag();
							lp = (CellLayout.LayoutParams) lastView.getLayoutParams();
							lp.cellY = 0;
							lp.cellX = 0;
							info.cellX = 0;
							info.cellY++;
							info.cellLayoutIndex++;
						} else {
							// If the page had no last item, the same carried view goes on to the
							// next page.
							lastView = originallyDragView;
						}
						originallyDragView = lastView;

					} else {
						// The empty cell's slot on its own page: with 4 columns and 5 rows, empty
						// [2, 7] on page 1 is 2 + (7 - 5) * 4 = 10, so items in slots 0 to 9 move
						// to slots 1 to 10.
						int hasOccupied = bounds_empty[0] + (bounds_empty[1] - ALLAPPS_PAGE_COUNTY * i) * ALLAPPS_PAGE_COUNTX;
						for (int j = hasOccupied; j > 0; j--) {
							View view = cell.getChildAt((j - 1) % ALLAPPS_PAGE_COUNTX, (j - 1) / ALLAPPS_PAGE_COUNTX);
							if (view != null) {
								AppInfo tag = (AppInfo) view.getTag();
								CellLayout.LayoutParams params = (CellLayout.LayoutParams) view.getLayoutParams();
								tag.cellX = params.cellX = j % ALLAPPS_PAGE_COUNTX;
								params.cellY = j / ALLAPPS_PAGE_COUNTX;
								tag.cellY = j / ALLAPPS_PAGE_COUNTX + ALLAPPS_PAGE_COUNTY * i;
								cell.mOccupied[j % ALLAPPS_PAGE_COUNTX][j / ALLAPPS_PAGE_COUNTX] = true;
							}
						}

						// The carried item fills (0,0) on the page that held the empty cell,
						// closing the gap.
						if (originallyDragView != null && info != null && lp != null) {
							cell.addViewToCellLayout(originallyDragView, -1, (int) info.id, lp, true);
						}
					}
				}
				// The empty slot is now on the target page, so the next pass does the same-page
				// move.
				continue;
			}
			// the empty cell is on an earlier page than the target cell
			int oldPage = empty[1] / ALLAPPS_PAGE_COUNTY;
			// Mirror case: the target page comes after the empty cell's page, so items move toward
			// earlier pages.
			int newPage = target[1] / ALLAPPS_PAGE_COUNTY - 1;
			cell = (CellLayout) getPageAt(target[1] / ALLAPPS_PAGE_COUNTY);
			// The target page's first item is carried to the previous page's last cell.
			originallyDragView = cell.getChildAt(0, 0);
			if (originallyDragView != null) {
				info = (AppInfo) originallyDragView.getTag();
				lp = (CellLayout.LayoutParams) originallyDragView.getLayoutParams();
				lp.cellX = info.cellX = ALLAPPS_PAGE_COUNTX - 1;
				lp.cellY = ALLAPPS_PAGE_COUNTY - 1;
				info.cellY--;
				info.cellLayoutIndex--;
			} else {
				EventLogger.logError(getContext(), "空位置所在页在目标位置所在页前面");
			}
			cell.removeView(originallyDragView);

			int[] bounds_empty = new int[] { empty[0], empty[1] };
			// The empty slot becomes (0,0) of the target page.
			empty[0] = 0;
			empty[1] = (target[1] / ALLAPPS_PAGE_COUNTY) * ALLAPPS_PAGE_COUNTY;

			// Walks backward from the page before the target page to the page of the old empty
			// cell.
			for (int i = newPage; i >= oldPage; i--) {
				originList.clear();

				cell = (CellLayout) getPageAt(i);
				if (i != oldPage) {
					int count = cell.getShortcutsAndWidgets().getChildCount();
					View firstView = cell.getChildAt(0, 0);
					cell.removeView(firstView);
					// Shifts each item back one slot: slot j goes to slot j - 1.
					for (int j = 1; j < count; j++) {
						View view = cell.getChildAt(j % ALLAPPS_PAGE_COUNTX, j / ALLAPPS_PAGE_COUNTX);
						if (view != null) {
							AppInfo tag = (AppInfo) view.getTag();
							CellLayout.LayoutParams params = (CellLayout.LayoutParams) view.getLayoutParams();
							tag.cellX = params.cellX = (j - 1) % ALLAPPS_PAGE_COUNTX;
							params.cellY = (j - 1) / ALLAPPS_PAGE_COUNTX;
							tag.cellY = (j - 1) / ALLAPPS_PAGE_COUNTX + ALLAPPS_PAGE_COUNTY * i;
						}
					}
					// The shift emptied (0,0), which is marked occupied again.
					cell.mOccupied[0][0] = true;

					if (originallyDragView != null && info != null && lp != null) {
						cell.addViewToCellLayout(originallyDragView, -1, (int) info.id, lp, true);
					}
					// the first item moves to the previous page
					if (firstView != null) {
						info = (AppInfo) firstView.getTag();
						lp = (CellLayout.LayoutParams) firstView.getLayoutParams();
						lp.cellX = info.cellX = ALLAPPS_PAGE_COUNTX - 1;
						lp.cellY = ALLAPPS_PAGE_COUNTY - 1;
						// The carried item lands on the previous page's last row, as a global row:
						// with 5 rows on page 2 this is 9, page 1 row 4.
						info.cellY = ALLAPPS_PAGE_COUNTY * i - 1;
						info.cellLayoutIndex--;
					}
					originallyDragView = firstView;

				} else {
					int j;
					// Starting at the old empty slot, each later item moves back one. On a 4×5
					// page with the empty slot at 10, slots 11 to 19 move to 10 to 18, and j ends
					// at 19.
					for (j = bounds_empty[0] + (bounds_empty[1] - ALLAPPS_PAGE_COUNTY * i) * ALLAPPS_PAGE_COUNTX; j < ALLAPPS_PAGE_COUNTX
							* ALLAPPS_PAGE_COUNTY - 1; j++) {
						View view = cell.getChildAt((j + 1) % ALLAPPS_PAGE_COUNTX, (j + 1) / ALLAPPS_PAGE_COUNTX);
						if (view != null) {
							AppInfo tag = (AppInfo) view.getTag();
							CellLayout.LayoutParams params = (CellLayout.LayoutParams) view.getLayoutParams();
							tag.cellX = params.cellX = j % ALLAPPS_PAGE_COUNTX;
							params.cellY = j / ALLAPPS_PAGE_COUNTX;
							tag.cellY = params.cellY + ALLAPPS_PAGE_COUNTY * i;
						}
					}
					// The last slot, where the carried item goes next, is marked occupied.
					cell.mOccupied[j % ALLAPPS_PAGE_COUNTX][j / ALLAPPS_PAGE_COUNTX] = true;

					if (originallyDragView != null && info != null && lp != null) {
						cell.addViewToCellLayout(originallyDragView, -1, (int) info.id, lp, true);
					}
				}
			}
		}
	}

	/**
	 * A completed fling-to-delete counts as a successful drop with no target, which leaves
	 * spring-loaded mode.
	 */
	@Override
	public final void onFlingToDeleteCompleted() {
		endDragging(null, true, true);
	}

	/**
	 * Fling-to-delete is offered only outside edit mode.
	 */
	@Override
	public final boolean supportsFlingToDelete() {
		return !mIsEditMode;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public final int getContentType() {
		return mContentType;
	}

	@Override
	protected final void snapToPage(int whichPage, int delta, int duration) {
		super.snapToPage(whichPage, delta, duration);
	}

	/**
	 * After the base class loads pages, a horizontal drawer with the ruler visible highlights the
	 * letters from the page's first item to its last.
	 */
	@Override
	protected final void loadAssociatedPages(int page) {
		super.loadAssociatedPages(page);
		if (mContentType == ContentType.Applications && !mIsScrollVertical) {
			AppsCustomizeTabHost tabHost = getTabHost();
			if (tabHost != null) {
				RulerView rv = tabHost.mRulerView;
				if (rv != null) {
					if (rv.getVisibility() == VISIBLE) {
						AppsCustomizeCellLayout cell = (AppsCustomizeCellLayout) getPageAt(page);
						if (cell != null) {
							ShortcutAndWidgetContainer container = (ShortcutAndWidgetContainer) cell.getChildAt(0);
							if (container != null) {
								// On page 0 the first child after the suggestion items is used,
								// which may be a folder.
								View firstItem = container.getChildAt(page == 0 ? mSuggestApps.size() : 0);
								View lastItem = container.getChildAt(container.getChildCount() - 1);
								String firstTitle = "";
								String lastTitle = "";
								if (firstItem != null && (firstItem.getTag() instanceof ItemInfo)) {
									ItemInfo info = (ItemInfo) firstItem.getTag();
									firstTitle = WordLocaleUtils.getIntance().getFirstLetter(String.valueOf(info.title));
								}
								if (lastItem != null && (lastItem.getTag() instanceof ItemInfo)) {
									ItemInfo info = (ItemInfo) lastItem.getTag();
									lastTitle = WordLocaleUtils.getIntance().getFirstLetter(String.valueOf(info.title));
								}
								// Both titles are reduced to a first letter; if either item has no
								// ItemInfo tag its letter is empty.
								rv.lightRuler(firstTitle, lastTitle, true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Maps a ruler section label to the index in mApps of its first app, or to the section's
	 * ordinal for the category layout. It is null until the first build.
	 */
	private HashMap<String, Integer> mQuickAlphaSearchCacheAppsList;

	private static void setVisibilityOnChildren(ViewGroup layout, int visibility) {
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			layout.getChildAt(i).setVisibility(visibility);
		}
	}

	/**
	 * Fills one horizontal page. Page 0 holds the suggestion items, the drawer folders sorted by
	 * title, then the first apps. Later pages continue mApps shifted back by the number of folders
	 * and suggestions. Example: 20 cells, 3 folders and 8 suggestions give page 0 apps 0 to 8 and
	 * page 1 apps 9 to 28.
	 */
	private void syncAppsPageItems(int page) {
		// ensure that we have the right number of items on the pages
		AppsCustomizeCellLayout layout = (AppsCustomizeCellLayout) getPageAt(page);
		setPadding(0, 0, 0, 0);
		boolean isRtl = isLayoutRtl();

		int foldersListSize = LauncherModel.sAppsFolders.size();
		// Folders are counted only on pages tagged "APPS", which is the tag syncPages gives every
		// page.
		if (!TextUtils.equals(layout.mTabtag, "APPS")) {
			foldersListSize = 0;
		}

		// Items per page come from the current cell counts, so these must already match the grid
		// set in syncPages.
		int numItems = mCellCountX * mCellCountY;
		int startIndex = page * numItems;
		// Page 0 leaves room for folders and suggestions: 20 - 3 - 8 = 9 apps, or fewer when mApps
		// is shorter.
		int endIndex = Math.min(startIndex + numItems - foldersListSize - mSuggestApps.size(), mApps.size());
		if (page > 0) {
			// Later pages start after the apps already shown: page 1 starts at 20 - 3 - 8 = 9.
			startIndex = numItems * page - foldersListSize - mSuggestApps.size();
			endIndex = Math.min(startIndex + numItems, mApps.size());
		}
		getTabHost();

		// 图标和底部留白
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();

		// The drawer keeps a bottom margin the height of the page indicator offset, so icons stay
		// clear of it.
		int bottomPadding = mLauncher.getResources().getDimensionPixelOffset(com.welrovan.nl.R.dimen.apps_customize_page_indicator_offset);

		lp.setMargins(0, 0, 0, bottomPadding);

		// Every view on the page is rebuilt from the data on each sync.
		layout.removeAllViewsOnPage();

		int index = 0;
		// Only page 0 holds suggestions, the banner and folders.
		if (page == 0) {
			BannerAdContainerView adView = getTabHost().getBannerContainerView();
			// Same rule as in updateSuggestAppInfos: the banner needs exactly two rows of
			// suggestions and an existing container.
			boolean hasRecommendApps = mShowFBBanner && mSuggestApps.size() == mMaxCountX * 2 && adView != null;
			if (adView != null) {
				ViewGroup p = (ViewGroup) adView.getParent();
				if (p != null) {
					p.removeView(adView);
				}
			}
			// add suggest cellinfos
			for (int i = 0; i < mSuggestApps.size() && (!hasRecommendApps || i < mMaxCountX); i++) {
				// Suggestion icons are always newly inflated here, unlike the in-place update in
				// updateSuggestAppInfos.
				AppInfo appInfo = mSuggestApps.get(i);
				PagedViewIcon icon = (PagedViewIcon) mLayoutInflater.inflate(com.welrovan.nl.R.layout.apps_customize_application,
						layout, false);
				int newX = index % mCellCountX;
				int newY = index / mCellCountX;
				if (isRtl) {
					newX = mCellCountX - newX - 1;
				}
				applySuggestApp(icon, (SuggestAppInfo) appInfo, i);
				appInfo.cellX = newX;
				// Rows are stored globally, so reorder and drop math can tell the page from the
				// row.
				appInfo.cellY = ALLAPPS_PAGE_COUNTY * page + newY;
				appInfo.cellLayoutIndex = page;
				if (mIsEditMode)
					appInfo.isInEditMode = true;

				layout.addViewToCellLayout(icon, -1, index, new CellLayout.LayoutParams(newX, newY, 1, 1), false);
				index++;
			}
			// The second-row item becomes the tag of the full-width banner.
			if (hasRecommendApps) {
				AppInfo appInfo = mSuggestApps.get(mMaxCountX);
				appInfo.cellX = 0;
				appInfo.cellY = 1;
				appInfo.spanX = mMaxCountX;
				appInfo.spanY = 1;
				adView.setTag(appInfo); // 设置cellX，cellY,收集ICON坐标
				CellLayout.LayoutParams params = new CellLayout.LayoutParams(0, 1, mMaxCountX, 1);
				layout.addViewToCellLayout(adView, -1, index, params, false);
			}

			// for folder
			List<Map.Entry<Long, FolderInfo>> folderList = new ArrayList<Map.Entry<Long, FolderInfo>>(
					LauncherModel.sAppsFolders.entrySet());
			// Folders sort by trimmed title with the default-locale Collator, so their order does
			// not depend on sAppsFolders' key order.
			Collections.sort(folderList, new Comparator<Map.Entry<Long, FolderInfo>>() {
				@Override
				public int compare(Map.Entry<Long, FolderInfo> lhs, Map.Entry<Long, FolderInfo> rhs) {
					return Collator.getInstance().compare(lhs.getValue().title.toString().trim(),
							rhs.getValue().title.toString().trim());
				}
			});
			// Folders follow the suggestions in reading order and can be long-pressed and focused
			// like apps.
			for (Map.Entry<Long, FolderInfo> entry : folderList) {
				FolderInfo folderInfo = entry.getValue();
				FolderIcon folderIcon = FolderIcon.fromXml(com.welrovan.nl.R.layout.folder_icon, mLauncher, layout, folderInfo);
				folderIcon.setFolderIconNameColor(SettingData.getDrawerIconLabelColor(mLauncher));
				folderIcon.setTextVisible(true);
				folderIcon.setOnLongClickListener(this);
				folderIcon.setOnTouchListener(this);
				folderIcon.setOnKeyListener(this);

				int newX = index % mCellCountX;
				int newY = index / mCellCountX;
				if (isRtl) {
					newX = mCellCountX - newX - 1;
				}
				folderInfo.cellX = newX;
				folderInfo.cellY = ALLAPPS_PAGE_COUNTY * page + newY;
				folderInfo.cellLayoutIndex = page;
				layout.addViewToCellLayout(folderIcon, -1, index, new CellLayout.LayoutParams(newX, newY, 1, 1), false);
				index++;
			}
		}
		// for apps
		ArrayList<AppInfo> appLayoutInfos = new ArrayList<AppInfo>();
		ArrayList<Bitmap> appLayoutIcons = new ArrayList<Bitmap>();
		// An index outside mApps is skipped, as is a null entry.
		for (int i = startIndex; i < endIndex; ++i) {
			AppInfo app = null;
			try {
				app = mApps.get(i);
			} catch (Exception e) {

			}
			if (app == null) {
				continue;
			}

			View view = mLayoutInflater.inflate(com.welrovan.nl.R.layout.apps_customize_application, layout, false);
			((PagedViewIcon) view).applyFromApplicationInfo(app, this);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
			view.setOnTouchListener(this);
			view.setOnKeyListener(this);

			if (mIconCache.getThemeUtil() != null && (app.intent != null) && (app.intent.getComponent() != null)) {
				if (mIconCache.getThemeUtil().isCalendarComponentName(app.intent.getComponent())) {
					mLauncher.addCalendarShortcut((TextView) view);
				}
			}

			// On page 0 app positions come after the folders and suggestions: with 3 folders and 8
			// suggestions, app 0 sits at slot 11, which is (3,2) with 4 columns.
			int index2 = i - startIndex;
			if (page == 0) {
				index2 += foldersListSize + mSuggestApps.size();
			}
			int newX = index2 % mCellCountX;
			int newY = index2 / mCellCountX;
			if (isRtl) {
				newX = mCellCountX - newX - 1;
			}
			app.cellX = newX;
			app.cellY = ALLAPPS_PAGE_COUNTY * page + newY;
			app.cellLayoutIndex = page;
			if (mIsEditMode)
				app.isInEditMode = true;
			// The view id passed is the app's list index plus the folder count.
			layout.addViewToCellLayout(view, -1, i + foldersListSize, new CellLayout.LayoutParams(newX, newY, 1, 1),
					false);
			appLayoutInfos.add(app);
			appLayoutIcons.add(app.iconBitmap);

		}
		// Hardware layers are updated for the pages that are now visible.
		enableHwLayersOnVisiblePages();
	}

	@Override
	public final void syncPages() {
		disablePagedViewAnimations();
		removeAllViews();

		getContext();

		LauncherAppState app = LauncherAppState.getInstance();
		DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
		// Text size is reset to the default first, so that leaving two-line labels undoes the
		// smaller size.
		grid.drawerTextSize = grid.drawerTextDefautl;
		if (Launcher.isSmallPhone && SettingData.getDrawerDisplayLabelAsTwoLines(mLauncher)
				&& !SettingData.getIsVerticalOrientation(mLauncher)) {
			grid.drawerTextSize = grid.drawerTextSmall;
		}
		// The two-line flag passed to the pages also requires a landscape profile.
		isSmallPhoneAndTwoTextLine = grid.isLandscape && grid.drawerTextSize == grid.drawerTextSmall;
		int numPages = mNumAppsPages;
		// Only horizontal, vertical and N-style drawers receive suggestion updates; the other
		// styles unregister this view.
		if (TextUtils.equals(SettingData.getDrawerOrientation(mLauncher), "Horizontal")
				|| TextUtils.equals(SettingData.getDrawerOrientation(mLauncher),
						mLauncher.getResources().getString(com.welrovan.nl.R.string.pref_drawer_orientation_vertical))
				|| TextUtils.equals(SettingData.getDrawerOrientation(mLauncher),
						mLauncher.getResources().getString(com.welrovan.nl.R.string.pref_drawer_orientation_n_style))) {
			mLauncher.setSuggestUpdate(this);
		} else {
			mLauncher.setSuggestUpdate(null);
		}
		// Every page uses the same layout class, since the setting is read again for each page.
		for (int j = 0; j < numPages; j++) {
			String mTabtag = SettingData.getDrawerOrientation(mLauncher);
			AppsCustomizeCellLayout cl = null;

			if (TextUtils.equals(mTabtag, "Horizontal")) {
				cl = new AppsCustomizeCellLayout(mLauncher, this, "APPS");
				cl.setIsSmallPhoneAndTwoTextLine(isSmallPhoneAndTwoTextLine);
			} else if (TextUtils.equals(mTabtag,
					mLauncher.getResources().getString(com.welrovan.nl.R.string.pref_drawer_orientation_vertical))) {
				cl = new AppsCustomizeCellLayoutVertical(mLauncher, this, "APPS");
			} else if (TextUtils.equals(mTabtag,
					mLauncher.getResources().getString(com.welrovan.nl.R.string.pref_drawer_orientation_n_style))) {
				cl = new AppsCustomizeCellLayoutNVertical(mLauncher, this, "APPS");
			} else if (TextUtils.equals(mTabtag,
					mLauncher.getResources().getString(com.welrovan.nl.R.string.pref_drawer_orientation_vertical_category))) {
				cl = new AppsCustomizeCellLayoutVerticalCategory(mLauncher, this, "APPS");
			} else if (TextUtils.equals(mTabtag,
					mLauncher.getResources().getString(com.welrovan.nl.R.string.pref_drawer_orientation_list))) {
				cl = new AppsCustomizeCellLayoutList(mLauncher, this, "APPS");
			} else {
				cl = new AppsCustomizeCellLayout(mLauncher, this, "APPS");
				cl.setIsSmallPhoneAndTwoTextLine(isSmallPhoneAndTwoTextLine);
			}

			// Must be called before we add the cell layout to the
			// ViewGroup
			DeviceProfile profile = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
			// The grid always gets the full profile row count, the same as
			// ALLAPPS_PAGE_COUNTY.
			cl.setGridSize(mCellCountX, profile.allAppsNumRows);

			// Paged layouts use the profile's row count again, undoing the huge vertical row
			// count.
			if (!(cl instanceof AppsCustomizeCellLayoutVertical) && !(cl instanceof AppsCustomizeCellLayoutNVertical)
					&& !(cl instanceof AppsCustomizeCellLayoutVerticalCategory)
					&& !(cl instanceof AppsCustomizeCellLayoutList)) {
				if (mCellCountY != profile.allAppsNumRows) {
					mCellCountY = profile.allAppsNumRows;
				}
			}

			// Children are hidden during the measure and shown again afterwards.
			setVisibilityOnChildren(cl, GONE);
			cl.measure(MeasureSpec.makeMeasureSpec(mContentWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(mContentHeight, MeasureSpec.AT_MOST));
			// The circle theme tints the panel background with the card color through SRC_IN and
			// hides it while page backgrounds are off.
			if (Launcher.isCircle) {
				NinePatchDrawable drawable = (NinePatchDrawable) mLauncher.getResources().getDrawable(com.welrovan.nl.R.drawable.drawer_panel2);
				drawable.setColorFilter(Launcher.mCircleCardColor, PorterDuff.Mode.SRC_IN);
				drawable.setAlpha(mPageBackgroundsVisible ? 255 : 0);
				if (Build.VERSION.SDK_INT >= 16) {
					cl.setBackground(drawable);
				} else {
					cl.setBackgroundDrawable(drawable);
				}
			}
			setVisibilityOnChildren(cl, VISIBLE);

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// With the alphabetical sort style (0) and the quick A–Z bar enabled, the right
			// padding grows from 6 dp to 26 dp (29 dp for the circle theme) to clear the bar.
			if (!(getTabHost().mSortStyle == 0 && mContentType == ContentType.Applications && SettingData
					.getDrawerEnableQuickAZBar(mLauncher))) {
				cl.setPadding(DynamicGrid.pxFromDp(6, metrics), 0, DynamicGrid.pxFromDp(6, metrics), 0);
			} else {
				cl.setPadding(DynamicGrid.pxFromDp(6, metrics), 0,
						DynamicGrid.pxFromDp(Launcher.isCircle ? 29 : 26, metrics), 0);
			}

			addView(cl, new PagedView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		new StringBuilder().append("syncPages 2  ContentType.Applications add view count=").append(mNumAppsPages);

		// Sort style 5 is the user's own order, reapplied from preferences after each rebuild.
		if (getTabHost().mSortStyle == 5)
			checkAppsPositionChange(mApps);

		enablePagedViewAnimations();
	}

	/**
	 * Reorders newApps in place to the order saved under "AppPackageName" + index. If the folder
	 * count changed since the last save, the saved list is first compacted to packages that still
	 * exist.
	 */
	private void checkAppsPositionChange(ArrayList<AppInfo> newApps) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mLauncher);
		// A changed folder count shifts positions, so saved entries are rewritten from 0 with only
		// the installed packages kept.
		if (sharedPrefs.getInt("FolderSize", 0) != LauncherModel.sAppsFolders.size()) {
			int appsSize = sharedPrefs.getInt("AppSize", 0);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			int i = 0;
			for (int j = 0; j < appsSize; j++) {
				if (sharedPrefs.contains("AppPackageName" + j)) {
					String pkgName = sharedPrefs.getString("AppPackageName" + j, "");
					for (int x = 0; x < newApps.size(); x++) {
						if ((newApps.get(x).componentName.getPackageName()).equals(pkgName)) {
							editor.putString("AppPackageName" + i, newApps.get(x).componentName.getPackageName());
							i++;
						}
					}
				}
			}
			editor.putInt("FolderSize", LauncherModel.sAppsFolders.size());
			editor.commit();
		}

		// Places the saved package at each position by swapping. Saved 0 = "b" over a list a, b
		// gives b, a.
		for (int j = 0; j < newApps.size(); j++) {
			if (sharedPrefs.contains("AppPackageName" + j)) {
				String pkgName = sharedPrefs.getString("AppPackageName" + j, "");
				AppInfo appInfo = newApps.get(j);
				// Positions that already match are left alone, and an unknown package leaves the
				// slot unchanged.
				if (!pkgName.equals(appInfo.componentName.getPackageName())) {
					for (int x = 0; x < newApps.size(); x++) {
						if ((pkgName).equals(newApps.get(x).componentName.getPackageName())) {
							newApps.set(j, newApps.get(x));
							newApps.set(x, appInfo);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Fills one page: horizontal pages through syncAppsPageItems, vertical layouts through their
	 * own sync. Then the ruler is refreshed and the page indicator is hidden when there are fewer
	 * than two pages.
	 */
	@Override
	public final void syncPageItems(int page, boolean immediate) {

		new StringBuilder().append("syncPageItems page=").append(page).append(" immediate=").append(immediate);

		// Vertical layouts fill the whole area, so this view's padding and margin are cleared.
		if (!mIsScrollVertical) {
			syncAppsPageItems(page);
		} else {
			((AppsCustomizeCellLayout) getPageAt(page)).syncPageItems();
			// not apps page,no margin/padding
			setPadding(0, 0, 0, 0);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
		}

		mLauncher.getAppsCustomizeTabHost().refreshShowRulerView();
		// The indicator has one child per page, so a single page hides it.
		if (getPageIndicator() != null) {
			if (getPageIndicator().getChildCount() < 2) {
				getPageIndicator().setVisibility(GONE);
			} else {
				getPageIndicator().setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * Page numbers run opposite to child order: with 3 children, page 0 is child 2.
	 */
	@Override
	public final View getPageAt(int index) {
		return this.getChildAt(indexToPage(index));
	}

	@Override
	protected final int indexToPage(int index) {
		return getChildCount() - index - 1;
	}

	/**
	 * Animates pages while scrolling horizontally. A chosen effect other than "Standard" is
	 * applied, or deferred to the base class when Launcher.isNewEffect is set. The "Standard" path
	 * shrinks, fades and slides the pages on each side, and rotates the first and last pages at
	 * the edges.
	 */
	@Override
	protected final void screenScrolled(int screenCenter) {
		if (!mIsScrollVertical) {
			// Vertical scrolling gets no page effect.
			if (mEffect != null && !"Standard".equals(mEffectDrawerStr)) {
				enableHwLayersOnVisiblePages();
				// 处理过渡效果 , 新增设置
				if (Launcher.isNewEffect) {
					// With the new effect flag set, mUseTransitionEffect hands the effect to the
					// base class instead of applying it here.
					mUseTransitionEffect = true;
				} else {
					mEffect.applyEffect(this, screenCenter);
				}
				super.screenScrolled(screenCenter);
			} else {
				enableHwLayersOnVisiblePages();

				final boolean isRtl = isLayoutRtl();

				super.screenScrolled(screenCenter);

				for (int i = 0; i < getChildCount(); i++) {
					View v = getPageAt(i);
					if (v != null) {
						float scrollProgress = getScrollProgress(screenCenter, v, i);

						float interpolatedProgress;
						float translationX;
						// Only the part of the progress on the leaving side (negative in LTR,
						// positive in RTL) moves and shrinks the page.
						float maxScrollProgress = Math.max(0, scrollProgress);
						float minScrollProgress = Math.min(0, scrollProgress);

						if (isRtl) {
							translationX = maxScrollProgress * v.getMeasuredWidth();
							interpolatedProgress = mZInterpolator.getInterpolation(Math.abs(maxScrollProgress));
						} else {
							translationX = minScrollProgress * v.getMeasuredWidth();
							interpolatedProgress = mZInterpolator.getInterpolation(Math.abs(minScrollProgress));
						}
						// Example: interpolated progress 0.5 outside edit mode gives 1 - 0.5 + 0.5
						// * 0.74 = 0.87. Edit mode starts from 0.9, matching
						// enterEditModeAnimation.
						float scale = (mIsEditMode ? 0.9f : 1.0f) - interpolatedProgress
								+ interpolatedProgress * TRANSITION_SCALE_FACTOR;
						float alpha;

						// Pages on the leaving side fade with the accelerate curve; others use the
						// decelerate curve of 1 - progress.
						if (isRtl && (scrollProgress > 0)) {
							alpha = mAlphaInterpolator.getInterpolation(1 - Math.abs(maxScrollProgress));
						} else if (!isRtl && (scrollProgress < 0)) {
							alpha = mAlphaInterpolator.getInterpolation(1 - Math.abs(scrollProgress));
						} else {
							alpha = mLeftScreenAlphaInterpolator.getInterpolation(1 - scrollProgress);
						}

						// The camera distance is scaled by density, so the rotation looks the same
						// across screens.
						v.setCameraDistance(mDensity * CAMERA_DISTANCE);
						int pageWidth = v.getMeasuredWidth();
						int pageHeight = v.getMeasuredHeight();

						float pivot = isRtl ? 1 - TRANSITION_PIVOT : TRANSITION_PIVOT;

						boolean leftPage;
						boolean rightPage;
						if (isRtl) {
							leftPage = scrollProgress > 0;
							rightPage = scrollProgress < 0;
						} else {
							leftPage = scrollProgress < 0;
							rightPage = scrollProgress > 0;
						}

						// A looping drawer with two or more pages has no end pages, so no edge
						// rotation is applied.
						if (isDrawerLooper && getChildCount() >= 2) {
							v.setPivotY(pageHeight / 2.0f);
							v.setPivotX(pageWidth / 2.0f);
							v.setRotationY(0f);
						} else {
							// Over-scrolling the first page leaves it full size and opaque and
							// rotates it by -22 * progress degrees around 0.65 of its width:
							// progress -0.5 gives 11 degrees.
							if ((i == 0) && leftPage) {
								scale = 1f;
								alpha = 1f;
								translationX = 0f;
								v.setPivotX(pageWidth * pivot);
								v.setRotationY(-TRANSITION_MAX_ROTATION * scrollProgress);
							} else if ((i == (getChildCount() - 1)) && rightPage) {
								// The last page rotates the same way about the mirrored pivot.
								scale = 1f;
								alpha = 1f;
								translationX = 0f;
								v.setPivotX(pageWidth * (1 - pivot));
								v.setRotationY(-TRANSITION_MAX_ROTATION * scrollProgress);
							} else {
								v.setPivotY(pageHeight / 2.0f);
								v.setPivotX(pageWidth / 2.0f);
								v.setRotationY(0f);
							}
						}

						// The values are applied after any edge override, so the override wins.
						v.setTranslationX(translationX);
						v.setScaleX(scale);
						v.setScaleY(scale);
						v.setAlpha(alpha);
						// If the view has 0 alpha, we set it to be invisible so
						// as to prevent it from accepting touches
						if (alpha == 0) {
							v.setVisibility(INVISIBLE);
						} else if (v.getVisibility() != VISIBLE) {
							v.setVisibility(VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * Keeps hardware layers only on the visible pages plus enough neighbors that at least two
	 * pages are cached. Layers are turned off in a first pass and on in a second.
	 */
	private void enableHwLayersOnVisiblePages() {
		if (Build.VERSION.SDK_INT >= 16) {
			final int screenCount = getChildCount();

			getVisiblePages(mTempVisiblePagesRange);
			int leftScreen = mTempVisiblePagesRange[0];
			int rightScreen = mTempVisiblePagesRange[1];
			int forceDrawScreen = -1;
			// A single visible page takes its right neighbor, or its left one at the last page:
			// with 3 pages and only page 2 visible, pages 1 and 2 are cached.
			if (leftScreen == rightScreen) {
				// make sure we're caching at least two pages always
				if (rightScreen < screenCount - 1) {
					rightScreen++;
					forceDrawScreen = rightScreen;
				} else if (leftScreen > 0) {
					leftScreen--;
					forceDrawScreen = leftScreen;
				}
			} else {
				forceDrawScreen = leftScreen + 1;
			}
			// A page keeps its layer only when it is in range and either is the forced page or
			// shouldDrawChild allows it.
			for (int i = 0; i < screenCount; i++) {
				final View layout = (View) getPageAt(i);
				if (!(leftScreen <= i && i <= rightScreen && (i == forceDrawScreen || shouldDrawChild(layout)))) {
					layout.setLayerType(View.LAYER_TYPE_NONE, null);
				}
			}
			for (int i = 0; i < screenCount; i++) {
				final View layout = (View) getPageAt(i);
				if (leftScreen <= i && i <= rightScreen && (i == forceDrawScreen || shouldDrawChild(layout))) {
					if (layout.getLayerType() != View.LAYER_TYPE_HARDWARE) {
						layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					}
				}
			}
		}
	}

	/**
	 * Over-scroll uses the base class's accelerated effect.
	 */
	@Override
	protected final void overScroll(float amount) {
		acceleratedOverScroll(amount);
	}

	public final int getPageContentWidth() {
		return mContentWidth;
	}

	/**
	 * When paging starts, the ruler toast is dismissed and the pages in motion are prepared for
	 * drawing.
	 */
	@Override
	protected final void onPageBeginMoving() {
		super.onPageBeginMoving();

		if (mToast != null)
			mToast.cancel();
		// Without hardware acceleration layers are forced on; with it, the drawing cache is
		// enabled on the pages between current and next, or on both neighbors during a finger
		// drag.
		if (!isHardwareAccelerated()) {
			updateChildrenLayersEnabled(true);
		} else {
			if (mNextPage != -1) {
				// we're snapping to a particular screen
				enableChildrenCache(mCurrentPage, mNextPage);
			} else {
				// this is when user is actively dragging a particular screen,
				// they might swipe it either left or right (but we won't
				// advance by more than one screen)
				enableChildrenCache(mCurrentPage - 1, mCurrentPage + 1);
			}
		}
	}

	/**
	 * Turns on child drawing caches for a range of raw child indexes, swapping a reversed range
	 * and clamping it to the existing children.
	 */
	private void enableChildrenCache(int leftPage, int rightPage) {
		if (leftPage > rightPage) {
			int t = leftPage;
			leftPage = rightPage;
			rightPage = t;
		}

		int screenCount = getChildCount();
		leftPage = Math.max(leftPage, 0);
		rightPage = Math.min(rightPage, screenCount - 1);
		for (int i = leftPage; i <= rightPage; i++) {
			View layout = getChildAt(i);
			if (layout instanceof CellLayout) {
				((CellLayout) layout).setChildrenDrawnWithCacheEnabled(true);
				((CellLayout) layout).setChildrenDrawingCacheEnabled(true);
			}
		}
	}

	/**
	 * During movement, or when forced, layers follow the visible pages. At rest, CellLayout
	 * hardware layers are turned off on API 16 and later and turned on below it.
	 */
	private void updateChildrenLayersEnabled(boolean force) {
		boolean enableChildrenLayers = force || isPageMoving();

		if (enableChildrenLayers) {
			enableHwLayersOnVisiblePages();
		} else {
			for (int i = 0; i < getChildCount(); i++) {
				final View view = getChildAt(i);
				if (view instanceof CellLayout) {
					final CellLayout cl = (CellLayout) view;
					if (Build.VERSION.SDK_INT >= 16) {
						cl.enableHardwareLayer(false);
					} else {
						cl.enableHardwareLayer(true);
					}
				}
			}
		}
	}

	/**
	 * When paging stops, caches or layers are released, and the next frame draws every child.
	 */
	@Override
	protected final void onPageEndMoving() {
		super.onPageEndMoving();

		// Hardware rendering only drops the layers; software rendering clears each page's child
		// drawing caches.
		if (isHardwareAccelerated()) {
			updateChildrenLayersEnabled(false);
		} else {
			// clear the cache when we reach the destination page.

			int screenCount = getChildCount();
			for (int i = 0; i < screenCount; i++) {
				View layout = getChildAt(i);
				if (layout instanceof CellLayout) {
					((CellLayout) layout).setChildrenDrawnWithCacheEnabled(false);
					if (!isHardwareAccelerated()) {
						((CellLayout) layout).setChildrenDrawingCacheEnabled(false);
					}
				}
			}
		}
		mForceDrawAllChildrenNextFrame = true;

		// We don't want to persist the current item index when the user is just
		// paging
		mSaveInstanceStateItemIndex = -1;
	}

	/**
	 * Returns every item view in reading order: page by page in page order, then row by row, then
	 * column by column. The cached list is rebuilt only after mItemsInvalidated is set.
	 */
	private ArrayList<View> getItemsInReadingOrder() {
		if (mItemsInvalidated) {

			mItemsInReadingOrder.clear();

			// Pages go through getPageAt, so the reversed child order still gives page order.
			for (int i = 0; i < getChildCount(); ++i) {
				if (getPageAt(i) instanceof CellLayout) {
					CellLayout cl = (CellLayout) getPageAt(i);
					for (int j = 0; j < cl.getCountY(); ++j) {
						for (int k = 0; k < cl.getCountX(); ++k) {
							View v = cl.getChildAt(k, j);
							if (v != null) {
								mItemsInReadingOrder.add(v);
							}
						}
					}
				}
			}
			mItemsInvalidated = false;
		}
		return mItemsInReadingOrder;
	}

	/**
	 * The drop area is the whole screen, from (0,0) to the screen size read in the constructor,
	 * whatever the view's own bounds.
	 */
	@Override
	public final void getHitRectRelativeToDragLayer(Rect outRect) {
		getHitRect(outRect);
		mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
		int width = mWidth;
		int height = mHeight;
		outRect.bottom = height;
		outRect.right = width;
		outRect.top = 0;
		outRect.left = 0;
	}

	/**
	 * In edit mode a drag starting anywhere locks the orientation and sets full background alpha
	 * on every page.
	 */
	@Override
	public final void onDragStart(DragSource source, Object info) {
		if (mIsEditMode) {
			mIsDragOccuring = true;
			mLauncher.lockScreenOrientation(true);
			Launcher.onInteractionBegin();

			for (int i = 0; i < getChildCount(); i++) {
				CellLayout cl = (CellLayout) getChildAt(i);
				cl.setBackgroundAlphaMultiplier(1.0f);
			}
		}
	}

	@Override
	public final void onDragEnd() {
		if (mIsEditMode) {
			mIsDragOccuring = false;
			// Restore the orientation
			mLauncher.unlockScreenOrientation(false, true);
			mLauncher.onInteractionEnd();
		}
	}

	/**
	 * Re-entering cancels the pending exit, so a drag that leaves and comes back within 400 ms
	 * keeps its empty slot.
	 */
	@Override
	public final void onDragEnter(final DragObject d) {
		if (mIsEditMode) {
			// Always clear the previous target cell when re-entering
			mPreviousTargetCell[0] = -1;
			mPreviousTargetCell[1] = -1;
			mOnExitAlarm.cancelAlarm();
		}
	}

	/**
	 * Turns the drag position into a target cell on the current page and arms the reorder alarm
	 * whenever that cell changes. Suggestion items and folders are never targets.
	 */
	@Override
	public final void onDragOver(DragObject d) {
		if (mIsEditMode && !mInScrollArea) {
			DragView dragView = d.dragView;
			// Uses the center of the drag region rather than the touch point.
			int coord[] = { d.x - d.xOffset + dragView.getDragRegion().width() / 2,
					d.y - d.yOffset + dragView.getDragRegion().height() / 2 };
			// Converts to this view's content coordinates by subtracting the parent's offset and
			// this view's padding.
			coord[0] = coord[0] - (((View) mLauncher.mAppsCustomizeContent.getParent()).getLeft() + this.getPaddingLeft());
			coord[1] = coord[1] - (((View) mLauncher.mAppsCustomizeContent.getParent()).getTop() + this.getPaddingTop());

			long time = SystemClock.uptimeMillis();
			MotionEvent motionEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, d.x, d.y, 0);
			motionEvent.recycle();

			CellLayout cell = (CellLayout) getPageAt(mCurrentPage);

			// Identify the nearest neighbor
			int[] nearestVacantArea = new int[2];
			// The nearest cell is searched for a 1×1 item.
			int[] nearestArea = cell.findNearestArea(coord[0], coord[1], 1, 1, nearestVacantArea);
			View v = cell.getChildAt(nearestArea[0], nearestArea[1]);
			// Cells holding suggestions or folders are skipped, so apps never move into their
			// slots.
			boolean isSuggestApp = v != null
					&& (v.getTag() instanceof SuggestAppInfo || v.getTag() instanceof FolderInfo);
			if (!isSuggestApp) {
				mTargetCell = nearestArea;
				if (isLayoutRtl())
					mTargetCell[0] = cell.getCountX() - mTargetCell[0] - 1;
				// Converts the row to global form: page 2, row 1 with 5 rows gives 11.
				mTargetCell[1] = mTargetCell[1] + mCurrentPage * ALLAPPS_PAGE_COUNTY;

				// Only a new target cell re-arms the 250 ms alarm, so hovering over one cell runs
				// a single reorder.
				if ((mTargetCell[0] != mPreviousTargetCell[0]) || (mTargetCell[1] != mPreviousTargetCell[1])) {
					mReorderAlarm.cancelAlarm();
					mReorderAlarm.setOnAlarmListener(mReorderAlarmListener);
					mReorderAlarm.setAlarm(250);
					mPreviousTargetCell[0] = mTargetCell[0];
					mPreviousTargetCell[1] = mTargetCell[1];
					mDragMode = DRAG_MODE_REORDER;
				} else {
					mDragMode = DRAG_MODE_NONE;
				}
			}
		}
	}

	@Override
	public final void onFlingToDelete(DragObject d, PointF vec) {
		// noop
	}

	@Override
	public final boolean isDropEnabled() {
		return mIsEditMode;
	}

	/**
	 * The drag info is cast to ItemInfo without a check, and only application items are accepted.
	 */
	@Override
	public final boolean acceptDrop(DragObject d) {
		// d.dragInfo must be an ItemInfo.
		ItemInfo dragInfo = (ItemInfo) d.dragInfo;
		// only applications can be dropped here
		return dragInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
	}

	/**
	 * Direction 0 means the previous page. In edit mode it reports whether that page exists;
	 * outside edit mode it always returns false.
	 */
	@Override
	public final boolean onEnterScrollArea(int x, int y, int direction) {
		boolean result = false;
		if (mIsEditMode) {
			mInScrollArea = true;
			boolean hasPage = true;
			int page = getNextPage() + (direction == 0 ? -1 : 1);
			if (page >= 0 && page < getChildCount()) {
				if (getPageAt(page) == null) {
					return false;
				}
			} else {
				hasPage = false;
			}
			result = hasPage;
		}
		return result;
	}

	@Override
	public final boolean onExitScrollArea() {
		boolean result = false;
		if (mIsEditMode && mInScrollArea) {
			result = true;
			mInScrollArea = false;
		}
		return result;
	}

	/**
	 * Dragging to an edge pages the drawer only in edit mode.
	 */
	@Override
	public final void scrollLeft() {
		if (mIsEditMode) {
			super.scrollLeft();
		}
	}

	@Override
	public final void scrollRight() {
		if (mIsEditMode) {
			super.scrollRight();
		}
	}

	/**
	 * Shrinks every page to 0.9 over 200 ms, the same base scale screenScrolled uses in edit mode.
	 * API 16 and later animate with a hardware layer.
	 */
	public final void enterEditModeAnimation() {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (getChildAt(i) instanceof CellLayout) {
				CellLayout cl = (CellLayout) getChildAt(i);
				cl.setBackgroundAlpha(1.0f);
				if (Build.VERSION.SDK_INT < 16) {
					cl.animate().scaleX(0.9f).scaleY(0.9f).setDuration(200).start();
				} else {
					cl.animate().scaleX(0.9f).scaleY(0.9f).setDuration(200).withLayer().start();
				}
			}
		}
	}

	/**
	 * Recomputes the grid, rebuilds the suggestions without a redraw, and sets the page count from
	 * all items. Example: 50 apps, 3 folders and 8 suggestions on 20 cells give ceil(61 / 20) = 4
	 * pages. In vertical mode the huge row count gives 1 page, or 0 when there are no items.
	 */
	private void updatePageCounts() {
		DynamicGrid dynamicGrid = LauncherAppState.getInstance().getDynamicGrid();
		DeviceProfile grid = dynamicGrid.getDeviceProfile();
		mCellCountX = grid.allAppsNumCols;
		mCellCountY = grid.allAppsNumRows;
		if (mIsScrollVertical) {
			mCellCountY = Integer.MAX_VALUE / mCellCountX;
		}
		// Must come before the count, since the suggestions take cells on page 0.
		updateSuggestAppInfos(mApps, mCellCountX, false);
		mNumAppsPages = (int) Math
				.ceil((float) (mApps.size() + LauncherModel.sAppsFolders.size() + mSuggestApps.size())
						/ (mCellCountX * mCellCountY));
		new StringBuilder().append("updatePageCounts  mNumAppsPages=").append(mNumAppsPages);
	}

	/**
	 * The lower bound 0 and upper bound count - 1 make every page count as associated, so all
	 * pages stay loaded.
	 */
	@Override
	protected final int getAssociatedLowerPageBound(int page) {
		return 0;
	}

	@Override
	protected final int getAssociatedUpperPageBound(int page) {
		final int count = getChildCount();
		return count - 1;
	}

	/**
	 * Builds the accessibility description "page X of Y" from the format resource, using the page
	 * being scrolled to when there is one.
	 */
	@Override
	protected final String getCurrentPageDescription() {
		int page = (mNextPage != -1) ? mNextPage : mCurrentPage;
		int stringId = 0;
		if (mContentType == ContentType.Applications) {
			stringId = com.welrovan.nl.R.string.apps_customize_apps_scroll_format;
		} else {
			throw new RuntimeException("Invalid ContentType");
		}

		int total = mNumAppsPages;
		return String.format(getContext().getString(stringId), page + 1, total);
	}

	/**
	 * While a bulk bind runs, updates are deferred and the second flag records that one is owed.
	 */
	private boolean mInBulkBind;
	private boolean mNeedToUpdatePageCountsAndInvalidateData;
	int mNumAppsPages;

	/**
	 * Only records that the cling was shown once data is ready; nothing is displayed here.
	 */
	final void showAllAppsCling() {
		if (!mHasShownAllAppsCling && isDataReady()) {
			mHasShownAllAppsCling = true;
		}
	}

	/**
	 * Ending a bulk bind runs a deferred update once; starting one only sets the flag.
	 */
	public final void setBulkBind(boolean bulkBind) {
		if (bulkBind) {
			mInBulkBind = true;
		} else {
			mInBulkBind = false;
			if (mNeedToUpdatePageCountsAndInvalidateData) {
				updatePageCountsAndInvalidateData();
			}
		}
	}

	/**
	 * Called after every change to the list. During a bulk bind it only marks the work as pending.
	 * Otherwise it recounts pages and either requests a layout, so onMeasure does the first setup,
	 * or invalidates the pages.
	 */
	private void updatePageCountsAndInvalidateData() {
		new StringBuilder().append("updatePageCountsAndInvalidateData bulkbind? ").append(mInBulkBind);

		if (mInBulkBind) {

			// Defer page count update and data invalidation
			mNeedToUpdatePageCountsAndInvalidateData = true;
		} else {
			updatePageCounts();
			// Before the first ready measure, requestLayout lets onMeasure do the initial load.
			if (!isDataReady()) {
				// Force a measure to update recalculate the gaps
				requestLayout();
			} else {
				invalidatePageData();
			}
			mNeedToUpdatePageCountsAndInvalidateData = false;
		}
	}

	/**
	 * Passes only the child to the base class's one-argument version.
	 */
	@Override
	public void onChildViewAdded(View parent, View child) {
		super.onChildViewAdded(child);
	}

	/**
	 * Shows or hides page backgrounds through their alpha (255 or 0). The flag is also read by
	 * syncPages for pages created later.
	 */
	public final void setPageBackgroundsVisible(boolean visible) {
		mPageBackgroundsVisible = visible;
		int childCount = getChildCount();
		for (int j = 0; j < childCount; j++) {
			Drawable bg = getChildAt(j).getBackground();
			if (bg != null) {
				bg.setAlpha(visible ? 255 : 0);
			}
		}
	}

	boolean mPageBackgroundsVisible = true;
	private boolean isSmallPhoneAndTwoTextLine = false;

	/**
	 * Dumps mApps through AppInfo's debug helper.
	 */
	public final void dumpState() {
		AppInfo.dumpApplicationInfoList("mApps", mApps);
	}

	/**
	 * The last icon reported pressed; it is reset when another icon is pressed or when
	 * resetDrawableState runs.
	 */
	private PagedViewIcon mPressedIcon;

	@Override
	public final void iconPressed(PagedViewIcon icon) {
		// Reset the previous pressed icon and store a reference to the pressed
		// icon so that we can reset it on return to Launcher
		if (mPressedIcon != null) {
			mPressedIcon.resetDrawableState();
		}
		mPressedIcon = icon;
	}

	/**
	 * Also called just before spring-loaded mode starts, so a dragged icon does not keep its
	 * pressed look.
	 */
	public final void resetDrawableState() {
		if (mPressedIcon != null) {
			mPressedIcon.resetDrawableState();
			mPressedIcon = null;
		}
	}

	/**
	 * Runs when new suggestions are due and redraws page 0 in place if the row count did not
	 * change.
	 */
	@Override
	public final void onUpdateSuggest() {
		updateSuggestAppInfos(mApps, mCellCountX, true);
	}

	public final HeaderElevationController getElevationController() {
		return mElevationController;
	}

	private HeaderElevationController mElevationController;

	/**
	 * Jumps the drawer to a ruler letter. "cancel_ruler" is only forwarded to N-style layouts. Any
	 * other label shows the letter toast, looks up the label's first index, skips past folders and
	 * suggestions, and scrolls to the matching page and position. Any exception is reported, and
	 * the single-letter flag is set back to true afterwards in every case.
	 */
	@Override
	public final void onRulerChange(final String mPosition) {

		// Cleared during the jump and set to true after the catch, even when an error was
		// reported.
		RulerView.sSingleLetter = false;

		try {
			if (TextUtils.equals("cancel_ruler", mPosition)) {
				AppsCustomizeCellLayout cellLayout = (AppsCustomizeCellLayout) getPageAt(mCurrentPage);
				if ((null != cellLayout) && (cellLayout instanceof AppsCustomizeCellLayoutNVertical)) {
					cellLayout.jumpToPosition("cancel_ruler");
				}
			} else {
				AppsCustomizeCellLayout cellLayout = (AppsCustomizeCellLayout) getPageAt(mCurrentPage);
				if (null != cellLayout) {
					RulerView rv = getTabHost().mRulerView;
					int[] location = rv.getPosition();
					// The toast's x is mirrored against the content width.
					location[0] = mContentWidth - location[0];
					mToast.show(location, mPosition);

					String tabTag = cellLayout.mTabtag;
					HashMap<String, Integer> allAppsList = mQuickAlphaSearchCacheAppsList;
					if (allAppsList != null) {
						int numItems = mCellCountX * mCellCountY;
						// A jump needs a known label, or "1", and a non-zero page size.
						if (TextUtils.equals("1", mPosition)
								|| (allAppsList.containsKey(mPosition) && (numItems != 0))) {
							int newPos = 0;
							if (allAppsList.containsKey(mPosition))
								newPos = ((Integer) allAppsList.get(mPosition)).intValue();
							// The label "1" in vertical mode uses index 0 as is; every other jump
							// counts from the first app after folders and suggestions.
							boolean isApps_tag = TextUtils.equals("1", mPosition) && mIsScrollVertical;
							if (!isApps_tag) {
								// skip folders and suggested apps
								newPos += LauncherModel.sAppsFolders.size()
										+ ((mSuggestApps != null) ? mSuggestApps.size() : 0);
							}
							// Example: index 30 plus 3 folders and 8 suggestions is 41; with 20
							// cells this is page 2, position 1.
							int newPage = newPos / numItems;
							newPos %= numItems; // 页内位置
							// Pages are switched only when needed, and the new page is loaded
							// before jumping inside it.
							if (newPage != mCurrentPage) {
								Launcher.isAllResetIndicator = true;
								setCurrentPage(newPage);
								loadAssociatedPages(newPage);
							}

							AppsCustomizeCellLayout layout = (AppsCustomizeCellLayout) getPageAt(newPage);

							if (null != layout) {
								// Category layouts select the section's list row; N-style layouts
								// take the label; other layouts take the position within the page.
								if (layout instanceof AppsCustomizeCellLayoutVerticalCategory) {
									ListView mCategoryList = ((AppsCustomizeCellLayoutVerticalCategory) layout).getCategoryListView();
									if (mCategoryList != null) {
										CategoryAdapter adapter = (CategoryAdapter) (((AppsCustomizeCellLayoutVerticalCategory) layout)
												.getCategoryListView().getAdapter());
										if (adapter != null) {
											int pos = adapter.getSectionForString(mPosition);
											if (pos >= 0) {
												mCategoryList.setSelection(pos);
											}
										}
									}
								} else if (layout instanceof AppsCustomizeCellLayoutNVertical) {
									layout.jumpToPosition(mPosition);
								} else {
									layout.jumpToPosition(newPos);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			EventLogger.reportError(mLauncher, e);
		}

		RulerView.sSingleLetter = true;

	}

	/**
	 * Clears the ruler focus state on every page; every page must be an AppsCustomizeCellLayout.
	 */
	@Override
	public final void removeRulerChange() {
		for (int i = 0; i < getChildCount(); i++) {
			((AppsCustomizeCellLayout) getPageAt(i)).cancelFocusabelView();
		}
	}

	/**
	 * Only the alphabetical sort style (0) builds the index. The ruler shows non-letter labels
	 * first, then letter labels, each in natural string order: keys {"B", "#", "A"} give "#AB".
	 */
	protected final void buildQuickAlphaSearchCacheForApps() {
		if (getTabHost().mSortStyle == 0) {
			if (mQuickAlphaSearchCacheAppsList == null) {
				mQuickAlphaSearchCacheAppsList = new HashMap<String, Integer>();
			} else {
				mQuickAlphaSearchCacheAppsList.clear();
			}
			// The map is replaced with a new one built from the current order of mApps.
			mQuickAlphaSearchCacheAppsList = getQuickAlphaSearchCacheForTab(mApps);
			AppsCustomizeTabHost tabHost = getTabHost();
			Set<String> set = mQuickAlphaSearchCacheAppsList.keySet();
			TreeSet<String> set2 = new TreeSet<String>(set);
			set2.comparator();
			StringBuilder sb2 = new StringBuilder();
			StringBuilder sb1 = new StringBuilder();
			// non-letter sections first, then letters
			for (String str : set2) {
				// Only labels made entirely of ASCII letters count as letters; digits and symbols
				// such as "#" go first.
				if (str.matches("[a-zA-Z]+")) {
					sb2.append(str);
				} else {
					sb1.append(str);
				}
			}
			StringBuilder sb = sb1.append(sb2);
			if (tabHost != null) {
				tabHost.mRulerView.changeValue(new String(sb));
			}
		}
	}

	// 获取添加到字母快捷栏的应用列表
	private HashMap<String, Integer> getQuickAlphaSearchCacheForTab(ArrayList<AppInfo> list) {
		// Maps each section label to its first app. The label comes from the launcher's
		// AlphabeticIndexCompat, or else from the first letter of the title, with digits mapped to
		// "#". Apps with empty titles, or with no first letter in the fallback path, are left out.
		HashMap<String, Integer> tmpQuickSearchMap = new HashMap<String, Integer>();

		WordLocaleUtils intance = WordLocaleUtils.getIntance();
		LauncherModel.sAppsFolders.size();

		// Category layouts need the section ordinal; all other layouts need the app's position in
		// the list.
		boolean isApps_tag = TextUtils.equals(SettingData.getDrawerOrientation(mLauncher),
				mLauncher.getResources().getString(com.welrovan.nl.R.string.pref_drawer_orientation_vertical_category));

		AlphabeticIndexCompat indexCompat = mLauncher.getAlphabeticIndexCompat();
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			AppInfo item = list.get(i);
			if (item != null) {
				CharSequence title = item.title;
				if (!TextUtils.isEmpty(title)) {
					String letterString;
					// The compat index handles section names per locale; the fallback takes one
					// letter and uppercases it.
					if (indexCompat != null) {
						letterString = indexCompat.computeSectionName(title);
					} else {
						String firstLetter = intance.getFirstLetter(title.toString());
						if (TextUtils.isEmpty(firstLetter)) {
							continue;
						}
						letterString = firstLetter.substring(0, 1);
						// A digit becomes "#" so all numeric titles share one section.
						if (AppUtil.isDigital(letterString))
							letterString = "#";
						letterString = letterString.toUpperCase();
					}

					// Only the first app of each section is stored: [Alarm, Apps, Browser] gives
					// A:0, B:2 by position, or A:0, B:1 by ordinal.
					if (!tmpQuickSearchMap.containsKey(letterString)) {
						if (isApps_tag) // 顺序为此标记点所对应的语言首字母
						{
							tmpQuickSearchMap.put(letterString, count++);
						} else // 顺序为应用在列表中的位置
						{
							tmpQuickSearchMap.put(letterString, i);
						}
					}
				}
			}
		}

		return tmpQuickSearchMap;
	}

	public final boolean ismIsEditMode() {
		return mIsEditMode;
	}

	/**
	 * Toggles edit mode. Entering it marks every app, registers this view as drop target, drag
	 * listener and move target, and enables the drop handlers. Leaving it undoes each step.
	 * Folders and suggestion items keep their flags.
	 */
	public final void appsModeChange() {
		if (mIsEditMode) {
			mIsEditMode = false;

			for (int i = 0; i < mApps.size(); i++) {
				mApps.get(i).isInEditMode = false;
			}

			// After unregistering, drags no longer reach onDrop or onDragOver.
			mDragController.removeDropTarget(this);
			mDragController.removeDragListener(this);
			mDragController.removeMoveTarget();
		} else {
			mIsEditMode = true;

			for (int i = 0; i < mApps.size(); i++) {
				mApps.get(i).isInEditMode = true;
			}

			// Registration makes the drag controller deliver enter, over, exit and drop events to
			// this view.
			mDragController.addDropTarget(this);
			mDragController.addDragListener(this);
			mDragController.setMoveTarget(this);
		}
	}

	/**
	 * In edit mode, puts the dragged item into the current empty cell, animates the drag view
	 * there, and then repacks every page. Each page is cleared once and its items are placed into
	 * the first free cells in reading order. Pages left empty are removed. Errors are printed, not
	 * thrown.
	 */
	@Override
	public final void onDrop(DragObject d) {
		if (mIsEditMode) {
			try {
				Runnable exitRunnable = null;
				// The exit step runs only for sources other than the workspace and this drawer,
				// and it closes any folder and leaves spring-loaded mode after the animation.
				if (d.dragSource != mLauncher.mWorkspace && !(d.dragSource instanceof AppsCustomizePagedView)) {
					exitRunnable = new Runnable() {
						@Override
						public void run() {
							mLauncher.closeFolder();
							mLauncher.exitSpringLoadedDragModeDelayed(true, true, null);
						}
					};
				}

				final AppInfo info = mCurrentDragInfo;
				final View cell = mCurrentDragView;

				// Example with 5 rows: mEmptyCell [3, 6] puts the item on page 1, at row 1, column
				// 3, with a global row of 6.
				CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cell.getLayoutParams();
				lp.cellY = mEmptyCell[1] % ALLAPPS_PAGE_COUNTY;
				lp.cellX = info.cellX = mEmptyCell[0];
				info.cellY = mEmptyCell[1];
				info.cellLayoutIndex = (mEmptyCell[1] / ALLAPPS_PAGE_COUNTY);
				CellLayout cl = (CellLayout) getPageAt(info.cellLayoutIndex);
				cl.addViewToCellLayout(cell, -1, (int) info.id, lp, true);
				// A drag view that has not drawn yet cannot be animated, so the item is simply
				// shown in place.
				if (d.dragView.hasDrawn()) {
					// The animation target is computed with this view at scale 1, and the
					// edit-mode scale is restored right after.
					float oldScaleX = getScaleX();
					float oldScaleY = getScaleY();
					setScaleX(1.0f);
					setScaleY(1.0f);
					mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, cell, exitRunnable);
					setScaleX(oldScaleX);
					setScaleY(oldScaleY);
				} else {
					d.deferDragViewCleanupPostAnimation = false;
					cell.setVisibility(View.VISIBLE);
				}
				// Forces getItemsInReadingOrder to rebuild its list after the drop changed the
				// layout.
				mItemsInvalidated = true;
				mItemsInReadingOrder.size();
				ArrayList<View> mItemsInReadingOrder = getItemsInReadingOrder();
				int[] empty = new int[2];
				if (mItemsInReadingOrder == null)
					mItemsInReadingOrder = getItemsInReadingOrder();
				// re-layout every item in reading order
				ArrayList<Integer> markPageList = new ArrayList<Integer>();
				// Each page is cleared on its first item, and each item then takes the page's
				// first free cell, which closes gaps in reading order.
				for (int i = 0; i < mItemsInReadingOrder.size(); ++i) {
					View v = mItemsInReadingOrder.get(i);
					if (v.getTag() instanceof AppInfo) {
						AppInfo appInfo = (AppInfo) v.getTag();
						CellLayout pageLayout = (CellLayout) getPageAt(appInfo.cellLayoutIndex);
						if (null == pageLayout) {
							continue;
						}
						if (!markPageList.contains(appInfo.cellLayoutIndex)) {
							pageLayout.removeAllViews();
							markPageList.add(appInfo.cellLayoutIndex);
						}
						// The free cell the page reports becomes the item's new position.
						pageLayout.getVacantCell(empty, 1);
						CellLayout.LayoutParams itemLp = (CellLayout.LayoutParams) v.getLayoutParams();

						// The item's global row is recomputed from its page: page 1, row 2 with 5
						// rows gives 7.
						if ((appInfo.cellX != empty[0]) || (appInfo.cellY != (empty[1] + appInfo.cellLayoutIndex * ALLAPPS_PAGE_COUNTY))) {
							appInfo.cellX = empty[0];
							appInfo.cellY = empty[1] + appInfo.cellLayoutIndex * ALLAPPS_PAGE_COUNTY;
						}

						// Views were removed by removeAllViews, so each is added back unless it
						// already has a parent.
						if (v.getParent() == null) {
							pageLayout.addViewToCellLayout(v, -1, (int) appInfo.id, itemLp, true);
						}
					} else if (v.getTag() instanceof FolderInfo) {
						FolderInfo info1 = (FolderInfo) v.getTag();
						CellLayout pageLayout = (CellLayout) getPageAt(info1.cellLayoutIndex);
						if (null == pageLayout) {
							continue;
						}
						if (!markPageList.contains(info1.cellLayoutIndex)) {
							pageLayout.removeAllViews();
							markPageList.add(info1.cellLayoutIndex);
						}
						pageLayout.getVacantCell(empty, 1);
						CellLayout.LayoutParams itemLp = (CellLayout.LayoutParams) v.getLayoutParams();

						if ((info1.cellX != empty[0]) || (info1.cellY != (empty[1] + info1.cellLayoutIndex * ALLAPPS_PAGE_COUNTY))) {
							info1.cellX = empty[0];
							info1.cellY = empty[1] + info1.cellLayoutIndex * ALLAPPS_PAGE_COUNTY;
						}
						if (v.getParent() == null) {
							pageLayout.addViewToCellLayout(v, -1, (int) info1.id, itemLp, true);
						}
					}

				}
				// remove pages that became empty
				for (int i = 0; i < getChildCount(); i++) {
					// Pages without items are removed; the loop index is not adjusted after a
					// removal.
					CellLayout cellLayout = (CellLayout) getPageAt(i);
					if (cellLayout.getShortcutsAndWidgets().getChildCount() == 0) {
						removeView(cellLayout);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finishes a drag from this view. In edit mode it restores a pending exit at once, saves the
	 * app order, and releases the orientation lock. Outside edit mode it ends spring-loaded mode
	 * through endDragging and, for a failed workspace drop, checks whether an out-of-space message
	 * is needed.
	 */
	@Override
	public final void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success) {
		if (mIsEditMode || mIsDragOccuring) {
			// A drop elsewhere while the exit alarm waits would otherwise leave the item off the
			// pages, so it is put back now.
			if (target != this) {
				if (mOnExitAlarm.alarmPending()) {
					mOnExitAlarm.cancelAlarm();
					completeDragExit();
				}
			}
			mCurrentDragInfo = null;
			mCurrentDragView = null;

			// 更新排序
			ArrayList<View> views = getItemsInReadingOrder();
			// Saves the package of each non-suggestion app in reading order under "AppPackageName"
			// + n, which checkAppsPositionChange reads back for sort style 5.
			int i = 0;
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mLauncher);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			for (int j = 0; j < views.size(); ++j) {
				View v = views.get(j);
				// Folders and suggestion items are skipped, so only apps are numbered.
				if (v.getTag() instanceof AppInfo && !(v.getTag() instanceof SuggestAppInfo)) {
					final AppInfo info1 = (AppInfo) v.getTag();

					final String applicationName = info1.componentName.getPackageName();

					editor.putString("AppPackageName" + i, applicationName);
					i++;
				}
			}
			// The stored size is the last index written, one less than the number of apps saved.
			editor.putInt("AppSize", i - 1);
			editor.commit();

			// A drag that began in edit mode which is no longer active releases the orientation
			// lock and ends the interaction.
			if (!mIsEditMode) {
				mIsDragOccuring = false;

				mLauncher.unlockScreenOrientation(false, true);
				mLauncher.onInteractionEnd();
			}
		}
		// A fling already went through onFlingToDeleteCompleted, so nothing is left to do here.
		if (!mIsEditMode) {
			if (isFlingToDelete) {
				return;
			}
			endDragging(target, false, success);

			// A failed drop on the workspace shows the out-of-space message only when the current
			// screen has no free span for the item.
			if (!success) {
				boolean showOutOfSpaceMessage = false;
				if (target instanceof Workspace) {
					final int destinationScreen = mLauncher.getCurrentWorkspaceScreen();
					CellLayout dropTargetLayout = (CellLayout) ((Workspace) target).getChildAt(destinationScreen);
					ItemInfo info = (ItemInfo) d.dragInfo;
					if (dropTargetLayout != null) {
						CellLayout.calculateSpans(info);
						// The spans are computed for the item first, then the screen is checked
						// for any place of that size.
						showOutOfSpaceMessage = !dropTargetLayout.findCellForSpan(null, info.spanX, info.spanY);
					}
				}
				if (showOutOfSpaceMessage)
					mLauncher.showOutOfSpaceMessage(false);
				d.deferDragViewCleanupPostAnimation = false;
			}
		}
		mIsDragOccuring = false;
	}

	/**
	 * Leaving the drawer does not end the drag at once: a 400 ms exit alarm puts the item back
	 * unless onDragEnter cancels it. Any pending reorder is cancelled.
	 */
	@Override
	public final void onDragExit(DragObject d) {
		if (mIsEditMode || mIsDragOccuring) {
			if (!d.dragComplete) {
				mOnExitAlarm.setOnAlarmListener(mOnExitAlarmListener);
				mOnExitAlarm.setAlarm(400);
			}

			mReorderAlarm.cancelAlarm();
			mDragMode = DRAG_MODE_NONE;
		}
	}

	/**
	 * Runs when the drag stays outside long enough, and restores the dragged item to its empty
	 * cell.
	 */
	OnAlarmListener mOnExitAlarmListener = new OnAlarmListener() {
		public void onAlarm() {
			completeDragExit();
		}
	};

	/**
	 * Finds the view whose tag is exactly the given object (compared by identity), either in the
	 * vertical container or across every page. Returns null when none matches.
	 */
	public final View getViewForTag(Object tag) {
		// Vertical layouts keep their item views in one container instead of in pages.
		if (SettingData.getIsVerticalOrientation(mLauncher)) {
			ViewGroup container = (ViewGroup) getVerticalGridViewContainer();
			if (container == null) {
				return null;
			}
			int count = container.getChildCount();
			for (int j = 0; j < count; j++) {
				View jmView = container.getChildAt(j);
				if (jmView.getTag() == tag) {
					return jmView;
				}
			}
		} else {
			// Paged mode searches each page's item container in page-child order.
			ArrayList<ShortcutAndWidgetContainer> containers = getAllShortcutAndWidgetContainers();
			for (ShortcutAndWidgetContainer container : containers) {
				int count = container.getChildCount();
				for (int j = 0; j < count; j++) {
					View jmView = container.getChildAt(j);
					if (jmView.getTag() == tag) {
						return jmView;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Operation codes for getInFolderApps; only Remove changes the folders.
	 */
	public static final class Type {
		public static final int Add = 1;
		public static final int Update = 2;
		public static final int Remove = 3;
	}

	/**
	 * The ruler layout is refreshed first, then the page counts and page data.
	 */
	final void refreshAppsView() {
		// 刷新ruler view
		mLauncher.getAppsCustomizeTabHost().setRulerViewLayout();
		updatePageCountsAndInvalidateData();
	}

	// 修改gridSize
	final void refreshAppsViewAfterChangeOrientation() {
		// Reapplies the drawer orientation. Vertical mode gets one huge page and returns to page
		// 0; horizontal mode gets the profile row count. The content's bottom margin and the nav
		// bar visibility are adjusted unless the device has a permanent menu key, is one
		// particular brand, or uses a vertical bar layout.
		mIsScrollVertical = SettingData.getIsVerticalOrientation(mLauncher);
		DynamicGrid dynamicGrid = LauncherAppState.getInstance().getDynamicGrid();
		DeviceProfile grid = dynamicGrid.getDeviceProfile();
		mCellCountX = grid.allAppsNumCols;
		// The same overflow-safe row count as in onMeasure.
		if (mIsScrollVertical) {
			mCellCountY = Integer.MAX_VALUE / mCellCountX;
			setCurrentPage(0);
		} else {
			mCellCountY = grid.allAppsNumRows;
		}
		AppsCustomizeTabHost tabHost = getTabHost();
		if (tabHost != null) {
			View mContent = tabHost.mContent;
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mContent.getLayoutParams();
			// Vertical mode drops the bottom margin; horizontal mode keeps a margin of the bottom
			// inset.
			if (!(ViewConfiguration.get(mLauncher).hasPermanentMenuKey() || "Meizu".equals(Build.BRAND) || grid
					.isVerticalBarLayout())) {
				if (mIsScrollVertical) {
					flp.bottomMargin = 0;
					mContent.setLayoutParams(flp);
				} else {
					flp.bottomMargin = tabHost.mInsets.bottom;
					mContent.setLayoutParams(flp);
				}
				// The nav bar is hidden in horizontal mode unless Launcher.ALL_APPS_PULL_UP is
				// set.
				if (tabHost.mNavBar != null) {
					if (!mIsScrollVertical && !Launcher.ALL_APPS_PULL_UP)
						tabHost.mNavBar.setVisibility(View.INVISIBLE);
					else
						tabHost.mNavBar.setVisibility(View.VISIBLE);
				}
			}
			// Horizontal mode resets the header elevation, since no list is scrolled.
			if (!mIsScrollVertical) {
				if (mElevationController != null)
					mElevationController.onScrolled(0);
			}
		}
		// The index is rebuilt before the refresh, since the ruler layout reads it.
		buildQuickAlphaSearchCacheForApps();
		refreshAppsView();
	}

	/**
	 * Refresh when the sort style has changed
	 */
	final void refreshAppsViewAfterChangeSort() {
		// Sort style 5 reapplies the saved custom order; any other style resorts with the current
		// comparator. Errors are ignored, leaving the earlier order.
		try {
			if (getTabHost().mSortStyle == 5)
				checkAppsPositionChange(mApps);
			else
				Collections.sort(mApps, getComparator(mLauncher));
		} catch (Exception e) {

		}

		buildQuickAlphaSearchCacheForApps();
		refreshAppsView();

	}

	/**
	 * Looks only at child 0. For category layouts it returns the list's first row, or null when
	 * the list has no rows.
	 */
	private View getVerticalGridViewContainer() {
		View container = null;
		if ((getChildCount() > 0) && getChildAt(0) instanceof AppsCustomizeCellLayoutVertical) {
			container = ((AppsCustomizeCellLayoutVertical) (getChildAt(0))).getAppsCustomizeVerticalContainer();
		} else if ((getChildCount() > 0) && getChildAt(0) instanceof AppsCustomizeCellLayoutNVertical) {
			container = ((AppsCustomizeCellLayoutNVertical) (getChildAt(0))).getAppsCustomizeVerticalContainer();
		} else if ((getChildCount() > 0) && getChildAt(0) instanceof AppsCustomizeCellLayoutVerticalCategory) {
			ListView listview = ((AppsCustomizeCellLayoutVerticalCategory) (getChildAt(0))).getCategoryListView();
			if (listview.getChildCount() > 0) {
				container = listview.getChildAt(0);
			}
		}
		return container;
	}

	/**
	 * Every child is cast to CellLayout, so any page that is not a CellLayout throws here.
	 */
	private ArrayList<ShortcutAndWidgetContainer> getAllShortcutAndWidgetContainers() {
		ArrayList<ShortcutAndWidgetContainer> containers = new ArrayList<ShortcutAndWidgetContainer>();
		final int screenCount = getChildCount();
		for (int i = 0; i < screenCount; i++) {
			containers.add(((CellLayout) getChildAt(i)).getShortcutsAndWidgets());
		}
		return containers;
	}

	/**
	 * Returns the first Folder child of the drag layer whose info is marked opened, or null.
	 */
	final Folder getOpenFolder() {
		DragLayer dragLayer = mLauncher.getDragLayer();
		int count = dragLayer.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = dragLayer.getChildAt(i);
			if (child instanceof Folder) {
				Folder folder = (Folder) child;
				if (folder.getInfo().opened)
					return folder;
			}
		}
		return null;
	}

	/**
	 * Searches the same views as getViewForTag for an opened Folder whose info is exactly the
	 * given object.
	 */
	public final Folder getFolderForTag(Object info) {
		if (SettingData.getIsVerticalOrientation(mLauncher)) {
			ViewGroup container = (ViewGroup) getVerticalGridViewContainer();
			if (container == null)
				return null;
			for (int i = 0, count = container.getChildCount(); i < count; i++) {
				View child = container.getChildAt(i);
				if ((child instanceof Folder)) {
					Folder folder = (Folder) child;
					if (folder.getInfo() == info && folder.getInfo().opened)
						return folder;
				}
			}
		} else {
			ArrayList<ShortcutAndWidgetContainer> containers = getAllShortcutAndWidgetContainers();
			for (ShortcutAndWidgetContainer container : containers) {
				for (int i = 0, count = container.getChildCount(); i < count; i++) {
					View child = container.getChildAt(i);
					if ((child instanceof Folder)) {
						Folder folder = (Folder) child;
						if (folder.getInfo() == info && folder.getInfo().opened)
							return folder;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Dissolves a drawer folder: it leaves sAppsFolders, its apps return to the drawer list, and
	 * its contents are deleted from the database after the refresh.
	 */
	final void removeFolder(FolderInfo folderInfo) {
		LauncherModel.sAppsFolders.remove(folderInfo.id);
		ArrayList<ShortcutInfo> contents = folderInfo.contents;
		List<ComponentName> originalChildsList = new ArrayList<ComponentName>();
		for (ShortcutInfo info : contents) {
			originalChildsList.add(info.intent.getComponent());
		}
		// An empty list means no app moves into a folder; the folder's components are the ones
		// moving out.
		List<ComponentName> currentChildsList = new ArrayList<ComponentName>();

		refreshAfterChangeFolderItem(currentChildsList, originalChildsList);

		LauncherModel.deleteFolderContentsFromDatabase(mLauncher, folderInfo);

	}

	/**
	 * Updates the app list after folder changes. Components in fromFolder leave mApps; components
	 * in outFolder are taken again from the model's full list, filtered by hide and private rules,
	 * and added. Then the list is resorted and the index and pages are rebuilt. A null fromFolder
	 * does nothing at all.
	 */
	final void refreshAfterChangeFolderItem(List<ComponentName> fromFolder, List<ComponentName> outFolder) {
		boolean refreshAdapter = fromFolder != null;
		if (refreshAdapter) {
			ArrayList<AppInfo> AppsIntoFolderAppsList = new ArrayList<AppInfo>();
			// Apps that moved into a folder are removed, so only the folder icon shows them.
			for (int i = 0; i < mApps.size(); i++) {
				AppInfo appInfo = mApps.get(i);
				if (fromFolder.contains(appInfo.componentName)) {
					AppsIntoFolderAppsList.add(appInfo);
				}
			}
			mApps.removeAll(AppsIntoFolderAppsList);
			AppsIntoFolderAppsList.clear();
			// A clone of the model's full app list is used, so the filter below does not change
			// the model's own list.
			ArrayList<AppInfo> allAppsTmp = (ArrayList<AppInfo>) mLauncher.getModel().mBgAllAppsList.data.clone();
			// Hidden and private-folder apps are filtered out before any app leaving a folder is
			// added back.
			Launcher.hideAndPfolderAppIfNeeds(mLauncher, allAppsTmp);
			for (AppInfo appInfo : allAppsTmp) {
				if (outFolder.contains(appInfo.componentName)) {
					AppsIntoFolderAppsList.add(appInfo);
				}
			}
			// remove first, so that existing entries of the same component are replaced
			mApps.removeAll(AppsIntoFolderAppsList);
			mApps.addAll(AppsIntoFolderAppsList);

			// Errors while sorting are ignored, leaving the added apps at the end of the list.
			try {
				Collections.sort(mApps, getComparator(mLauncher));
			} catch (Exception e) {

			}

			buildQuickAlphaSearchCacheForApps();
			updatePageCountsAndInvalidateData();
		}
	}

	/**
	 * Updates the first app with the given component. A new icon is applied only when it is
	 * non-null and not recycled, and it also goes into the icon cache for the current user. The
	 * title is always replaced. Pages are not rebuilt here.
	 */
	public final void resetComponentNameAppInfo(ComponentName mComponentName, Bitmap iconBitmap, String title) {
		if (mComponentName != null) {
			for (AppInfo app : mApps) {
				if (mComponentName.equals(app.componentName)) {
					if (iconBitmap != null && !iconBitmap.isRecycled()) {
						app.iconBitmap = iconBitmap;
						mIconCache.resetComponentNameCache(new ComponentKey(mComponentName,
								UserHandleCompat.myUserHandle()), iconBitmap, title);
					}
					app.title = title;
					break;
				}
			}
		}
	}

	/**
	 * Chooses the app ordering from the sort setting: 1 newest install first, 2 oldest first, 3 by
	 * use frequency, 4 favorite order, and anything else by name. It is used for the initial sort,
	 * for sorted inserts and for resorting, so all of them agree.
	 */
	public static Comparator<ItemInfo> getComparator(Context mContext) {
		Comparator<ItemInfo> comparator;
		switch (SettingData.getAppsSort(mContext)) {
			case 1:
				comparator = LauncherModel.APP_INSTALL_TIME_DES_COMPARATOR;
				break;
			case 2:
				comparator = LauncherModel.APP_INSTALL_TIME_ASC_COMPARATOR;
				break;
			case 3:
				comparator = new DraggableGridViewPager.FrequencyComparator(mContext);
				break;
			case 4:
				comparator = DrawerSortByFavoriteManager.getInstance(mContext).getComparator();
				break;
			default:
				comparator = LauncherModel.getAppNameComparator();
				break;
		}
		return comparator;
	}
}
