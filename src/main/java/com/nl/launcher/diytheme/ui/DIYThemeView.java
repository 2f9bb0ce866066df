/*
 * Shows a three-column grid of wallpaper, theme-icon or decoration items under a preview panel
 * that slides down over the grid when an item is tapped. setData sets the list and the mode.
 * onItemClick handles some leading positions itself. For any other item it scrolls the item into
 * view, slides the panel to translation 0 and calls LoadDataToShow, which uses cached files
 * directly or starts a background task. Progress goes to the host activity through
 * CheckResLoadState. mDialogState is shared by the animators and the scroll listener: each
 * animation frame sets 2, an opened panel ends at 1 and a hidden one at 0. The static
 * curSelectedTheme carries the theme chosen on the icon tab over to the decoration tab.
 */
package com.nl.launcher.diytheme.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.welrovan.nl.R;
import com.nl.launcher.diytheme.act.DIYThemeActivity;
import com.nl.launcher.diytheme.adapter.DIYThemeAdapter;
import com.nl.launcher.diytheme.model.DecorateBean;
import com.nl.launcher.diytheme.model.OnLoadDataListener;
import com.nl.launcher.diytheme.model.ThemeIconBeans;
import com.nl.launcher.diytheme.task.DecorateWorkerTask;
import com.nl.launcher.diytheme.task.IconThemeWokerTask;
import com.nl.launcher.diytheme.util.DIYUtils;
import com.welrovan.theme.store.model.WallpaperInfo;
import com.welrovan.theme.store.util.FileUtils;
import com.nl.launcher.util.FileUtil;
import com.nl.launcher.util.UIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DIYThemeView extends FrameLayout implements DIYThemeAdapter.OnItemClickListener {

    FrameLayout mDisplayDialog;
    RecyclerView mRecyclerView;
    android.support.v7.widget.GridLayoutManager gridLayoutManager;

    /**
     * Only 0, 1 and 2 are set: 2 on every animation frame, 1 after an open animation, 0 after a
     * close. The scroll listener acts only in state 1.
     */
    private int mDialogState = 0;
    private ProgressBar mProgressBar;   //加载进度条
    /**
     * Elements are WallpaperInfo, ThemeIconBeans or DecorateBean, depending on showType. Grid
     * positions are offset from list indexes by two, or by three on the decoration tab when the
     * current theme has a decoration.
     */
    private List data;

    public static String WALLPAPER = "wallpaper";
    public static String THEMEICON = "theme_icon";
    public static String DECORATE = "decorate";
    private DIYThemeAdapter mAdapter;
    /**
     * Static, so it is shared by every instance. It is set when a theme-icon preview loads and
     * cleared by the native-icon item. The decoration tab builds its theme path from it.
     */
    public static String curSelectedTheme = null;
    public static int useSelectdTheme = -1;     // 装饰图选择的类型：-1 使用本地 icon，2 使用当前主题
    private String showType = WALLPAPER;
    private DIYThemeIconPreview themeIconView;
    private ImageView wallpaperView;
    private ShowDecoratePreview mDecoratePreview;
    /**
     * Reset to -1 by setData and whenever the panel is dismissed, so tapping the same item again
     * reopens it.
     */
    int curClickPosition = -1;      // 当前点击的位置

    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Running loads are kept so they can be cancelled with cancel(true) before a newer load for
     * the same preview starts.
     */
    private List<DecorateWorkerTask> decorateTask = new ArrayList<>();
    private List<IconThemeWokerTask> iconTask = new ArrayList<>();

    /**
     * 设置一个自定义监听去通知activity中的按钮处理
     */
    public interface CheckResLoadState {
        public void loadDone();
        public void startload();
    }

    /**
     * Assigned in init by casting the context, so this view must be inflated inside
     * DIYThemeActivity or init throws ClassCastException.
     */
    public CheckResLoadState resLoadListener;

    public DIYThemeView(Context context) {
        super(context);
        init(context);
    }

    public DIYThemeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * 预览框滑出后，收尾对话框状态
     */
    private void finishDialogScrollOut() {
        // The animator does not move anything. It holds state 2 for 200 ms, so the scroll listener
        // ignores the panel, then sets 0 and clears curClickPosition.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(200L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setDialogState(2);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setDialogState(0);
                curClickPosition = -1;
            }
        });
        animator.start();
    }

    /**
     * 预览框跟随 RecyclerView 的滑动距离上移，最多移出自身高度
     */
    private void followScrollOffset() {
        // Example: with a 300 px panel, a scroll offset of 120 gives translationY -120, and an
        // offset of 450 is clamped to -300.
        int scrollOffset = mRecyclerView.computeVerticalScrollOffset();
        if (scrollOffset <= mDisplayDialog.getHeight()) {
            mDisplayDialog.setTranslationY(-scrollOffset);
        } else {
            mDisplayDialog.setTranslationY(-mDisplayDialog.getHeight());
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.diy_view, this, true);
        mDisplayDialog = (FrameLayout) findViewById(R.id.display_dialog);
        mDecoratePreview = (ShowDecoratePreview) findViewById(R.id.decorate_display);
        wallpaperView = (ImageView) findViewById(R.id.wallpaper_display);
        themeIconView = (DIYThemeIconPreview) findViewById(R.id.theme_icon_display);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Three columns, so each grid row holds positions 3k to 3k+2.
        gridLayoutManager = new GridLayoutManager(context, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mProgressBar = (ProgressBar) findViewById(R.id.load);
        resLoadListener = (DIYThemeActivity) getContext();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires only while the panel is shown (state 1). It sets state 2 before closing,
                // so later scroll callbacks skip this branch during the close animation.
                if (recyclerView.getScrollY() < mDisplayDialog.getTranslationY() && mDialogState != 2 && mDialogState == 1) {
                    mDialogState = 2;
                    closeDropDownDialog();
                    curClickPosition = -1;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a fully opened panel follows the grid. While an animation is running or the
                // panel is hidden, scrolling leaves it alone.
                if (mDialogState != 1) {
                    return;
                }
                followScrollOffset();
                // Once the panel has been pushed fully off screen, it is treated as dismissed.
                if (mDisplayDialog.getTranslationY() <= -mDisplayDialog.getHeight()) {
                    finishDialogScrollOut();
                }
            }
        });
        // 200 by 320 dp, converted to pixels for the current screen density.
        imageWidth = UIUtil.dip2px(context, 200);
        imageHeight = UIUtil.dip2px(context, 320);
    }


    /**
     * true shows the decoration preview and hides the theme-icon preview; false does the reverse.
     * The wallpaper view is not touched.
     */
    public final void collocterViewVisiably(boolean is) {
        if (is) {
            mDecoratePreview.setVisibility(View.VISIBLE);
            themeIconView.setVisibility(View.GONE);
        } else {
            mDecoratePreview.setVisibility(View.GONE);
            themeIconView.setVisibility(View.VISIBLE);
        }
    }

    public final void setData(List dataList, String type) {
        curClickPosition = -1;
        data = dataList;
        showType = type;
        // The current wallpaper is loaded only while the wallpaper view has no drawable, so a
        // preview already chosen survives switching tabs.
        if (TextUtils.equals(showType, WALLPAPER) && dataList != null && wallpaperView.getDrawable() == null) {
            wallpaperView.setImageBitmap(DIYUtils.getCurrentWallpaper(getContext()));
        }
        // The adapter is created once and this view becomes its click listener. Later calls only
        // swap its data and try to bring position 0 back into view.
        if (mAdapter == null) {
            mAdapter = new DIYThemeAdapter(dataList, type, getContext());
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(this);
        } else {
            mAdapter.setData(dataList, type);
            scrollSpecificPositionToBottom(0);  // 切换 tab 时返回到初始位置
        }
    }

    @Override
    public final void onItemClick(int position) {
        // A repeat tap on the item already shown is ignored until curClickPosition is reset.
        if (curClickPosition == position) {
            return;
        }
        curClickPosition = position;
        // On the wallpaper tab, position 1 opens the system picker for any image with request code
        // 5. The result arrives in the activity's onActivityResult, and the panel does not open.
        if (TextUtils.equals(showType, WALLPAPER) && position == 1) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            ((DIYThemeActivity) getContext()).startActivityForResult(intent, 5);
            return;
        } else if (TextUtils.equals(showType, THEMEICON) && position == 1) {
            if (position == 1) {
                themeIconView.LoadNativeIcon();
            }
            curSelectedTheme = null;
            return;
        } else if (TextUtils.equals(showType, DECORATE) && (position == 1 || position == 2)) {
            if (position == 1) {
                mDecoratePreview.readLocalDIYIcon();
                mDecoratePreview.setTag(null);
                useSelectdTheme = -1;
                return;
            }
            if (position == 2 && DIYUtils.checkCurThemeHasDecorate(FileUtil.THEME_FILE_PATH + curSelectedTheme + "_preview")) {
                useSelectdTheme = 2;
                if (curSelectedTheme != null && DIYUtils.checkResAvailable(FileUtil.THEME_FILE_PATH + curSelectedTheme + "_preview")) {
                    mDecoratePreview.useCurThemeDecorate(FileUtil.THEME_FILE_PATH + curSelectedTheme + "_preview");
                }
                return;
            }
        }

        // The item is moved before the panel slides down, so the panel does not cover it.
        scrollSpecificPositionToBottom(position);   // 将要展示的预览内容不完整显示时，调整 RecyclerView 位置
        //展示预览图
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mDisplayDialog, "translationY", mDisplayDialog.getTranslationY(), 0);
        objectAnimator.setDuration(400);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                LoadDataToShow(position);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Position 1 ends in state 0 instead of 1, so the scroll listener will not move
                // the panel afterwards.
                if (position == 1) {
                    setDialogState(0);
                } else {
                    setDialogState(1);
                }
            }
        });
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setDialogState(2);
            }
        });
        objectAnimator.start();
    }


    /**
     * 将 RecyclerView 滑动到合适位置，使选中的 Item 完整显示出来
     */
    public final void scrollSpecificPositionToBottom(int result) {
        // getChildAt indexes only the attached children, so the adapter position is turned into a
        // child index by subtracting the first visible position. Example: first visible 6, tapped
        // 8 gives child 2. If its top is at 500 px and the panel is 300 px high, the grid scrolls
        // by 200. A negative amount scrolls the other way, and nothing happens when the item is
        // not on screen.
        int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();  // 第一个显示的 item 的 position
        int lastPosition = gridLayoutManager.findLastVisibleItemPosition();   // 最后一个显示的 item 的 position
        View clickedView = mRecyclerView.getChildAt(result - firstPosition);    //点击 index 的view
        if (firstPosition <= result && result <= lastPosition && clickedView != null) {    //在前台显示
            int moveHeight = mRecyclerView.getChildAt(result - firstPosition).getTop() - mDisplayDialog.getHeight();
            mRecyclerView.smoothScrollBy(0, moveHeight);
        }
    }

    /**
     * 折叠预览图
     */
    public final void closeDropDownDialog() {
        // Always starts from 0, wherever the panel is, and moves linearly up by its full height
        // over 300 ms. It sets state 2 on each frame and 0 at the end.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mDisplayDialog, "translationY", 0, -mDisplayDialog.getHeight());
        objectAnimator.setDuration(300);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setDialogState(0);
            }
        });
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setDialogState(2);
            }
        });
        objectAnimator.start();
    }

    public final int getDialogState() {
        return mDialogState;
    }

    public final void setDialogState(int mDialogState) {
        this.mDialogState = mDialogState;
    }

    /**
     * Runs at the start of the open animation. It branches on showType, turns the grid position
     * into a data index, then fills the matching preview and stores the chosen bean as that view's
     * tag.
     */
    public final void LoadDataToShow(int index){
        // Positions 0 and 1 are not list entries on this tab, so position 5 reads data[3].
        if (TextUtils.equals(showType, WALLPAPER) && index > 1) {
            WallpaperInfo wallpaperDataBeans = (WallpaperInfo) data.get(index - 2);
            mProgressBar.setVisibility(VISIBLE);
            resLoadListener.startload();
            // Both branches load the full url with Picasso. The first needs the local filePath to
            // exist; the second needs a non-empty thumbUrl. With neither, only the placeholder
            // background is set.
            if (FileUtils.exists(wallpaperDataBeans.filePath)) {
                Picasso.with(getContext()).load(wallpaperDataBeans.url).placeholder(R.drawable.ic_load_images).into(wallpaperView, new Callback() {
                    @Override
                    public void onSuccess() {
                        mProgressBar.setVisibility(GONE);
                        resLoadListener.loadDone();
                    }

                    @Override
                    public void onError() {
                        // A failed load hides the progress bar but does not call loadDone.
                        mProgressBar.setVisibility(GONE);
                    }
                });
            } else if (!TextUtils.isEmpty(wallpaperDataBeans.thumbUrl)) {
                Picasso.with(getContext()).load(wallpaperDataBeans.url).placeholder(R.drawable.ic_load_images).into(wallpaperView, new Callback() {
                    @Override
                    public void onSuccess() {
                        mProgressBar.setVisibility(GONE);
                        resLoadListener.loadDone();
                    }

                    @Override
                    public void onError() {
                        mProgressBar.setVisibility(GONE);
                    }
                });
            } else {
                wallpaperView.setBackgroundResource(R.drawable.ic_load_images);
            }
            wallpaperView.setTag(wallpaperDataBeans);
        } else if (TextUtils.equals(showType, THEMEICON)) {
            // Same offset of two. Remembering the theme name lets the decoration tab find this
            // theme's decoration files.
            final ThemeIconBeans themeIconBeans = (ThemeIconBeans) data.get(index - 2);
            curSelectedTheme = themeIconBeans.theme_name_cn;
            // A usable cached preview is shown straight away. Pending icon tasks are cancelled
            // first, so an older download cannot draw over it afterwards.
            if (DIYUtils.checkResAvailable(FileUtil.THEME_FILE_PATH + themeIconBeans.theme_name_cn + "_preview")) {
                if(iconTask.size() > 0){
                    for (int i = 0; i < iconTask.size(); i++) {
                        iconTask.get(i).cancel(true);
                    }
                    iconTask.clear();
                }

                mProgressBar.setVisibility(GONE);
                resLoadListener.loadDone();
                themeIconView.LoadBitmap(themeIconBeans.theme_name_cn);
            } else {
                // Anything under the theme's preview path is deleted first, then a single new task
                // downloads into themeIconView and reports back through OnLoadDataListener.
                DIYUtils.delete(new File(FileUtil.THEME_FILE_PATH + themeIconBeans.theme_name_cn + "_preview"));
                if(mProgressBar.getVisibility()!= VISIBLE)
                mProgressBar.setVisibility(VISIBLE);
                resLoadListener.startload();
                if(iconTask.size() > 0){
                    for (int i = 0; i < iconTask.size(); i++) {
                        iconTask.get(i).cancel(true);
                    }
                    iconTask.clear();
                }
                IconThemeWokerTask iconThemeWokerTask = new IconThemeWokerTask(themeIconBeans, themeIconView, null, new OnLoadDataListener() {
                    @Override
                    public void loadDataSuccess(Object bitmap) {
                        mProgressBar.setVisibility(GONE);
                        resLoadListener.loadDone();
                    }

                    @Override
                    public void loadDataFailed() {
                        mProgressBar.setVisibility(GONE);
                    }
                });
                iconTask.add(iconThemeWokerTask);
                // On API 12 and below, execute() is used. Newer levels pass THREAD_POOL_EXECUTOR
                // explicitly so the task does not queue behind other AsyncTasks on the default
                // serial executor.
                if (Build.VERSION.SDK_INT <= 12) {
                    iconThemeWokerTask.execute();
                } else {
                    iconThemeWokerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            themeIconView.setTag(themeIconBeans);
        } else if (TextUtils.equals(showType, DECORATE)) {
            // Choosing any listed decoration clears the choice of the current theme's decoration
            // made through position 2.
            useSelectdTheme = -1;
            DecorateBean decorateBeans;
            // A theme with its own decoration adds an extra leading item at position 2, so the
            // offset grows to three. Example: position 5 reads data[2] in that case and data[3]
            // otherwise.
            if (DIYUtils.checkCurThemeHasDecorate(FileUtil.THEME_FILE_PATH + curSelectedTheme + "_preview")) {
                decorateBeans = (DecorateBean) data.get(index - 3);
            } else {
                decorateBeans = (DecorateBean) data.get(index - 2);
            }

            // A decoration counts as cached when its hidden folder under ROOT_PATH passes
            // checkResAvailable. It is then drawn directly after pending decoration tasks are
            // cancelled.
            if (DIYUtils.checkResAvailable(FileUtil.ROOT_PATH + "/.DIY_decorate_temple/." + decorateBeans.name)) {
                if(decorateTask.size() > 0){
                    for (int i = 0; i < decorateTask.size(); i++) {
                        decorateTask.get(i).cancel(true);
                    }
                    decorateTask.clear();
                }
                mProgressBar.setVisibility(GONE);
                mDecoratePreview.LoadBitmap(decorateBeans.name);
                resLoadListener.loadDone();
            } else {
                DIYUtils.delete(new File(FileUtil.ROOT_PATH + "/.DIY_decorate_temple/." + decorateBeans.name));
                if(mProgressBar.getVisibility() != VISIBLE)
                mProgressBar.setVisibility(VISIBLE);
                resLoadListener.startload();

                DecorateWorkerTask decorateWorkerTask = new DecorateWorkerTask(decorateBeans, mDecoratePreview, new OnLoadDataListener() {
                    @Override
                    public void loadDataSuccess(Object bitmap) {
                        mProgressBar.setVisibility(GONE);
                        resLoadListener.loadDone();
                    }

                    @Override
                    public void loadDataFailed() {
                        mProgressBar.setVisibility(GONE);
                    }

                });
                // Earlier tasks are cancelled just before the new one is recorded, so the list
                // holds only the newest task.
                if(decorateTask.size() > 0){
                    for (int i = 0; i < decorateTask.size(); i++) {
                        decorateTask.get(i).cancel(true);
                    }
                    decorateTask.clear();
                }
                decorateTask.add(decorateWorkerTask);
                if (Build.VERSION.SDK_INT <= 12) {
                    decorateWorkerTask.execute();
                } else {
                    decorateWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            mDecoratePreview.setTag(decorateBeans);
        }


    }
    /**
     * Accessors let other code read the previews' images and tags and drive the progress bar and
     * grid.
     */
    public final ImageView getWallpaperView() {
        return wallpaperView;
    }

    public final DIYThemeIconPreview getThemeIconView() {
        return themeIconView;
    }

    public final ShowDecoratePreview getDecoratePreview() {
        return mDecoratePreview;
    }

    public final ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public final RecyclerView getRecyclerView(){
        return mRecyclerView;
    }

}
