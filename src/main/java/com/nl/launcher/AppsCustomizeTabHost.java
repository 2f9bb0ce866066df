/*
 * Hosts the all-apps drawer: after inflation it wires the search, voice, menu spinner, gift box
 * and letter ruler views, paints the drawer background, and follows the launcher's open and close
 * transitions. onFinishInflate must run before the other methods, because it fills mTabsContainer,
 * mContent, mAppsCustomizePane and mAppsCustomizeBg, which setInsets, onMeasure and the transition
 * callbacks use without null checks. Transition state lives in three flags:
 * onLauncherTransitionPrepare sets them, touch handling and reset read them, and
 * onLauncherTransitionEnd clears mInTransition. Menu picks arrive in onDropDownItemClick, which
 * writes SettingData and opens activities or dialogs; edit mode entered there is left through
 * hideDismissView. Paging and page loading are handed to AppsCustomizePagedView.
 */
package com.nl.launcher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Process;
import android.preference.Preference;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.colorpicker.ColorPickerPreference;
import com.welrovan.nl.R;
import com.nl.analytics.EventLogger;
import com.nl.ad.AdConstants;
import com.nl.ad.BannerAdContainerView;
import com.nl.ad.billing.AdItem;
import com.nl.blurfilter.BlurFilter;
import com.nl.launcher.allapps.AllAppsRecyclerView;
import com.nl.launcher.dialog.MaterialDialog;
import com.nl.launcher.locker.UnlockPatternActivity;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.setting.pref.DrawerSortingPrefActivity;
import com.nl.launcher.setting.sub.MaterialListPreference;
import com.nl.launcher.util.AppUtil;
import com.nl.launcher.util.UsageStaUtil;
import com.nl.launcher.widget.RulerView;
import com.nl.launcher.widget.SimpleDropDownAdapter;
import com.nl.launcher.widget.SimpleDropDownAdapter.DropDownItem;
import com.nl.launcher.widget.SimpleSpinner;
import com.nl.ripple.layout.RippleView;

import java.util.ArrayList;

/**
 * Container for the all apps drawer with its tab bar, ruler bar and drop-down menu
 */
public class AppsCustomizeTabHost extends FrameLayout
        implements Insettable, LauncherTransitionable, SimpleSpinner.OnDropDownListener, View.OnClickListener {

    /**
     * Container view for gift box
     */
    private ViewGroup mGiftBoxContainer;

    /**
     * Gift box
     */
    private ImageView mGiftBox;

    /**
     * True from onLauncherTransitionPrepare until onLauncherTransitionEnd; touch interception and
     * reset() both read it.
     */
    private boolean mInTransition;
    /**
     * Direction of the current transition; only while mInTransition is also true does it make the
     * host swallow touches.
     */
    private boolean mTransitioningToWorkspace;
    /**
     * Set by reset() when a transition is running, so the pane reset is put off until the next
     * onLauncherTransitionPrepare, which clears it.
     */
    private boolean mResetAfterTransition;

    /**
     * Cast to Launcher in many handlers below, so this host only works inside a Launcher context.
     */
    Context mContext;
    private final LayoutInflater mLayoutInflater;

    /**
     * Background view behind the content; looked up in onFinishInflate if still null, painted by
     * setBackgroundAlpha and faded by the setReveal methods.
     */
    View mAppsCustomizeBg;

    /**
     * Copy of the last insets passed to setInsets; the same values also become margins on
     * mContent.
     */
    public final Rect mInsets = new Rect();

    /**
     * 顶部的菜单按钮
     */
    SimpleSpinner mMenuButton;


    // 排序的方式
    protected int mSortStyle;
    // 是否使用字母索引栏功能
    protected boolean mIsEnableAZ;
    // 字母索引栏
    public RulerView mRulerView;
    // 导航栏
    
    protected View mNavBar;
    // 状态栏背景
    public View mStatusBarBg;

    /**
     * apps_customize的整个内容
     */
    public LinearLayout mContent;


    /**
     * Set to true when item 307 enters edit mode and back to false in hideDismissView.
     */
    private boolean isShowDismissButton;
    private ImageView mEditBackIcon;
    private TextView mEditContent;
    private View mDismissButtonView;
    public ViewGroup mTabsContainer;
    AppsCustomizePagedView mAppsCustomizePane;
    FrameLayout mAnimationBuffer;
    /**
     * Read from SettingData once in onFinishInflate; when true, showTabBar keeps the tab container
     * GONE.
     */
    private boolean mIsHideMenu;

    /**
     * Set only on the solid-color path of setBackgroundAlpha; once non-null that method returns
     * early, and later color changes go through setRevealDrawableColor.
     */
    ColorDrawable mAppsCustomizeBgDrawable;
    /**
     * Built in the constructor and run from onMeasure; it reads the Launcher's pane, so it needs
     * mTabsContainer to be set by onFinishInflate first.
     */
    private Runnable mRelayoutAndMakeVisible;
    /**
     * Created only for non-prime users and left null otherwise, so getBannerContainerView can
     * return null.
     */
    private BannerAdContainerView mBannerContainerView;

    /**
     * Constructor
     *
     * @param context
     */
    public AppsCustomizeTabHost(Context context) {
        // Delegates with null attributes, so the two-argument constructor does all setup.
        this(context, null);
    }

    public AppsCustomizeTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mRelayoutAndMakeVisible = new Runnable() {
            @Override
            public final void run() {
                // Tab bar goes fully transparent while the pane is in edit mode and opaque
                // otherwise; a null pane counts as not editing.
                if (((Launcher) mContext).mAppsCustomizeContent != null
                        && ((Launcher) mContext).mAppsCustomizeContent.mIsEditMode) {
                    mTabsContainer.setAlpha(0f);
                } else {
                    mTabsContainer.setAlpha(1.0f);
                }

            }
        };
    }

    final void setContentTypeImmediate() {
        // Just reapplies the background; it does nothing once a solid color drawable exists.
        setBackgroundAlpha();
    }

    final void setBackgroundAlpha() {
        // Skips the work when there is no background view yet, or when a solid drawable was
        // already built, so repeated calls don't stack drawables.
        if (mAppsCustomizeBg == null || mAppsCustomizeBgDrawable != null) {
            return;
        }

        String appsCustomizeBgStyle = SettingData.getDrawerBgColorStyle(mContext);
        boolean isNightMode = SettingData.getNightModeEnable(getContext());
        // The blur path is taken only for the "Blur wallpaper" style with night mode off; night
        // mode always falls through to the color path.
        if (TextUtils.equals("Blur wallpaper", appsCustomizeBgStyle)
                && !isNightMode) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
            DisplayMetrics dm = new DisplayMetrics();
            Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(dm);
            Bitmap bitmap;
            // The crop starts at the wallpaper's top-left corner and is clamped to its size.
            // Example: a 1080x1920 screen on a 2160x1800 wallpaper keeps width 1080 (0+1080 ≤
            // 2160) and cuts height to 1800.
            int src_left = 0;
            int src_width = dm.widthPixels;
            int src_height = dm.heightPixels;

            // The cast assumes the current wallpaper drawable is a BitmapDrawable; any other
            // drawable type throws ClassCastException here.
            Bitmap wallpaperBitmap = ((BitmapDrawable) wallpaperManager.getDrawable()).getBitmap();
            if (wallpaperBitmap != null) {
                if (src_left + src_width <= wallpaperBitmap.getWidth()) {
                    src_width = dm.widthPixels;
                } else {
                    src_width = wallpaperBitmap.getWidth() - src_left;
                }
                if (src_height <= wallpaperBitmap.getHeight()) {
                    src_height = dm.heightPixels;
                } else {
                    src_height = wallpaperBitmap.getHeight();
                }

                // createBitmap on a recycled source throws, so a recycled wallpaper bitmap simply
                // leaves the background unblurred.
                if (!wallpaperBitmap.isRecycled()) {
                    bitmap = Bitmap.createBitmap(wallpaperBitmap, src_left, 0, src_width, src_height);
                    BlurFilter.applyBlur(bitmap, mAppsCustomizeBg);
                }
            }
            // Page backgrounds are hidden so the blurred wallpaper shows through the pages.
            mAppsCustomizePane.setPageBackgroundsVisible(false);
        } else {
            // 夜间模式开启时,抽屉背景使用设置项的颜色
            int bgColor = (SettingData.getNightModeDrawer(mContext) && isNightMode) ? ContextCompat.getColor(mContext,
                    R.color.setting_item_color) : SettingData.getDrawerBgColor(mContext);
            // Kept in the field so setRevealDrawableColor can recolor the same drawable later and
            // so this method will not rebuild it.
            mAppsCustomizeBgDrawable = new ColorDrawable(bgColor);
            mAppsCustomizeBg.setBackgroundDrawable(mAppsCustomizeBgDrawable);
            // The tab bar gets its own ColorDrawable of the same color, so later alpha or color
            // changes to the background drawable do not reach it.
            if (Launcher.isCircle && mTabsContainer != null && !TextUtils.equals("com.welrovan.gsl", "com.welrovan.nl"))
                mTabsContainer.setBackgroundDrawable(new ColorDrawable(bgColor));

            // In circle mode the background drawable starts fully transparent, leaving the reveal
            // methods to bring the background in.
            if (Launcher.isCircle) mAppsCustomizeBgDrawable.setAlpha(0);
        }

    }

    public final void setRevealDrawableColor(int color) {
        // Only acts once a solid color drawable exists; a view faded to 0 is made opaque again,
        // and setColor is skipped when the color is unchanged to avoid an extra invalidate.
        if (mAppsCustomizeBgDrawable != null) {
            if (mAppsCustomizeBg != null && mAppsCustomizeBg.getAlpha() == 0f) {
                mAppsCustomizeBg.setAlpha(1f);
            }
            if (mAppsCustomizeBgDrawable.getColor() != color) {
                mAppsCustomizeBgDrawable.setColor(color);
            }
        }
    }

    public final void setRevealViewLayerType(int type) {
        // Lets a reveal animation put the background on a hardware layer and take it off; a no-op
        // before the view is found.
        if (mAppsCustomizeBg != null) {
            mAppsCustomizeBg.setLayerType(type, null);
        }
    }

    public final void setRevealBgAlpha(float alpha) {
        if (mAppsCustomizeBg != null) {
            mAppsCustomizeBg.setAlpha(alpha);
        }
    }

    @Override
    public final void setInsets(Rect insets) {
        mInsets.set(insets);
        // The content gets all four insets as margins, so it sits inside the status and navigation
        // bars.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContent.getLayoutParams();
        lp.topMargin = insets.top;
        lp.bottomMargin = insets.bottom;
        lp.leftMargin = insets.left;
        lp.rightMargin = insets.right;
        mContent.setLayoutParams(lp);
        // In circle mode without blur the background reuses the very same LayoutParams object, so
        // the bottom-margin change below also applies to it.
        if (Launcher.isCircle && !SettingData.getDrawerBgColorStyle(mContext).equals("Blur wallpaper")) {
            mAppsCustomizeBg.setLayoutParams(lp);
        }
        // 获取导航条
        boolean hasPermanentMenuKey = ViewConfiguration.get(mContext.getApplicationContext()).hasPermanentMenuKey();
        String manufacturer = Build.BRAND;
        mNavBar = findViewById(R.id.nav_bar_bg);
        LauncherAppState app = LauncherAppState.getInstance();
        // 是否为竖直栏布局
        boolean isVerticalBarLayout = false;
        // Without a LauncherAppState the layout is treated as not vertical.
        if (app != null) {
            isVerticalBarLayout = app.getDynamicGrid().getDeviceProfile().isVerticalBarLayout();
        }
        if (!hasPermanentMenuKey && !"Meizu".equals(manufacturer) && !isVerticalBarLayout) {
            // 设置导航条
            if (SettingData.getIsVerticalOrientation(mContext)) {
                // Cancels the bottom inset again. Example: a 144 px bottom inset gives margin 144,
                // then 144 - 144 = 0, so content reaches the screen bottom under the nav bar view.
                lp.bottomMargin = lp.bottomMargin - insets.bottom; // 底部不加导航栏高度
                mContent.setLayoutParams(lp);
            }
            if (mNavBar != null) {
                FrameLayout.LayoutParams navBarLayoutParams = (FrameLayout.LayoutParams) mNavBar.getLayoutParams();
                // The nav bar background is exactly as tall as the bottom inset and is made
                // visible here; the transition callbacks hide and show it later.
                navBarLayoutParams.height = insets.bottom;
                mNavBar.setLayoutParams(navBarLayoutParams);
                mNavBar.setVisibility(VISIBLE);
            }

            // 设置状态条的高度
            if (mStatusBarBg != null) {
                // mStatusBarBg is found in onFinishInflate; its height tracks the top inset so it
                // covers the status bar area.
                FrameLayout.LayoutParams statusBarLayoutParams = (FrameLayout.LayoutParams) mStatusBarBg
                        .getLayoutParams();
                statusBarLayoutParams.height = insets.top;
                mStatusBarBg.setLayoutParams(statusBarLayoutParams);
            }
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //搜索框
        ViewGroup tabsContainer = (ViewGroup) findViewById(R.id.tabs_container);

        // 搜索按钮的事件
        final RippleView searchContainer = (RippleView) tabsContainer
                .findViewById(R.id.apps_drawer_search_container);
        if (searchContainer != null) {
            if ("com.welrovan.gsl".equals("com.welrovan.nl")) {
                FrameLayout searchTabContainer = (FrameLayout) findViewById(R.id.search_tab_container);
                searchTabContainer.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.drawer_search_margin_top), 0, 0);
                FrameLayout tabContain = (FrameLayout) findViewById(R.id.tabcontain);
                tabContain.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.drawer_app_margin_top), 0, 0);

                // Picks the light search bar selector unless the style is Light, or Custom with
                // pure white, while the transition is not Circle; those cases get the dark
                // selector.
                String drawerStyle = SettingData.getDrawerBgColorStyle(mContext);
                searchContainer.setBackgroundResource(
                        (!"Light".equals(drawerStyle)
                                && (!"Custom".equals(drawerStyle)
                                || SettingData.getDrawerCustomBgColor(getContext()) != Color.WHITE))
                                || TextUtils.equals("Circle", SettingData.getDrawerTransitionAnimation(mContext))
                                ? R.drawable.drawer_searchbar_light_bg_selector : R.drawable.drawer_searchbar_dark_bg_selector);
            } else if (Launcher.DRAWER_NIGHT_MODE) {
                // In drawer night mode the search icon and hint text are tinted with the dark menu
                // color.
                ImageView searchIcon = (ImageView) searchContainer.findViewById(R.id.search_button_apps_custom);
                if (searchIcon != null) {
                    searchIcon.setColorFilter(getResources().getColor(R.color.drawer_menu_color_dark), PorterDuff.Mode.MULTIPLY);
                }
                TextView searchTv = (TextView) searchContainer.findViewById(R.id.Search_app_web);
                if (searchTv != null) {
                    searchTv.setTextColor(getResources().getColor(R.color.drawer_menu_color_dark));
                }
            }
            // Work runs on ripple completion, so the ripple animation finishes before search
            // opens; an ad dialog is scheduled first.
            searchContainer.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public final void onComplete() {
                    AdConstants.getInstance().scheduleDialog("drawer_search");
                    final Launcher launcher = (Launcher) mContext;
                    launcher.onSearchRequested();
                }
            });
        }

        // Read only here; setmIsHideMenu changes it later without rereading the setting.
        mIsHideMenu = SettingData.getIsDrawerHideMenu(getContext());

        final Resources res = getResources();


        final SimpleSpinner dropDownBtn = (SimpleSpinner) findViewById(R.id.menu_button);

        // Each id here is what onDropDownItemClick switches on; the resource string and icon only
        // control how the row looks.
        ArrayList<DropDownItem> items = new ArrayList<>();
        items.add(new DropDownItem(303, res.getString(R.string.menu_hide_app), R.drawable.menu_hide_app));// 隐藏应用
        items.add(new DropDownItem(308, res.getString(R.string.menu_apps_sort), R.drawable.menu_apps_sort_style));// 排序方式
        items.add(new DropDownItem(305, res.getString(R.string.menu_apps_sort_style), R.drawable.menu_apps_sort_style));// 排序
        items.add(new DropDownItem(302, res.getString(R.string.menu_create_folder), R.drawable.menu_create_folder));// 新建文件夹
        items.add(new DropDownItem(306, res.getString(R.string.menu_drawer_color), R.drawable.menu_drawer_color));// 抽屉颜色
        items.add(new DropDownItem(304, res.getString(R.string.menu_drawersetting), R.drawable.menu_drawersetting));// 抽屉设置
        items.add(new DropDownItem(307, res.getString(R.string.apps_menu_edit), R.drawable.menu_draweredit));// 编辑

        dropDownBtn.checkItems(items);
        final SimpleDropDownAdapter mSpirnerAdapter = new SimpleDropDownAdapter(mContext, items);
        dropDownBtn.setSpinnerAdapter(mSpirnerAdapter);
        dropDownBtn.setOnDropDownListener(this);
        // Runs before mIsEnableAZ is read further down, so the setting it writes is already in
        // place for that read.
        setQuickAZBar(items);
        mMenuButton = dropDownBtn;
        ((RippleView) dropDownBtn.getParent()).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public final void onComplete() {
                AdConstants.getInstance().scheduleDialog("drawer_menu");
                EventLogger.logSingleEvent(mContext, "new_click_drawer_threedrop_menu");
                dropDownBtn.toggleDropDownList(dropDownBtn);
            }
        });
        if (Launcher.DRAWER_NIGHT_MODE) {
            // Night mode tints the menu icon with the same dark color as the search bar.
            dropDownBtn.setColorFilter(getResources().getColor(R.color.drawer_menu_color_dark), PorterDuff.Mode.MULTIPLY);
        }

        // 语音搜索
        final RippleView voiceRippleView = (RippleView) tabsContainer
                .findViewById(R.id.apps_drawer_voice_container);
        if (voiceRippleView != null) {
            voiceRippleView.setVisibility(VISIBLE);
            voiceRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public final void onComplete() {
                    AdConstants.getInstance().scheduleDialog("drawer_search");
                    final Launcher launcher = (Launcher) mContext;
                    // Sends VOICE_ASSIST when the secure "voice_interaction_service" setting names
                    // one of three listed components, otherwise VOICE_COMMAND; the result comes
                    // back to the Launcher with request code 100.
                    launcher.startActivityForResult(java.util.Arrays.asList(new String[]{"com.google.android.googlequicksearchbox/com.google.android.launcher.AssistVoiceInteractionService", "com.iflytek.vflynote/.lockscreen.Vmsc_YIBVbyBIASEService", "com.google.android.googlequicksearchbox/com.google.android.voiceinteraction.GoogleVoiceInteractionSessionService"}).contains(Settings.Secure.getString(mContext.getContentResolver(), "voice_interaction_service")) ? new Intent("android.intent.action.VOICE_ASSIST") : new Intent("android.intent.action.VOICE_COMMAND"), 100);

                }
            });
        }


        // Assigned only after its listeners are wired; onMeasure and mRelayoutAndMakeVisible use
        // this field.
        mTabsContainer = tabsContainer;
        // 编辑模式的关闭按钮
        mDismissButtonView = findViewById(R.id.dismiss_edit_button);
        // The dismiss button's clicks go to onClick on this host, which calls hideDismissView.
        mDismissButtonView.setOnClickListener(this);
        mEditBackIcon = (ImageView) findViewById(R.id.edit_back_icon);
        mEditContent = (TextView) findViewById(R.id.edit_content);
        mAppsCustomizePane = (AppsCustomizePagedView)
                findViewById(R.id.apps_customize_pane_content);
        mAnimationBuffer = (FrameLayout) findViewById(R.id.animation_buffer);
        mContent = (LinearLayout) findViewById(R.id.apps_customize_content);

        if (mAppsCustomizePane == null) {
            // Almost every method uses the pane without a null check, so a layout without it fails
            // here at inflation rather than later.
            throw new Resources.NotFoundException();
        }
        if (mAppsCustomizeBg == null) {
            // A background set earlier is kept; otherwise the view is looked up from the layout.
            mAppsCustomizeBg = findViewById(R.id.apps_customize_bg);
        }

        // Called after the pane and tab container are assigned, because the blur path touches the
        // pane and the circle color path touches the tab container.
        setBackgroundAlpha();

        // 字母索引栏
        mRulerView = (RulerView) findViewById(R.id.ruler_view);
        mIsEnableAZ = SettingData.getDrawerEnableQuickAZBar(getContext());
        // Ruler letter changes go straight to the pane, which scrolls to the matching apps.
        mRulerView.setOnRulerChangeListener(mAppsCustomizePane);
        // Applies circle or default padding and margins before first layout; see
        // setRulerViewLayout.
        setRulerViewLayout();

        mStatusBarBg = findViewById(R.id.status_bar_bg);

        // Cached sort style; refreshShowRulerView shows the ruler only for style 0, and the sort
        // dialog preselects from it.
        mSortStyle = SettingData.getAppsSort(getContext());

        // 礼物盒
        mGiftBoxContainer = (ViewGroup) findViewById(R.id.gift_box_container);
        if (mGiftBoxContainer != null) {
            // 设置间距
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mGiftBoxContainer.getLayoutParams();
            // The gift box is as tall as the tab bar and as wide as its content, inset from the
            // left.
            lp.height = mContext.getResources().getDimensionPixelOffset(R.dimen.apps_customize_tab_bar_height);
            lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            lp.leftMargin = mContent.getResources().getDimensionPixelOffset(R.dimen.gift_box_left_margin);
            if ("com.welrovan.gsl".equals("com.welrovan.nl")) {
                lp.gravity = Gravity.BOTTOM;
                boolean hasPermanentMenuKey = ViewConfiguration.get(mContext).hasPermanentMenuKey();
                boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                boolean hasHome = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
                // Any hardware menu, back or home key counts; with such keys no bottom margin is
                // left for an on-screen bar.
                boolean hasMenu = hasPermanentMenuKey || hasBackKey || hasHome ? true : false;
                if (hasMenu) {
                    lp.bottomMargin = 0;
                } else {
                    lp.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.gift_box_top_margin);
                }
            } else {
                // In this branch the box is pinned to the top with a fixed top margin.
                lp.gravity = Gravity.TOP;
                lp.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.gift_box_top_margin);
            }

            mGiftBoxContainer.setLayoutParams(lp);
            mGiftBox = (ImageView) mGiftBoxContainer.findViewById(R.id.iv_gift_box);
            // The gift box is the drawer's lottery icon: it opens the lucky spin.
            mGiftBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.nl.lottery.LotteryActivity.launch(getContext());
                }
            });
        }
        // 专业版的抽屉没有bannerContainerView
        if (!AppUtil.isPrimeUser(getContext())) {
            mBannerContainerView = new BannerAdContainerView(getContext());
            mBannerContainerView.setVisibility(GONE);
            mBannerContainerView.setAlpha(1f);
        }
    }

    //礼物盒图标
    public final View getGiftBoxView() {
        return mGiftBoxContainer != null ? mGiftBoxContainer : null;
    }

    private void setQuickAZBar(ArrayList<DropDownItem> items) {
        // Walks the list from the end and writes the quick A-Z bar setting for each item with id
        // 307; the list built in onFinishInflate holds one such item, so it writes once per
        // inflation.
        for (int i = items.size() - 1; i >= 0; i--) {
            DropDownItem item = items.get(i);
            if (item.id == 307) {
                SettingData.setDrawerEnableQuickAZBar(mContext);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Checked before the first pass: a width of 0, MATCH_PARENT (-1) or WRAP_CONTENT (-2)
        // means the tab bar depends on the pane, so a second pass is needed.
        boolean remeasuredTabContainer = mTabsContainer.getLayoutParams().width <= 0;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (remeasuredTabContainer) {
            int width = mAppsCustomizePane.getPageContentWidth();
            // The alpha update waits until the pane reports a real content width; the second
            // measure then runs regardless.
            if (width > 0) {
                mRelayoutAndMakeVisible.run();
            }
            // 再度测量
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While animating back to the workspace every touch is intercepted, so children cannot
        // start clicks or drags mid-transition.
        if (mInTransition && mTransitioningToWorkspace) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside that transition, touches above the pane's bottom are consumed so they don't
        // reach views behind the drawer. Example: pane bottom 1700, a touch at y 1750 goes to the
        // default handling.
        if (mInTransition && mTransitioningToWorkspace) {
            return super.onTouchEvent(ev);
        } else if (ev.getY() < mAppsCustomizePane.getBottom()) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public int getDescendantFocusability() {
        // A hidden drawer blocks focus for its children, so keyboard focus can't land on invisible
        // icons.
        if (getVisibility() != View.VISIBLE) {
            return ViewGroup.FOCUS_BLOCK_DESCENDANTS;
        }
        return super.getDescendantFocusability();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Hiding the drawer also closes an open menu popup so it isn't left floating.
        if (visibility != View.VISIBLE && mMenuButton != null) {
            mMenuButton.closeDropDownList();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    public final void reset() {
        // Resetting mid-transition would disturb the animating pages, so it is put off until the
        // next onLauncherTransitionPrepare.
        if (mInTransition) {
            // 正在特效动画中,先保存一下,等特效动画完成后再reset
            mResetAfterTransition = true;
        } else {
            // 将当前显示的选项置为应用的那一页
            mAppsCustomizePane.reset();
        }
    }

    @Override
    public final void onLauncherTransitionPrepare(Launcher l, boolean animated, final boolean toWorkspace) {
        // The pane is told before the local flags change.
        mAppsCustomizePane.onLauncherTransitionPrepare(l, animated, toWorkspace);

        mInTransition = true;
        mTransitioningToWorkspace = toWorkspace;
        if (toWorkspace) {
            // Going to workspace transition
            setVisibilityOfSiblingsWithLowerZOrder(VISIBLE);
            // When closing, the nav bar background is hidden unless the drawer uses the pull-up
            // style.
            if (mNavBar != null && !Launcher.ALL_APPS_PULL_UP) { // 隐藏导航栏
                mNavBar.setVisibility(View.INVISIBLE);
            }
        } else {
            // Going to AllApps mode.
            // Make AppsCustomize visible
            // 打开一个容器
            mContent.setVisibility(View.VISIBLE);
            // 将此Page之前和之后的page强制进行加载buildAndPost过程
            mAppsCustomizePane.loadAssociatedPages(mAppsCustomizePane.getCurrentPage(), true);
            // Shown only for vertically scrolling drawers or the pull-up style.
            if (mNavBar != null && (mAppsCustomizePane.mIsScrollVertical || Launcher.ALL_APPS_PULL_UP)) { // 显示导航栏
                mNavBar.setVisibility(View.VISIBLE);
            }
        }
        // A reset requested during the previous transition runs here, at the start of this one,
        // and the flag is then cleared.
        if (mResetAfterTransition) {
            mAppsCustomizePane.reset();
            mResetAfterTransition = false;
        }
    }

    /**
     * 页面刚开始进行动画
     *
     * @param l
     * @param animated
     */
    @Override
    public final void onLauncherTransitionStart(Launcher l, boolean animated) {
        // Enable the hw "layers" to use GPU power to render transitions
        if (animated && isHardwareAccelerated()) {
            // Pull-up style skips the hardware layer; buildLayer can throw, for example when the
            // view is not attached, and such failures are ignored.
            if (!Launcher.ALL_APPS_PULL_UP) {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            try {
                // 初始化HardewareLayer
                buildLayer();
            } catch (Exception e) {
            }
        }
        // Any workspace cling is dismissed at the start of every transition.
        l.dismissWorkspaceCling(null);
    }

    @Override
    public final void onLauncherTransitionStep(float t) {

    }

    @Override
    public final void onLauncherTransitionEnd(Launcher l, boolean animated, final boolean toWorkspace) {
        mAppsCustomizePane.onLauncherTransitionEnd(l, animated, toWorkspace);
        mInTransition = false;
        // Hardware layer is dropped once an animated transition finishes so it no longer holds
        // memory.
        if (animated) {
            // 关闭layerType
            setLayerType(View.LAYER_TYPE_NONE, null);
        }

        // Only on arrival in the drawer: show the cling, load neighbor pages, then hide the views
        // below, which the opaque drawer covers anyway.
        if (!toWorkspace) {
            mAppsCustomizePane.showAllAppsCling();

            // Make sure the AppsCustomize pages are loaded, since we don't want the
            // transition to drop frames because of subsequent page deInflationPool.
            mAppsCustomizePane.loadAssociatedPages(mAppsCustomizePane.getCurrentPage());
            setVisibilityOfSiblingsWithLowerZOrder(INVISIBLE);

            try {
                // Screenshot check failures are swallowed so they can't break finishing the
                // transition.
                UsageStaUtil.checkDrawerScreenShot(mContext, l.getDragLayer());
            } catch (Exception e) {

            }

        }
    }

    /**
     * Walks the parent's children in index order up to this view; without custom drawing order,
     * index order is z-order, so these are the views drawn beneath. GONE children stay GONE.
     */
    private void setVisibilityOfSiblingsWithLowerZOrder(int visibility) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        ViewGroup mOverviewPanel = ((Launcher)getContext()).mOverviewPanel;
        final int count = parent.getChildCount();
        // The flag is read from this view; when it is on, the method throws instead of guessing
        // z-order.
        final boolean customOrder = isChildrenDrawingOrderEnabled();
        int i = 0;
        while (true) {
            if (i >= count) {
                break;
            } else if (customOrder) {
                throw new RuntimeException("Failed; can't get z-order of views");
            } else {
                View child = parent.getChildAt(i);
                if (child == this) {
                    break;
                }
                if (child.getVisibility() != View.GONE) {
                    child.setVisibility(visibility);
                }
            }
            i++;
        }

    }

    public final void onWindowVisible() {
        if (getVisibility() == VISIBLE) {
            // Content stays hidden while the hide-apps screen is showing, matching
            // startHideAppsShowActivity.
            if (HideAppsShowActivity.isHideAppsShow) {
                setContentVisibility(View.INVISIBLE);
            } else {
                setContentVisibility(View.VISIBLE);
            }
            // 强行触发此空间加载完毕
            mAppsCustomizePane.loadAssociatedPages(mAppsCustomizePane.getCurrentPage(), true);
            mAppsCustomizePane.loadAssociatedPages(mAppsCustomizePane.getCurrentPage());
        }
    }

    final boolean isTransitioning() {
        // Package-private read of mInTransition for callers outside this class.
        return mInTransition;
    }

    public final boolean getIsHideMenu() {
        return mIsHideMenu;
    }

    public final void setmIsHideMenu(boolean isHideMenu) {
        this.mIsHideMenu = isHideMenu;
    }

    public final void showTabBar() {
        // The tab bar appears only once the pane has finished binding all apps and the menu isn't
        // set to hidden.
        if (mAppsCustomizePane.finishAllAppsBind && !mIsHideMenu) {
            mTabsContainer.setVisibility(VISIBLE);
        } else {
            mTabsContainer.setVisibility(GONE);
        }
    }

    /**
     * 切换菜单
     */
    public final void toggleMenu() {
        if (mMenuButton != null) {
            // Only the opening tap is logged; closing taps are not.
            if (!mMenuButton.isShowing()) {
                EventLogger.logEvent(getContext(), "Drawer", "ClickMenuToOpenDrawerMenu");
            }
            mMenuButton.toggleDropDownList(mMenuButton);
        }
    }

    /**
     * 当下拉列表里的item被点击的时候回调
     */
    @Override
    public final void onDropDownItemClick(DropDownItem item) {
        switch (item.id) {
            // Edit mode: the sort style is saved as 5 and cached, and the back icon and label take
            // grey for the Light style or light colors otherwise.
            case 307:
                int duration = 200;
                // 18 dp in pixels; at density 3 that is 54 px, so tabs slide 54 px left over 100
                // ms while the dismiss button slides in from +54 px over 175 ms.
                float translationXDistance = (float) Utilities.pxFromDp(18, mContext.getResources()
                        .getDisplayMetrics());
                // 将左上角的text改为编辑
                SettingData.setAppsSort(mContext, 5);
                mSortStyle = 5;
                if (SettingData.getDrawerBgColorStyle(mContext).equals("Light")) {
                    mEditContent.setTextColor(mContext.getResources().getColor(R.color.edit_content_gray_color));
                    if (Build.VERSION.SDK_INT >= 16) {
                        mEditBackIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_back_grey));
                    } else {
                        mEditBackIcon.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_back_grey));
                    }
                } else {
                    mEditContent.setTextColor(mContext.getResources().getColor(R.color.edit_content_light_color));
                    if (Build.VERSION.SDK_INT >= 16) {
                        mEditBackIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_back_light));
                    } else {
                        mEditBackIcon.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_back_light));
                    }
                }
                // Below API 16 the tab bar is hidden and the dismiss button shown at once, since
                // withLayer and withEndAction need API 16.
                if (Build.VERSION.SDK_INT < 16) {
                    mTabsContainer.setVisibility(INVISIBLE);
                    mDismissButtonView.setAlpha(1.0F);
                    mDismissButtonView.setVisibility(View.VISIBLE);
                } else {
                    mTabsContainer.animate().alpha(0.0f).translationX
                            (-translationXDistance).setDuration(duration / 2).withLayer()
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                    // 显示编辑完成的BUTTON
                    mDismissButtonView.setVisibility(View.VISIBLE);
                    mDismissButtonView.setAlpha(0.0f);
                    mDismissButtonView.setTranslationX(translationXDistance);
                    mDismissButtonView.animate().alpha(1.0f).translationX(0.0f).setDuration(175).withLayer();
                }
                ((Launcher) mContext).mAppsCustomizeContent.enterEditModeAnimation();
                isShowDismissButton = true;
                ((Launcher) mContext).mAppsCustomizeContent.appsModeChange();
                break;
            case 302:
                // 弹出一个ChoseAppActivity,让用户选择哪些Apps需要加入,最后再加入文件夹
                if (mContext instanceof Launcher && (AdConstants.isUnlocked(mContext, "pref_drawer_folders") || (Utilities.IS_NN_LAUNCHER
                        ? !AdItem.showPrimeDialog((Activity) mContext, ((Launcher) mContext).mBillingManager)
                        : !AppUtil.showPremiumDialog(mContext, "pref_drawer_folders")))) {
                    // 抽屉为列表模式时，不允许新建文件夹
                    if (TextUtils.equals(SettingData.getDrawerOrientation(mContext), mContext.getResources().getString(R.string.pref_drawer_orientation_list))) {
                        Toast.makeText(mContext, R.string.tip_drawer_list_newfolder_tips, Toast.LENGTH_SHORT).show();
                    } else {
                        LauncherSetting.GAOnPrimeFeatureEnable("AppsCustomizeTabHost", "Add Folder", mContext);
                        ChoseAppsActivity.startActivityForComponentNameResult((Launcher) mContext, new ArrayList(), mContext.getString(R.string.select_drawer_folder_apps_title));
                    }
                }
                // Logged whether or not the folder flow ran; logging failures are ignored.
                try {
                    EventLogger.logEvent(mContext, "DrawerMenu", "newFolder");
                } catch (Exception e) {
                }
                break;
            case 304:
                // Drawer settings, with the menu click logged afterwards.
                DrawerPrefActivity.startSettingDrawer(mContext);
                try {
                    EventLogger.logEvent(mContext, "DrawerMenu", "kkSetting");
                } catch (Exception e) {
                }
                break;
            case 305:
                // Sorting settings screen, logged as "sort".
                DrawerSortingPrefActivity.startDrawerSortingPreActivity(mContext);
                try {
                    EventLogger.logEvent(mContext, "DrawerMenu", "sort");
                } catch (Exception e) {
                }
                break;
            case 306:
                // Drawer color: a list of styles whose current value is preselected; styleBefore
                // is captured so the color picker can tell whether the style really changed.
                MaterialListPreference styleListPref = new MaterialListPreference(mContext);
                styleListPref.setKey("pref_drawer_bg_color_style");
                final String styleBefore = SettingData.getDrawerBgColorStyle(mContext);
                styleListPref.setValue(styleBefore);
                styleListPref.setEntryValues(R.array.drawer_bg_color_style_values);
                styleListPref.setEntries(R.array.drawer_bg_color_style_entries);
                styleListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public final boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The new style is saved before branching; Custom opens a color picker,
                        // any other style kills the process right away.
                        SettingData.setDrawerBgColorStyle(mContext, (String) newValue);
                        boolean isWallpaper = TextUtils.equals(newValue.toString(), "Custom");
                        if (isWallpaper) {
                            ColorPickerPreference mColorPref = new ColorPickerPreference(mContext);
                            mColorPref.setKey("pref_drawer_bg_color");
                            mColorPref.setAlphaSliderEnabled(true);
                            mColorPref.setHexValueEnabled(true);
                            mColorPref.setInitialColor(SettingData.getDrawerCustomBgColor(mContext));
                            mColorPref.showDialog();
                            mColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                                @Override
                                public final boolean onPreferenceChange(Preference preference, Object newValue) {
                                    //如果颜色发生了改变
                                    if ((SettingData.getDrawerBgColor(mContext) != ((Integer) newValue))
                                            || (!TextUtils.equals("Custom", styleBefore))) {
                                        SettingData.setDrawerIconBgColor(mContext, (Integer) newValue);
                                        Process.killProcess(Process.myPid());
                                    }

                                    return true;
                                }
                            });
                        } else {
                            //直接KillProcess
                            Process.killProcess(Process.myPid());
                        }
                        return true;
                    }
                });
                styleListPref.showDialog(null);
                break;
            case 303:
                final Context context = mContext;
                // Hide apps: with the lock off, or on but no saved pattern, the list opens
                // directly; only a non-empty pattern routes through the unlock screen first.
                boolean keysub = SettingData.getCommonLockHiddenApp(context);
                if (!keysub) {     // 未开启不弹出请求密码界面
                    startHideAppsShowActivity();
                } else {    // 开启
                    String pwd = SettingData.getCommonChangeUnlockPattern(context);
                    if (!TextUtils.isEmpty(pwd)) {
                        UnlockPatternActivity.startUnlockActivity(context, 1101, null, null);
                    } else {
                        startHideAppsShowActivity();
                    }
                }
                try {
                    EventLogger.logEvent(mContext, "DrawerMenu", "hideApp");
                } catch (Exception e) {
                }
                break;
            case 300:
                // Opens any app market activity; failures such as no market installed are ignored,
                // and the tap is logged either way.
                try {
                    // 打开应用市场
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MARKET);
                    mContext.startActivity(launchIntent);

                } catch (Exception e) {
                }
                try {
                    EventLogger.logEvent(mContext, "DrawerMenu", "market");
                } catch (Exception e) {
                }
                break;
            case 308: {
                // 排序方式对话框
                View sortView = LayoutInflater.from(mContext).inflate(R.layout.drawer_sort, null, false);
                RadioGroup sortGroup = (RadioGroup) sortView.findViewById(R.id.drawer_sort);
                Button cancelButton = (Button) sortView.findViewById(R.id.sort_cancel);
                final MaterialDialog sortDialog = new MaterialDialog(mContext);
                sortDialog.setTitle(mContent.getResources().getString(R.string.menu_apps_sort));
                sortDialog.setContentView(sortView);
                try {
                    sortDialog.show();
                } catch (Exception e) {
                }
                // The check happens before the listener is attached, so preselecting does not save
                // a style or refresh the pane.
                switch (mSortStyle) {
                    case 0:
                        sortGroup.check(R.id.sort_style_char);
                        break;
                    case 1:
                        sortGroup.check(R.id.sort_style_install_lastest);
                        break;
                    case 2:
                        sortGroup.check(R.id.sort_style_install_earliest);
                        break;
                    case 4:
                        sortGroup.check(R.id.sort_style_mostly_used);
                        break;
                    case 5:
                        sortGroup.check(R.id.sort_style_edit);
                        break;
                    default:
                        break;
                }
                cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortDialog.dismiss();
                    }
                });
                sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Radio ids map to styles 0, 1, 2, 4, 5; an unknown id closes the dialog
                        // without saving anything.
                        int sortStyle;
                        if (checkedId == R.id.sort_style_char) {
                            sortStyle = 0;
                        } else if (checkedId == R.id.sort_style_install_lastest) {
                            sortStyle = 1;
                        } else if (checkedId == R.id.sort_style_install_earliest) {
                            sortStyle = 2;
                        } else if (checkedId == R.id.sort_style_mostly_used) {
                            sortStyle = 4;
                        } else if (checkedId == R.id.sort_style_edit) {
                            sortStyle = 5;
                        } else {
                            sortDialog.dismiss();
                            return;
                        }
                        // Saved, cached, and the pane re-sorted before the dialog closes.
                        SettingData.setAppsSort(mContext, sortStyle);
                        mSortStyle = sortStyle;
                        mAppsCustomizePane.refreshAppsViewAfterChangeSort();
                        sortDialog.dismiss();
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    public final void startHideAppsShowActivity() {
        // Content is hidden first; onWindowVisible keeps it hidden while isHideAppsShow is set.
        setContentVisibility(View.INVISIBLE);
        HideAppsShowActivity.startActivity((Launcher) mContext, 1001);
    }

    final void setRulerViewLayout() {
        if (mRulerView != null) {
            Resources resource = getResources();
            DisplayMetrics dm = resource.getDisplayMetrics();
            // Circle mode moves spacing into margins, with the bottom margin past the page
            // indicator; otherwise vertical padding is used and margins are zeroed. Example:
            // density 2 gives 5 dp = 10 px right padding.
            if (Launcher.isCircle) {
                int rightPadding = DynamicGrid.pxFromDp(5f, dm);
                mRulerView.setPadding(0, 0, rightPadding, 0);
                int marginRightPadding = DynamicGrid.pxFromDp(7f, dm);
                ((ViewGroup.MarginLayoutParams) mRulerView.getLayoutParams()).setMargins(0,
                        DynamicGrid.pxFromDp(6f, dm), marginRightPadding, resource.getDimensionPixelOffset(R.dimen.apps_customize_page_indicator_offset) + DynamicGrid.pxFromDp(9f, dm));
            } else {
                int rightPadding = DynamicGrid.pxFromDp(5f, dm);
                mRulerView.setPadding(0, DynamicGrid.pxFromDp(7f, dm), rightPadding, DynamicGrid.pxFromDp(8f, dm));
                ((ViewGroup.MarginLayoutParams) mRulerView.getLayoutParams()).setMargins(0, 0, 0, 0);
            }

        }
    }

    final void refreshShowRulerView() {
        // Ruler shows only for alphabetical sort (0) with the A-Z bar enabled, and once apps are
        // bound when a pane exists.
        boolean showRullerView = (mSortStyle == 0)
                && (mIsEnableAZ)
                && (mAppsCustomizePane == null || mAppsCustomizePane.finishAllAppsBind);
        if (mAppsCustomizePane != null && mRulerView != null) {
            boolean isVerticalDrawer = TextUtils.equals(SettingData.getDrawerOrientation(mContext),
                    mContext.getResources().getString(R.string.pref_drawer_slide_orientation_N_vertical));
            // In the vertical N drawer the ruler stays enabled and focusable but fully
            // transparent.
            if (isVerticalDrawer) {
                mRulerView.setFocusable(true);
                mRulerView.setEnabled(true);
                mRulerView.setAlpha(0f);
            } else {
                mRulerView.setFocusable(true);
                mRulerView.setEnabled(true);
                mRulerView.setAlpha(1f);
            }
        } else {
            mRulerView.setAlpha(1f);
        }
        // Visibility follows the earlier rule independently of the alpha chosen above.
        if (showRullerView) {
            setRulerViewVisibility(VISIBLE);
        } else {
            setRulerViewVisibility(GONE);
        }
    }

    private void setRulerViewVisibility(int visibility) {
        if (mRulerView != null) {
            mRulerView.setVisibility(visibility);
        }
    }

    /**
     * 判断触摸事件是否应由外层容器处理滚动
     */
    public final boolean shouldContainerScroll(MotionEvent ev) {

        View contentView;
        // Applies only to the Applications content type and when the drawer is visible or the
        // workspace is out of overview; any other case returns false.
        if (mAppsCustomizePane.getContentType() == AppsCustomizePagedView.ContentType.Applications && (((Launcher) mContext).isAllAppsVisible() || !((Launcher) mContext).mWorkspace.isInOverviewMode())) {
            // Touch position is mapped from this view's coordinates into the page's, for the
            // scrollbar hit test below.
            int[] pos = new int[]{(int) ev.getX(), (int) ev.getY()};
            contentView = mAppsCustomizePane.getPageAt(mAppsCustomizePane.getCurrentPage());
            if (contentView == null) {
                contentView = mAppsCustomizePane;
            }

            Utilities.mapCoordInSelfToDescendent(contentView, this, pos);
            // 手指是否在当前页范围内
            boolean isCellLayout = ((Launcher) mContext).getDragLayer().isEventOverView(contentView, ev);

            // Touches on the ruler go to the ruler; touches on the tab bar always let the
            // container scroll.
            if ((mRulerView != null) && ((Launcher) mContext).getDragLayer().isEventOverView(mRulerView, ev)) {
                // 到了字母栏区域
                return false;
            } else if ((mTabsContainer != null) && ((Launcher) mContext).getDragLayer().isEventOverView(mTabsContainer, ev)) {
                return true;
            } else {
                // 如果是在AppsCustomizePane中区域时，继续判断
                if (contentView instanceof AppsCustomizeCellLayoutVertical) {
                    GridView view = ((AppsCustomizeCellLayoutVertical) contentView).getAppsCustomizeVerticalContainer();
                    if (view != null) {
                        isCellLayout = !view.canScrollVertically(-1);
                    }
                } else if (contentView instanceof AppsCustomizeCellLayoutNVertical) {
                    AllAppsRecyclerView view = ((AppsCustomizeCellLayoutNVertical) contentView).getAppsCustomizeVerticalContainer();
                    if (view != null) {
                        final BaseRecyclerViewFastScrollBar scrollBar = view.getmScrollbar();
                        if (scrollBar != null) {
                            // Near the fast-scroll bar, or with the thumb moved down while the
                            // list can still scroll up, the list keeps the gesture; otherwise the
                            // container does.
                            if (scrollBar.isNearPoint(pos[0], pos[1])) {
                                isCellLayout = false;
                            } else if (scrollBar.mThumbOffset.y > 0 && view.canScrollVertically(-1)) {
                                isCellLayout = false;
                            } else {
                                isCellLayout = true;
                            }
                        }
                    }
                } else if (contentView instanceof AppsCustomizeCellLayoutVerticalCategory) {
                    AbsListView view = ((AppsCustomizeCellLayoutVerticalCategory) contentView).getCategoryListView();
                    if (view != null) {
                        isCellLayout = !view.canScrollVertically(-1);
                    }
                } else if (contentView instanceof AppsCustomizeCellLayoutList) {
                    ListView view = ((AppsCustomizeCellLayoutList) contentView).getAppsListView();
                    if (view != null) {
                        isCellLayout = !view.canScrollVertically(-1);
                    }
                }
                // Pages of other types keep the result of the page hit test above.
                return isCellLayout;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mDismissButtonView) {
            hideDismissView();
        }
    }

    public final void hideDismissView() {
        int duration = 200;
        // Same 18 dp distance as on entry, so the exit mirrors the entry animation.
        float translationXDistance = (float) Utilities.pxFromDp(18, mContext.getResources().getDisplayMetrics());
        // Below API 16 the tab bar and dismiss button switch instantly, without
        // ViewPropertyAnimator extras.
        if (Build.VERSION.SDK_INT < 16) {
            mTabsContainer.setAlpha(1f);
            mTabsContainer.setVisibility(VISIBLE);
            mDismissButtonView.setVisibility(INVISIBLE);
        } else {
            // The button fades out and only then becomes INVISIBLE, so it stops taking clicks once
            // the fade ends.
            mDismissButtonView.animate().alpha(0.0f).translationX(0.0f).setDuration(175).withLayer().withEndAction(new Runnable() {
                @Override
                public void run() {
                    mDismissButtonView.setVisibility(INVISIBLE);
                }
            });
            mTabsContainer.setVisibility(VISIBLE);
            // Tabs start 18 dp to the left and slide back to 0 while fading in over 100 ms.
            mTabsContainer.setTranslationX(-(translationXDistance));
            mTabsContainer.animate().alpha(1.0f).translationX(0.0f).setDuration(duration / 2).withLayer();
        }

        AppsCustomizePagedView mAppsCustomizeContent = ((Launcher) mContext).mAppsCustomizeContent;
        int pageCount = mAppsCustomizeContent.getChildCount();
        // Every CellLayout page loses its background and animates back to scale 1 over 200 ms.
        for (int i = 0; i < pageCount; ++i) {
            View view = mAppsCustomizeContent.getChildAt(i);
            if (view instanceof CellLayout) {
                CellLayout cellLayout = (CellLayout) mAppsCustomizeContent.getChildAt(i);
                cellLayout.setBackgroundAlpha(0f);
                if (Build.VERSION.SDK_INT < 16) {
                    cellLayout.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
                } else {
                    cellLayout.animate().scaleX(1f).scaleY(1f).setDuration(duration).withLayer().start();
                }
            }
        }
        isShowDismissButton = false;
        // appsModeChange toggles, so it is called only while edit mode is on, to avoid switching
        // it back on.
        if (((Launcher) mContext).mAppsCustomizeContent.mIsEditMode) {
            ((Launcher) mContext).mAppsCustomizeContent.appsModeChange();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Pass-through to the default visibility handling.
        super.setVisibility(visibility);
    }

    public final void setContentVisibility(int vis) {
        // Null-safe so it can run before onFinishInflate has found the content.
        if (mContent != null) {
            mContent.setVisibility(vis);
        }
    }

    public final BannerAdContainerView getBannerContainerView() {
        // Null for prime users, who never get a banner container.
        return mBannerContainerView;
    }
}
