/*
 * Shows the launcher model's apps as pages of checkable icons so the user can pick a set of apps.
 * init copies the model's app list, filters it by mode, moves selected apps to the front, works
 * out the page count and posts a page rebuild. syncPages then creates one empty SimpleCellLayout
 * per page, and syncPageItems has that page fill itself from mApps. The pages read mApps and
 * mSelectedApps straight from this view and send icon clicks back to onClick. onClick adds or
 * removes the app's ComponentName in mSelectedApps, up to mHighLimit entries, and getSelectedApps
 * hands the picks out in the order they were made.
 */
package com.nl.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welrovan.nl.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 设置界面的所有应用的页面
 *
 */
@SuppressWarnings("FloatMath")
class SimpleAllAppsView extends PagedView implements View.OnClickListener
{
    /**
     * 正在选中的应用集合
     */
    LinkedHashSet<ComponentName> mSelectedApps;   // 正在选中的应用

    /**
     * 用于缓存应用图标
     */
    IconCache mIconCache;

    /**
     * 用于获取应用信息的工具类
     */
    PackageManager mPackageManager;

    /**
     * 应用名缓存
     */
    HashMap<Object, CharSequence> mLabelCache;

    /**
     * 提供应用到信息
     */
    LauncherModel mModel;
    DeviceProfile grid;

    /**
     * 数据源,装载所有需要显示到应用信息
     */
    List<AppInfo> mApps;

    /**
     * 页数
     */
    int mPages;

    /**
     * 最高可添加数，超过这个数目则无法选中该应用
     */
    int mHighLimit = 1000;
    
    /**
     * The context is cast to Activity only when the launcher has no dynamic grid yet; in that case
     * the screen is closed and the model, caches and selection set are not assigned.
     */
    public SimpleAllAppsView (Context context, AttributeSet attrs, int defStyle)
    {
        // The defStyle argument is not passed on, so the superclass always gets 0.
        super (context, attrs, 0);

        LauncherAppState app = LauncherAppState.getInstance ();

        DynamicGrid dynamicGrid = app.getDynamicGrid ();
        if (dynamicGrid == null)
        {
            ((Activity) context).finish ();
        }
        else
        {

            grid = dynamicGrid.getDeviceProfile ();
            mModel = app.getModel ();

            setAlwaysDrawnWithCacheEnabled(false);

            mIconCache = app.getIconCache ();
            mPackageManager = context.getPackageManager ();
            mLabelCache = new HashMap<> ();

            // Insertion-ordered, so getSelectedApps returns apps in the order they were picked,
            // and a set holds each ComponentName at most once.
            mSelectedApps = new LinkedHashSet<> ();
        }
    }

    public SimpleAllAppsView (Context context, AttributeSet attrs)
    {
        this (context, attrs, 0);
    }

    public SimpleAllAppsView (Context context)
    {
        this (context, null);
    }

    /**
     * 初始化所有显示信息
     */
    public final void init(int showAppsMode)
    {
        ArrayList<AppInfo> apps = null;

        // 根据不同场景做不同处理：-200 为文件夹模式，-101、-100 为启动器模式，其他模式不加载数据
        boolean isFolderMode = showAppsMode == -200;
        // Only these three modes fill the list. The model's list is copied first, so the filters
        // and sorts below change the copy and not the model's list.
        if (isFolderMode || showAppsMode == -101 || showAppsMode == -100)
        {
            // mModel 提供所有的应用信息
            apps = (ArrayList<AppInfo>) mModel.mBgAllAppsList.data.clone();

            // Taken from the copy before any filter runs, and removeAll/addAll below put every one
            // of these apps back at the front, whatever the filters do to apps.
            ArrayList<AppInfo> tSelectedApps = new ArrayList<AppInfo>();

            for (int i = 0; i < apps.size(); i++)
            {
              if (mSelectedApps.contains(apps.get(i).componentName))
              {
                tSelectedApps.add(apps.get(i));
              }
            }

            // 隐藏隐藏应用和私有应用
            Launcher.hideAndPfolderAppIfNeeds (getContext (), apps);

            if (isFolderMode)  // 文件夹模式
            {
                // 文件夹模式下，隐藏文件夹中的应用
                Launcher.folderAppIfNeeds (getContext (), apps);
            }
            else    // 启动器 选择应用
            {
                // 启动器模式下，隐藏仅在文件夹中显示的应用
                Launcher.folderSelectAppIfNeeds (getContext (), apps, getSelectedApps());
            }

            // Both lists are sorted by name on their own, then the selected block is put in front.
            // A selected app that survives the filters is taken out of the sorted part, so it
            // shows only once, at the top.
            Collections.sort (apps, LauncherModel.getAppNameComparator());
            Collections.sort (tSelectedApps, LauncherModel.getAppNameComparator());
            // Example: sorted apps [A, B, C, D] with D and B selected become [A, C] after
            // removeAll, then [B, D, A, C] after addAll.
            apps.removeAll(tSelectedApps);
            apps.addAll(0, tSelectedApps);
        }
        mApps = apps;

        // 获取横向屏或者竖向屏的值，true是横向屏，false是竖向屏
        boolean landscape = getResources ().getConfiguration ().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        
        // 如果为横屏模式，则显示3*4的格式
        int tCellCountX = landscape ? 3 : 4;
        // A portrait phone page holds 4 x 4 = 16 icons and a landscape one 3 x 4 = 12.
        // SimpleCellLayout lays landscape out as 4 columns by 3 rows, also 12, so its per-page
        // slices match the page count here.
        int tCellCountY = 4;

        // 判断是否为平板，如果是平板，则宽7高4
        if (getResources ().getBoolean (R.bool.is_tablet))
        {
            // Tablets use 7 x 4 = 28 cells in either orientation. For example, 30 apps give
            // ceil(30 / 28) = 2 pages, and an empty list gives 0 pages.
            tCellCountX = landscape ? 7 : 7;
            tCellCountY = landscape ? 4 : 4;
        }

        // 根据最新的数据源和单个PAGE的格子数，计算总共多少Page
        mPages = (int) FloatMath.ceil (mApps.size () / (float) (tCellCountX * tCellCountY));

        // 获取边距，将四周均设置成边距
        int paddingLeft = getResources ().getDimensionPixelSize (R.dimen.apps_select_view_padding);

        // 设置边距以及Page间距
        setPadding (paddingLeft, paddingLeft, paddingLeft, paddingLeft);
        // The same padding value also serves as the gap between pages.
        setPageSpacing (paddingLeft);

        // 设置外层标记，告知数据源已准备OK
        post (new Runnable ()
        {
            @Override
            public void run ()
            {
				// This is posted rather than run inline, so marking the data ready and rebuilding
				// the pages happen on a later pass of the UI thread, after mApps, mPages and the
				// padding are all set.
				setDataIsReady();
				invalidatePageData(); // 同步页面
            }
        });
    }

    /**
     * 提供被选中到应用图标供外层使用
     */
    public final ArrayList<ComponentName> getSelectedApps()
    {
        // Builds a new list in the set's insertion order, so callers can change it without
        // touching mSelectedApps.
        ArrayList<ComponentName> selectedApps = new ArrayList<ComponentName>();
        java.util.Iterator<ComponentName> iter = mSelectedApps.iterator();
        while (iter.hasNext())
        {
          selectedApps.add((ComponentName) iter.next());
        }
        return selectedApps;
    }
    
    @Override
		public final void syncPages()
    {
        // Throws away all old pages before adding mPages new empty ones. Their icons are filled in
        // later, one page at a time, through syncPageItems.
        removeAllViews ();

        PagedView.LayoutParams tLayoutParam = new PagedView.LayoutParams (
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Context context = getContext ();
        for (int i = 0; i < mPages; i++)
        {
            SimpleCellLayout tCellLayout = new SimpleCellLayout (context, this);
            addView (tCellLayout, tLayoutParam);
        }
    }

    @Override
		public final void syncPageItems(int page, boolean immediate)
    {
        // The cast relies on every page having been added by syncPages. The page takes the slice
        // of mApps that belongs to its index.
        SimpleCellLayout tCellLayout = (SimpleCellLayout) getPageAt (page);
        tCellLayout.syncPageItems (page);
    }

    @Override
    public void onClick(View v)
    {
        // 获取应用信息，构建ComponentName，再勾选
        Object tag = v.getTag ();
        if (tag instanceof AppInfo)
        {
            // 选择操作，是否更新(当达到上限后多余操作就不需要再更新)
            boolean isChange = true;

            AppInfo info = (AppInfo) tag;
            ComponentName name = info.componentName;

            // Clicking a checked icon unchecks it. Clicking an unchecked icon adds it unless the
            // set already holds mHighLimit names. Example: with 1000 picked, the next new pick
            // shows the limit toast and leaves the set unchanged.
            if (mSelectedApps.contains (name)) // 去勾选
            {
                mSelectedApps.remove (name);
            }
            else   // 勾选
            {
                if (mSelectedApps.size () >= mHighLimit) // 上限判断
                {
                    // Only when a pick is refused is the item view reset to unchecked, so its
                    // check mark matches the unchanged set.
                    Toast.makeText (getContext (),
                        getContext ().getString (R.string.app_select_limit, mHighLimit),
                        Toast.LENGTH_SHORT).show ();

                    // 不更新
                    isChange = false;
                }
                else
                {
                    mSelectedApps.add (name);
                }
            }

            // 未能勾选时，恢复为未勾选状态
            if (!isChange && v instanceof AppItemLayout)
            {
                ((AppItemLayout) v).setUnchecked ();
            }
        }
    }

    @Override
    public void onChildViewAdded (View parent, View child)
    {
        // Only the child is passed to the superclass's one-argument onChildViewAdded; the parent
        // argument is dropped.
        super.onChildViewAdded (child);
    }

    @Override
		public final void setPageIndicator(boolean isCustomAllAppsPage)
    {
        super.setPageIndicator (isCustomAllAppsPage);
        PageIndicator tPageIndicator = getPageIndicator ();

        // 选择应用时 Page指示器不出现数字
        if (null != tPageIndicator)
        {
            // Forces the plain indicator style after the superclass has set the indicator up,
            // whichever flag was passed in.
            tPageIndicator.setmIndicatorType (PageIndicator.TYPE_NORMAL);
        }
    }
}
