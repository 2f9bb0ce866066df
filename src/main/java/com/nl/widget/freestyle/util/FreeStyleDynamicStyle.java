/*
 * Lays out app icons for a free-style widget on one of two fixed point sets, with 12 or 14 slots,
 * and builds each slot's view. The constructor snapshots the launcher's app list and queries the
 * package manager when that list is empty. getView matches each stored FreeStyleAppInfo against
 * the snapshot to get its icon and title. The mode field switches between an edit look, where
 * every tap opens the app selector, and a show look set by refresh, where a tap on a filled slot
 * launches its app. ShapeView calls getCount, getView and getPosition, and FreeStyleWidgetView
 * pushes settings in through the setters.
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
import java.util.Iterator;
import java.util.List;

public final class FreeStyleDynamicStyle implements ShapeView.ShapeStyle {
    /**
     * appsCount chooses the point set in getPosition and sets how many slots ShapeView builds.
     */
    public int appsCount;
    private int widgetId;
    public int screenWidth;
    private boolean showAppTitle = false;
    private List<FreeStyleAppInfo> appInfos = new ArrayList<FreeStyleAppInfo>();
    private List<AppInfo> allAppInfos;
    /**
     * 0 is edit mode and 1 is show mode; refresh is the only code here that changes it.
     */
    private int mode = 0;
    public Context context;
    /**
     * One listener instance is shared by every item view, so its pressed state is shared too.
     */
    private View.OnTouchListener touchListener = new TouchAnimationListener(this);

    // 布局选择
    private int[][][] templateTable = new int[][][]{
        new int[][]{
            new int[]{6, 2},
            new int[]{8, 1},
            new int[]{10, 0},
            new int[]{12, 1},
            new int[]{12, 4},
            new int[]{10, 6},
            new int[]{8, 8},
            new int[]{6, 10},
            new int[]{4, 8},
            new int[]{2, 6},
            new int[]{0, 4},
            new int[]{0, 1},
            new int[]{2, 0},
            new int[]{4, 1}
        },
        new int[][]{
            new int[]{6, 3},
            new int[]{8, 1},
            new int[]{11, 2},
            new int[]{12, 4},
            new int[]{11, 6},
            new int[]{9, 8},
            new int[]{6, 10},
            new int[]{3, 8},
            new int[]{1, 6},
            new int[]{0, 4},
            new int[]{1, 2},
            new int[]{4, 1}
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // getView sets each slot view's id to its slot index, so the id tells the selector
            // which position to fill.
            int position = v.getId();
            switch (FreeStyleDynamicStyle.this.mode) {
            	case 0:
            		// Edit mode opens the selector even on a filled slot, and the selector reports
            		// back with the setting-change action.
            		AppsSelectActivity.startAppsSelectActivityByFreeStyleWidget(FreeStyleDynamicStyle.this.context, FreeStyleDynamicStyle.this.widgetId, position, "com.nl.kkwidget.ACTION_FREE_STYLE_SETTING_CHANGE", (ArrayList<FreeStyleAppInfo>) FreeStyleDynamicStyle.this.appInfos, FreeStyleDynamicStyle.this.appsCount);
                    break;
                case 1:
                    ComponentName componentName = (ComponentName) v.getTag();
                    if (componentName == null) {
                        // An empty slot in show mode opens the selector with the widget-change
                        // action, the one the host view's receiver listens for to refresh the
                        // widget.
                        AppsSelectActivity.startAppsSelectActivityByFreeStyleWidget(FreeStyleDynamicStyle.this.context, FreeStyleDynamicStyle.this.widgetId, position, "com.nl.kkwidget.ACTION_FREE_STYLE_WIDGET_CHANGE", (ArrayList<FreeStyleAppInfo>) FreeStyleDynamicStyle.this.appInfos, FreeStyleDynamicStyle.this.appsCount);
                    } else {
                        Intent intent = new Intent();
                        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not
                        // an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.setComponent(componentName);
                        FreeStyleDynamicStyle.this.context.startActivity(intent);
                    }

                    break;
            }

        }
    };

    public FreeStyleDynamicStyle(Context context) {
        this.context = context;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        LauncherModel model = LauncherAppState.getInstance().getModel();
        ArrayList<AppInfo> launcherAppInfo = model.mBgAllAppsList.data;
        // clone makes a separate list, so apps added in loadAllApps do not change the model's
        // list; the AppInfo elements themselves are shared.
        allAppInfos = (ArrayList<AppInfo>) launcherAppInfo.clone();
        // When the model holds no apps, the list is filled from the package manager instead.
        if (allAppInfos.size() == 0) {
            this.loadAllApps(model, context);
        }
    }

    private void loadAllApps(LauncherModel model, Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Matches every activity declared with the MAIN action and the LAUNCHER category.
        Intent mainIntent = new Intent("android.intent.action.MAIN", null);
        mainIntent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
        if (list != null && !list.isEmpty()) {
            String mAppsHiddenList = null;
            if (Launcher.isGuestMode) {
                // The hidden list is read only in guest mode. It is one string of flattened
                // component names, each followed by ";".
                mAppsHiddenList = SettingData.getCommonSetHiddenAppsForGuestMode(context);
            }
            for (int i = 0; i < list.size(); ++i) {
                ResolveInfo info = list.get(i);
                ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                String packageName = componentName.flattenToString();
                // Appending ";" keeps a name from matching as the start of a longer one; for
                // example "a/.B;" is not found in "a/.Bx;".
                if (mAppsHiddenList == null || !mAppsHiddenList.contains(packageName + ";")) {
                    AppInfo appInfo = new AppInfo(info, model.mIconCache);
                    this.allAppInfos.add(appInfo);
                }
            }

        }
    }

    @Override
    public final void refresh() {
        this.mode = 1;
    }

    @Override
    public final ShapeView.GridPosition getPosition(int index) {
        int x = 0;
        int y = 0;
        // Up to 12 apps use the 12-point set in templateTable[1]; 13 or more use the 14-point set
        // in templateTable[0]. Each entry is a cell, mapped to pixels as 14 columns and 12 rows
        // across the screen width. For example, with 12 apps index 0 is {6, 3}, so on a 1080-pixel
        // screen x = 7 * 1080 / 14 = 540 and y = 4 * 1080 / 12 = 360.
        if (appsCount < 13) {
            // An index past the end of the chosen set falls through to position (0, 0).
            if (index < 12) {
                x = (this.templateTable[1][index][0] + 1) * this.screenWidth / 14;
                y = (this.templateTable[1][index][1] + 1) * this.screenWidth / 12;
            }
        } else if (index < 14) {
            x = (this.templateTable[0][index][0] + 1) * this.screenWidth / 14;
            y = (this.templateTable[0][index][1] + 1) * this.screenWidth / 12;
        }

        return new ShapeView.GridPosition(x, y);
    }

    @Override
    public final int getRowCount() {
        // 12 rows and 14 columns are the divisors used in getPosition.
        return 12;
    }

    @Override
    public final int getColumnCount() {
        return 14;
    }

    @Override
    public final View getView(int index) {
        int size = 0;

        switch (this.mode) {
        	case 0:
        		// Edit mode sizes items with the add-item dimension and show mode with the
        		// launcher icon size; the size feeds the layout params below.
        		size = this.context.getResources().getDimensionPixelSize(R.dimen.kk_freewidget_add_itrm_size);
        		break;
            case 1:
            	size = this.context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
            	break;
        }

        for (FreeStyleAppInfo appInfo : appInfos) {
            // A slot is filled when a stored entry has this position; the first matching entry
            // wins.
            if (appInfo.position == index) {
                ComponentName componentName = appInfo.componentName;
                AppInfo launcherAppInfo = null;
                Iterator<AppInfo> iterator = this.allAppInfos.iterator();

                while (iterator.hasNext()) {
                    AppInfo info = iterator.next();
                    if (info.componentName.equals(componentName)) {
                        launcherAppInfo = info;
                        break;
                    }
                }

                View view = null;
                // An app missing from the snapshot returns null, and ShapeView then adds no view
                // for that slot.
                if (launcherAppInfo == null) {
                    return null;
                }

                switch (this.mode) {
                    case 0:
                    	view = View.inflate(this.context, R.layout.freestyle_widget_shapetemplate_app_item_editmodle, null);
                    	break;
                    case 1:
                    	view = View.inflate(this.context, R.layout.freestyle_widget_shapetemplate_app_item_showmodel, null);
                    	break;
                }

                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                TextView title = (TextView) view.findViewById(R.id.title);
                icon.setImageBitmap(launcherAppInfo.iconBitmap);
                view.setOnTouchListener(this.touchListener);
                if (this.showAppTitle) {
                    title.setText(launcherAppInfo.title);
                } else {
                    // The hidden title takes no space.
                    title.setVisibility(View.GONE);
                }

                // The tag carries the component for the click listener, which launches it in show
                // mode.
                view.setTag(componentName);
                // Width is fixed to size, while -2 is WRAP_CONTENT, so the height grows when a
                // title is shown.
                view.setLayoutParams(new ViewGroup.LayoutParams(size, -2));
                view.setOnClickListener(this.clickListener);
                view.setId(index);
                return view;
            }
        }

        // An index with no stored entry gets a square add-item placeholder that opens the selector
        // when tapped.
        View addItemView = View.inflate(this.context, R.layout.freestyle_widget_additem, null);
        addItemView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        addItemView.setOnClickListener(this.clickListener);
        addItemView.setId(index);
        return addItemView;
    }

    @Override
    public final void setShowAppTitle(boolean showAppTitle) {
        this.showAppTitle = showAppTitle;
    }

    @Override
    public final void setAppInfos(List<FreeStyleAppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    @Override
    public final void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    @Override
    public final void setCount(int count) {
        this.appsCount = count;
    }

    @Override
    public final int getCount() {
        return this.appsCount;
    }

    @Override
    public final int getSwitchPattern() {
        // Reports 102, the pattern under which FreeStyleWidgetView asks the factory for style 1.
        return 102;
    }

    @Override
    public final int getLayoutMode() {
        return 1;
    }

    /**
     * The heart fills one of its two point sets: 12 apps or 14 apps.
     */
    @Override
    public final int getMinCount() {
        return 12;
    }

    @Override
    public final int getMaxCount() {
        // A count of 13 also uses the 14-point set, and because ShapeView builds only getCount
        // views, the last point stays empty.
        return 14;
    }

    @Override
    public final int getStepCount() {
        return 1;
    }
}
