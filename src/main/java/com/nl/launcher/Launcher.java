/*
 * Runs the home screen activity: onCreate builds the desktop, dock, hidden drawer and drag wiring,
 * then starts the model loader, whose bind callbacks turn saved rows into views. Binds that need a
 * running activity, such as widgets, are queued in mBindOnResumeCallbacks while mPaused is true
 * and run in onResume. mAllAppsVisible tracks the drawer and guards showAllApps and showWorkspace
 * against repeats, while mStateAnimation holds the single running transition between them.
 * onActivityResult offers each result to the edit handlers, then the drawer's, then the widget and
 * shortcut pickers', so all request codes must differ. The public statics are flags that other
 * views read.
 */
package com.nl.launcher;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nl.blurfilter.TeachingView;
import com.nl.launcher.data.DrawerSortByFavoriteManager;
import com.nl.launcher.gesture.AppChooserActivity;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.AlphabeticIndexCompat;
import com.nl.launcher.util.GestureActionUtil;

import com.nl.launcher.dialog.MaterialDialog;
import com.nl.launcher.widget.HotseatCellLayout;
import com.nl.slidingmenu.SidebarFragment;
import com.nl.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welrovan.nl.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen. It shows the desktop (pages of shortcuts, folders and widgets) over the dock,
 * takes the items the model binds, starts an item's app on a tap and drags it on a long press;
 * a menu can slide in from behind it.
 */
public class Launcher extends SlidingFragmentActivity
        implements View.OnClickListener, View.OnLongClickListener, LauncherModel.Callbacks {

    /**
     * The host id this activity's LauncherAppWidgetHost registers under; every widget id it
     * allocates belongs to that host.
     */
    static final int APPWIDGET_HOST_ID = 1024;
    /**
     * Request codes of the system widget and shortcut pickers; they share one space with the
     * drawer's and editors' codes further down, so a new code must not reuse any of them.
     */
    private static final int REQUEST_CREATE_APPWIDGET = 5;
    private static final int REQUEST_PICK_APPWIDGET = 9;
    private static final int REQUEST_CREATE_SHORTCUT = 1;
    private static final int REQUEST_PICK_SHORTCUT = 7;

    /** What the Launcher shows: the desktop or the drawer. */
    public enum State { NONE, WORKSPACE, APPS_CUSTOMIZE, APPS_CUSTOMIZE_SPRING_LOADED }

    /** Told when the page left of the desktop (the search page) comes into view. */
    public interface CustomContentCallbacks {
        void onShow();
    }

    /** Whether the sliding menu behind the desktop is on. */
    public static boolean isSideBar = false;
    /** Whether the first-start tutorial is showing (set by the tutorial view). */
    public static boolean isShowTeachingView = false;
    /** Set once a dock icon has a swipe action of its own (by the dock gestures dialog). */
    public static boolean isGuesturesDock = false;
    /** Whether a Google Now page can be shown (set by GoogleSearchCallbacks). */
    public static boolean isGoogleNow = false;
    /** Whether folders draw a cover (set by the settings). */
    public static boolean isGuesturesMakeCover = false;
    /** Set by the drawer when its page indicator must be made again. */
    public static boolean isAllResetIndicator = false;
    /** Whether the screen is small; read by the views sizing themselves. */
    public static boolean isSmallPhone = false;

    // ---- the drawer's settings, read by its views ----
    /** Whether the drawer is dark (night mode with a night drawer). */
    public static boolean DRAWER_NIGHT_MODE = false;
    /** Whether the drawer opens by pulling up (its nav bar strip stays shown). */
    public static boolean ALL_APPS_PULL_UP = false;
    /** Whether the drawer opens as a circle reveal over cards. */
    public static boolean isCircle = false;
    /** The colour of the drawer's cards in circle mode. */
    public static int mCircleCardColor = 0xFFFFFFFF;
    /** Whether icon labels draw a shadow. */
    public static boolean isFontShadows = true;
    /** Whether the guest mode is on (apps hidden for guests leave the pickers). */
    public static boolean isGuestMode = false;
    /** Whether the drawer pages use the newer transition effects. */
    public static boolean isNewEffect = false;
    /** The billing client the premium dialog uses (none here: purchases are not offered). */
    public Object mBillingManager;

    static final int REQUEST_HIDE_APPS = 1001;
    static final int REQUEST_UNLOCK_HIDDEN_APPS = 1101;
    /** The drawer menu's "new folder" picks its apps with this request. */
    static final int REQUEST_CHOOSE_FOLDER_APPS = 34;

    private LauncherModel mModel;
    IconCache mIconCache;
    private LayoutInflater mInflater;
    private DragController mDragController;
    private DragLayer mDragLayer;
    public Workspace mWorkspace;
    private HotseatCellLayout mHotseat;
    SearchDropTargetBar mSearchDropTargetBar;
    ViewGroup mOverviewPanel;
    private LauncherAppWidgetHost mAppWidgetHost;
    private AppWidgetManager mAppWidgetManager;
    /**
     * True until the first onResume, so binds that arrive before the activity is first shown are
     * queued too.
     */
    private boolean mPaused = true;
    /**
     * Set when the model asks to load while paused; onResume then restarts the loader.
     */
    private boolean mOnResumeNeedsLoad;
    /** Binds that came while paused, run on resume. */
    private final ArrayList<Runnable> mBindOnResumeCallbacks = new ArrayList<Runnable>();
    private AppsCustomizeTabHost mAppsCustomizeTabHost;
    AppsCustomizePagedView mAppsCustomizeContent;
    private AlphabeticIndexCompat mAlphabeticIndexCompat;
    private SuggestAppsUpdate mSuggestUpdate;
    private boolean mAllAppsVisible;
    private BubbleTextView mAllAppsButton;
    /** The first-start tutorial over the desktop, while it shows. */
    public View mTeachView;
    /** Whether the dock stands at the side (landscape phones): no popup over it. */
    boolean isVerticalBarLayout;
    /** Whether the home screen's window has the focus. */
    boolean mHasFocus;
    /** The edit mode's style, as set (SettingData.getDesktopEditmodeStyle). */
    int mCurOverviewEditMode;
    /** The signal icon of the status bar clone, and the drawable it shows. */
    ImageView statusBarPhoneImage;
    int phoneLevel;
    private SignalStrengthListener mSignalStrengthListener;
    /** The prompt to make this the default home, while it shows. */
    private View mSetDefaultDesktopView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSmallPhone = Utilities.isSmallPhone(this);
        LauncherAppState app = LauncherAppState.getInstance();
        // setLauncher registers this activity for the model's callbacks and returns the model.
        mModel = app.setLauncher(this);
        mIconCache = app.getIconCache();
        isVerticalBarLayout = app.getDynamicGrid().getDeviceProfile().isVerticalBarLayout();
        mDragController = new DragController(this);
        mInflater = getLayoutInflater();
        mAppWidgetManager = AppWidgetManager.getInstance(this);
        mAppWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);
        // Widget views get updates only while the host listens; listening stops in onDestroy.
        mAppWidgetHost.startListening();

        // The views must exist before startLoader below, since the bind callbacks add to
        // mWorkspace and mHotseat.
        setContentView(R.layout.launcher);
        setupViews();
        FrameLayout behind = new FrameLayout(this);
        behind.setId(R.id.sidebar_frame);
        // The frame behind the desktop that onResume fills with SidebarFragment when the sidebar
        // is on.
        setBehindContentView(behind);

        mModel.startLoader(true, -1);
        // The first start after install asks for the tutorial; it shows once, over the desktop.
        if (SettingData.getVersionStartFirst(this)) {
            SettingData.setVersionStartFirst(this);
            SettingData.setIsShowTeachingView(this, true);
        }
        // The first-start flag is cleared above and the tutorial flag in showTeachingView, so each
        // fires only once.
        if (SettingData.getIsShowTeachingView(this)) {
            showTeachingView();
        }
        if (!Utilities.isDefaultLauncher(this)) {
            showSetDefaultDesktopView();
        }
        // The eye protection filter lies over the screen again while it is on.
        com.nl.sidebar.EyeProtectionActivity.showFilter(getApplicationContext());
    }

    /** Asks, over the top of the desktop, to make this app the default home. */
    private void showSetDefaultDesktopView() {
        // The drag layer is the inflation parent only for layout params; the prompt is then added
        // on top of what the drag layer holds.
        mSetDefaultDesktopView = mInflater.inflate(R.layout.set_default_desktop, mDragLayer, false);
        mSetDefaultDesktopView.findViewById(R.id.set_default_desktop_ok)
                .setOnClickListener(new SetDefaultClickListener(this));
        mSetDefaultDesktopView.findViewById(R.id.set_default_desktop_dismiss)
                .setOnClickListener(new DismissClickListener(this));
        mDragLayer.addView(mSetDefaultDesktopView);
    }

    void dismissSetDefaultDesktopView() {
        // The null check makes a second dismiss harmless.
        if (mSetDefaultDesktopView != null) {
            mDragLayer.removeView(mSetDefaultDesktopView);
            mSetDefaultDesktopView = null;
        }
    }

    /** The launcher's own status bar at the top of the desktop, with the phone signal. */
    private void showStatusBarClone() {
        View bar = mInflater.inflate(R.layout.status_bar_clone, mDragLayer, false);
        statusBarPhoneImage = (ImageView) bar.findViewById(R.id.status_bar_phone);
        // Starts on the no-signal drawable until SignalStrengthListener reports a level.
        phoneLevel = R.drawable.stat_sys_signal_0;
        statusBarPhoneImage.setImageResource(phoneLevel);
        mDragLayer.addView(bar);
        // Registered once, since onResume only calls this while statusBarPhoneImage is null, and
        // unregistered with LISTEN_NONE in onDestroy.
        mSignalStrengthListener = new SignalStrengthListener(this);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(mSignalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /** Puts the tutorial over the desktop and plays its steps. */
    void showTeachingView() {
        // Cleared before showing, so the tutorial does not come back on the next start even if it
        // is left unfinished.
        SettingData.setIsShowTeachingView(this, false);
        TeachingView teach = (TeachingView) mInflater.inflate(R.layout.teaching_view, mDragLayer, false);
        mTeachView = teach;
        mDragLayer.addView(teach);
        isShowTeachingView = true;
        teach.bindViews();
        teach.initControlButtons();
        teach.replay();
    }

    private void setupViews() {
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mWorkspace = (Workspace) mDragLayer.findViewById(R.id.workspace);
        mHotseat = (HotseatCellLayout) findViewById(R.id.hotseat);
        mSearchDropTargetBar = (SearchDropTargetBar) findViewById(R.id.qsb_bar);
        mOverviewPanel = (ViewGroup) findViewById(R.id.overview_panel);
        // Taps on the panel stay on it, off the desktop beneath.
        mOverviewPanel.setOnClickListener(new EmptyClickListener(this));
        findViewById(R.id.overview_wallpaper_button).setOnClickListener(new ShowWallpaperClickListener(this));
        findViewById(R.id.overview_widgets_button).setOnClickListener(new OpenWidgetClickListener(this));
        findViewById(R.id.overview_edit_button).setOnClickListener(new OverviewEditClickListener(this));
        View overviewSettings = findViewById(R.id.overview_settings_button);
        overviewSettings.setOnClickListener(new OverviewSettingsClickListener(this));
        overviewSettings.setOnLongClickListener(new SettingsLongClickListener(this));

        // The dock is one row with as many columns as the icon-count setting; getAllAppsButtonRank
        // reads that width, so it must be set before addAllAppsButton.
        mHotseat.setGridSize(SettingData.getDockIconNum(this), 1);
        mHotseat.setVisibility(SettingData.getDockEnableDock(this) ? View.VISIBLE : View.GONE);
        // A long press on the dock reaches onLongClick, where any CellLayout opens edit mode.
        mHotseat.setOnLongClickListener(this);

        // DragLayer and DragController point at each other; the workspace then takes part in every
        // drag as listener, scroller, move target and drop target.
        mDragLayer.setup(this, mDragController);
        mDragController.setDragLayer(mDragLayer);
        mWorkspace.setup(mDragController);
        mWorkspace.setDesktopLooper(SettingData.getDesktopEnableInfiniteScrolling(this));
        PageIndicator indicator = (PageIndicator) findViewById(R.id.page_indicator);
        indicator.setmIndicatorType(SettingData.getDesktopIndicatorType(this));
        indicator.setVisibility(SettingData.getDesktopHideDesktopIndicator(this)
                ? View.INVISIBLE : View.VISIBLE);
        mDragController.addDragListener(mWorkspace);
        mDragController.setDragScoller(mWorkspace);
        mDragController.setMoveTarget(mWorkspace);
        mDragController.addDropTarget(mWorkspace);
        mSearchDropTargetBar.setup(this, mDragController);
        // Order matters: the button needs the dock's grid size, and setupDrawer finds the button
        // by its id to give it the click.
        addAllAppsButton();
        setupDrawer();
    }

    // ---- the drawer ---------------------------------------------------------------------------

    /** Puts the (hidden) drawer over the desktop and lets the dock's all-apps button open it. */
    private void setupDrawer() {
        // Set before the drawer is inflated, so its views see the current night setting when they
        // are built.
        DRAWER_NIGHT_MODE = SettingData.getNightModeEnable(this) && SettingData.getNightModeDrawer(this);
        mAppsCustomizeTabHost = (AppsCustomizeTabHost) mInflater.inflate(R.layout.apps_customize_pane,
                mDragLayer, false);
        // INVISIBLE rather than GONE keeps the drawer in layout passes, so it has a measured size
        // by the time showAppsCustomizeHelper checks it.
        mAppsCustomizeTabHost.setVisibility(View.INVISIBLE);
        // Added after the workspace, so it draws over the desktop.
        mDragLayer.addView(mAppsCustomizeTabHost);
        mAppsCustomizeContent = (AppsCustomizePagedView) mAppsCustomizeTabHost
                .findViewById(R.id.apps_customize_pane_content);
        mAppsCustomizeContent.setup(this, mDragController);
        View allAppsButton = findViewById(R.id.all_apps_button);
        // findViewById returns null when no view with that id is in the tree, so the click is only
        // set when the button is there.
        if (allAppsButton != null) {
            allAppsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Animated, keeping the drawer's current page.
                    showAllApps(true, false);
                }
            });
        }
    }

    public AppsCustomizeTabHost getAppsCustomizeTabHost() {
        return mAppsCustomizeTabHost;
    }

    public AlphabeticIndexCompat getAlphabeticIndexCompat() {
        // Created on first use and reused afterwards.
        if (mAlphabeticIndexCompat == null) {
            mAlphabeticIndexCompat = new AlphabeticIndexCompat(this);
        }
        return mAlphabeticIndexCompat;
    }

    public boolean isAllAppsVisible() {
        return mAllAppsVisible;
    }

    /** Opens the drawer over the desktop. */
    public void showAllApps(boolean animated, boolean resetPageToZero) {
        // A repeated open does nothing; the flag is set before the transition, so a second call
        // during the animation is ignored as well.
        if (mAllAppsVisible) {
            return;
        }
        // Folders are added to the drag layer after the drawer, so an open one would draw above
        // it; it is closed first.
        closeFolder();
        if (resetPageToZero) {
            mAppsCustomizeTabHost.reset();
        }
        mAllAppsVisible = true;
        showAppsCustomizeHelper(animated);
    }

    /** Closes the drawer back to the desktop. */
    void showWorkspace() {
        showWorkspace(true);
    }

    void showWorkspace(boolean animated) {
        // Nothing to do when the drawer is already hidden.
        if (!mAllAppsVisible) {
            return;
        }
        mAllAppsVisible = false;
        hideAppsCustomizeHelper(animated, null);
    }

    /** The running change between desktop and drawer, if any. */
    AnimatorSet mStateAnimation;
    /**
     * 250 ms, with the drawer starting at 90% of its size and fully transparent.
     */
    private static final int DRAWER_TRANSITION_DURATION = 250;
    private static final float DRAWER_TRANSITION_SCALE = 0.9f;

    private void cancelStateAnimation() {
        if (mStateAnimation != null) {
            // The running transition is stopped before a new one starts, so two never run
            // together.
            mStateAnimation.setDuration(0);
            mStateAnimation.cancel();
            mStateAnimation = null;
        }
    }

    void dispatchOnLauncherTransitionPrepare(View v, boolean animated, boolean toWorkspace) {
        // Views that are not LauncherTransitionable are skipped; the same holds for the start,
        // step and end dispatchers.
        if (v instanceof LauncherTransitionable) {
            ((LauncherTransitionable) v).onLauncherTransitionPrepare(this, animated, toWorkspace);
        }
    }

    /** The drawer grows in over the desktop (or just shows, without animation). */
    private void showAppsCustomizeHelper(boolean animated) {
        cancelStateAnimation();
        final View fromView = mWorkspace;
        final AppsCustomizeTabHost toView = mAppsCustomizeTabHost;
        // Both views are told before any property changes, with toWorkspace false for this
        // direction.
        dispatchOnLauncherTransitionPrepare(fromView, animated, false);
        dispatchOnLauncherTransitionPrepare(toView, animated, false);
        if (animated) {
            // Shown at once but see-through, so its first frame is drawn; it then grows in.
            toView.setScaleX(DRAWER_TRANSITION_SCALE);
            toView.setScaleY(DRAWER_TRANSITION_SCALE);
            toView.setAlpha(0f);
            // Visible but at alpha 0, so it is laid out and drawn once before the animation makes
            // it appear.
            toView.setVisibility(View.VISIBLE);
            // A 0-to-1 step animator whose updates go to TransitionStepUpdateListener, running
            // alongside the alpha and scale animators.
            ValueAnimator step = LauncherAnimUtils.ofFloat(0f, 1f);
            step.addUpdateListener(new TransitionStepUpdateListener(this, fromView, toView));
            mStateAnimation = LauncherAnimUtils.createAnimatorSet();
            mStateAnimation.playTogether(
                    LauncherAnimUtils.ofFloat(toView, "alpha", 0f, 1f),
                    LauncherAnimUtils.ofFloat(toView, "scaleX", DRAWER_TRANSITION_SCALE, 1f),
                    LauncherAnimUtils.ofFloat(toView, "scaleY", DRAWER_TRANSITION_SCALE, 1f),
                    step);
            mStateAnimation.setDuration(DRAWER_TRANSITION_DURATION);
            mStateAnimation.addListener(new ShowAllAppsAnimatorListener(this, toView, fromView, animated));
            Runnable startAnim = new ShowAllAppsStartRunnable(this, mStateAnimation, toView,
                    DRAWER_TRANSITION_SCALE, fromView, animated);
            // A measured width of 0 means no layout yet, so the start waits for the first global
            // layout instead of animating an unsized view.
            if (toView.getMeasuredWidth() == 0) {
                // Not laid out yet: the animation waits for its first layout.
                toView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new StartAnimOnLayoutListener(this, startAnim, toView));
            } else {
                // Posted so the start runs after the current frame.
                toView.post(startAnim);
            }
        } else {
            // Translation, scale and alpha are reset because a cancelled animation can leave them
            // part way.
            toView.setTranslationX(0f);
            toView.setTranslationY(0f);
            toView.setScaleX(1f);
            toView.setScaleY(1f);
            toView.setAlpha(1f);
            toView.setVisibility(View.VISIBLE);
            toView.bringToFront();
            // Start and end are dispatched back to back, so LauncherTransitionable views see the
            // same order of calls as in the animated path.
            dispatchOnLauncherTransitionStart(fromView, false);
            dispatchOnLauncherTransitionStart(toView, false);
            dispatchOnLauncherTransitionEnd(fromView, false, false);
            dispatchOnLauncherTransitionEnd(toView, false, false);
        }
    }

    /** The drawer shrinks away from the desktop (or just goes, without animation). */
    private void hideAppsCustomizeHelper(boolean animated, Runnable onCompleteRunnable) {
        cancelStateAnimation();
        final View fromView = mAppsCustomizeTabHost;
        final View toView = mWorkspace;
        dispatchOnLauncherTransitionPrepare(fromView, animated, true);
        dispatchOnLauncherTransitionPrepare(toView, animated, true);
        if (animated) {
            ValueAnimator step = LauncherAnimUtils.ofFloat(0f, 1f);
            step.addUpdateListener(new HideTransitionUpdateListener(this, fromView, toView));
            mStateAnimation = LauncherAnimUtils.createAnimatorSet();
            mStateAnimation.playTogether(
                    LauncherAnimUtils.ofFloat(fromView, "alpha", 1f, 0f),
                    LauncherAnimUtils.ofFloat(fromView, "scaleX", 1f, DRAWER_TRANSITION_SCALE),
                    LauncherAnimUtils.ofFloat(fromView, "scaleY", 1f, DRAWER_TRANSITION_SCALE),
                    step);
            mStateAnimation.setDuration(DRAWER_TRANSITION_DURATION);
            // onCompleteRunnable goes to the end listener together with the NORMAL workspace
            // state; in the non-animated branch it runs at once instead.
            mStateAnimation.addListener(new StateTransitionEndListener(this, fromView, animated, toView,
                    onCompleteRunnable, Workspace.State.NORMAL));
            // Start is dispatched before the animation begins on the next post.
            dispatchOnLauncherTransitionStart(fromView, animated);
            dispatchOnLauncherTransitionStart(toView, animated);
            fromView.post(new StartStateAnimationRunnable(this, mStateAnimation));
        } else {
            // GONE here but INVISIBLE after setup; showAppsCustomizeHelper sets it VISIBLE in both
            // cases.
            fromView.setVisibility(View.GONE);
            dispatchOnLauncherTransitionStart(fromView, false);
            dispatchOnLauncherTransitionStart(toView, false);
            dispatchOnLauncherTransitionEnd(fromView, false, true);
            dispatchOnLauncherTransitionEnd(toView, false, true);
            if (onCompleteRunnable != null) {
                onCompleteRunnable.run();
            }
        }
    }

    /** Once the drawer shows, the desktop's edit panel is put away. */
    void clearPreviewVisible() {
        if (!mWorkspace.isInOverviewMode()) {
            mOverviewPanel.setVisibility(View.GONE);
        }
    }

    /** The drawer's sort, own order (3), A-Z bar, layout or page effect was changed on a settings screen: it follows. */
    private void refreshDrawerSettings() {
        if (mAppsCustomizeTabHost == null) {
            return;
        }
        int sort = SettingData.getAppsSort(this);
        boolean az = SettingData.getDrawerEnableQuickAZBar(this);
        // Style 3 always refreshes, since its order can change while the style number stays the
        // same.
        if (sort != mAppsCustomizeTabHost.mSortStyle || sort == 3 || az != mAppsCustomizeTabHost.mIsEnableAZ) {
            mAppsCustomizeTabHost.mSortStyle = sort;
            mAppsCustomizeTabHost.mIsEnableAZ = az;
            mAppsCustomizeContent.refreshAppsViewAfterChangeSort();
        }
        // mDrawerOrientation is null until bindAllApplications, so a resume before that also
        // refreshes.
        if (SettingData.getIsVerticalOrientation(this) != mAppsCustomizeContent.mIsScrollVertical
                || !SettingData.getDrawerOrientation(this).equals(mDrawerOrientation)) {
            mDrawerOrientation = SettingData.getDrawerOrientation(this);
            mAppsCustomizeContent.refreshAppsViewAfterChangeOrientation();
        }
        // Page effects are set up again on every call.
        mAppsCustomizeContent.initEffect(false);
    }

    private String mDrawerOrientation;

    /** The drawer shows the apps without the hidden ones and those in drawer folders. */
    private void bindDrawerApps() {
        // A clone, so the filtering below never removes apps from the model's list.
        ArrayList<AppInfo> apps = (ArrayList<AppInfo>) mModel.mBgAllAppsList.data.clone();
        // hideAndPfolderAppIfNeeds filters the copy before the drawer gets it.
        hideAndPfolderAppIfNeeds(this, apps);
        mAppsCustomizeContent.setApps(apps);
    }

    /** The search button (of the drawer or the desktop) opens the search page. */
    @Override
    public boolean onSearchRequested() {
        // Always opens the app's own search page and reports the request as handled.
        com.example.search.SearchActivity.start(this, false);
        return true;
    }

    /** The search widget asks for search this way: it opens the app's search page, as the search key does. */
    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData,
            boolean globalSearch) {
        onSearchRequested();
    }

    /** Who the drawer tells when its suggestion row must be rebuilt (none when it shows none). */
    public void setSuggestUpdate(SuggestAppsUpdate update) {
        mSuggestUpdate = update;
    }

    /** Takes out of the list the apps the user hid and those in the private folder. */
    public static void hideAndPfolderAppIfNeeds(Context context, ArrayList<AppInfo> apps) {
        String hidePkgs = SettingData.getHideAppsPkg(context);
        String privateApps = SettingData.getCommonPrivateFolderApps(context);
        ArrayList<AppInfo> gone = new ArrayList<AppInfo>();
        for (AppInfo app : apps) {
            ComponentName cn = app.componentName;
            // Hidden entries match the package name followed by ';' in the stored string, so every
            // activity of that package goes; private-folder entries match the full flattened
            // component, e.g. com.example/com.example.Main;, so only that activity goes.
            if (hidePkgs.contains(cn.getPackageName() + ";")
                    || privateApps.contains(cn.flattenToString() + ";")) {
                gone.add(app);
            }
        }
        // Removal after the loop avoids changing the list while it is iterated.
        apps.removeAll(gone);
    }

    /** Takes out of the list the apps that are in a drawer folder. */
    public static void folderAppIfNeeds(ArrayList<AppInfo> apps) {
        // Same as the three-argument form with nothing kept.
        folderSelectAppIfNeeds(null, apps, null);
    }

    public static void folderAppIfNeeds(Context context, ArrayList<AppInfo> apps) {
        folderSelectAppIfNeeds(context, apps, null);
    }

    /** Takes out the apps in drawer folders, but keeps those already chosen. */
    public static void folderSelectAppIfNeeds(Context context, ArrayList<AppInfo> apps,
            ArrayList<ComponentName> keep) {
        ArrayList<ComponentName> inFolders = new ArrayList<ComponentName>();
        // Gathers the explicit components of every drawer folder's shortcuts; shortcuts without a
        // component never match.
        for (FolderInfo folder : LauncherModel.sAppsFolders.values()) {
            for (ShortcutInfo item : folder.contents) {
                if (item.intent != null && item.intent.getComponent() != null) {
                    inFolders.add(item.intent.getComponent());
                }
            }
        }
        ArrayList<AppInfo> gone = new ArrayList<AppInfo>();
        for (AppInfo app : apps) {
            // An app in keep stays in the list even when a drawer folder holds it.
            if (inFolders.contains(app.componentName)
                    && (keep == null || !keep.contains(app.componentName))) {
                gone.add(app);
            }
        }
        apps.removeAll(gone);
    }

    /** Whether the app is locked behind the unlock pattern. */
    public static boolean isAppLock(Context context, ComponentName cn) {
        // Both the lock switch and the component's membership in the ';'-separated list are
        // needed.
        return SettingData.getCommonEnableAppLock(context)
                && SettingData.getCommonSelectApplication(context).contains(cn.flattenToString() + ";");
    }

    /** The transition an app opens with (the platform's own here). */
    public static void setAppOpenAnimationIn(Context context) {
    }

    /** The launch counts of the drawer's "most used" order. */
    DrawerSortByFavoriteManager getStats() {
        return DrawerSortByFavoriteManager.getInstance(this);
    }

    /** A calendar icon shows today's date (the theme draws it; the plain icon stays here). */
    void addCalendarShortcut(TextView view) {
    }

    void dismissWorkspaceCling(View v) {
    }

    static void onInteractionBegin() {
    }

    void onInteractionEnd() {
    }

    /** While an item is dragged out of the drawer, the desktop shows under it. */
    void enterSpringLoadedDragMode() {
        // The drawer is hidden without animation but mAllAppsVisible stays true, which is how
        // exitSpringLoadedDragMode knows to bring it back.
        if (mAllAppsVisible) {
            hideAppsCustomizeHelper(false, null);
        }
    }

    void exitSpringLoadedDragMode() {
        if (mAllAppsVisible) {
            // Cleared first because showAllApps returns early while the flag is set.
            mAllAppsVisible = false;
            showAllApps(false, false);
        }
    }

    void exitSpringLoadedDragModeDelayed(boolean successfulDrop, boolean extendedDelay, Runnable onComplete) {
        // Set true so showWorkspace(false) does not return early; it then hides the drawer at once
        // and clears the flag before onComplete runs.
        mAllAppsVisible = true;
        showWorkspace(false);
        if (onComplete != null) {
            onComplete.run();
        }
    }

    void lockScreenOrientation(boolean immediate) {
        // LOCKED keeps whatever orientation the screen has now.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    void unlockScreenOrientation(boolean immediate, boolean delay) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the queued binds run, so bindAppWidget, called from them, builds its view
        // instead of queueing it again.
        mPaused = false;
        // Run from a copy after clearing, so a bind that queues new work does not change the list
        // being walked.
        ArrayList<Runnable> binds = new ArrayList<Runnable>(mBindOnResumeCallbacks);
        mBindOnResumeCallbacks.clear();
        for (Runnable r : binds) {
            r.run();
        }
        refreshDrawerSettings();
        // The sidebar, when it is on, is the menu that slides in from behind the desktop.
        isSideBar = SettingData.getDesktopEnableSideBar(this);
        getSlidingMenu().setSlidingEnabled(isSideBar);
        // The fragment is added only once; on later resumes findFragmentById finds it.
        if (isSideBar && getSupportFragmentManager().findFragmentById(R.id.sidebar_frame) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sidebar_frame, new SidebarFragment()).commit();
        }
        // The desktop's search bar and status bar clone, as the settings now say.
        resetSearcherBarAndResetWorkspace();
        boolean statusBarClone = SettingData.getDesktopTransparentStatusBarClone(this);
        // The clone is built on the first resume that wants it and only shown or hidden
        // afterwards.
        if (statusBarClone && statusBarPhoneImage == null) {
            showStatusBarClone();
        }
        if (statusBarPhoneImage != null) {
            ((View) statusBarPhoneImage.getParent()).setVisibility(statusBarClone ? View.VISIBLE : View.GONE);
        }
        mCurOverviewEditMode = SettingData.getDesktopEditmodeStyle(this);
        if (mOnResumeNeedsLoad) {
            mOnResumeNeedsLoad = false;
            mModel.startLoader(true, -1);
        }
        // Posted so it runs after the current layout pass.
        mWorkspace.post(new DesktopAdRefreshRunnable(this));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mHasFocus = hasFocus;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        // A drag in progress is cancelled when the activity leaves the front.
        mDragController.cancelDrag();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mModel.stopLoader();
        mAppWidgetHost.stopListening();
        // Only registered when the status bar clone was shown.
        if (mSignalStrengthListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(mSignalStrengthListener, PhoneStateListener.LISTEN_NONE);
        }
        mDragController.cancelDrag();
    }

    /** Home pressed while the Launcher is in front: back to the plain desktop. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Launcher-action shortcuts arrive here as new intents; DockGestures is created on first
        // need and shared with dispatchTouchEvent.
        if (GestureActionUtil.ACTION_KK_ACTION.equals(intent.getAction())) {
            // A shortcut of one of the launcher's own actions (added from the edit panel).
            if (mDockGestures == null) {
                mDockGestures = new DockGestures(this);
            }
            // An intent without the extra runs action 0.
            mDockGestures.runAction(intent.getIntExtra(GestureActionUtil.EXTRA_KK_ACTION, 0), null, null);
            return;
        }
        // ACTION_MAIN is what the Home key delivers to a running home activity: an open folder
        // closes and edit mode ends.
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            closeFolder();
            if (mWorkspace.isInOverviewMode()) {
                mWorkspace.exitOverviewMode(-1, true);
            }
        }
    }

    /** The answers of the drawer's screens; whether the request was one of theirs. */
    private boolean onDrawerActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch returns true even when the screen was cancelled, so the result goes no
        // further.
        if (requestCode == REQUEST_UNLOCK_HIDDEN_APPS) {
            if (resultCode == RESULT_OK) {
                mAppsCustomizeTabHost.startHideAppsShowActivity();
            }
            return true;
        } else if (requestCode == REQUEST_HIDE_APPS) {
            // The hidden apps may have changed there.
            mAppsCustomizeTabHost.setContentVisibility(View.VISIBLE);
            // Before the model's first load there is nothing to rebind.
            if (mModel.mBgAllAppsList.data.size() > 0) {
                bindDrawerApps();
            }
            return true;
        } else if (requestCode == REQUEST_CHOOSE_FOLDER_APPS) {
            if (resultCode == RESULT_OK && data != null) {
                // The chosen apps arrive as one string under intent_key_apps, turned into
                // components by AppUtil.
                addDrawerFolder(com.nl.launcher.util.AppUtil.getComponentNameList(
                        data.getStringExtra("intent_key_apps")));
            }
            return true;
        }
        return false;
    }

    /** Makes a drawer folder of the chosen apps (two or more, as the drawer keeps no smaller). */
    private void addDrawerFolder(ArrayList<ComponentName> components) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        // Apps are taken in the model's list order, not in the order they were picked, and
        // components not in that list are dropped.
        for (AppInfo app : mModel.mBgAllAppsList.data) {
            if (components.contains(app.componentName)) {
                apps.add(app);
            }
        }
        // One app or none makes no folder, and nothing is saved.
        if (apps.size() < 2) {
            return;
        }
        FolderInfo folder = new FolderInfo();
        folder.title = getText(R.string.folder_name);
        // Saving first gives the folder its id, which the shortcuts below take as their container.
        LauncherModel.addItemToDatabase(this, folder, LauncherSettings.Favorites.CONTAINER_DRAWER,
                0, 0, 0);
        for (int i = 0; i < apps.size(); i++) {
            ShortcutInfo item = apps.get(i).makeShortcut();
            folder.add(item);
            // Each shortcut is saved in the folder with its index as cellX, e.g. the third app
            // gets cellX 2, which keeps the order.
            LauncherModel.addOrMoveItemInDatabase(this, item, folder.id, 0, i, 0);
        }
        // Registered in sAppsFolders, which folderSelectAppIfNeeds reads.
        LauncherModel.sAppsFolders.put(folder.id, folder);
        bindDrawerApps();
    }

    @Override
    public void onBackPressed() {
        // One layer closes per press: drawer first, then an open folder, then edit mode. super is
        // never called, so Back on the plain desktop does nothing and the activity stays.
        if (mAllAppsVisible) {
            showWorkspace();
        } else if (mWorkspace.getOpenFolder() != null) {
            closeFolder();
        } else if (mWorkspace.isInOverviewMode()) {
            mWorkspace.exitOverviewMode(-1, true);
        }
    }

    /** Whether this build is the Galaxy S flavour of the launcher. */
    public static boolean isGalaxySTheme() {
        return Utilities.IS_S8_LAUNCHER;
    }

    // ---- views ------------------------------------------------------------------------------

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public HotseatCellLayout getHotseat() {
        return mHotseat;
    }

    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    public DragController getDragController() {
        return mDragController;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public LauncherAppWidgetHost getAppWidgetHost() {
        return mAppWidgetHost;
    }

    /** Runs the task on the model's worker thread. */
    public void runOnWorkerThread(Runnable r) {
        LauncherModel.runOnWorkerThread(r);
    }

    /** The cells a widget of the provider takes on the desktop. */
    public static int[] getSpanForWidget(Context context, AppWidgetProviderInfo info) {
        return getSpanForWidget(context, info.provider, info.minWidth, info.minHeight);
    }

    /** The fewest cells a widget of the provider can be resized to. */
    public static int[] getMinSpanForWidget(Context context, AppWidgetProviderInfo info) {
        return getSpanForWidget(context, info.provider, info.minResizeWidth, info.minResizeHeight);
    }

    private static int[] getSpanForWidget(Context context, ComponentName component, int minWidth,
            int minHeight) {
        // The padding the widget host view adds is counted, since the cells must hold the widget
        // and its padding.
        Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(context, component, null);
        int requiredWidth = minWidth + padding.left + padding.right;
        int requiredHeight = minHeight + padding.top + padding.bottom;
        DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
        // The needed size over the cell size, rounded up: minWidth 250 with 8 px padding on each
        // side gives 266, and with 80 px cells ceil(3.325) = 4 columns. A cell size of 0 counts as
        // 1 to avoid dividing by zero.
        int spanX = (int) Math.ceil(requiredWidth / (float) Math.max(1, grid.cellWidthPx));
        int spanY = (int) Math.ceil(requiredHeight / (float) Math.max(1, grid.cellHeightPx));
        // A widget with no minimum size still takes at least one cell each way.
        return new int[] {Math.max(1, spanX), Math.max(1, spanY)};
    }

    /** Zooms about the view's middle. */
    static void setPivotsForZoom(View view) {
        view.setPivotX(view.getWidth() / 2.0f);
        view.setPivotY(view.getHeight() / 2.0f);
    }

    void dispatchOnLauncherTransitionStart(View v, boolean animated) {
        if (v instanceof LauncherTransitionable) {
            ((LauncherTransitionable) v).onLauncherTransitionStart(this, animated);
        }
    }

    static void dispatchOnLauncherTransitionStep(View v, float t) {
        if (v instanceof LauncherTransitionable) {
            ((LauncherTransitionable) v).onLauncherTransitionStep(t);
        }
    }

    void dispatchOnLauncherTransitionEnd(View v, boolean animated, boolean toWorkspace) {
        if (v instanceof LauncherTransitionable) {
            ((LauncherTransitionable) v).onLauncherTransitionEnd(this, animated, toWorkspace);
        }
    }

    public boolean isHotseatLayout(CellLayout layout) {
        return layout == mHotseat;
    }

    public CellLayout getCellLayout(long container, long screenId) {
        // Any other container falls to the screen lookup, which can return null for an unknown
        // screen id.
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            return mHotseat;
        }
        return mWorkspace.getScreenWithId(screenId);
    }

    public View createShortcut(ShortcutInfo info) {
        return createShortcut((ViewGroup) mWorkspace.getChildAt(mWorkspace.getCurrentPage()), info);
    }

    /** The desktop icon of the shortcut, tapped through this Launcher. */
    View createShortcut(ViewGroup parent, ShortcutInfo info) {
        // The parent is used only to build layout params; the view is not attached here.
        BubbleTextView favorite = (BubbleTextView) mInflater.inflate(R.layout.application,
                parent, false);
        favorite.applyFromShortcutInfo(info, mIconCache);
        // Taps go to onClick, which starts the shortcut's intent.
        favorite.setOnClickListener(this);
        return favorite;
    }

    /** Makes a new, empty folder in the cell and saves it. */
    FolderIcon addFolder(CellLayout layout, long container, long screenId, int cellX, int cellY) {
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.title = getText(R.string.folder_name);
        // Saved first so the folder has its row id before its icon is built; a new folder takes
        // one cell.
        LauncherModel.addItemToDatabase(this, folderInfo, container, screenId, cellX, cellY);
        FolderIcon newFolder = FolderIcon.fromXml(R.layout.folder_icon, this, layout, folderInfo);
        mWorkspace.addInScreen(newFolder, container, screenId, cellX, cellY, 1, 1);
        return newFolder;
    }

    public void showOutOfSpaceMessage(boolean isHotseatLayout) {
        int strId = isHotseatLayout ? R.string.hotseat_out_of_space : R.string.out_of_space;
        Toast.makeText(this, getString(strId), Toast.LENGTH_SHORT).show();
    }

    /** Takes the tutorial off the desktop. */
    public void removeTeachingView() {
        if (mTeachView != null) {
            mDragLayer.removeView(mTeachView);
            mTeachView = null;
        }
    }

    // ---- taps -------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Taps are ignored on views no longer attached to a window and while pages scroll, so a
        // swipe does not also launch something.
        if (v.getWindowToken() == null || mWorkspace.isPageMoving()) {
            return;
        }
        // In edit mode, dock items, shortcuts and folders open their editors instead of acting.
        if (mWorkspace.isInOverviewMode() && editItemInOverview(v)) {
            return;
        }
        Object tag = v.getTag();
        if (tag instanceof ShortcutInfo) {
            final Intent intent = ((ShortcutInfo) tag).intent;
            startActivitySafely(v, intent, tag);
        } else if (tag instanceof FolderInfo && v instanceof FolderIcon) {
            FolderInfo info = (FolderInfo) tag;
            // Tapping an open folder's icon closes it; any other folder opens after the current
            // one closes, so only one is ever open.
            if (info.opened) {
                closeFolder();
            } else {
                closeFolder();
                openFolder((FolderIcon) v);
            }
        }
    }

    public boolean startActivitySafely(View v, Intent intent, Object tag) {
        if (intent == null) {
            return false;
        }
        // Tool box intents use this app's package name as their scheme; a host not listed below
        // falls through and is started as an ordinary intent.
        if (getPackageName().equals(intent.getScheme())) {
            // A tool of the tool box folder (AppUtil.getIntentURI): its host names the launcher's
            // own screen or action. gestures and classify_folder have none.
            switch (intent.getData().getHost()) {
                case "battery":
                    startActivity(com.calvetec.battery.BatteryActivity.getLaunchIntent(this));
                    return true;
                case "apps_manager":
                    startActivity(new Intent(this, com.welrovan.sidebar.CleanerActivity.class));
                    return true;
                case "usage_data":
                    new com.nl.switchwidget.toggles.NetworkSwitch(this).toggle();
                    return true;
                // For these two hosts tag must be the tool's ItemInfo, since its row id is passed
                // on.
                case "quick_setting":
                case "setting_switch":
                    // The switches kept under the tool's own id (a new id shows the default ones).
                    startActivity(new Intent(this, com.nl.switchwidget.SettingSwitchActivity.class)
                            .putExtra("WidgetId", (int) ((ItemInfo) tag).id));
                    return true;
                case "desktop_eye_protection":
                    startActivity(new Intent(this, com.nl.sidebar.EyeProtectionActivity.class));
                    return true;
                case "hide_app":
                    mAppsCustomizeTabHost.onDropDownItemClick(
                            new com.nl.launcher.widget.SimpleDropDownAdapter.DropDownItem(303, null, 0));
                    return true;
                case "t9_search":
                    return onSearchRequested();
                case "launcher_edit_mode":
                    closeFolder();
                    overviewModeWithAddEdit();
                    return true;
                case "desktop_lock_switch":
                    // Toggles the lock that onLongClick checks.
                    SettingData.setDesktopLockDesktop(this, !SettingData.getDesktopLockDesktop(this));
                    return true;
                case "feedback":
                    LauncherSetting.helpIntent(this);
                    return true;
            }
        }
        // The flag is added to the caller's intent object itself, which keeps it afterwards.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            // The launch counts the drawer's "most used" order and recent apps read; its recent row shows it.
            if (intent.getComponent() != null) {
                // Only explicit intents are counted; an implicit one such as the wallpaper chooser
                // is not.
                getStats().insertOrUpdate(intent.getComponent());
                if (mSuggestUpdate != null) {
                    mSuggestUpdate.onUpdateSuggest();
                }
            }
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            // A missing app or a refused launch only shows a toast and returns false.
            Toast.makeText(this, R.string.launcher_app_not_found, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // A locked desktop (the tool box's lock) takes neither edit mode nor drags.
        if (mWorkspace.isInOverviewMode() || mDragController.isDragging()
                || SettingData.getDesktopLockDesktop(this)) {
            return false;
        }
        // The dock is a CellLayout too, so a long press on its empty area also opens edit mode.
        if (v instanceof CellLayout) {
            // A long press on an empty part of the desktop shows its pages for editing, with the
            // panel of things to add.
            overviewModeWithAddEdit();
            return true;
        }
        // Only items that sit directly in a cell layout's container are dragged; the workspace
        // starts the drag.
        if (v.getTag() instanceof ItemInfo && v.getParent() instanceof ShortcutAndWidgetContainer) {
            mWorkspace.startDrag(v);
            return true;
        }
        return false;
    }

    // ---- system widgets ---------------------------------------------------------------------

    /** Lets the user pick a system widget, with the system's widget list, for the current page. */
    public void pickWidgetInLowSdk() {
        // The id is allocated before picking and comes back in the result; onActivityResult
        // deletes it when picking is cancelled.
        int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        Utilities.startActivityForResultSafely(this, pickIntent, REQUEST_PICK_APPWIDGET);
    }

    /** Lets the user pick an app's shortcut (one of the system's shortcut makers). */
    public void pickActionInLowSdk() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        // ACTION_PICK_ACTIVITY lists the activities that answer ACTION_CREATE_SHORTCUT.
        pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        Utilities.startActivityForResultSafely(this, pickIntent, REQUEST_PICK_SHORTCUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Edit handlers come first, then the drawer's; each returns true for the codes it owns.
        if (onEditActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (onDrawerActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && requestCode == REQUEST_PICK_SHORTCUT) {
            // The chosen shortcut maker makes the shortcut.
            Utilities.startActivityForResultSafely(this, data, REQUEST_CREATE_SHORTCUT);
            return;
        }
        if (resultCode == RESULT_OK && data != null && requestCode == REQUEST_CREATE_SHORTCUT) {
            completeAddShortcut(data);
            return;
        }
        if (requestCode != REQUEST_PICK_APPWIDGET && requestCode != REQUEST_CREATE_APPWIDGET) {
            return;
        }
        // -1 when the result carries no id.
        int appWidgetId = data != null
                ? data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) : -1;
        if (resultCode != RESULT_OK) {
            // Picking or setting up was cancelled: the id is given back.
            if (appWidgetId != -1) {
                // Freed so the host does not keep an unused widget id bound.
                mAppWidgetHost.deleteAppWidgetId(appWidgetId);
            }
            return;
        }
        AppWidgetProviderInfo info = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        // A widget with a configure activity is set up first; that screen's result comes back as
        // REQUEST_CREATE_APPWIDGET and then reaches completeAddAppWidget.
        if (requestCode == REQUEST_PICK_APPWIDGET && info != null && info.configure != null) {
            // The widget is set up by its own screen first.
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(info.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            Utilities.startActivityForResultSafely(this, intent, REQUEST_CREATE_APPWIDGET);
            return;
        }
        // Reached by a widget without a configure screen, or by one already configured.
        completeAddAppWidget(appWidgetId, info);
    }

    /** Puts the picked widget in the first free area of the current page, and saves it. */
    private void completeAddAppWidget(int appWidgetId, AppWidgetProviderInfo info) {
        if (info == null) {
            mAppWidgetHost.deleteAppWidgetId(appWidgetId);
            return;
        }
        int[] span = getSpanForWidget(this, info);
        // The widget goes on the page now showing, in the first area that fits its span.
        long screenId = mWorkspace.getScreenIdForPageIndex(mWorkspace.getCurrentPage());
        CellLayout layout = mWorkspace.getScreenWithId(screenId);
        int[] cell = new int[2];
        if (layout == null || !layout.findCellForSpan(cell, span[0], span[1])) {
            showOutOfSpaceMessage(false);
            // With no room the message shows and the id is freed.
            mAppWidgetHost.deleteAppWidgetId(appWidgetId);
            return;
        }
        LauncherAppWidgetInfo item = new LauncherAppWidgetInfo(appWidgetId, info.provider);
        item.spanX = span[0];
        item.spanY = span[1];
        LauncherModel.addItemToDatabase(this, item, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                screenId, cell[0], cell[1]);
        // onActivityResult runs before onResume, while mPaused is still true, so bindAppWidget
        // queues this and the view is built on resume.
        bindAppWidget(item);
    }

    /** Puts the shortcut a shortcut maker made in the first free cell of the current page. */
    private void completeAddShortcut(Intent data) {
        // EXTRA_SHORTCUT_INTENT, NAME and ICON are the standard extras of a shortcut maker's
        // result; without an intent nothing is added.
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        android.graphics.Bitmap bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (intent == null) {
            return;
        }
        ShortcutInfo info = new ShortcutInfo();
        info.itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
        info.title = name;
        info.intent = intent;
        if (bitmap != null) {
            info.setIcon(Utilities.createIconBitmap(
                    new android.graphics.drawable.BitmapDrawable(getResources(), bitmap), this));
            // The maker's own bitmap becomes the icon, and the shortcut is marked with customIcon.
            info.customIcon = true;
        } else {
            // Without a bitmap the icon comes from the cache; an intent with no component gets the
            // default icon.
            info.setIcon(mIconCache.getIcon(intent.getComponent()));
        }
        addShortcutToCurrentPage(info);
    }

    /** Puts the shortcut in the first free cell of the current page. */
    private void addShortcutToCurrentPage(ShortcutInfo info) {
        long screenId = mWorkspace.getScreenIdForPageIndex(mWorkspace.getCurrentPage());
        CellLayout layout = mWorkspace.getScreenWithId(screenId);
        int[] cell = new int[2];
        // One free cell is needed; with none the shortcut is dropped after the message.
        if (layout == null || !layout.findCellForSpan(cell, 1, 1)) {
            showOutOfSpaceMessage(false);
            return;
        }
        // Saved before the view is made, so the shortcut has its row id.
        LauncherModel.addItemToDatabase(this, info, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                screenId, cell[0], cell[1]);
        mWorkspace.addInScreen(createShortcut(layout, info),
                LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, cell[0], cell[1], 1, 1);
    }

    // ---- folders ----------------------------------------------------------------------------

    void openFolder(FolderIcon folderIcon) {
        Folder folder = folderIcon.mFolder;
        FolderInfo info = folder.getInfo();
        info.opened = true;
        // The folder view is added to the drag layer on its first open, centred at its wrapped
        // size, and taken off again by closeFolder.
        if (folder.getParent() == null) {
            DragLayer.LayoutParams lp = new DragLayer.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = android.view.Gravity.CENTER;
            mDragLayer.addView(folder, lp);
        }
        folder.setVisibility(View.VISIBLE);
        folder.setAlpha(0f);
        // Fades in over 200 ms from alpha 0.
        folder.animate().alpha(1f).setDuration(200).start();
    }

    public void closeFolder() {
        Folder folder = mWorkspace.getOpenFolder();
        if (folder != null) {
            // The open state is cleared and the view taken off the drag layer; the Folder object
            // stays with its icon for the next open.
            folder.getInfo().opened = false;
            mDragLayer.removeView(folder);
        }
    }

    // ---- model callbacks --------------------------------------------------------------------

    @Override
    public boolean setLoadOnResume() {
        // While paused, the load waits for onResume, and true tells the model it was deferred.
        if (mPaused) {
            mOnResumeNeedsLoad = true;
            return true;
        }
        return false;
    }

    @Override
    public int getCurrentWorkspaceScreen() {
        // 0 before the workspace exists.
        return mWorkspace != null ? mWorkspace.getCurrentPage() : 0;
    }

    @Override
    public void startBinding() {
        closeFolder();
        // Everything bound before is dropped; removeAllViews also takes the all-apps button, so it
        // is added back right after.
        mWorkspace.removeAllWorkspaceScreens();
        mHotseat.removeAllViews();
        addAllAppsButton();
    }

    /** Shows the desktop's search bar or not, as the setting says. */
    void resetSearcherBarAndResetWorkspace() {
        if (SettingData.getShowSearchBar(this)) {
            mSearchDropTargetBar.showSearchBar();
        } else {
            mSearchDropTargetBar.hideSearchBar();
        }
        // The workspace lays out again so its pages fit with or without the search bar.
        mWorkspace.requestLayout();
    }

    /** Asks whether to take the search bar off the desktop (a long press on it). */
    void showRemoveSearchBarDialog() {
        MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle(R.string.remove_search_bar_title)
                .setMessage(R.string.remove_search_bar_message)
                .setPositiveButton(R.string.remove_search_bar_remove,
                        new SearchRemoveClickListener(this, dialog))
                .setNegativeButton(R.string.cancel, new SearchCancelClickListener(this, dialog))
                .show();
    }

    /** Whether the dock item lies in the cell of the button that opens the drawer. */
    public boolean isAllAppsShortcutRank(ShortcutInfo info) {
        return info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                && info.cellX == getAllAppsButtonRank();
    }

    private int getAllAppsButtonRank() {
        // The middle column: 5 columns give 2, and an even count such as 4 also gives 2, right of
        // centre.
        return mHotseat.getCountX() / 2;
    }

    /** Puts the button that opens the drawer in the middle cell of the dock. */
    private void addAllAppsButton() {
        // The button view is made once and kept across rebinds.
        if (mAllAppsButton == null) {
            mAllAppsButton = (BubbleTextView) mInflater.inflate(R.layout.application, mHotseat,
                    false);
            mAllAppsButton.setAllAppsShortcut(true, null);
            mAllAppsButton.setText(R.string.all_apps_button_label);
        }
        // Added back whenever startBinding removed it, in row 0 of the middle column.
        if (mAllAppsButton.getParent() == null) {
            mHotseat.addViewToCellLayout(mAllAppsButton, -1, R.id.all_apps_button,
                    new CellLayout.LayoutParams(getAllAppsButtonRank(), 0, 1, 1), true);
        }
    }

    @Override
    public void bindScreens(ArrayList<Long> orderedScreenIds) {
        // Pages are inserted in the saved order.
        for (Long id : orderedScreenIds) {
            mWorkspace.insertNewWorkspaceScreen(id);
        }
        if (orderedScreenIds.isEmpty()) {
            // Nothing saved yet: one empty page, saved as the first screen.
            mWorkspace.insertNewWorkspaceScreen(0L);
            LauncherModel.updateWorkspaceScreenOrder(this,
                    new ArrayList<Long>(mWorkspace.getScreenOrder()));
        }
    }

    @Override
    public void bindItems(ArrayList<ItemInfo> shortcuts, int start, int end) {
        // Binds items start to end - 1 of the list.
        for (int i = start; i < end; i++) {
            final ItemInfo item = shortcuts.get(i);
            // A dock item needs the dock, a desktop item its screen.
            if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                    && mWorkspace.getScreenWithId(item.screenId) == null) {
                continue;
            }
            View view;
            // Applications and shortcuts become icons and folders become folder icons; every other
            // type, widgets included, is skipped, as widgets arrive through bindAppWidget.
            switch (item.itemType) {
                case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
                case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
                    // The workspace is only the inflation parent; addInScreen puts the view in the
                    // right layout.
                    view = createShortcut(mWorkspace, (ShortcutInfo) item);
                    break;
                case LauncherSettings.Favorites.ITEM_TYPE_FOLDER:
                    view = FolderIcon.fromXml(R.layout.folder_icon, this,
                            getCellLayout(item.container, item.screenId), (FolderInfo) item);
                    break;
                default:
                    continue;
            }
            mWorkspace.addInScreen(view, item.container, item.screenId, item.cellX, item.cellY,
                    item.spanX, item.spanY);
        }
    }

    @Override
    public void bindFolders(HashMap<Long, FolderInfo> folders) {
        // The folders come with bindItems, each with its shortcuts.
    }

    @Override
    public void bindAppWidget(LauncherAppWidgetInfo item) {
        if (mPaused) {
            // A widget's view is made once the Launcher is in front again.
            mBindOnResumeCallbacks.add(new BindWidgetRunnable(this, item));
            return;
        }
        // The launcher's own widgets have no system provider and are built by bindKKWidget.
        if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_KK_WIDGET) {
            bindKKWidget(item);
            return;
        }
        final int appWidgetId = item.appWidgetId;
        final AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        // A widget whose provider is gone has no info and gets no view; its saved row is left as
        // it is.
        if (appWidgetInfo == null) {
            return;
        }
        AppWidgetHostView hostView = mAppWidgetHost.createView(this, appWidgetId, appWidgetInfo);
        // The item is the view's tag and also holds the view, so each can be reached from the
        // other.
        hostView.setTag(item);
        item.hostView = hostView;
        mWorkspace.addInScreen(hostView, item.container, item.screenId, item.cellX, item.cellY,
                item.spanX, item.spanY);
    }

    @Override
    public void finishBindingItems() {
        // A page index past the last page, e.g. after pages were removed, is reset to the first
        // page.
        if (mWorkspace.getCurrentPage() >= mWorkspace.getChildCount()) {
            mWorkspace.setCurrentPage(0);
        }
    }

    @Override
    public void bindAllApplications(ArrayList<AppInfo> apps) {
        // The orientation at bind time is what refreshDrawerSettings compares against later.
        mDrawerOrientation = SettingData.getDrawerOrientation(this);
        // bindDrawerApps reads the model's list itself, so the apps shown come from there.
        bindDrawerApps();
    }

    @Override
    public void bindAppsAdded(ArrayList<AppInfo> addedApps) {
        // Copied so the filtering leaves the model's list alone.
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>(addedApps);
        hideAndPfolderAppIfNeeds(this, apps);
        mAppsCustomizeContent.addApps(apps);
    }

    @Override
    public void bindAppsUpdated(ArrayList<AppInfo> apps) {
        mAppsCustomizeContent.updateApps(apps);
    }

    @Override
    public void bindComponentsRemoved(ArrayList<String> packageNames, ArrayList<AppInfo> appInfos) {
        // Views are collected first and removed afterwards, since removing while walking a
        // container would shift its indices.
        mAppsCustomizeContent.removeApps(appInfos);
        ArrayList<View> gone = new ArrayList<View>();
        for (CellLayout layout : mWorkspace.getAllLayouts()) {
            ShortcutAndWidgetContainer c = layout.getShortcutsAndWidgets();
            for (int i = 0; i < c.getChildCount(); i++) {
                View v = c.getChildAt(i);
                // Only shortcut views are matched; folders and widgets from the package stay.
                if (v.getTag() instanceof ShortcutInfo
                        && packageNames.contains(((ShortcutInfo) v.getTag()).getPackageName())) {
                    gone.add(v);
                }
            }
        }
        removeViews(gone);
    }

    @Override
    public void bindItemsRemoved(ArrayList<ItemInfo> items) {
        ArrayList<View> gone = new ArrayList<View>();
        for (CellLayout layout : mWorkspace.getAllLayouts()) {
            ShortcutAndWidgetContainer c = layout.getShortcutsAndWidgets();
            for (int i = 0; i < c.getChildCount(); i++) {
                View v = c.getChildAt(i);
                // Matched by contains on the views' tags, that is by equals on the ItemInfo
                // objects.
                if (items.contains(v.getTag())) {
                    gone.add(v);
                }
            }
        }
        removeViews(gone);
    }

    private void removeViews(ArrayList<View> views) {
        // Each view sits in a ShortcutAndWidgetContainer inside its CellLayout, so the grandparent
        // is the layout that removes it.
        for (View v : views) {
            ((CellLayout) v.getParent().getParent()).removeView(v);
        }
    }

    @Override
    public void bindPackagesUpdated() {
        // The edit panel reads its widget lists from the pickers each time it opens.
    }

    /** The widget host says the installed widgets changed. */
    void notifyWidgetProvidersChanged() {
        bindPackagesUpdated();
    }

    // ---- item editing: the icon editor and the dock gestures (edit mode) ------------------------

    static final int REQUEST_DOCK_GESTURE_UP = 3;
    /**
     * These codes, together with 34, 35, 36, 69, 1001 and 1101, must stay distinct from the picker
     * codes, because onActivityResult stops at the first handler that claims a code.
     */
    static final int REQUEST_DOCK_GESTURE_DOWN = 4;
    static final int REQUEST_PICK_ICON_IMAGE = 14;
    static final int REQUEST_CROP_ICON = 15;
    static final int REQUEST_ICON_PACK_ICON = 16;
    /**
     * The icon editor and the dock gesture dialog currently open; their picker results land in
     * onEditActivityResult, and the destory methods clear them.
     */
    EditItemInfo mEditItemInfo;
    DockGesturesInfo mDockGesturesInfo;
    private DockGestures mDockGestures;

    /**
     * In edit mode a tap on a dock icon sets its swipe gestures, and one on a desktop shortcut or
     * folder opens the icon editor; false for anything else.
     */
    boolean editItemInOverview(View v) {
        Object tag = v.getTag();
        // Anything other than a shortcut or folder is not edited here, and the tap goes on to
        // onClick's normal handling.
        if (!(tag instanceof ShortcutInfo || tag instanceof FolderInfo)) {
            return false;
        }
        ItemInfo info = (ItemInfo) tag;
        // Dock items open the swipe gesture dialog instead of the icon editor.
        if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            mDockGesturesInfo = new DockGesturesInfo(this, info);
            mDockGesturesInfo.showDockGesturesDialog();
            return true;
        }
        android.graphics.Bitmap folderIcon = null;
        // A snapshot of the folder icon as it is drawn now; sizes are at least 1 because
        // createBitmap rejects 0 for a view not laid out yet.
        if (info instanceof FolderInfo) {
            // The editor shows a folder with the picture of its icon.
            folderIcon = android.graphics.Bitmap.createBitmap(Math.max(1, v.getWidth()),
                    Math.max(1, v.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
            v.draw(new android.graphics.Canvas(folderIcon));
        }
        // Kept in mEditItemInfo so the picker results can reach it in onEditActivityResult.
        mEditItemInfo = new EditItemInfo(this, v, mIconCache, State.WORKSPACE);
        mEditItemInfo.showEditIconDialog(info, folderIcon);
        return true;
    }

    void destoryIconEditor() {
        mEditItemInfo = null;
    }

    void destoryIconDockGestures() {
        mDockGesturesInfo = null;
    }

    /** The results of the pickers the editors and the edit panel open; true when one was taken. */
    private boolean onEditActivityResult(int requestCode, int resultCode, Intent data) {
        // Once the gesture dialog is gone these codes are not claimed here and fall to the checks
        // below.
        if ((requestCode == REQUEST_DOCK_GESTURE_UP || requestCode == REQUEST_DOCK_GESTURE_DOWN)
                && mDockGesturesInfo != null) {
            if (resultCode == RESULT_OK && data != null) {
                // The action is always replaced; app and shortcut keep their old values when the
                // result lacks them.
                int action = data.getIntExtra(AppChooserActivity.EXTRA_ACTION, 0);
                String app = data.getStringExtra(AppChooserActivity.EXTRA_APP);
                String shortcut = data.getStringExtra(AppChooserActivity.EXTRA_SHORTCUT);
                DockGesturesInfo g = mDockGesturesInfo;
                if (requestCode == REQUEST_DOCK_GESTURE_UP) {
                    g.upSpinnerSwitch = action;
                    g.upLauncherApp = app != null ? app : g.upLauncherApp;
                    g.upShortcutIntent = shortcut != null ? shortcut : g.upShortcutIntent;
                } else {
                    g.downSpinnerSwitch = action;
                    g.downLauncherApp = app != null ? app : g.downLauncherApp;
                    g.downShortcutIntent = shortcut != null ? shortcut : g.downShortcutIntent;
                }
                g.setRestartDockUporDonw();
                g.reShow();
            }
            // Claimed even when the picker was cancelled.
            return true;
        }
        if (requestCode == 35 || requestCode == 36 || requestCode == 69) {
            // The edit panel's folder (35), super folder (36) or private folder (69) of the apps chosen.
            FolderIcon icon = null;
            // icon stays null on cancel or when the page has no room, so data is only read when it
            // exists.
            if (resultCode == RESULT_OK && data != null) {
                icon = requestCode == 35 ? addSpecialFolder(256, R.string.pref_folder_title)
                        : requestCode == 36 ? addSpecialFolder(257, R.string.editmode_super_folder_title)
                        : addSpecialFolder(FolderInfo.SPECIAL_PRIVATE, R.string.editmode_private_folder_title);
            }
            if (icon != null) {
                String apps = data.getStringExtra("intent_key_apps");
                for (ComponentName cn : com.nl.launcher.util.AppUtil.getComponentNameList(apps)) {
                    // Each chosen component becomes a new shortcut in the folder.
                    icon.addItem(new ShortcutInfo(cn, mIconCache));
                }
                if (requestCode == 69) {
                    // For the private folder the list is also stored, and the drawer rebinds so
                    // those apps leave it.
                    SettingData.setCommonPrivateFolderApps(this, apps);
                    bindDrawerApps();
                }
            }
            return true;
        }
        // Editor codes are claimed only while an editor is open; otherwise false lets the
        // remaining handlers look at them.
        if (mEditItemInfo == null || (requestCode != REQUEST_PICK_ICON_IMAGE
                && requestCode != REQUEST_CROP_ICON && requestCode != REQUEST_ICON_PACK_ICON)) {
            return false;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_ICON_IMAGE && data != null) {
                mEditItemInfo.changeIconResultFirst(data.getData());
            } else if (requestCode == REQUEST_CROP_ICON) {
                // The crop result is read without data; null is passed.
                mEditItemInfo.changeIconResultSecond(null);
            } else if (requestCode == REQUEST_ICON_PACK_ICON && data != null
                    && data.getByteArrayExtra("icon") != null) {
                mEditItemInfo.changeIconResult(data.getByteArrayExtra("icon"));
            }
        }
        return true;
    }

    /** A vertical swipe on a dock icon runs the action set for it (DockGesturesInfo). */
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        if (mDockGestures == null) {
            mDockGestures = new DockGestures(this);
        }
        // When DockGestures takes the event, the view tree gets it as ACTION_CANCEL so pressed
        // states and pending long presses end, and the event counts as consumed.
        if (mDockGestures.onTouch(ev)) {
            ev.setAction(android.view.MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    // ---- the edit panel's adds (EditModePagedView) ----------------------------------------------

    /** The system's wallpaper screen. */
    public void startWallpaper() {
        // No view or tag, so only the plain start path of startActivitySafely runs.
        startActivitySafely(null, new Intent(Intent.ACTION_SET_WALLPAPER), null);
    }

    /** Puts an app's shortcut in the cell and saves it. */
    void completeAddApplication(Intent intent, long container, long screenId, int cellX, int cellY) {
        // getShortcutInfo returns null when the app can't be found; then nothing is saved.
        ShortcutInfo info = mModel.getShortcutInfo(getPackageManager(), intent, null, -1, -1);
        if (info == null) {
            return;
        }
        // A copy, so later changes to the caller's intent do not touch the saved shortcut.
        info.intent = new Intent(intent);
        LauncherModel.addItemToDatabase(this, info, container, screenId, cellX, cellY);
        mWorkspace.addInScreen(createShortcut(getCellLayout(container, screenId), info),
                container, screenId, cellX, cellY, 1, 1);
    }

    /** A folder of the special kind (FolderInfo.specialTag) in the first free cell of the current page. */
    private FolderIcon addSpecialFolder(int specialTag, int titleRes) {
        long screenId = mWorkspace.getScreenIdForPageIndex(mWorkspace.getCurrentPage());
        CellLayout layout = mWorkspace.getScreenWithId(screenId);
        int[] cell = new int[2];
        // One free cell is needed; with none the message shows and null comes back.
        if (layout == null || !layout.getVacantCell(cell, 1)) {
            showOutOfSpaceMessage(false);
            return null;
        }
        // Built as a most-used folder and then given its own tag and title, each change saved with
        // updateItemInDatabase.
        FolderIcon icon = addMostUseFolder(layout, screenId, cell[0], cell[1]);
        FolderInfo info = icon.getFolderInfo();
        info.specialTag = specialTag;
        info.title = getText(titleRes);
        icon.onTitleChanged(info.title);
        LauncherModel.updateItemInDatabase(this, info);
        return icon;
    }

    /** The tool box folder (special 261) with the launcher's tool shortcuts. */
    void addToolboxFolder(ArrayList<ShortcutInfo> tools) {
        FolderIcon icon = addSpecialFolder(261, R.string.tool_box_widget_title);
        if (icon != null) {
            for (ShortcutInfo tool : tools) {
                // Each tool is saved with the plain shortcut type.
                tool.itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
                icon.addItem(tool);
            }
        }
    }

    /** The game boost folder (special 260) with the games; its id is kept as the game boost key. */
    void addGameBoostFolder(ArrayList<AppInfo> games) {
        FolderIcon icon = addSpecialFolder(260, R.string.editmode_gameboost_folder_title);
        if (icon != null) {
            for (AppInfo game : games) {
                icon.addItem(new ShortcutInfo(game.componentName, mIconCache));
            }
            // The key is the folder's row id in brackets, e.g. id 12 gives [12].
            SettingData.setFolderGameBoostKey(this, "[" + icon.getFolderInfo().id + "]");
        }
    }

    /** The most used folder (special 259) in the cell. */
    FolderIcon addMostUseFolder(CellLayout layout, long screenId, int cellX, int cellY) {
        FolderIcon icon = addFolder(layout, LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId,
                cellX, cellY);
        FolderInfo info = icon.getFolderInfo();
        info.specialTag = 259;
        info.title = getText(R.string.editmode_mostuse_folder_title);
        icon.onTitleChanged(info.title);
        LauncherModel.updateItemInDatabase(this, info);
        return icon;
    }

    /**
     * Adds one of the launcher's own widgets (PendingAddKKWidgetInfo) at the cell, or in the first
     * area of its span when the cell is {-1, -1}; false when the page has no room.
     */
    boolean addKKWidgetFromDrop(PendingAddKKWidgetInfo pending, long container, long screenId,
            int[] cell, int[] span) {
        CellLayout layout = getCellLayout(container, screenId);
        if (layout == null) {
            return false;
        }
        // A copy, so the search below does not write into the caller's array.
        int[] target = new int[] {cell[0], cell[1]};
        // A negative x means no cell was given, so the first area that fits the span is searched.
        if (target[0] < 0 && !layout.findCellForSpan(target, span[0], span[1])) {
            showOutOfSpaceMessage(isHotseatLayout(layout));
            return false;
        }
        LauncherAppWidgetInfo item = new LauncherAppWidgetInfo(pending.info.appWidgetId,
                LauncherSettings.Favorites.ITEM_TYPE_KK_WIDGET);
        item.spanX = span[0];
        item.spanY = span[1];
        item.minSpanX = pending.minSpanX;
        item.minSpanY = pending.minSpanY;
        // Saved before binding so item.id is set: several of the views in bindKKWidget are built
        // with that id.
        LauncherModel.addItemToDatabase(this, item, container, screenId, target[0], target[1]);
        bindKKWidget(item);
        return true;
    }

    /** The view of one of the launcher's own widgets (its id is the item's row id). */
    private void bindKKWidget(LauncherAppWidgetInfo item) {
        View view;
        // The kind is picked by the appWidgetId stored for the launcher's own widgets; views built
        // with item.id get the row id as their own id.
        switch (item.appWidgetId) {
            case 8083:
                view = new com.nl.widget.weather.WeatherWidgetHostView(this);
                break;
            case 8089:
                view = new com.nl.switchwidget.SwitchWidgetHostView(this, (int) item.id);
                break;
            case 8091:
                view = new com.nl.widget.freestyle.FreeStyleWidgetView(this, (int) item.id);
                break;
            case 8092:
                view = new com.nl.widget.ClearViewIconCircle(this);
                break;
            case 8081:
                view = new com.nl.widget.search.IntentExtras(this);
                break;
            case 8087:
                view = new com.nl.widget.rahmen.RahmenHostView(this, (int) item.id);
                break;
            case 8090:
            case 8093:
                view = new com.nl.widget.clock.ClockWidgetHostView(this, item.appWidgetId);
                break;
            default:
                // The other kinds' views are not joined here yet.
                return;
        }
        // Tagged with the item like the other desktop views.
        view.setTag(item);
        mWorkspace.addInScreen(view, item.container, item.screenId, item.cellX, item.cellY,
                item.spanX, item.spanY);
    }

    /** Sets the colour wallpaper chosen in the edit panel as the wallpaper (opaque). */
    void updateWallpaperCatalog() {
        // An 8x8 single-colour bitmap is enough for a plain wallpaper.
        android.graphics.Bitmap color = android.graphics.Bitmap.createBitmap(8, 8,
                android.graphics.Bitmap.Config.ARGB_8888);
        // OR-ing 0xFF000000 forces full alpha, e.g. 0x00336699 becomes 0xFF336699.
        color.eraseColor(SettingData.getDesktopKKColorWallpaper(this) | 0xFF000000);
        try {
            android.app.WallpaperManager.getInstance(this).setBitmap(color);
        } catch (java.io.IOException e) {
            // The system keeps its wallpaper.
        }
    }

    /** A shortcut of one of the launcher's own actions in the first free cell of the current page. */
    public void addLauncherActionShortcut(Intent intent, String title) {
        ShortcutInfo info = new ShortcutInfo();
        info.itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
        info.title = title;
        info.intent = intent;
        // The edit-mode drawable, rendered into a launcher icon bitmap.
        info.setIcon(Utilities.createIconBitmap(getResources().getDrawable(R.drawable.ic_edit_mode, null), this));
        addShortcutToCurrentPage(info);
    }

    /**
     * Writes the queued launches now: the search page lists the recent apps from what is written
     * (DrawerSortByFavoriteManager), which otherwise waits for ten launches.
     */
    public void setRecentAppsToSearchPage() {
        getStats().updataDBImmediately();
    }

    // ---- the edit panel -------------------------------------------------------------------------

    private View mEditModePanel;
    EditModePagedView mEditModePagedView;

    /** The overview's buttons act after their press scale (down and up, 100 ms each). */
    static final int SCALE_ANIMATION_DELAYED = 200;

    /** Opens the launcher's own settings. */
    void startSettings() {
        startActivity(new Intent(this, LauncherSetting.class));
    }

    /** Edit mode with the panel of things to add (tools, widgets, wallpapers) under the pages. */
    void overviewModeWithAddEdit() {
        // The panel is built once and reused; later calls only refresh and show it.
        if (mEditModePanel == null) {
            mEditModePanel = mInflater.inflate(R.layout.edit_mode_panel, mDragLayer, false);
            mEditModePagedView = (EditModePagedView) mEditModePanel.findViewById(R.id.edit_mode_content);
            mEditModePagedView.setup(this, mDragController);
            int[] tabs = {R.id.edit_mode_tab_tools, R.id.edit_mode_tab_widgets, R.id.edit_mode_tab_wallpapers};
            final int[] types = {EditModePagedView.ContentType.TOOL, EditModePagedView.ContentType.WIDGET,
                    EditModePagedView.ContentType.WALLPAPER};
            for (int i = 0; i < tabs.length; i++) {
                // Copied into a final local, so each tab's listener keeps its own type.
                final int type = types[i];
                mEditModePanel.findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mEditModePagedView.setContentType(type);
                    }
                });
            }
            // Its settings button opens the launcher's settings; a long press, the system's.
            View settings = mEditModePanel.findViewById(R.id.edit_mode_settings);
            settings.setOnClickListener(new EditSettingsClickListener(this));
            settings.setOnLongClickListener(new SystemSettingsLongClickListener(this));
            // The panel shows and hides with the overview panel, as the workspace sets it, over
            // the overview's buttons.
            mOverviewPanel.addView(mEditModePanel, 0);
        }
        // The panel's app list is refreshed from the model on every open.
        mEditModePagedView.setApps(mModel.mBgAllAppsList.data);
        mEditModePanel.setVisibility(View.VISIBLE);
        // Entered only when not already in edit mode, so an open panel changes content without
        // restarting the transition.
        if (!mWorkspace.isInOverviewMode()) {
            mWorkspace.enterOverviewMode(true);
        }
    }

    /** The overview's widgets button: the edit panel with the widgets. */
    void openWidgetAction() {
        overviewModeWithAddEdit();
        // The panel is opened first, so mEditModePagedView exists before its content type is set.
        mEditModePagedView.setContentType(EditModePagedView.ContentType.WIDGET);
    }

    /** The overview's wallpaper button: the edit panel with the wallpapers. */
    void showWallpaper() {
        overviewModeWithAddEdit();
        mEditModePagedView.setContentType(EditModePagedView.ContentType.WALLPAPER);
    }

    /** Leaving the overview puts the edit panel away: the next overview shows its buttons alone. */
    void closeEditModePanel() {
        if (mEditModePanel != null) {
            mEditModePanel.setVisibility(View.GONE);
        }
    }
}
