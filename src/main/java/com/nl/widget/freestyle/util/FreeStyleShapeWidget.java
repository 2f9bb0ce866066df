/*
 * Lays out a ring of app shortcuts for a free-style widget. getPosition places each slot on a
 * circle centred in a square half the screen wide. getView builds each slot's view from the
 * selected app stored at that position, or an add placeholder when none is stored there. Icons and
 * titles come from a copy of the launcher model's app list, which is filled from the package
 * manager when the model has not loaded yet. A mode flag, switched by refresh from 0 (edit) to 1
 * (show), picks sizes and layouts and decides whether a click opens app selection or launches the
 * app.
 */
package com.nl.widget.freestyle.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.nl.R;
import com.nl.launcher.AppInfo;
import com.nl.launcher.AppsSelectActivity;
import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherAppState;
import com.nl.launcher.LauncherModel;
import com.nl.launcher.setting.data.SettingData;

import java.util.ArrayList;
import java.util.List;

/**
 * 形状
 */
public final class FreeStyleShapeWidget implements ShapeView.ShapeStyle {
    private List<AppInfo> allApps;// 所有应用集合，需要通过组件信息获取对应的图标和名称
    private List<FreeStyleAppInfo> selectedApps = new ArrayList<FreeStyleAppInfo>();// 已经选择的，需要显示在widget中的自由应用集合
    private int widgetId;
    /**
     * Package-private so IconTouchListener can load its animations from this context.
     */
    Context context;
    private boolean showTitles = false;
    private int itemCount;
    private int screenWidth;
    private int mode = 0;// 显示的模式 0 =编辑模式，添加图标； 1 = 应用显示模式
    /**
     * One listener is shared by every app view, so its pressed flag covers all icons of this
     * widget at once.
     */
    private View.OnTouchListener touchListener = new IconTouchListener(this);

    public FreeStyleShapeWidget(Context context) {
        this.context = context;
        // 获取屏幕宽度
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // 获取所有的app
        LauncherModel mModel = LauncherAppState.getInstance().getModel();
        // Shallow copy of the model's list, so apps appended by loadApps go only into this
        // widget's copy.
        allApps = (ArrayList<AppInfo>) mModel.mBgAllAppsList.data.clone();
        if (allApps.size() == 0) { // 应用还没有加载时 allApps 为空，需要通过系统api查询
            loadApps(mModel, context);
        }
    }

    private void loadApps(LauncherModel mModel, Context context) {
        final PackageManager packageManager = context.getPackageManager();

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Every activity that can appear in a launcher, matched by ACTION_MAIN with
        // CATEGORY_LAUNCHER.
        final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        if (apps != null && !apps.isEmpty()) {
            // Stays null outside guest mode, so no app is skipped then.
            String hideApps = null;
            if (Launcher.isGuestMode) {
                hideApps = SettingData.getCommonSetHiddenAppsForGuestMode(context);
            }

            final int count = apps.size();
            for (int i = 0; i < count; i++) {
                final ResolveInfo resolveInfo = apps.get(i);

                ComponentName cn = new ComponentName(
                        resolveInfo.activityInfo.applicationInfo.packageName,
                        resolveInfo.activityInfo.name);
                String app = cn.flattenToString();
                // The hidden list is matched as text, with each entry ending in a semicolon: a
                // component flattened as pkg/.Main is skipped when the list contains pkg/.Main;
                // somewhere in it.
                if (hideApps != null && hideApps.contains(app + ";")) {
                    continue; // 访客模式下隐藏的应用不能选择
                }

                // Icon and title are resolved through the model's icon cache.
                AppInfo appInfo = new AppInfo(resolveInfo, mModel.mIconCache);
                allApps.add(appInfo);
            }
        }
    }

    @Override
    public View getView(int position) {
        // Slot width; edit mode and show mode read different dimension resources.
        final int widgetIconSize;
        switch (mode) {
            case 0:
                widgetIconSize = context.getResources().getDimensionPixelSize(
                        R.dimen.kk_freewidget_add_itrm_size);
                break;
            case 1:
                widgetIconSize = context.getResources().getDimensionPixelSize(
                        R.dimen.app_icon_size);
                break;
            default:
                widgetIconSize = 0;
                break;
        }

        // Only the first selected entry whose position matches is used, because the method returns
        // from inside this loop.
        for (FreeStyleAppInfo info : selectedApps) {
            if (info.position != position) {
                continue;
            }
            // info.componentName 在所有app中查询，获取对应的当前应用的图标名称等信息
            ComponentName com = info.componentName;
            AppInfo app = null;
            // Linear search by component; an app not in allApps, such as one hidden in guest mode,
            // gives no match.
            for (AppInfo info2 : allApps) {
                if (info2.componentName.equals(com)) {
                    app = info2;
                    break;
                }
            }
            View view = null;
            // A selected app that can no longer be found yields null rather than a placeholder, so
            // the caller must cope with a missing view for that slot.
            if (app == null) {
                view = null;
            } else {
                final int layotId;
                switch (mode) {
                    case 0:
                        layotId = R.layout.freestyle_widget_shapetemplate_app_item_editmodle;
                        break;
                    case 1:
                        layotId = R.layout.freestyle_widget_shapetemplate_app_item_showmodel;
                        break;
                    default:
                        layotId = 0;
                        break;
                }

                view = View.inflate(context, layotId, null);
                ImageView iconImageView = (ImageView)view.findViewById(R.id.icon);
                TextView titleView = (TextView)view.findViewById(R.id.title);
                iconImageView.setImageBitmap(app.iconBitmap);

                view.setOnTouchListener(touchListener);

                if (showTitles) {
                    titleView.setText(app.title);
                } else {
                    titleView.setVisibility(View.GONE);
                }

                // 点击时通过 tag 启动对应的应用
                view.setTag(com);
            }
            if (view == null) {
                return null;
            }
            // App views are slot-wide and as tall as icon plus title need; the id carries the slot
            // position that clickListener reads back.
            ViewGroup.LayoutParams paramsa = new ViewGroup.LayoutParams(widgetIconSize, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(paramsa);
            view.setOnClickListener(clickListener);
            view.setId(position);
            return view;
        }
        // No app is stored for this slot, so a square add button is built; it has no tag, so in
        // show mode a click on it opens app selection instead of launching.
        View view = View.inflate(context, R.layout.freestyle_widget_additem, null);
        ViewGroup.LayoutParams paramsa = new ViewGroup.LayoutParams(widgetIconSize, widgetIconSize);
        view.setLayoutParams(paramsa);
        view.setOnClickListener(clickListener);
        view.setId(position);
        return view;
    }

    /**
     * Reads the slot from the view id. In edit mode any click opens app selection for that slot
     * with the setting-change action. In show mode a tagged view launches its component, and an
     * untagged add button opens selection with the widget-change action. selectedApps is cast to
     * ArrayList here, so setAppInfos must be given an ArrayList.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = v.getId();
            switch (mode) {

                case 0: {
                    AppsSelectActivity.startAppsSelectActivityByFreeStyleWidget(context,
                            widgetId, pos,
                            "com.nl.kkwidget.ACTION_FREE_STYLE_SETTING_CHANGE",
                            (ArrayList<FreeStyleAppInfo>) selectedApps, itemCount);
                }
                    break;
                case 1: {
                    Object tag = v.getTag();
                    ComponentName component = null;
                    if (null != tag) {
                        component = (ComponentName) v.getTag();
                        final Intent intent = new Intent();
                        // NEW_TASK lets the launch start from a context that is not an activity; a
                        // failed launch, such as for an app that is gone, is swallowed and the
                        // click does nothing.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.setComponent(component);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            // intentionally ignored
                        }
                    } else {
                        AppsSelectActivity.startAppsSelectActivityByFreeStyleWidget(context,
                                widgetId, pos,
                                "com.nl.kkwidget.ACTION_FREE_STYLE_WIDGET_CHANGE",
                                (ArrayList<FreeStyleAppInfo>) selectedApps, itemCount);
                    }
                }
                    break;
            }
        }
    };

    @Override
    public int getCount() {
        // Set through setCount; the same value is the divisor for the angle step in getPosition.
        return itemCount;
    }

    @Override
    public void setShowAppTitle(boolean is) {
        this.showTitles = is;

    }

    @Override
    public int getRowCount() {
        return 6;
    }

    @Override
    public int getColumnCount() {
        return 20;
    }

    @Override
    public int getLayoutMode() {
        return 14;
    }

    @Override
    public void setAppInfos(List<FreeStyleAppInfo> appInfos) {
        // Keeps the caller's list itself, not a copy; each entry's position field ties its app to
        // a slot.
        this.selectedApps = appInfos;
    }

    @Override
    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    @Override
    public void setCount(int count) {
        itemCount = count;
    }

    @Override
    public ShapeView.GridPosition getPosition(int position) {
        // The ring's centre on both axes is half the screen width, so the ring sits in a square
        // screenWidth wide.
        int height = screenWidth / 2;
        ShapeView.GridPosition pos;
        // 屏幕密度
        float densit = context.getResources().getDisplayMetrics().density;
        // 计算圆的半径
        int bj = (int) (screenWidth / 2.5f);
        // 几个圆就是360做等分
        double jiao = 360 / getCount();
        // 这边需要把角度转换成弧度，弧度 = 角度 * Math.PI / 180
        double y = height + bj * Math.sin((double) (jiao * position - 90) * (Math.PI / 180));
        double x = height + bj * Math.cos((double) (jiao * position - 90) * (Math.PI / 180));
        pos = new ShapeView.GridPosition((int) x, (int) y);
        return pos;
    }

    /**
     * Switches to show mode for good, since nothing in this class sets mode back to 0; views
     * already built keep their edit layout until getView runs again.
     */
    @Override
    public void refresh() {
        // 修改mode状态值
        this.mode = 1;
    }

    @Override
    public int getSwitchPattern() {
        return 101;
    }

    /**
     * 4, 6, 8, 10 or 12 apps: each count divides the 360 degrees of the ring evenly.
     */
    @Override
    public int getMinCount() {
        return 4;
    }

    @Override
    public int getMaxCount() {
        return 12;
    }

    @Override
    public int getStepCount() {
        return 4;
    }
}
