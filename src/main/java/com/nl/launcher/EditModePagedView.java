/*
 * Shows the launcher's edit-mode picker as a horizontal pager whose content depends on
 * mContentType: tool entries, installed apps, widget entries or wallpaper entries. syncPages
 * creates one empty page for each page of the selected list, and syncPageItems fills a page with
 * icons or widget cells. Widget previews are rendered on background tasks tracked in mRunningTasks
 * and applied later on the UI thread. Taps add items straight to the workspace screen nearest the
 * centre, and long presses start drags through the DragController passed to setup. Widgets that
 * need a setup activity wait in mPendingAddKKWidgetInfo until the selectWidget receiver hears
 * back.
 */
package com.nl.launcher;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.colorpicker.ColorPickerPreference;
import com.welrovan.nl.R;
import com.nl.analytics.EventLogger;
import com.nl.ad.AdConstants;
import com.nl.launcher.data.DrawerSortByFavoriteManager;
import com.nl.launcher.dialog.MaterialDialog;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.AppUtil;
import com.nl.launcher.util.GestureActionUtil;
import com.nl.launcher.util.Slog;
import com.nl.launcher.widget.PendingAddShortcutInfo;
import com.nl.launcher.widget.PendingAddWidgetInfo;
import com.nl.wallpaper.TransparentWpaperService;
import com.nl.wallpaper.WallpaperCatalog;
import com.nl.widget.clock.ClockSettingActivity;
import com.nl.widget.freestyle.FreeStyleSelectStyleActivity;
import com.nl.widget.freestyle.util.FreeStyleWidgetHelper;
import com.nl.widget.rahmen.SelectRahmenActivity;
import com.nl.widget.rahmen.RahmenHostView;
import com.nl.widget.search.IntentExtras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The view is its own click, key, drag-source, icon-press and widget short-press handler, so every
 * icon and widget cell it inflates reports back to the methods below instead of to separate
 * listener objects.
 */
public class EditModePagedView extends PagedViewWithDraggableItems 
	implements View.OnClickListener, View.OnKeyListener, DragSource, PagedViewIcon.PressedCallback,
		PagedViewWidget.ShortPressListener {
	
	Launcher mLauncher;
	private DragController mDragController;
	
	/**
	 * Page counts per content type, recomputed by updatePageCounts from list sizes and per-page
	 * capacity; syncPages reads only the count that matches mContentType.
	 */
	private int mNumAppsPages;
    private int mNumToolsPages;
    private int mNumWidgetPages;
    private int mNumWallpaperPages;
    
    /**
     * Wallpaper pages are a 3 by 1 grid, and mWallpaperWidthGap is used as both the horizontal and
     * the vertical gap between cells.
     */
    private int mWallpaperCountX, mWallpaperCountY;
    private int mWallpaperWidthGap;
    
    /**
     * Widget pages are a 2 by 2 grid; both gaps are set in the constructor to the device profile's
     * edge margin.
     */
    private int mWidgetWidthGap;
    private int mWidgetHeightGap;
    private int mWidgetCountX, mWidgetCountY;

    private final LayoutInflater mLayoutInflater;
    private final PackageManager mPackageManager;
    protected IconCache mIconCache;
    
    /**
     * Selects which list the paging code reads; only the ContentType constants are valid, and any
     * other value makes syncPages and getCurrentPageDescription throw.
     */
    int mContentType = ContentType.TOOL;
    /**
     * Measured size minus this view's padding, first set in onMeasure when the data becomes ready;
     * page setup and cell size arithmetic all read these two values, so they stay 0 until then.
     */
    private int mContentHeight;
    private int mContentWidth;
    
    /**
     * mTools holds the fixed tool entries built in the constructor, each marked by a specialTag
     * that onClick dispatches on; mApps is refilled wholesale by setApps.
     */
    ArrayList<AppInfo> mTools;
    ArrayList<AppInfo> mApps;
    /**
     * Lists of mixed element types: syncPageItems checks each widget entry's class to decide how
     * to build its cell, and wallpaper entries come from the wallpaper catalog.
     */
    ArrayList<Object> mWidgets;
    ArrayList<Object> mWallpapers;
    /**
     * Preview-loading tasks that are still pending; a task leaves this list when its post-execute
     * callback runs, when cancelAllTasks runs or when prepareLoadWidgetPreviewsTask prunes it.
     */
    ArrayList<AppsCustomizeAsyncTask> mRunningTasks;
    
    /**
     * Kept as fields so cleanupWidgetPreloading can remove the posted runnables from the message
     * queue if a short press is abandoned before they run.
     */
    private Runnable mInflateWidgetRunnable = null;
    private Runnable mBindWidgetRunnable = null;
    /**
     * Widget preload progress: -1 idle, 0 bind posted, 1 bound to mWidgetLoadingId, 2 host view
     * inflated and added to the drag layer. cleanupWidgetPreloading reads it to know which steps
     * to undo.
     */
    int mWidgetCleanupState = -1;
    
    /**
     * App widget id allocated by the bind runnable, -1 when nothing is allocated;
     * cleanupWidgetPreloading deletes it in states 1 and 2 when the widget was not added.
     */
    int mWidgetLoadingId = -1;
    /**
     * The system widget being prepared by onShortPress; beginDragging refuses to drag a
     * PendingAddWidgetInfo cell while this is null.
     */
    PendingAddWidgetInfo mCreateWidgetInfo = null;
    /**
     * onMeasure turns a non-negative value into the starting page on first setup, and
     * onPageEndMoving resets it to -1 once the user has scrolled.
     */
    private int mSaveInstanceStateItemIndex = -1;
    
    // Preview & widget layouts
    PagedViewCellLayout mWidgetSpacingLayout;

    /**
     * Reused canvas for drawing shortcut icons into drag bitmaps; its target bitmap is detached
     * after each use so the recycled bitmap is not kept.
     */
    private Canvas mCanvas;
    /**
     * Scratch rectangle that getWidgetSizeRanges fills in onShortPress with the minimum and
     * maximum widget size.
     */
    private Rect mTmpRect = new Rect();
    /**
     * Entry waiting for a setup activity, set by onClick for ids 8087, 8091, 8090 and 8081 and
     * cleared by the receiver once creation has been tried.
     */
    PendingAddKKWidgetInfo mPendingAddKKWidgetInfo;
    
    /**
     * Preference keys that are written only from the "got it" button of the intro dialogs, so each
     * intro keeps appearing until that button is pressed.
     */
    private final String KEY_EVER_INTRO_GAMEBOOST_FOLDER = "KEY_EVER_INTRO_GAMEBOOST_FOLDER";
    private final String KEY_EVER_INTRO_SUPER_FOLDER = "KEY_EVER_INTRO_SUPER_FOLDER";
    
    // Previews & outlines
    ArrayList<AsyncTaskPageData> mDeferredSyncWidgetPageItems = 
        new ArrayList<AsyncTaskPageData>();
    
    /**
     * Page-layout callbacks from syncPageItems that were queued while mInTransition was set;
     * cancelAllTasks empties it.
     */
    ArrayList<Runnable> mDeferredPrepareLoadWidgetPreviewsTasks =
        new ArrayList<Runnable>();
    
    /**
     * Created lazily in onMeasure when the data first becomes ready, so widget cells, previews and
     * drags rely on that first measure having happened.
     */
    WidgetPreviewLoader mWidgetPreviewLoader;
    
    /**
     * While true, finished preview results and new preview task starts are queued in the two
     * deferred lists instead of being acted on.
     */
    boolean mInTransition;
    
    /**
     * Previews keyed by appWidgetId, filled by loadWidgetPreviewsInBackground so an entry is
     * rendered once and reused by later page syncs while it stays in the map.
     */
    HashMap<Integer, Bitmap> mBitmapCache = new HashMap<Integer, Bitmap>();
    
    /**
     * Completes a pending widget after its setup activity reports back. For three of the actions
     * the reported id must equal the launcher provider's next new item id, which onClick handed to
     * the setup activity; a stale or foreign id is ignored. The drop flag selects the workspace's
     * current target cell, while null lets createCustomWidget pick any free cell.
     */
    private BroadcastReceiver selectWidget = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null) {
				String action = intent.getAction();
				if(TextUtils.equals(action, RahmenHostView.ACTION_SELECT_RAHMEN_TO_PHOTO)) {
					int widgetId = intent.getIntExtra(RahmenHostView.EXTRA_WIDGET_ID, RahmenHostView.INVALID_ID);
					boolean isDropWidget = intent.getBooleanExtra(RahmenHostView.EXTRA_IS_DROP_WIDGET, false);
					// The next new item id has not been consumed yet, so equality means the
					// broadcast answers the request started by the current pending entry.
					if(widgetId == (int) LauncherAppState.getLauncherProvider().getNextNewItemId()) {
						if (mPendingAddKKWidgetInfo != null) {
							int[] targetCell = isDropWidget ? mLauncher.mWorkspace.mTargetCell : null;
							if(createCustomWidget(mPendingAddKKWidgetInfo.info,
									mPendingAddKKWidgetInfo, targetCell)){
								// Photo selection starts only when the frame widget was actually
								// placed, so a full screen does not open the photo picker.
								RahmenHostView.startSelectPhoto(mLauncher, widgetId);
							}
							// The pending entry is cleared whether or not creation succeeded, so a
							// repeated broadcast cannot add the same widget twice.
							mPendingAddKKWidgetInfo = null;
		                    EventLogger.logEvent(mLauncher, "Widget", "Add frame widget");
		                }
					}
				} else if(TextUtils.equals(action, "com.nl.kkwidget.ACTION_FREE_STYLE_WIDGET_CREATE")) {
					int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
					boolean isDropWidget = intent.getBooleanExtra(FreeStyleWidgetHelper.EXTRA_IS_DROP_WIDGET, false);
					if(widgetId == (int) LauncherAppState.getLauncherProvider().getNextNewItemId()) {
						if (mPendingAddKKWidgetInfo != null) {
							int[] targetCell = isDropWidget ? mLauncher.mWorkspace.mTargetCell : null;
							createCustomWidget(mPendingAddKKWidgetInfo.info,
									mPendingAddKKWidgetInfo, targetCell);
							mPendingAddKKWidgetInfo = null;
							EventLogger.logEvent(mLauncher, "Widget", "Add free style widget");
						}
					}
				} else if(TextUtils.equals(action, "action_clock_view_update")) {
					
					boolean isDropWidget = intent.getBooleanExtra("extra_is_drop_widget", false);
					if(mPendingAddKKWidgetInfo != null) {
						int[] targetCell = isDropWidget ? mLauncher.mWorkspace.mTargetCell : null;
						createCustomWidget(mPendingAddKKWidgetInfo.info,
								mPendingAddKKWidgetInfo, targetCell);
						mPendingAddKKWidgetInfo = null;
						EventLogger.logEvent(mLauncher, "Widget", "Add kk clock widget");
					}
				} else if(TextUtils.equals(action, "action_create_search_widget_view")) {
					int widgetId = intent
                            .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                                    -1);
                    boolean isDropWidget = intent.getBooleanExtra(
                            IntentExtras.EXTRA_IS_DROP_WIDGET, false);
                    // Create the app widget in the specified screen
                    // and cell of the workspace
                    if (widgetId == (int) LauncherAppState.getLauncherProvider()
                            .getNextNewItemId()) {
                        // The target cell is chosen before the pending check; with no pending
                        // entry nothing else happens.
                        int[] targetCell = isDropWidget ? mLauncher.mWorkspace.mTargetCell
                                : null;
                        if (mPendingAddKKWidgetInfo != null) {
                            createCustomWidget(mPendingAddKKWidgetInfo.info,
                                    mPendingAddKKWidgetInfo, targetCell);
                            mPendingAddKKWidgetInfo = null;
                        }
                    }
				}
			}
		}
	};
	
	/**
	 * Content selectors for setContentType and mContentType; syncPages, syncPageItems and
	 * getCurrentPageDescription each branch on these four values.
	 */
	public static final class ContentType {
		public static final int TOOL = 1;
		public static final int WIDGET = 2;
		public static final int APP = 3;
		public static final int WALLPAPER = 4;
	}
	
    /**
     * Builds all fixed lists up front; mApps stays empty until setApps, which keeps onMeasure from
     * marking the data ready.
     */
    public EditModePagedView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	mLayoutInflater = LayoutInflater.from(context);
        mPackageManager = context.getPackageManager();
        mIconCache = LauncherAppState.getInstance().getIconCache();
        mCanvas = new Canvas();

        mRunningTasks = new ArrayList<AppsCustomizeAsyncTask>();

        mTools = new ArrayList<AppInfo>();
        mApps = new ArrayList<AppInfo>();
        // Tool entries exist only when all-apps is enabled; otherwise mTools is empty and yields
        // zero tool pages, which is why the style check below switches to the widget tab.
        if(!AppsCustomizePagedView.DISABLE_ALL_APPS) {
            AppInfo folderInfo = new AppInfo();
            folderInfo.title = getResources().getString(R.string.pref_folder_title);
            folderInfo.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_mode_folder_preview);
            // specialTag values 256 to 261 are what onClick switches on; the order of the add
            // calls only decides where each entry appears on the tool page.
            folderInfo.specialTag = 256;
            mTools.add(folderInfo);
            
            AppInfo toolBoxFolder = new AppInfo();
            toolBoxFolder.title = getResources().getString(R.string.tool_box_widget_title);
            toolBoxFolder.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_mode_tool_box_preview);
            toolBoxFolder.specialTag = 261;
            mTools.add(toolBoxFolder);
            
            AppInfo MostUseFolder = new AppInfo();
            MostUseFolder.title = getResources().getString(R.string.editmode_mostuse_folder_title);
            MostUseFolder.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_mode_most_use_folder_preview);
            MostUseFolder.specialTag = 259;
            mTools.add(MostUseFolder);
            
            AppInfo gameBoostFolder = new AppInfo();
            gameBoostFolder.title = getResources().getString(R.string.editmode_gameboost_folder_title);
            gameBoostFolder.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_mode_game_boost_folder_preview);
            gameBoostFolder.specialTag = 260;
            mTools.add(gameBoostFolder);
            
            
            AppInfo superFolder = new AppInfo();
            superFolder.title = getResources().getString(R.string.editmode_super_folder_title);
            superFolder.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_mode_super_folder_preview);
            superFolder.specialTag  = 257;
            mTools.add(superFolder);
            
            AppInfo privateFolder = new AppInfo();
            privateFolder.title = getResources().getString(R.string.editmode_private_folder_title);
            privateFolder.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_mode_private_folder_preview);
            privateFolder.specialTag  = 258;
            mTools.add(privateFolder);
            
        }

        // The list starts as a copy of the KK widget infos, then fixed entries are appended with
        // default spans and minimum spans; syncPageItems copies those spans into each cell's
        // PendingAddKKWidgetInfo, and completeAddSpace and createCustomWidget size the workspace
        // slot from them.
        mWidgets = new ArrayList<Object>(LauncherKKWidgetHost.getKKWidgetInfo());
        LauncherAppWidgetInfo kkzpaneInfo = new LauncherAppWidgetInfo(8087, 5);
        kkzpaneInfo.spanX = 4;
        kkzpaneInfo.spanY = 3;
        kkzpaneInfo.minSpanX = LauncherKKWidgetHost.MINSPAN_WIDGET.x;
        kkzpaneInfo.minSpanY = LauncherKKWidgetHost.MINSPAN_WIDGET.y;
        mWidgets.add(kkzpaneInfo);
        
        LauncherAppWidgetInfo kkSwitchInfo = new LauncherAppWidgetInfo(8089, 5);
        kkSwitchInfo.spanX = 4;
        kkSwitchInfo.spanY = 1;
        kkSwitchInfo.minSpanX = LauncherKKWidgetHost.MINSPAN_SWITCH_WIDGET.x;
        kkSwitchInfo.minSpanY = LauncherKKWidgetHost.MINSPAN_SWITCH_WIDGET.y;
        mWidgets.add(kkSwitchInfo);
        
        LauncherAppWidgetInfo freeStyleInfo = new LauncherAppWidgetInfo(8091, 5);
        freeStyleInfo.spanX = 4;
        freeStyleInfo.spanY = 4;
        freeStyleInfo.minSpanX = LauncherKKWidgetHost.MINSPAN_WIDGET.x;
        freeStyleInfo.minSpanY = LauncherKKWidgetHost.MINSPAN_WIDGET.y;
        mWidgets.add(freeStyleInfo);
        
        LauncherAppWidgetInfo analogClockInfo = new LauncherAppWidgetInfo(8090, 5);
        analogClockInfo.spanX = 2;
        analogClockInfo.spanY = 2;
        analogClockInfo.minSpanX = LauncherKKWidgetHost.MINSPAN_WIDGET.x;
        analogClockInfo.minSpanY = LauncherKKWidgetHost.MINSPAN_WIDGET.y;
        mWidgets.add(analogClockInfo);
        
        LauncherAppWidgetInfo kkBoostInfo = new LauncherAppWidgetInfo(8092, 5);
        kkBoostInfo.spanX = 1;
        kkBoostInfo.spanY = 1;
        kkBoostInfo.minSpanX = LauncherKKWidgetHost.MINSPAN_WIDGET.x;
        kkBoostInfo.minSpanY = LauncherKKWidgetHost.MINSPAN_WIDGET.y;
        mWidgets.add(kkBoostInfo);
        
        LauncherAppWidgetInfo kkDigitalClockInfo = new LauncherAppWidgetInfo(8093, 5);
        kkDigitalClockInfo.spanX = 4;
        kkDigitalClockInfo.spanY = 1;
        kkDigitalClockInfo.minSpanX = LauncherKKWidgetHost.MINSPAN_DIGITAL_CLOCK_WIDGET.x;
        kkDigitalClockInfo.minSpanY = LauncherKKWidgetHost.MINSPAN_DIGITAL_CLOCK_WIDGET.y;
        mWidgets.add(kkDigitalClockInfo);
        
        // Placeholder entries for system widgets, system actions and KK shortcuts
        mWidgets.add(0, LauncherKKWidgetHost.getFackAction(-1002));
        mWidgets.add(0, LauncherKKWidgetHost.getFackAction(-1001));
        mWidgets.add(0, LauncherKKWidgetHost.getFackAction(-1000));

        // Wallpaper entries are copied from the catalog once; nothing in this view reloads them
        // later.
        mWallpapers = new ArrayList<Object>(WallpaperCatalog.getWallpapers());

        mWallpaperCountX = 3;
        mWallpaperCountY = 1;
        mWallpaperWidthGap = 5;
        
        mWidgetCountX = 2;
        mWidgetCountY = 2;

        // Widget cell gaps equal the device edge margin, for example 16 px on both axes when
        // edgeMarginPx is 16.
        mWidgetHeightGap = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().edgeMarginPx;
        mWidgetWidthGap = mWidgetHeightGap;        
        
        // Set up the data structures
        mWidgetSpacingLayout = new PagedViewCellLayout(getContext());

        // Adjacent pages are not faded in while scrolling.
        mFadeInAdjacentScreens = false;
        
        // Styles 2, 3 and 4 open on the tool tab, or on the widget tab when tools are disabled;
        // any other style keeps the field initializer's TOOL.
        int style = SettingData.getDesktopEditmodeStyle(context);
        if (style == 2
			|| style == 4
			|| style == 3) {
        	
        	mContentType = ContentType.TOOL;
        	if(AppsCustomizePagedView.DISABLE_ALL_APPS) {
        		mContentType = ContentType.WIDGET;
            }
        	
        } else if (Launcher.isGalaxySTheme()) {
            ;
        }
        
        // On Jelly Bean and later the pager is exposed to accessibility services unless the layout
        // already chose another mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
			setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
    }
    
    
    @Override
	protected void init() {
		super.init();
		mCenterPagesVertically = false;
	}

    @Override
	public void onFinishInflate() {
        super.onFinishInflate();
        
        DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
        setPadding(grid.edgeMarginPx, grid.edgeMarginPx * 2, grid.edgeMarginPx, grid.edgeMarginPx * 2);
    }

    /** Computes the page counts, never invalidating. */
    private void updatePageCounts() {
        mNumWidgetPages = (int) Math.ceil(mWidgets.size() /
                (float) (mWidgetCountX * mWidgetCountY));
        mNumToolsPages = (int) Math.ceil(mTools.size() /
                (float) (mCellCountX * mCellCountY));
        mNumAppsPages = (int) Math.ceil(mApps.size() /
                (float) (mCellCountX * mCellCountY));
        mNumWallpaperPages = (int) Math.ceil(mWallpapers.size() /
                (float) (mWallpaperCountX * mWallpaperCountY));
    }    
        
    /**
     * Before the data is ready only a layout is requested, so the first onMeasure does the full
     * setup; afterwards the running preview tasks are cancelled and the pages rebuilt from the new
     * counts.
     */
    private void updatePageCountsAndInvalidateData() {
        updatePageCounts();

        if (!isDataReady()) {
            requestLayout();
        } else {
            cancelAllTasks();
            invalidatePageData();
        }
    }

    /**
     * cancel(false) does not interrupt a running task; loadWidgetPreviewsInBackground stops at its
     * next isCancelled check. Each cancelled page is marked dirty so the next sync rebuilds it,
     * and grid pages are emptied because their cells were created before the preview load.
     */
    private void cancelAllTasks() {
        // Clean up all the async tasks
        Iterator<AppsCustomizeAsyncTask> iterator = mRunningTasks.iterator();
        while (iterator.hasNext()) {
            AppsCustomizeAsyncTask task = (AppsCustomizeAsyncTask) iterator.next();
            task.cancel(false);
            iterator.remove();
            mDirtyPageContent.set(task.page, true);

            // We've already preallocated the views, so unmark them
            View pageView = getPageAt(task.page);
            if (pageView instanceof PagedViewGridLayout) {
            	((PagedViewGridLayout) pageView).removeAllViewsOnPage();
            }
        }
        mDeferredSyncWidgetPageItems.clear();
        mDeferredPrepareLoadWidgetPreviewsTasks.clear();
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Set up the pages once, as soon as the apps and widgets are available
        if (!isDataReady() && !mApps.isEmpty() && !mWidgets.isEmpty()) {
            // The measured size is set early so getMeasuredWidth and getMeasuredHeight below
            // return this pass's size for the content calculation.
            setDataIsReady();
            setMeasuredDimension(widthSpecSize, heightSpecSize);

            if (mWidgetPreviewLoader == null) { 
                mWidgetPreviewLoader = new WidgetPreviewLoader(mLauncher, LauncherAppState.getInstance().getIconCache());
            }
            mWidgetSpacingLayout.setPadding(mPageLayoutPaddingLeft,mPageLayoutPaddingTop,
            		mPageLayoutPaddingRight,mPageLayoutPaddingBottom);
            
            // Apps and tools use a 4 by 3 grid, for example 12 cells per page; the wallpaper
            // branch sets 3 by 2, although wallpaper pages lay out with mWallpaperCountX and
            // mWallpaperCountY.
            mCellCountX = 4;
            mCellCountY = 3;
            if (mContentType == ContentType.WALLPAPER) {
                mCellCountX = 3;
                mCellCountY = 2;
            }
         
            // Counts are recomputed now because an earlier setApps call ran before these cell
            // counts were set.
            updatePageCounts();
            mContentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            mContentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            
            final int contentWidthSpec = MeasureSpec.makeMeasureSpec(mContentWidth, MeasureSpec.AT_MOST);
            final int contentHeightSpec = MeasureSpec.makeMeasureSpec(mContentHeight, MeasureSpec.AT_MOST);
            
            // Layout the widget spacing view
            mWidgetSpacingLayout.measure(contentWidthSpec, contentHeightSpec);

            // Restore the page if necessary
            int page = 0;
            // An index inside the app list maps to an app page; past it, the remainder maps to a
            // widget page. With 20 apps and a saved index of 25 this gives (25 - 20) / 4 = page 1.
            if (mSaveInstanceStateItemIndex >= 0) {
            	if(mSaveInstanceStateItemIndex < mApps.size()) {
            		page = mSaveInstanceStateItemIndex / (mCellCountX * mCellCountY);
            	} else {
            		int pageSize = mWidgetCountX * mWidgetCountY;
            		page = (mSaveInstanceStateItemIndex - mApps.size()) / pageSize;
            	}
                
            } 
            // Math.max keeps the starting page at 0 or more; the false argument is passed through
            // to the superclass unchanged.
            invalidatePageData(Math.max(0, page), false);
            
            // Below Jelly Bean every page keeps a hardware layer permanently, because
            // enableHwLayersOnVisiblePages returns early on those versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Pre-JB force permanent hw layers.
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    getPageAt(i).setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
	@Override
	public void onShortPress(View v) {
		if (mCreateWidgetInfo != null) {
			// This shouldn't happen, but just to be safe, we'll clean up the
			// old creation request before
			// starting a new one.
			cleanupWidgetPreloading(false);
		}

		PendingAddItemInfo createItemInfo = (PendingAddItemInfo)v.getTag();

		if (createItemInfo instanceof PendingAddWidgetInfo) {
			mCreateWidgetInfo = (PendingAddWidgetInfo)createItemInfo;
		} else {
			return;
		}

		final PendingAddWidgetInfo createWidgetInfo = mCreateWidgetInfo;
		// Determine the widget spans and min resizable dimensions.
		final AppWidgetProviderInfo pInfo = createWidgetInfo.info;
		final Bundle options;

		// On Jelly Bean MR1 and later the size range for the widget's span is passed to the bind
		// call; older versions bind without options.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			AppWidgetResizeFrame.getWidgetSizeRanges(mLauncher,
					createWidgetInfo.spanX, createWidgetInfo.spanY, mTmpRect);

			Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(
					mLauncher, createWidgetInfo.componentName, null);

			// Update the widget sizes to include padding
			float density = getResources().getDisplayMetrics().density;
			// Padding is turned into dips before being subtracted from the dip-based size range:
			// 16 px of left plus right padding at density 2 removes 8 dips from each width bound.
			int xPaddingDips = (int) ((padding.left + padding.right) / density);
			int yPaddingDips = (int) ((padding.top + padding.bottom) / density);

			options = new Bundle();
			options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
					mTmpRect.left - xPaddingDips);
			options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
					mTmpRect.top - yPaddingDips);
			options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH,
					mTmpRect.right - xPaddingDips);
			options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT,
					mTmpRect.bottom - yPaddingDips);
		} else {
			options = null;
		}

		// A widget with a configure activity is not preloaded here; its bind options are stored on
		// the pending info for the later add.
		if (pInfo.configure != null) {
			createWidgetInfo.bindOptions = options;
		} else {
			// Otherwise just bind the widget (next step in the creation
			// process).
			mWidgetCleanupState = 0;

			mBindWidgetRunnable = new Runnable() {
				@Override
				public void run() {
					// The state moves to 1 only when binding is allowed; if it is refused the
					// state stays 0, and the inflate runnable then does nothing.
					mWidgetLoadingId = mLauncher.getAppWidgetHost().allocateAppWidgetId();
					if (AppWidgetManager.getInstance(mLauncher).bindAppWidgetIdIfAllowed(mWidgetLoadingId,
									pInfo.provider, options)) {
						mWidgetCleanupState = 1;
					}
				}
			};
			post(mBindWidgetRunnable);

			// Inflate the bound widget so it is ready when the drag starts
			mInflateWidgetRunnable = new Runnable() {
				@Override
				public void run() {
					// Posted after the bind runnable on the same queue, so it runs after binding
					// and does nothing unless binding succeeded.
					if (mWidgetCleanupState != 1) {
						return;
					}

					AppWidgetHostView hostView = mLauncher.getAppWidgetHost()
							.createView(getContext(), mWidgetLoadingId, pInfo);
					createWidgetInfo.boundWidget = hostView;
					mWidgetCleanupState = 2;
					// The host view is attached to the drag layer but hidden, so it is inflated
					// and ready without being visible before the drop.
					hostView.setVisibility(View.INVISIBLE);
					mLauncher.getDragLayer().addView(hostView);
				}
			};
			post(mInflateWidgetRunnable);
		}
	}

	/**
     * Clean up after the creation of a widget.
     */
    private void cleanupWidgetPreloading(boolean widgetWasAdded) {
        if (!widgetWasAdded) {
            // If the widget was not added, we may need to do further cleanup.
            PendingAddWidgetInfo pendingInfo = mCreateWidgetInfo;
            mCreateWidgetInfo = null;
            final int bindState = mWidgetCleanupState;
            if (bindState == 0) {
                removeCallbacks(mBindWidgetRunnable);
                removeCallbacks(mInflateWidgetRunnable);
            } else if (bindState == 1) {
                // The widget was bound but not inflated yet
                if (mWidgetLoadingId != -1) {
                    mLauncher.getAppWidgetHost().deleteAppWidgetId(mWidgetLoadingId);
                }
                removeCallbacks(mInflateWidgetRunnable);
            } else if (bindState == 2) {
                // The widget was bound and added to the drag layer
                if (mWidgetLoadingId != -1) {
                    mLauncher.getAppWidgetHost().deleteAppWidgetId(mWidgetLoadingId);
                }
                // pendingInfo is the value captured before mCreateWidgetInfo was cleared; state 2
                // is set only after the inflate runnable stored boundWidget on it.
                AppWidgetHostView hostView = pendingInfo.boundWidget;
                mLauncher.getDragLayer().removeView(hostView);
            }
        }
        // Reset in every case, so the next short press starts from the idle state.
        mWidgetCleanupState = -1;
        mWidgetLoadingId = -1;
        mCreateWidgetInfo = null;
        PagedViewWidget.resetShortPressTarget();
    }

    /**
     * True from the start of a widget drag until onDropCompleted; while set, cleanUpShortPress
     * leaves the preloaded widget alone so the drag can still use it.
     */
    private boolean mDraggingWidget = false;

    @Override
	public void cleanUpShortPress() {
        if (!mDraggingWidget) {
        	cleanupWidgetPreloading(false);
        }
    }
    
	@Override
	protected boolean beginDragging(View v) {
		if (!super.beginDragging(v))
			return false;

		if (v instanceof PagedViewIcon) {
			mLauncher.mWorkspace.onDragStartedWithItem(v);
			mLauncher.mWorkspace.beginDragShared(v, this);

		} else if (v instanceof PagedViewWidget) {
			mDraggingWidget = true;
			// Get the widget preview as the drag representation
			ImageView image = (ImageView) v
					.findViewById(R.id.widget_preview);
			PendingAddItemInfo createItemInfo = (PendingAddItemInfo) v.getTag();

			// If the ImageView doesn't have a drawable yet, the widget preview
			// hasn't been loaded and
			// we abort the drag.
			if (image.getDrawable() == null) {
				mDraggingWidget = false;
				return false;
			}

			// Compose the drag image
			Bitmap preview;
			Bitmap outline;
			float scale = 1f;
			Point previewPadding = null;

			if (createItemInfo instanceof PendingAddWidgetInfo) {
				// This can happen in some weird cases involving multi-touch. We
				// can't start dragging
				// the widget if this is null, so we break out.
				if (mCreateWidgetInfo == null) {
					return false;
				}

				// The tag from the view is replaced with mCreateWidgetInfo, the object whose bound
				// widget and bind options onShortPress prepared.
				PendingAddWidgetInfo createWidgetInfo = mCreateWidgetInfo;
				createItemInfo = createWidgetInfo;
				
				int spanX = createItemInfo.spanX;
				int spanY = createItemInfo.spanY;
				final int[] size = mLauncher.mWorkspace.estimateItemSize(spanX,
						spanY, true);

				FastBitmapDrawable previewDrawable = (FastBitmapDrawable) image
						.getDrawable();
				// The preview grows by a quarter but not past the estimated workspace size: an
				// intrinsic 200 by 100 preview becomes 250 by 125, then each side is capped by
				// size[0] and size[1].
				int previewWidth = (int) (previewDrawable.getIntrinsicWidth() * 1.25f);
				int previewHeight = (int) (previewDrawable
						.getIntrinsicHeight() * 1.25f);
				previewWidth = Math.min(previewWidth, size[0]);
				previewHeight = Math.min(previewHeight, size[1]);

				int maxWidth[] = new int[1];
				Slog.logdebug("apply_widget", "apply_widget_00");
				// maxWidth[0] receives the width the preview loader actually used, which feeds the
				// scale below.
				preview = mWidgetPreviewLoader.generateWidgetPreview(
						createWidgetInfo.info, previewWidth, null, maxWidth);

				// Compare the size of the drag image to the size of the
				// widget
				int width = Math.min(maxWidth[0],
						mWidgetPreviewLoader
								.maxWidthForWidgetPreview(spanX));
				scale = width / (float) preview.getWidth();
				if (width < previewDrawable.getIntrinsicWidth()) {
					previewPadding = new Point(
							(previewDrawable.getIntrinsicWidth() - width) / 2,
							0);
				}
			} else if(createItemInfo instanceof PendingAddKKWidgetInfo) {
				v.getTag();

				int spanX = createItemInfo.spanX;
				int spanY = createItemInfo.spanY;
				final int[] size = mLauncher.mWorkspace.estimateItemSize(spanX,
						spanY, true);

				FastBitmapDrawable previewDrawable = (FastBitmapDrawable) image
						.getDrawable();
				int previewWidth = (int) (previewDrawable.getIntrinsicWidth() * 1.25f);
				int previewHeight = (int) (previewDrawable
						.getIntrinsicHeight() * 1.25f);
				previewWidth = Math.min(previewWidth, size[0]);
				previewHeight = Math.min(previewHeight, size[1]);

				Slog.logdebug("apply_widget", "apply_widget_00");
				// KK widgets are not dragged from here
				return false;
			} else {

				// Shortcut cells drag the full-resolution activity icon drawn into a fresh ARGB
				// bitmap, and their span is forced to 1 by 1.
				PendingAddShortcutInfo createShortcutInfo = (PendingAddShortcutInfo) v.getTag();
				Drawable icon = mIconCache.getFullResIcon(createShortcutInfo.activityInfo);
				preview = Bitmap.createBitmap(icon.getIntrinsicWidth(),
						icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				mCanvas.setBitmap(preview);
				mCanvas.save();
				WidgetPreviewLoader.renderDrawableToBitmap(icon, preview, 0, 0,
						icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
				mCanvas.restore();
				mCanvas.setBitmap(null);
				createItemInfo.spanY = createItemInfo.spanX = 1;
			}
			// Don't clip alpha values for the drag outline if we're using the
			// default widget preview
			boolean clipAlpha = !(createItemInfo instanceof PendingAddWidgetInfo && (((PendingAddWidgetInfo) createItemInfo).previewImage == 0));

			// Save a copy of the preview for the outline generation
			outline = Bitmap.createScaledBitmap(preview, preview.getWidth(),
					preview.getHeight(), false);

			// Start the drag
			mLauncher.lockScreenOrientation(false);
			mLauncher.mWorkspace.onDragStartedWithItem(createItemInfo,
					outline, clipAlpha);
			mDragController.startDrag(image, preview, this, createItemInfo,
					DragController.DRAG_ACTION_COPY, previewPadding, scale);
			// Both bitmaps are recycled as soon as startDrag returns, so nothing later in this
			// method may touch them.
			outline.recycle();
			preview.recycle();
		}
		return true;
	}

	@Override
	public final boolean supportsFlingToDelete() {
		return false;
	}

	@Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAllTasks();
    }

    /**
     * Clears all the widget pages' cached views.
     */
    public void clearAllWidgetPages() {
        cancelAllTasks();

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getPageAt(i);
            if (v instanceof PagedViewGridLayout) {
            	((PagedViewGridLayout) v).removeAllViewsOnPage();
            	mDirtyPageContent.set(i, true);
            } else if(v instanceof AppsCustomizeCellLayout) {
            	AppsCustomizeCellLayout acll = (AppsCustomizeCellLayout) v;
            	acll.removeAllViewsOnPage();
            }
        }
    }

    /**
     * Keeps the current page when the type is unchanged, for example staying on page 2 when WIDGET
     * is reselected, and starts at page 0 on a real switch.
     */
    public void setContentType(int type) {
    	int scrollToPage = getCurrentPage();
    	
        // Switching to another content type starts on the first page
        if (mContentType != type) {
            scrollToPage = 0;
        }
        mContentType = type;
        invalidatePageData(scrollToPage, false);
    }
    
    /**
     * Must run before any click, drag or measure that touches mLauncher. One receiver is
     * registered under four filters; a single unregisterReceiver in destory removes all four
     * registrations.
     */
    public void setup(Launcher launcher, DragController dragController) {
        mLauncher = launcher;
        mDragController = dragController;
        mLauncher.registerReceiver(selectWidget, new IntentFilter(RahmenHostView.ACTION_SELECT_RAHMEN_TO_PHOTO));
        mLauncher.registerReceiver(selectWidget, new IntentFilter("com.nl.kkwidget.ACTION_FREE_STYLE_WIDGET_CREATE"));
        mLauncher.registerReceiver(selectWidget, new IntentFilter("action_clock_view_update"));
        mLauncher.registerReceiver(selectWidget, new IntentFilter("action_create_search_widget_view"));
    }
    
    /**
     * A null list is ignored. The contents are copied into the existing list, and the first
     * non-empty list lets onMeasure mark the data ready.
     */
    public void setApps(ArrayList<AppInfo> list) {
        if (list != null) {
            if(mApps != null) {
                mApps.clear();
                mApps.addAll(list);
            } else {
                mApps = new ArrayList<AppInfo>(list);
            }
            updatePageCountsAndInvalidateData();
        }
    }
    
	@Override
    public void onClick(View v) {
        if (v instanceof PagedViewIcon) { // All Applications
            AppInfo appInfo = (AppInfo) v.getTag();
            // Entries with the shortcut item type are dispatched on specialTag; any other item
            // type is added to the workspace as an app.
            if (appInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
                int type = appInfo.specialTag;

                // Apps Folder
                if (type == 256) {
                	// Opens the app chooser with an empty preselection, the hidden-app packages
                	// and a title; 35 is the code passed along with the request.
                	ChoseAppsActivity.startActivityForComponentNameResult(mLauncher, new ArrayList<>(),
                			SettingData.getHideAppsPkg(mLauncher),
                			mLauncher.getString(R.string.select_drawer_folder_apps_title), 35);
					EventLogger.logEvent(mLauncher,
							"EditModePageView", "Apps_Folder");
                    
                } else if (type == 257) {
                		// On the first tap only the intro dialog appears and no folder is created;
                		// the chooser opens on a later tap after "got it", and then only when the
                		// feature is unlocked or the premium dialog was not shown.
                		boolean isEverIntro = true;
                		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mLauncher);
						if(!sp.getBoolean(KEY_EVER_INTRO_SUPER_FOLDER, false)){
							isEverIntro = false;
							
							final MaterialDialog dlg = new MaterialDialog(mLauncher);
							dlg.setTitle(R.string.editmode_super_folder_title)
									.setMessage(R.string.super_folder_intro_text)
									.setNegativeButton(R.string.got_it, new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											sp.edit().putBoolean(KEY_EVER_INTRO_SUPER_FOLDER, true).apply();
											dlg.dismiss();
										}
									});
							dlg.show();
							dlg.setCanceledOnTouchOutside(false).setCancel(false);
						}
						
						// Open the app chooser once the feature is unlocked or no premium dialog was shown
						if(isEverIntro
							&& (AdConstants.isUnlocked(mLauncher, "pref_super_folder")
							|| !AppUtil.showPremiumDialog(mLauncher, "pref_super_folder"))) {
							LauncherSetting.GAOnPrimeFeatureEnable("EditModePagedView", "AddSuperFolder", mLauncher);
							ChoseAppsActivity.startActivityForComponentNameResult(mLauncher, new ArrayList<>(),
									SettingData.getHideAppsPkg(mLauncher),
									mLauncher.getString(R.string.select_drawer_folder_apps_title), 36);
						}
						EventLogger.logEvent(mLauncher, "EditModePageView",
								"Apps_Superfolder");
						
                } else if (type == 258) {
						// Three outcomes: private folders disabled, a private folder already
						// present, or a chooser preselected with the saved private-folder apps.
						if (!SettingData.getCommonEnablePrivateFolder(mLauncher)) {
							new MaterialDialog(mLauncher)
									.setTitle(R.string.notice)
									.setMessage(
											R.string.private_folder_enable_dialog_msg)
									.setPositiveButton(R.string.ok, null).show();
						} else {
							if (LauncherModel.isHavePrivateFolder()) {
								new MaterialDialog(mLauncher)
										.setTitle(R.string.notice)
										.setMessage(
												R.string.private_folder_ishave_dialog_msg)
										.setPositiveButton(R.string.got_it, null).show();
							} else {
								ChoseAppsActivity.startActivityForComponentNameResult(mLauncher,
										AppUtil.getComponentNameList(SettingData.getCommonPrivateFolderApps(mLauncher)), null,
										mLauncher.getString(R.string.pref_common_select_application_title),
										69);
							}
						}
						EventLogger.logEvent(mLauncher, "EditModePageView",
								"Apps_PrivateFolder");
                } else if(type == 259) {
						// At most one most-used folder: an existing one only produces a notice;
						// otherwise a folder is placed in the first free cell of the current
						// screen and filled from the favourite list.
						if(LauncherModel.isHaveMostUseFolder()) {
							new MaterialDialog(mLauncher)
							.setTitle(R.string.notice)
							.setMessage(
									R.string.mostuse_folder_ishave_dialog_msg)
							.setPositiveButton(R.string.got_it, null).show();
						} else {
							DrawerSortByFavoriteManager manager = DrawerSortByFavoriteManager.getInstance(mLauncher);
							List<String> fovoriteList = manager.getSortFavoriteList();
							
							Workspace workspace = mLauncher.mWorkspace;
							// A negative page index means no page is nearest the centre, so the
							// page being scrolled to is used instead.
							int currentScreen = workspace.getPageNearestToCenterOfScreen();
							if (currentScreen == -1) {
								currentScreen = workspace.getNextPage();
							}

							CellLayout layout = (CellLayout) workspace.getChildAt(currentScreen);
							long screenId = workspace.getIdForScreen(layout);
							// Find the first vacant cell
							if (screenId >= 0) {
								int[] pos = new int[2];
								if (layout.getVacantCell(pos, 1)) {
			
									int x = pos[0];
									int y = pos[1];
									// add folder
									FolderIcon icon = mLauncher.addMostUseFolder(layout, screenId, x, y);
										
									// add app to folder
									String hidePkgs = SettingData.getHideAppsPkg(mLauncher);
									String privateFolderApps = SettingData.getCommonPrivateFolderApps(mLauncher);
									// Iterates from the end, so the last favourite is added to the
									// folder first; empty strings are skipped.
									for(int i = fovoriteList.size()-1;i>=0;i--){
											
										String item = fovoriteList.get(i);
										if(!item.isEmpty()){
											ComponentName componentName = ComponentName.unflattenFromString(item);
											
											ShortcutInfo shortcut_mostuse_folder = new ShortcutInfo(componentName,
													mIconCache);
											// Both settings are semicolon-terminated lists matched
											// by substring: with hidden packages "a.b;c.d;",
											// package c.d matches "c.d;" and is skipped.
											if(hidePkgs.contains(componentName.getPackageName() + ";"))
												continue;
											if(privateFolderApps.contains(componentName.flattenToString() + ";"))
												continue;

											icon.addItem(shortcut_mostuse_folder);
										}
									}
									
									// Without favorites, fill the folder from the hotseat shortcuts
									if (icon.getFolderInfo().contents.size() == 0) {
										for (int i = 0; i < LauncherModel.sBgWorkspaceItems.size(); i++) {
											ItemInfo itemInfo = LauncherModel.sBgWorkspaceItems.get(i);
											if ((itemInfo instanceof ShortcutInfo)) {
												ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
												if (itemInfo.container == -101L
														&& !mLauncher
																.isAllAppsShortcutRank(shortcutInfo)
														&& itemInfo
																.getIntent() != null
														&& itemInfo
																.getIntent()
																.getComponent() != null) {
													icon.addItem(new ShortcutInfo(
															itemInfo.getIntent()
																	.getComponent(),
															mIconCache));
												}
											}
										}
									}
			
								} else {
									mLauncher.showOutOfSpaceMessage(false);
								}
							}
		
						}
                }  else if(type == 260) {
						// Uses the same intro gating as the super folder. After the intro, an
						// existing game folder id gives a notice; otherwise mApps is scanned for
						// game packages on a pool thread and the folder is built from the result.
						boolean isEverIntro = true;
						final Context context = mLauncher;
						final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
						if (!sp.getBoolean(KEY_EVER_INTRO_GAMEBOOST_FOLDER,
								false)) {
							isEverIntro = false;

							final MaterialDialog dlg = new MaterialDialog(context);
							dlg.setTitle(R.string.notice)
									.setMessage(R.string.editmode_gameboost_folder_msg)
									.setNegativeButton(
											R.string.got_it,
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													sp.edit().putBoolean(KEY_EVER_INTRO_GAMEBOOST_FOLDER, true).apply();
													dlg.dismiss();
												}
											});
							dlg.show();
							dlg.setCancel(false);
							dlg.setCanceledOnTouchOutside(false);
						}

						if (isEverIntro) {
							if (SettingData.getFolderGameBoostKeyLong(mLauncher).length > 0) {
								new MaterialDialog(mLauncher)
										.setTitle(R.string.notice)
										.setMessage(
												R.string.game_folder_exist)
										.setPositiveButton(
												R.string.got_it, null).show();

							} else {
								// The wait dialog cannot be cancelled and is dismissed only in
								// onPostExecute, just before the folder is added on the UI thread.
								final ProgressDialog dialog = new ProgressDialog(
										mLauncher,
										R.style.HoloLightAlertDialog);
								dialog.setMessage(getResources()
										.getString(R.string.please_wait));
								dialog.show();
								dialog.setCancelable(false);
								android.os.AsyncTask<Void, Void, ArrayList<AppInfo>> task = new android.os.AsyncTask<Void, Void, ArrayList<AppInfo>>() {

									@Override
									protected ArrayList<AppInfo> doInBackground(
											Void... params) {
										LauncherProvider provider = LauncherAppState
												.getLauncherProvider();
										// When the provider is null the empty list is still passed
										// on to addGameBoostFolder.
										ArrayList<AppInfo> list = new ArrayList<AppInfo>();
										if (provider != null) {
											for (AppInfo appInfo : mApps) {
												if (appInfo.componentName != null
														&& LauncherProvider.isGameApp(appInfo.componentName
																.getPackageName())) {
													list.add(appInfo);
												}
											}
										}
										return list;
									}

									@Override
									protected void onPostExecute(
											ArrayList<AppInfo> list) {
										dialog.dismiss();
										mLauncher.addGameBoostFolder(list);
									}

								};
								task.executeOnExecutor(
										android.os.AsyncTask.THREAD_POOL_EXECUTOR,
										(Void) null);

							}
						}
						EventLogger.logEvent(mLauncher, "EditModePageView",
								"Apps_GameBoostFolder");
				}else if(type == 261) {
						// Builds thirteen fixed tool shortcuts, each with an icon, a title and an
						// intent from AppUtil.getIntentURI keyed by a string, and passes them in
						// this order to addToolboxFolder.
						Resources res = mLauncher.getResources();
						ArrayList<ShortcutInfo> array = new ArrayList<ShortcutInfo>();
						ShortcutInfo deviceData = new ShortcutInfo();
						deviceData.setIcon(Utilities.createIconBitmap(
								res.getDrawable(R.drawable.ic_battery_icon),
								mLauncher));
						deviceData.title = res.getString(R.string.battery);
						deviceData.intent = AppUtil.getIntentURI(mLauncher
								.getPackageName(), "battery");
						array.add(deviceData);

						ShortcutInfo hideApp = new ShortcutInfo();
						hideApp.setIcon(Utilities.createIconBitmap(
								res.getDrawable(R.drawable.ic_hide_app),
								mLauncher));
						hideApp.title = res
								.getString(R.string.menu_hide_app);
						hideApp.intent = AppUtil.getIntentURI(mLauncher
								.getPackageName(), "hide_app");
						array.add(hideApp);

						ShortcutInfo applicationManage = new ShortcutInfo();
						applicationManage
								.setIcon(Utilities
										.createIconBitmap(
												res.getDrawable(R.drawable.ic_tool_box_app_manage),
												mLauncher));
						applicationManage.title = res
								.getString(R.string.menu_appsmanager);
						applicationManage.intent = AppUtil.getIntentURI(
								mLauncher.getPackageName(),
								"apps_manager");
						array.add(applicationManage);

						ShortcutInfo usageData = new ShortcutInfo();
						usageData.setIcon(Utilities
								.createIconBitmap(res
										.getDrawable(R.drawable.ic_tool_box_data_usage),
										mLauncher));
						usageData.title = res
								.getString(R.string.switch_apnswitch);
						usageData.intent = AppUtil.getIntentURI(mLauncher
								.getPackageName(), "usage_data");
						array.add(usageData);
						
						ShortcutInfo t9Search = new ShortcutInfo();
						t9Search.setIcon(Utilities
								.createIconBitmap(res
										.getDrawable(R.drawable.tnine_search),
								mLauncher));
						t9Search.title = res.getString(R.string.t9_search);
						t9Search.intent = AppUtil.getIntentURI(mLauncher
								.getPackageName(), "t9_search");
						array.add(t9Search);

						ShortcutInfo EditMode = new ShortcutInfo();
						EditMode.setIcon(Utilities
								.createIconBitmap(
										res.getDrawable(R.drawable.ic_edit_mode),
										mLauncher));
						EditMode.title = res
								.getString(R.string.shortcut_edit_mode);
						EditMode.intent = AppUtil.getIntentURI(
								mLauncher.getPackageName(),
								"launcher_edit_mode");
						array.add(EditMode);

						ShortcutInfo gestureSetting = new ShortcutInfo();
						gestureSetting
								.setIcon(Utilities
										.createIconBitmap(
												res.getDrawable(R.drawable.ic_gestures),
												mLauncher));
						gestureSetting.title = res
								.getString(R.string.setting_guesture_and_buttons);
						gestureSetting.intent = AppUtil
								.getIntentURI(mLauncher.getPackageName(),
										"gestures");
						array.add(gestureSetting);

						// launcher_switch
						ShortcutInfo switchSetting = new ShortcutInfo();
						switchSetting.setIcon(Utilities
								.createIconBitmap(
										res.getDrawable(R.drawable.ic_switch),
										mLauncher));
						switchSetting.title = res
								.getString(R.string.launcher_switch);
						switchSetting.intent = AppUtil
								.getIntentURI(mLauncher.getPackageName(),
										"setting_switch");
						array.add(switchSetting);

						ShortcutInfo desktopLock = new ShortcutInfo();
						desktopLock
								.setIcon(Utilities
										.createIconBitmap(
												res.getDrawable(R.drawable.desktop_unlock),
												mLauncher));
						desktopLock.title = res
								.getString(R.string.setting_desktop_lock);
						desktopLock.intent = AppUtil.getIntentURI(
								mLauncher.getPackageName(),
								"desktop_lock_switch");
						array.add(desktopLock);

						ShortcutInfo feedback = new ShortcutInfo();
						feedback.setIcon(Utilities
								.createIconBitmap(
										res.getDrawable(R.drawable.ic_feedback),
										mLauncher));
						feedback.title = res.getString(R.string.feedback);
						feedback.intent = AppUtil.getIntentURI(mLauncher
								.getPackageName(), "feedback");
						array.add(feedback);

						ShortcutInfo eyeProtectMode = new ShortcutInfo();
						eyeProtectMode.setIcon(Utilities
								.createIconBitmap(res
										.getDrawable(R.drawable.ic_eye_protection),
										mLauncher));
						eyeProtectMode.title = res
								.getString(R.string.eye_protection_mode);
						eyeProtectMode.intent = AppUtil.getIntentURI(
								mLauncher.getPackageName(),
								"desktop_eye_protection");
						array.add(eyeProtectMode);

						ShortcutInfo quickSetting = new ShortcutInfo();
						quickSetting
								.setIcon(Utilities
										.createIconBitmap(
												res.getDrawable(R.drawable.ic_tool_box_quick_setting),
												mLauncher));
						quickSetting.title = res.getString(R.string.setting_quick_setting);
						quickSetting.intent = AppUtil.getIntentURI(mLauncher.getPackageName(), "quick_setting");
						array.add(quickSetting);

						ShortcutInfo classifyApp = new ShortcutInfo();
						classifyApp.setIcon(Utilities
								.createIconBitmap(res
										.getDrawable(R.drawable.ic_auto_folder),
								mLauncher));
						classifyApp.title = res.getString(R.string.classify_app);
						classifyApp.intent = AppUtil.getIntentURI(mLauncher.getPackageName(), "classify_folder");
						array.add(classifyApp);

						mLauncher.addToolboxFolder(array);
				}
            } else {
                // Add the application to the current desktop page
                Intent intent = appInfo.intent;

				// Same screen choice as the most-used folder: the page nearest the centre, or the
				// next page when none is.
				Workspace workspace = mLauncher.mWorkspace;
				int currentScreen = workspace.getPageNearestToCenterOfScreen();
				if (currentScreen == -1) {
					currentScreen = workspace.getNextPage();
				}

				CellLayout layout = (CellLayout) workspace.getChildAt(currentScreen);
				long screenId = workspace.getIdForScreen(layout);
				if (screenId >= 0) {
					int[] pos = new int[2];
					if (layout.getVacantCell(pos, 1)) {
						// The app goes into the first vacant 1 by 1 cell in container -100, the
						// container createCustomWidget and completeAddSpace also use for the
						// workspace.
						mLauncher.completeAddApplication(
								intent, -100L,
								screenId, pos[0], pos[1]);
					} else {
						mLauncher.showOutOfSpaceMessage(false);
					}
				}
            }
        } else if (v instanceof PagedViewWidget) {
            	// Exceptions from any KK widget branch are caught, so a failed add ends silently;
            	// the bounce animation below still runs.
            	Object object = v.getTag();
            	if(object instanceof PendingAddKKWidgetInfo ) {
            		try {
            			LauncherAppWidgetInfo launcherAppWidgetInfo = ((PendingAddKKWidgetInfo) object).info;
						// The three placeholder ids set up in the constructor open pickers instead
						// of adding a widget.
						if (launcherAppWidgetInfo.appWidgetId == -1000) {
            				mLauncher.pickWidgetInLowSdk();
                            EventLogger.logEvent(mLauncher, "EditModePageView",
									"Widget_SystemWidget");
						} else if (launcherAppWidgetInfo.appWidgetId == -1001) {
							mLauncher.pickActionInLowSdk();
							EventLogger.logEvent(mLauncher, "EditModePageView",
									"Widget_SystemAction");
						} else if (launcherAppWidgetInfo.appWidgetId == -1002) {
							GestureActionUtil.showKKAction(mLauncher, mLauncher.mWorkspace);
							EventLogger.logEvent(mLauncher, "EditModePageView",
									"Widget_KKShortcut");
							
						} else if (launcherAppWidgetInfo.appWidgetId == 8087) {
							// Space for the full span is checked first; only then does the setup
							// activity start, with the next new item id that the receiver later
							// compares against.
							mPendingAddKKWidgetInfo = (PendingAddKKWidgetInfo) object;
							if(completeAddSpace(mPendingAddKKWidgetInfo.spanX, mPendingAddKKWidgetInfo.spanY,
									mPendingAddKKWidgetInfo.spanX, mPendingAddKKWidgetInfo.spanY)){
								SelectRahmenActivity.launch(mLauncher, 
										(int)LauncherAppState.getLauncherProvider().getNextNewItemId(), false);
							}
						} else if(launcherAppWidgetInfo.appWidgetId == 8089) {
							// This entry needs no setup activity and is added at once.
							if(createCustomWidget(((PendingAddKKWidgetInfo) object).info, object, null)) {
								EventLogger.logEvent(mLauncher, "EditModePageView",
										"Widget_KKSwitchWidget");
							}
						} else if(launcherAppWidgetInfo.appWidgetId == 8091) {
							mPendingAddKKWidgetInfo = (PendingAddKKWidgetInfo) object;
							if(completeAddSpace(mPendingAddKKWidgetInfo.spanX, mPendingAddKKWidgetInfo.spanY,
									mPendingAddKKWidgetInfo.spanX, mPendingAddKKWidgetInfo.spanY)){
								
								FreeStyleSelectStyleActivity.launch(mLauncher, 
										(int)LauncherAppState.getLauncherProvider().getNextNewItemId(), false);
							}
						} else if(launcherAppWidgetInfo.appWidgetId == 8090) {
							// Unlike the other setup launches this passes a fixed value instead of
							// the next item id; the clock branch of the receiver checks no id.
							mPendingAddKKWidgetInfo = (PendingAddKKWidgetInfo) object;
							if(completeAddSpace(mPendingAddKKWidgetInfo.spanX, mPendingAddKKWidgetInfo.spanY,
									mPendingAddKKWidgetInfo.spanX, mPendingAddKKWidgetInfo.spanY)){
								
								ClockSettingActivity.launch(mLauncher, 
										0x65, false);
							}
						} else if(launcherAppWidgetInfo.appWidgetId == 8092) {
							if(createCustomWidget(((PendingAddKKWidgetInfo) object).info, object, null)) {			
								// The broadcast is sent only after the widget was actually added.
								mLauncher.sendBroadcast(new Intent("com.nl.launcher.ACTION_KK_BOOST_CLEAR_UPDATA"));
								EventLogger.logEvent(mLauncher, "EditModePageView",
										"Widget_KKBoost");
							}
						} else if(launcherAppWidgetInfo.appWidgetId == 8081) {
							// No activity is started here: the broadcast goes to this view's own
							// receiver, whose last branch creates the widget with the same next
							// item id and, because the drop flag is false, no fixed target cell.
							mPendingAddKKWidgetInfo = (PendingAddKKWidgetInfo) object;
							if(completeAddSpace(mPendingAddKKWidgetInfo.spanX, mPendingAddKKWidgetInfo.spanY,
									mPendingAddKKWidgetInfo.spanX, mPendingAddKKWidgetInfo.spanY)){
								Intent intent = new Intent(
										"action_create_search_widget_view");
								intent.putExtra(
										AppWidgetManager.EXTRA_APPWIDGET_ID,
										(int) LauncherAppState.getLauncherProvider().getNextNewItemId());
								intent.putExtra(IntentExtras.EXTRA_IS_DROP_WIDGET, false);
								mLauncher.sendBroadcast(intent);
							}
						} else {
						// Other KK entries are added directly at any free cell.
						createCustomWidget(launcherAppWidgetInfo, object, null);							
						}
            		} catch(Exception e) {
            			
            		}
            	} else if (object instanceof WallpaperCatalog.WallpaperItem) {
					try {
						WallpaperCatalog.WallpaperItem wallpaperItem = (WallpaperCatalog.WallpaperItem) object;
						// Each wallpaper type value picks one action: the catalog picker, the
						// system wallpaper chooser, a colour picker, or a live wallpaper; other
						// values do nothing.
						switch (wallpaperItem.type) {
						case 48:
							mLauncher.startWallpaper();
							EventLogger.logEvent(mLauncher, "EditModePageView",
									"Wallpaper_SystemGird");
							break;
						case 49:
							Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
	                        mLauncher.startActivity(Intent.createChooser(pickWallpaper,
	                                mLauncher.getString(R.string.select_wallpaper)));
	                        EventLogger.logEvent(mLauncher, "EditModePageView",
									"Wallpaper_SystemList");
							break;
						case 50:
							// The change listener is attached after showDialog; on a change the
							// colour is stored at once, and the wallpaper proxy removal, type
							// switch and catalog update run on the worker thread.
							ColorPickerPreference preference = new ColorPickerPreference(
									mLauncher);
							preference.setKey("pref_desktop_kk_color_wallpaper");
							preference.setAlphaSliderEnabled(true);
							preference.setHexValueEnabled(true);
							preference.setInitialColor(SettingData
									.getDesktopKKColorWallpaper(mLauncher));
							preference.showDialog();
							preference
									.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

										@Override
										public boolean onPreferenceChange(
												Preference preference,
												Object newValue) {
											// The chosen colour is stored; applying it runs on the
											// worker thread, not in the preference callback.
											SettingData.setDesktopKKColorWallpaper(mLauncher, (Integer) newValue);
											mLauncher.runOnWorkerThread(new Runnable() {

														@Override
														public void run() {
															WallpaperCatalog
																	.getInstance()
																	.removeLiveWallpaperProxy(
																			LauncherAppState
																					.getInstance());
															SettingData
																	.setDesktopWallpaperType(
																			mLauncher,
																			PreferenceStuffs.DESKTOP_WALLPAPER_KK);
															mLauncher
																	.updateWallpaperCatalog();
														}
													});
											return true;
										}
									});
							EventLogger.logEvent(mLauncher, "EditModePageView",
									"Wallpaper_KKColor");
							break;
						case 54:
							AppUtil.startLiveWallpaper(mLauncher,
									TransparentWpaperService.class);
							EventLogger.logEvent(mLauncher, "EditModePageView",
									"Wallpaper_TransLive");
							break;						
						default:
							break;
						}
					} catch (Exception e) {
						
					}
				}
            
            // Lifts the preview by the drag offset over 125 ms and settles it back over 100 ms,
            // 225 ms in all, with one accelerating interpolator for both steps.
            float offsetY = getResources().getDimensionPixelSize(R.dimen.dragViewOffsetY);
            ImageView image = (ImageView) v.findViewById(R.id.widget_preview);
            AnimatorSet anim = LauncherAnimUtils.createAnimatorSet();

            ValueAnimator tOffsetYAnim = LauncherAnimUtils.ofFloat(image, "translationY", offsetY);
            tOffsetYAnim.setDuration(125);
            ValueAnimator settleDownAnim = LauncherAnimUtils.ofFloat(image, "translationY", 0f);
            settleDownAnim.setDuration(100);

            anim.play(tOffsetYAnim).before(settleDownAnim);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.start();
        }
    }
    
    /**
     * Returns the result of addKKWidgetFromDrop, or false when the current page has no screen id.
     * A null cell becomes {-1, -1} for the add call. The analytics event is logged for the listed
     * ids whether or not the add succeeded.
     */
    private boolean createCustomWidget(LauncherAppWidgetInfo launcherAppWidgetInfo, Object object, int[] cell) {
    	boolean result = false;
    	int[] spans = new int[2];
		spans[0] = launcherAppWidgetInfo.spanX;
		spans[1] = launcherAppWidgetInfo.spanY;
		
		final Workspace workspace = mLauncher.mWorkspace;

		long screenId;
		int currentScreen = workspace.getPageNearestToCenterOfScreen();
		if (currentScreen == -1) {
			currentScreen = workspace.getNextPage();
		}

		CellLayout layout = (CellLayout) workspace
				.getChildAt(currentScreen);
		screenId = workspace.getIdForScreen(layout);
		if (screenId >= 0) {
			if(cell == null) {
				cell = new int[]{-1, -1};
			}
			
			result = mLauncher.addKKWidgetFromDrop(
					(PendingAddKKWidgetInfo) object,
					-100L,
					screenId, cell, spans);
			
			String eventAction = null;
			int id = launcherAppWidgetInfo.appWidgetId;
			switch (id) {
			case 8080:
				eventAction = "KKCleaner";
				break;
			case 8081:
				eventAction = "KKSearch";
				break;	
			case 8083:
				eventAction = "KKWeather";
				break;
			case 8087:
				eventAction = "KKFrame";
				break;
			case 8089:
				eventAction = "KKSwitch";
				break;
			case 8090:
				eventAction = "KKAnalogClock";
				break;
			case 8091:
				eventAction = "KKFreeStyle";
				break;
			case 8092:
				eventAction = "KKBoost";
				break;
			case 8093:
				eventAction = "KKDigitalClock";
				break;
			default:
				break;
			}
			if(eventAction != null) {
				EventLogger.logEvent(mLauncher, "EditModePageView",
						"Widget_" + eventAction);
			}
		}
		
		return result;
    }
    
    /**
     * Static helper: shows a notice with only a "got it" button and needs no view instance.
     */
    public static void showPFolderUnRemoveNotifyDialog(
			final Context context) {
		MaterialDialog dialog = new MaterialDialog(context);
		dialog.setTitle(R.string.notice).setMessage(R.string.private_folder_unremove_dialog_msg)
				.setPositiveButton(R.string.got_it, null)
				.show();
	}

	@Override
    protected  void snapToPage(int whichPage, int delta, int duration) {
        super.snapToPage(whichPage, delta, duration);
        
        if (mRunningTasks != null) {
            // Update the thread priorities given the direction lookahead
            Iterator<AppsCustomizeAsyncTask> iter = mRunningTasks.iterator();
            while (iter.hasNext()) {
                AppsCustomizeAsyncTask task = iter.next();
                int pageIndex = task.page;
                if ((mNextPage > mCurrentPage && pageIndex >= mCurrentPage) ||
                        (mNextPage < mCurrentPage && pageIndex <= mCurrentPage)) {
                    task.threadPriority = getThreadPriorityForPage(pageIndex);
                } else {
                    task.threadPriority = Process.THREAD_PRIORITY_LOWEST;
                }
            }
        }
    }
    
    /**
     * Used by setupPage to hide and then show every child around the forced measure.
     */
    private static void setVisibilityOnChildren(ViewGroup layout, int visibility) {
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            layout.getChildAt(i).setVisibility(visibility);
        }
    }

    private void setupPage(AppsCustomizeCellLayout layout) {
        // The grid size comes from the current cell counts, for example 4 by 3 set in onMeasure.
        layout.setGridSize(mCellCountX, mCellCountY);

        // Note: We force a measure here to get around the fact that when we do layout calculations
        // immediately after syncing, we don't have a proper width.  That said, we already know the
        // expected page width, so we can actually optimize by hiding all the TextView-based
        // children that are expensive to measure, and let that happen naturally later.
        setVisibilityOnChildren(layout, View.GONE);
        int widthSpec = MeasureSpec.makeMeasureSpec(mContentWidth, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(mContentHeight, MeasureSpec.AT_MOST);
        layout.setMinimumWidth(mContentWidth);
        layout.measure(widthSpec, heightSpec);
        setVisibilityOnChildren(layout, View.VISIBLE);
    }

    /**
     * Fills one app or tool page with icons for indices page * cells up to the list end. With 12
     * cells, 20 apps and page 1, indices 12 to 19 are placed at local positions 0 to 7.
     */
    private void syncAppsPageItems(int page, ArrayList<AppInfo> apps) {
        // ensure that we have the right number of items on the pages
        boolean isRtl = isLayoutRtl();
        int numCells = mCellCountX * mCellCountY;
        int startIndex = page * numCells;
        int endIndex = Math.min(startIndex + numCells, apps.size());
        if(page > 0) {
        	startIndex = page * numCells;
        	endIndex = Math.min(startIndex + numCells, apps.size());
        }

        AppsCustomizeCellLayout layout = (AppsCustomizeCellLayout) getPageAt(page);

        // remove all views
        layout.removeAllViewsOnPage();

        Resources res = mLauncher.getResources();
        for (int i = startIndex; i < endIndex; ++i) {
            AppInfo app = null;
			try {
				app = apps.get(i);
			} catch (Exception e) {
				app = null;
			}
            if(app == null) continue;
            
            PagedViewIcon icon = (PagedViewIcon) mLayoutInflater.inflate(
                    R.layout.apps_customize_application, layout, false);
            icon.applyFromApplicationInfo(app, this);
            icon.setOnClickListener(this);
            icon.setOnKeyListener(this);
            icon.setTextColor(res.getColor(android.R.color.white));

            // Local index 5 on a 4-wide grid gives x 1, y 1; in right-to-left layouts x is
            // mirrored, so 1 becomes 4 - 1 - 1 = 2.
            int localIndex = i - startIndex;
            int x = localIndex % mCellCountX;
            int y = localIndex / mCellCountX;
            if (isRtl) {
                x = mCellCountX - x - 1;
            }
            layout.addViewToCellLayout(icon, -1, i,
                    new CellLayout.LayoutParams(x, y, 1, 1), false);
        }
        
        // Hardware layers are refreshed because the page content just changed.
        enableHwLayersOnVisiblePages();
    }
    
    /**
     * Returns how much farther a page is from the current or target page than the nearest running
     * task. With no tasks the minimum stays Integer.MAX_VALUE and the result is 0. With current
     * page 1, a task on page 3 and page 4 asked, the result is 3 - min(3, 2) = 1.
     */
    final int getWidgetPageLoadPriority(int page) {    
        int currentPage = mCurrentPage;
        if (mNextPage >= 0) {
            currentPage = mNextPage;
        }
        
        // Distance of the nearest running task to the current page
        int minVisiblePage = Integer.MAX_VALUE;
        for (AppsCustomizeAsyncTask t : mRunningTasks) {
        	minVisiblePage = Math.min(minVisiblePage, Math.abs(t.page - currentPage));
        }

        int distanceToCurrentPage = Math.abs(page - currentPage);
        int lowerDistanceToCurrentPage = distanceToCurrentPage - Math.min(distanceToCurrentPage, minVisiblePage);

        return lowerDistanceToCurrentPage;
    }

    /**
     * A result of 0 gets THREAD_PRIORITY_LESS_FAVORABLE and any larger value gets
     * THREAD_PRIORITY_LOWEST.
     */
    final int getThreadPriorityForPage(int page) {
        int pageDiff = getWidgetPageLoadPriority(page);
        return pageDiff <= 0 ? Process.THREAD_PRIORITY_LESS_FAVORABLE
                : pageDiff <= 1 ? Process.THREAD_PRIORITY_LOWEST
                : Process.THREAD_PRIORITY_LOWEST;
    }

    /**
     * Renders the previews of the given widgets, reusing cached ones. Without a task the
     * previews are loaded synchronously.
     */
    private void loadWidgetPreviewsInBackground(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
        // Previews are rendered in item order into data.generatedImages, so image i matches item
        // i.
        if (task != null) {
            Process.setThreadPriority(task.threadPriority);
        }

        ArrayList<Object> items = data.items;
        ArrayList<Bitmap> images = data.generatedImages;
        int count = items.size();
        for (int i = 0; i < count; ++i) {
            // The cancel check runs before every item, so a cancelled task stops between items and
            // leaves a partial image list.
            if (task != null) {
                // Ensure we haven't been cancelled yet
                if (task.isCancelled()) {
                    return;
                }
                // Before work on each item, ensure that this task is running at the correct
                // priority
                Process.setThreadPriority(task.threadPriority);
            }

            // Each item is cast to LauncherAppWidgetInfo, so every item handed here must be of
            // that type.
            LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) items.get(i);
            Bitmap preview = mBitmapCache.get(info.appWidgetId);
            if (preview == null) {
                WidgetPreviewLoader loader = mWidgetPreviewLoader;
                PackageManager packageManager = mLauncher.getPackageManager();
                String packageName = mLauncher.getPackageName();
                int previewImage = LauncherKKWidgetHost.getPreviewImage(info);
                // Previews are rendered at the width allowed for a span of 4, whatever the entry's
                // own span.
                int maxWidth = loader.maxWidthForWidgetPreview(4);
                loader.maxHeightForWidgetPreview();
                preview = WidgetPreviewLoader.generateWidgetPreview(packageManager, packageName,
                        previewImage, maxWidth, null, new int[]{4, 4});
                mBitmapCache.put(info.appWidgetId, preview);
            }
            images.add(preview);
        }
    }

    /**
     * Applies rendered previews to a widget page on the UI thread, or queues the data while a
     * transition is running.
     */
    private void onSyncWidgetPageItems(AsyncTaskPageData data) {
        if (mInTransition) {
            mDeferredSyncWidgetPageItems.add(data);
            return;
        }
        try {
            View pageView = getPageAt(data.page);
            if (pageView instanceof PagedViewGridLayout) {
                PagedViewGridLayout layout = (PagedViewGridLayout) pageView;
                int count = data.items.size();
                Resources res = mLauncher.getResources();
                for (int i = 0; i < count; ++i) {
                    // Child i matches item i because syncPageItems added the cells in item order;
                    // a missing child is skipped.
                    PagedViewWidget widget = (PagedViewWidget) layout.getChildAt(i);
                    if (widget != null) {
                        Bitmap preview = data.generatedImages.get(i);
                        widget.applyPreview(new FastBitmapDrawable(preview));
                        widget.setWidgetNameColor(res.getColor(android.R.color.white));
                    }
                }

                enableHwLayersOnVisiblePages();

                // Update all thread priorities
                for (AppsCustomizeAsyncTask task : mRunningTasks) {
                    // Finishing a page changes the distances used for priority, so every remaining
                    // task is re-ranked.
                    task.threadPriority = getThreadPriorityForPage(task.page);
                }
            }
        } finally {
            // Cleanup runs even when the page no longer exists or is not a grid page.
            data.cleanup(false);
        }
    }

    /**
     * Prunes tasks outside the page window, then starts a task that renders the previews on a pool
     * thread and applies them through onSyncWidgetPageItems.
     */
    private void prepareLoadWidgetPreviewsTask(int page, ArrayList<Object> widgets,
            int cellWidth, int cellHeight) {
        // Prune all tasks that are no longer needed
        Iterator<AppsCustomizeAsyncTask> iter = mRunningTasks.iterator();
        while (iter.hasNext()) {
            AppsCustomizeAsyncTask task = iter.next();
            int taskPage = task.page;
            // Tasks inside the associated window keep running with fresh priority; with 8 pages
            // and current page 4 the window is pages 2 to 6.
            if (taskPage >= getAssociatedLowerPageBound(mCurrentPage)
                    && taskPage <= getAssociatedUpperPageBound(mCurrentPage)) {
                task.threadPriority = getThreadPriorityForPage(taskPage);
            } else {
                task.cancel(false);
                iter.remove();
            }
        }

        // We introduce a slight delay to order the loading of side pages so that we don't thrash
        final int sleepMs = Math.max(0, getWidgetPageLoadPriority(page) * 200);

        AsyncTaskPageData pageData = new AsyncTaskPageData(page, widgets, cellWidth, cellHeight,
                new AsyncTaskCallback() {
                    @Override
                    public void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
                        try {
                            Thread.sleep(sleepMs);
                        } catch (InterruptedException e) {
                        }
                        loadWidgetPreviewsInBackground(task, data);
                    }
                },
                new AsyncTaskCallback() {
                    @Override
                    public void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
                        // The task leaves the running list before the cancel check, so a cancelled
                        // task is removed too.
                        mRunningTasks.remove(task);
                        if (task.isCancelled()) {
                            return;
                        }
                        onSyncWidgetPageItems(data);
                    }
                }, mWidgetPreviewLoader);

        // Ensure that the task is appropriately prioritized and runs in parallel
        AppsCustomizeAsyncTask t = new AppsCustomizeAsyncTask(page,
                AsyncTaskPageData.Type.LoadWidgetPreviewData);
        // Priority is set before execution, and the background loop reapplies it before each item.
        t.threadPriority = getThreadPriorityForPage(page);
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageData);
        mRunningTasks.add(t);
    }
    
    /**
     * Measures a page at most the content size, so its size is known before items are placed.
     */
    private void setupLayoutPage(View pageLayout) {
        final int widthSpec = MeasureSpec.makeMeasureSpec(mContentWidth, MeasureSpec.AT_MOST);
        final int heightSpec = MeasureSpec.makeMeasureSpec(mContentHeight, MeasureSpec.AT_MOST);
        pageLayout.setMinimumWidth(mContentWidth);
        pageLayout.measure(widthSpec, heightSpec);
    }
    
    /**
     * Fills one wallpaper page with up to three cells from mWallpapers and lays them out in a
     * GridLayout.
     */
    private void syncWallpaperPageItems(int page) {
    	int numItemsPerPage = mWallpaperCountX * mWallpaperCountY;
        ArrayList<Object> items = new ArrayList<Object>();
        // With content 900 by 300, no page padding and a gap of 5, cells are (900 - 10) / 3 = 296
        // wide and 300 / 1 = 300 high.
        final int cellHeight = (mContentHeight - mPageLayoutPaddingTop - mPageLayoutPaddingBottom - (mWallpaperCountY - 1) * mWallpaperWidthGap) / mWallpaperCountY;
        final int cellWidth = (mContentWidth - mPageLayoutPaddingLeft - mPageLayoutPaddingRight - (mWallpaperCountX - 1) * mWallpaperWidthGap) / mWallpaperCountX;
        final int startIndex = page * numItemsPerPage;
        final int endIndex = Math.min(startIndex + numItemsPerPage, mWallpapers.size());

        for (int i = startIndex; i < endIndex; ++i) {
        	Object o = mWallpapers.get(i);
            items.add(o);
        }

        PagedViewGridLayout layout = (PagedViewGridLayout) getPageAt(page);
        
        // Update the widgets in the grid
        layout.setColumnCount(layout.getCellCountX());
        
        final int offset = 0;
        final Resources res = mLauncher.getResources();
        
        for (int j = 0; j < items.size(); ++j) {
        	Object rawInfo = items.get(j);
            
            PagedViewWidget widget = (PagedViewWidget) mLayoutInflater.inflate(
            		R.layout.editmode_wallpaper, layout, false);
            
            // Only catalog items get a preview, title and tag; any other entry yields an empty
            // cell with no tag.
            if(rawInfo instanceof WallpaperCatalog.WallpaperItem) {
            	WallpaperCatalog.WallpaperItem wallpaperItem = (WallpaperCatalog.WallpaperItem) rawInfo;
            	FastBitmapDrawable drawable = new FastBitmapDrawable(BitmapFactory.decodeResource(getResources(), wallpaperItem.iconRes));
            	widget.applyPreview(drawable);
            	TextView name  = (TextView) widget.findViewById(R.id.widget_name);
            	if(name != null) name.setText(wallpaperItem.titleRes);
            	widget.setWidgetNameColor(res.getColor(android.R.color.white));
            	widget.setTag(wallpaperItem);
            }
            
            widget.setOnClickListener(this);
            widget.setOnKeyListener(this);

            int cellSpanX = 1;
            int cellSpanY = 1;
            // With a span of 1 the gap term is zero, so each cell is exactly cellWidth by
            // cellHeight.
            int hSpan = (cellSpanX * cellWidth) + ((cellSpanX - 1) * mWallpaperWidthGap);
            int vSpan = (cellSpanY * cellHeight) + ((cellSpanY - 1) * mWallpaperWidthGap);

			// Cells fill rows left to right: index 2 goes to column 2, row 0, with a left margin
			// because x is greater than 0.
			int x = j % mWallpaperCountX;
			int y = j / mWallpaperCountX;       
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(y + offset, GridLayout.TOP),
                    GridLayout.spec(x, GridLayout.TOP));
            params.width = hSpan;
            params.height = vSpan;
            params.setGravity(Gravity.START | Gravity.TOP);
            if (x > 0) {
                params.leftMargin = mWallpaperWidthGap;
            }
            if (y > 0) {
                params.topMargin = mWallpaperWidthGap;
            }
            layout.addView(widget, params);
        }
    }
    
    @Override
	public void syncPages() {
		disablePagedViewAnimations();
        removeAllViews();
        cancelAllTasks();
        Context context = getContext();
        
        if (mContentType == ContentType.TOOL) {
             for (int j = 0; j < mNumToolsPages   ; ++j) {
                  AppsCustomizeCellLayout layout = getAppsCustomizeCellLayout();
                  setupPage(layout);
                  addView(layout, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT,
	                		LayoutParams.MATCH_PARENT));
    	     }	
        } else if (mContentType == ContentType.APP) {
             for (int j = 0; j < mNumAppsPages   ; ++j) {
                  AppsCustomizeCellLayout layout = getAppsCustomizeCellLayout();
                  setupPage(layout);
                  addView(layout, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT,
	                		LayoutParams.MATCH_PARENT));
    	     }
        } else if (mContentType == ContentType.WIDGET) {
	        for (int i = 0; i < mNumWidgetPages; ++i) {
	            PagedViewGridLayout layout = new PagedViewGridLayout(context, mWidgetCountX, mWidgetCountY);
	            // Widget pages get full padding above and half below, for example 20 px top and 10
	            // px bottom.
	            int padding = getResources().getDimensionPixelSize(R.dimen.edit_mode_widget_padding);
	            layout.setPadding(0, padding, 0, padding / 2);
	            setupLayoutPage(layout);
	            addView(layout, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT,
                		LayoutParams.MATCH_PARENT));
	        }
	    } else if (mContentType == ContentType.WALLPAPER) {
	    	for (int i = 0; i < mNumWallpaperPages; ++i) {
	    		PagedViewGridLayout layout = new PagedViewGridLayout(context, mWallpaperCountX, mWallpaperCountY);
	    		setupLayoutPage(layout);
	    		addView(layout, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT,
                		LayoutParams.MATCH_PARENT));                		
	        }
	    } else {
	    	throw new RuntimeException("Invalid ContentType");
	    }
         
        enablePagedViewAnimations();
    }

    @Override
	public void syncPageItems(final int page, final boolean immediateAndOnly) {
		if (mContentType == ContentType.TOOL) {
			syncAppsPageItems(page, mTools);
        } else if (mContentType == ContentType.WIDGET) {   	
            // ensure that we have the right number of items on the pages
            int numItemsPerPage = mWidgetCountX * mWidgetCountY;
            final ArrayList<Object> items = new ArrayList<Object>();
            // With content width 1000, no page padding and a 20 px gap, each widget cell is (1000
            // - 20) / 2 = 490 px wide.
            final int widgetWidth = (mContentWidth - mPageLayoutPaddingLeft - mPageLayoutPaddingRight - (mWidgetCountX - 1) * mWidgetWidthGap) / mWidgetCountX;
            final int padding = getResources().getDimensionPixelSize(R.dimen.edit_mode_widget_padding);
            
            final float offsetFactor = padding * 1.5f;
            
            // The height also reserves 1.5 times the widget padding: content 800, padding 20 and
            // gap 20 give ((800 - 30) - 20) / 2 = 375 px.
            final int cellHeight = ((int)(mContentHeight - offsetFactor) 
            	 - mPageLayoutPaddingTop  -  mPageLayoutPaddingBottom - (mWidgetCountY - 1) * mWidgetHeightGap) / mWidgetCountY;
            
            final int startIndex = page * numItemsPerPage;
            final int endIndex = Math.min(startIndex + numItemsPerPage, mWidgets.size());

            for (int i = startIndex; i < endIndex; ++i) {
                Object o = mWidgets.get(i);
                items.add(o);
            }
            
            View pageLayout = getPageAt(page);
            if(pageLayout instanceof PagedViewGridLayout) {
            	final PagedViewGridLayout layout = (PagedViewGridLayout) pageLayout;
	            layout.setColumnCount(layout.getCellCountX());
	            for (int j = 0; j < items.size(); j++) {
	            	Object rawInfo = items.get(j);
	            	PagedViewWidget widget = (PagedViewWidget) mLayoutInflater.inflate(
	                      R.layout.editmode_customize_widget, layout, false);
	            	ImageView widgetPreview = ((ImageView) widget.findViewById(R.id.widget_preview));
                    int normalResourceId = R.drawable.screenpanel_for_widget_custom;
					widgetPreview.setBackgroundResource(normalResourceId);
			    	// Placeholder cells are click-only; other cells also receive long-click and
			    	// touch handling for dragging.
			    	boolean isShortWidget = false;
	            	if(rawInfo instanceof AppWidgetProviderInfo) {
	            		AppWidgetProviderInfo rawWidget = (AppWidgetProviderInfo) rawInfo;
		            	// Provider entries are cast to LauncherAppWidgetProviderInfo, so only that
		            	// subclass may appear in the list.
		            	PendingAddWidgetInfo createItemInfo = new PendingAddWidgetInfo(mLauncher,
		                                (LauncherAppWidgetProviderInfo) rawWidget);
		            	int[] cellSpans = Launcher.getSpanForWidget(mLauncher, rawWidget);
		            	createItemInfo.spanX = cellSpans[0];
		            	createItemInfo.spanY = cellSpans[1];
		            	
		            	int[] minSpanXY = Launcher.getMinSpanForWidget(mLauncher, rawWidget);
		            	createItemInfo.minSpanX = minSpanXY[0];
		            	createItemInfo.minSpanY = minSpanXY[1];
		            	
		            	widget.applyFromAppWidgetProviderInfo(rawWidget, cellSpans, mWidgetPreviewLoader);
		            	widget.setTag(createItemInfo);
		            	widget.mShortPressListener = this;
	            	} else if (rawInfo instanceof ResolveInfo) {
	            		// Fill in the shortcuts information
	            		ResolveInfo rawInfo2 = (ResolveInfo) rawInfo;
	            		PendingAddItemInfo createItemInfo = new PendingAddShortcutInfo(rawInfo2.activityInfo);
	                    createItemInfo.itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
	                    createItemInfo.componentName = new ComponentName(rawInfo2.activityInfo.packageName,
	                            rawInfo2.activityInfo.name);
	                    widget.applyFromResolveInfo(mPackageManager, rawInfo2, mWidgetPreviewLoader);
	                    widget.setTag(createItemInfo);
	            	} else if (rawInfo instanceof LauncherAppWidgetInfo) {
	            		LauncherAppWidgetInfo rawInfo2 = (LauncherAppWidgetInfo) rawInfo;
	            		
	            		PendingAddItemInfo createItemInfo = new PendingAddKKWidgetInfo(rawInfo2);
	            		createItemInfo.itemType = LauncherSettings.Favorites.ITEM_TYPE_KK_WIDGET;
	            		createItemInfo.spanX = rawInfo2.spanX;
	            		createItemInfo.spanY = rawInfo2.spanY;
	            		createItemInfo.minSpanX = rawInfo2.minSpanX;
	            		createItemInfo.minSpanY = rawInfo2.minSpanY;
	            		
	            		widget.applyFromLauncherAppWidgetInfo(rawInfo2, mWidgetPreviewLoader);
	            		
	            		// The placeholder actions are only clickable
	            		if(rawInfo2.appWidgetId == -1000
	            			|| rawInfo2.appWidgetId == -1001
	            			|| rawInfo2.appWidgetId == -1002) {
	            			isShortWidget = true;
	            		}            		
	            		
	            		widget.setTag(createItemInfo);
	            		if(!isShortWidget) {
	            			widget.mShortPressListener = this;
		            	}
	            	}
	            	if(!isShortWidget) {
		            	widget.setOnClickListener(this);
		            	widget.setOnLongClickListener(this);
		            	widget.setOnTouchListener(this);
	            	} else {
	            		widget.setOnClickListener(this);
	            	}
	            	widget.setOnKeyListener(this);

	                    // With two columns, (j + 1) % 2 swaps the cells of each row: item 0 goes
	                    // to column 1 and item 1 to column 0, and likewise for items 2 and 3 in
	                    // row 1.
	                    int x = (j + 1) % mWidgetCountX;
	                    int y = j / mWidgetCountX;
	 
	                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(
	                            GridLayout.spec(y, GridLayout.TOP),
	                            GridLayout.spec(x, GridLayout.TOP));
	                    params.width = widgetWidth;
	                    params.height = cellHeight;
	                    params.setGravity(Gravity.CENTER);
	                    // Right-hand cells get a right margin equal to the gap; left-hand cells
	                    // get a left margin of 1.1 times the gap, for example 22 px for a 20 px
	                    // gap.
	                    if (x > 0) {
	                        params.rightMargin = mWidgetWidthGap;
	                    } else {
	                        params.leftMargin = (int) (mWidgetWidthGap * 1.1f);
	                    }
	                    if (y > 0) {
	                        params.topMargin = mWidgetHeightGap;
	                    }
	                    layout.addView(widget, params);
	                }
			            
	            	// Load the previews once the page has been laid out
	            	layout.setOnLayoutListener(new Runnable() {
						@Override
						public void run() {
							if (immediateAndOnly) {
								AsyncTaskPageData data = new AsyncTaskPageData(page, items,
										widgetWidth, cellHeight, null, null, mWidgetPreviewLoader);
								loadWidgetPreviewsInBackground(null, data);
								onSyncWidgetPageItems(data);
							} else if (mInTransition) {
								mDeferredPrepareLoadWidgetPreviewsTasks.add(this);
							} else {
								prepareLoadWidgetPreviewsTask(page, items, widgetWidth, cellHeight);
							}
							layout.setOnLayoutListener(null);
						}
					});

				}
        } else if (mContentType == ContentType.APP) {
             syncAppsPageItems(page, mApps);
        } else {
        	syncWallpaperPageItems(page);
        }
        if(getPageIndicator() != null) {
            if(getPageIndicator().getChildCount() < 2) {
                getPageIndicator().setVisibility(View.GONE);
            } else {
                getPageIndicator().setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public View getPageAt(int index) {
        return getChildAt(indexToPage(index));
    }

    // Pages are stored in reverse order
    @Override
    protected int indexToPage(int index) {
        // With 3 pages, index 0 maps to child 2 and index 2 to child 0.
        return getChildCount() - index - 1;
    }
    
    /**
     * Checks that the current workspace screen has room for the span. Returns false when the page
     * has no screen id, has no cell layout, or lacks a free area; only the last case shows the
     * out-of-space message.
     */
    private boolean completeAddSpace(int spanX, int spanY, int minX, int minY) {
		boolean result = true;

		int[] span = new int[2];
		span[0] = spanX;
		span[1] = spanY;

		final Workspace workspace = mLauncher.mWorkspace;

		long screenId;
		int currentScreen = workspace.getPageNearestToCenterOfScreen();
		if (currentScreen == -1) {
			currentScreen = workspace.getNextPage();
		}

		CellLayout layout = (CellLayout) workspace.getChildAt(currentScreen);
		screenId = workspace.getIdForScreen(layout);
		if (screenId < 0) {
			result = false;
		} else {

			CellLayout targetCellLayout = mLauncher.getCellLayout(
					-100L, screenId);
			if (targetCellLayout == null) {
				return false;
			}
			// Find a vacant area for the span
			boolean foundCell = targetCellLayout.findCellForSpan(span, minX, minY);

			if (!foundCell) {
				boolean isHotseat = mLauncher.isHotseatLayout(targetCellLayout);
				mLauncher.showOutOfSpaceMessage(isHotseat);
				return false;
			}

		}

		return result;
	}

	@Override
	protected void setPageIndicator(boolean streamsIndicator) {
		super.setPageIndicator(streamsIndicator);
		PageIndicator pageIndicator = getPageIndicator();
		if (pageIndicator != null) {
			pageIndicator.setmIndicatorType(PageIndicator.TYPE_NORMAL);
		}
	}
    

	@Override
	protected void screenScrolled(int screenCenter) {
		return;
    }
    
	/**
	 * Gives hardware layers to the visible pages, plus one neighbour when only one page is
	 * visible, and removes them from all other pages. With 5 pages and only page 2 visible, the
	 * range becomes 2 to 3 and page 3 is forced on; page 2 keeps its layer only if shouldDrawChild
	 * says so.
	 */
	final void enableHwLayersOnVisiblePages() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			return;

		final int screenCount = getChildCount();

		getVisiblePages(mTempVisiblePagesRange);
		int leftScreen = mTempVisiblePagesRange[0];
		int rightScreen = mTempVisiblePagesRange[1];
		int leftScreenAdj = -1;
		if (leftScreen == rightScreen) {
			// make sure we're caching at least two pages always
			if (rightScreen < screenCount - 1) {
				rightScreen++;
				leftScreenAdj = rightScreen;
			} else if (leftScreen > 0) {
				leftScreen--;
				leftScreenAdj = leftScreen;
			}
		} else {
			leftScreenAdj = leftScreen + 1;
		}

		// Layers are removed in a first pass and added in a second, so pages leaving the range
		// drop their layer before new ones are created.
		for (int i = 0; i < screenCount; i++) {
			final View layout = (View) getPageAt(i);

			if (!(leftScreen <= i && i <= rightScreen && (i == leftScreenAdj || shouldDrawChild(layout)))) {
				layout.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}

		for (int i = 0; i < screenCount; i++) {
			final View layout = (View) getPageAt(i);

			if (leftScreen <= i && i <= rightScreen
					&& (i == leftScreenAdj || shouldDrawChild(layout))) {
				if (layout.getLayerType() != View.LAYER_TYPE_HARDWARE) {
					layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			}
		}
    }
	
	@Override
    protected void overScroll(float amount) {
        acceleratedOverScroll(amount);
    }

    public int getPageContentWidth() {
        return mContentWidth;
    }
    
    @Override
    protected void onPageBeginMoving() {
        super.onPageBeginMoving();
        
        if (!isHardwareAccelerated()) {
	        updateChildrenLayersEnabled(true);
      } else {
	        if (mNextPage != -1) {
	        	enableChildrenCache(mCurrentPage, mNextPage);
	        } else {
	        	enableChildrenCache(mCurrentPage - 1, mCurrentPage + 1);
	        }
	    }
    }
    
    /**
     * The range is swapped if reversed and clamped to existing children: 3 to 1 becomes 1 to 3,
     * and -1 to 1 becomes 0 to 1. Only cell layouts and grid pages are touched.
     */
    private void enableChildrenCache(int fromPage, int toPage) {
        if (fromPage > toPage) {
            final int temp = fromPage;
            fromPage = toPage;
            toPage = temp;
        }

        final int screenCount = getChildCount();

        fromPage = Math.max(fromPage, 0);
        toPage = Math.min(toPage, screenCount - 1);

        for (int i = fromPage; i <= toPage; i++) {
        	View layout = getChildAt(i);
            if (layout instanceof CellLayout) {
                ((CellLayout) layout).setChildrenDrawnWithCacheEnabled(true);
    			((CellLayout) layout).setChildrenDrawingCacheEnabled(true);
            } else if(layout instanceof PagedViewGridLayout) {
                ((PagedViewGridLayout) layout).setChildrenDrawnWithCacheEnabled(true);
    			((PagedViewGridLayout) layout).setChildrenDrawingCacheEnabled(true);
            }
        }
    }
    
    /**
     * When forced or while the page is moving, layers follow the visible pages. Otherwise every
     * page drops its hardware layer on Jelly Bean and later, while older versions keep it on.
     */
    private void updateChildrenLayersEnabled(boolean force) {
    	boolean enableChildrenLayers = force || isPageMoving();

        if (enableChildrenLayers) {
            enableHwLayersOnVisiblePages();
        } else {
            final int screenCount = getChildCount();
            for (int i = 0; i < screenCount; i++) {
            	View _layout =  getChildAt(i);
            	if(_layout instanceof CellLayout) {
	                CellLayout layout = (CellLayout) _layout;
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	                    layout.enableHardwareLayer(false);
	                } else {
	                    layout.enableHardwareLayer(true);
	                }
            	} else if(_layout instanceof PagedViewGridLayout) {
            		PagedViewGridLayout layout = (PagedViewGridLayout) _layout;
            		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	                    layout.setLayerType(View.LAYER_TYPE_NONE, null);
	                } else {
	                    layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	                }
            	}
           }
        }
    }
        
    @Override
    protected void onPageEndMoving() {
        super.onPageEndMoving();
        if (isHardwareAccelerated()) {
	        updateChildrenLayersEnabled(false);
	    } else {
	           final int screenCount = getChildCount();
	           for (int i = 0; i < screenCount; i++) {
	               View _layout = getChildAt(i);
	               if(_layout instanceof CellLayout ) {
	                   CellLayout layout = (CellLayout) _layout;
	                   layout.setChildrenDrawnWithCacheEnabled(false);

	                   if (!isHardwareAccelerated()) {
	                       layout.setChildrenDrawingCacheEnabled(false);
	                   }
	               } else if(_layout instanceof PagedViewGridLayout) {
	            	   PagedViewGridLayout layout = (PagedViewGridLayout) _layout;
	            	   layout.setChildrenDrawnWithCacheEnabled(false);

	                   if (!isHardwareAccelerated()) {
	                       layout.setChildrenDrawingCacheEnabled(false);
	                   }
	               }
	           }
	    }

        // Every page is drawn on the next frame, not just the visible ones.
        mForceDrawAllChildrenNextFrame = true;

        // We don't want to persist the instance variable across orientations
        mSaveInstanceStateItemIndex = -1;
    }
    
    /**
     * Each call makes a new page, so syncPages never reuses a page layout.
     */
    private AppsCustomizeCellLayout getAppsCustomizeCellLayout() {
    	return new AppsCustomizeCellLayout(mLauncher, this, null);
    }
    
    @Override
    public void iconPressed(PagedViewIcon icon) {
        // Reset the previously pressed icon and store a reference to the pressed icon
        if (mPressedIcon != null ) {
            mPressedIcon.resetDrawableState();
        }
        mPressedIcon = icon;
    }

    private PagedViewIcon mPressedIcon;
    
    @Override
    protected int getAssociatedLowerPageBound(int page) {
    	final int count = getChildCount();
        int windowSize = Math.min(count, 5);
        return Math.max(Math.min(page - 2, count - windowSize), 0);
    }

    @Override
    protected int getAssociatedUpperPageBound(int page) {
    	final int count = getChildCount();
        int windowSize = Math.min(count, 5);
        return Math.min(Math.max(page + 2, windowSize - 1), count - 1);
    }
    
    @Override
    protected String getCurrentPageDescription() {
        int stringId = R.string.apps_customize_apps_scroll_format;

        int page_object = (mNextPage != -1) ? mNextPage : mCurrentPage;
        int count = mNumAppsPages;
        if (mContentType == ContentType.TOOL) {        	
        	count = mNumToolsPages;
        } else if (mContentType == ContentType.APP) {
            count = mNumAppsPages;
        } else if (mContentType == ContentType.WIDGET) {
            stringId = R.string.apps_customize_widgets_scroll_format;
            count = mNumWidgetPages;
        } else if (mContentType == ContentType.WALLPAPER) {
            stringId = R.string.wallpapers_tab_label;
            count = mNumWallpaperPages;
        } else {
            throw new RuntimeException("Invalid ContentType");
        }
        return String.format(getContext().getString(stringId), page_object + 1, count);
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return FocusHelper.handleAppsCustomizeKeyEvent(v, keyCode, event);
    }

    
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete,
            boolean success) {
        if (!isFlingToDelete) {
            if (!success || (target != mLauncher.mWorkspace && !(target instanceof DeleteDropTarget))) {
                // Exit spring loaded mode if we have not successfully dropped or have not handled
                // the drop in Workspace
            	mLauncher.exitSpringLoadedDragMode();
            }
            mLauncher.unlockScreenOrientation(false, false);
            if (!success) {
                boolean showOutOfSpaceMessage = false;
                if (target instanceof Workspace) {
                    int currentScreen = mLauncher.getCurrentWorkspaceScreen();
                    Workspace workspace = (Workspace) target;
                    CellLayout layout = (CellLayout) workspace.getChildAt(currentScreen);
                   	ItemInfo itemInfo = (ItemInfo) d.dragInfo;
                    if (layout != null) {
                        // Spans are recalculated before the fit check, so the check uses the
                        // item's workspace size.
                        CellLayout.calculateSpans(itemInfo);
                        showOutOfSpaceMessage =
                              !layout.findCellForSpan(null, itemInfo.spanX, itemInfo.spanY);
                    } 
                }
                if (showOutOfSpaceMessage) {
                    mLauncher.showOutOfSpaceMessage(false);
                }
                d.deferDragViewCleanupPostAnimation = false;
            }
            // On success the preloaded widget is kept; on failure its bound id and host view are
            // released.
            cleanupWidgetPreloading(success);
            mDraggingWidget = false;
        }
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    /**
     * Removes the receiver for all four actions registered in setup.
     */
    public void destory() {
        try {
            mLauncher.unregisterReceiver(selectWidget);
        } catch (Exception e) {
            // The receiver was not registered
        }
    }
    
    @Override
	public void onChildViewAdded(View parent, View child) {
		super.onChildViewAdded(child);
	}
}
