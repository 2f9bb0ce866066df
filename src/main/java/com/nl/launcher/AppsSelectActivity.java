/*
 * Shows an app grid where the user picks apps, in one of two modes chosen by the
 * "intent_start_type" extra. In mode 201 the chosen component names go back to the caller as the
 * activity result, together with the folder id and selection type it was given. In mode 202 the
 * grid edits the app slots of a free-style widget: onCreate loads the widget's stored infos, the
 * OK button rebuilds the slot list, saves it and sends a broadcast. The fields set in onCreate
 * (appInfos, outLimitInfos, position, higetLimit) are read later by resultFreeStyleWidget, so OK
 * only works after onCreate has run in the same mode.
 */
package com.nl.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.welrovan.nl.R;
import com.nl.widget.freestyle.util.FreeStyleAppInfo;
import com.nl.widget.freestyle.util.FreeStyleAppInfoStore;
import com.nl.analytics.EventLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsSelectActivity extends Activity {

    private SimpleAllAppsView mAllAppsView;
    private Button mOk;
    private Button mCancel;

    /**
     * Only mode 201 reads this from the intent, so in mode 202 it stays -100, and that value is
     * still passed to init.
     */
    private int mSelType = -100;
    private long mFolderId = -1L;
    private int startType;
    private ArrayList<FreeStyleAppInfo> appInfos = null;
    private ArrayList<FreeStyleAppInfo> outLimitInfos = new ArrayList<FreeStyleAppInfo>();
    private int widgetId;
    private String requestAction;
    private int position;
    private int higetLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps_selected_activity);
        mAllAppsView = (SimpleAllAppsView) findViewById(R.id.apps_content);
        PageIndicator indicator = (PageIndicator) findViewById(R.id.page_indicator);
        indicator.setDrawerLightStyleColor(Color.BLACK);

        Intent intent = getIntent();
        // A missing extra falls back to 201 (folder mode). Any value other than 201 or 202 runs
        // neither branch, so init is not called and OK does nothing.
        startType = intent.getIntExtra("intent_start_type", 201);
        switch (startType) {
            case 201:
                // The caller's current selection is copied into the view's selected set before
                // init is called.
                List<ComponentName> selAppList = intent.getParcelableArrayListExtra("apps");
                mSelType = intent.getIntExtra("appSelType", -100);
                mFolderId = intent.getLongExtra("appDrawerFolderId", -1L);
                if (null != selAppList) {
                    final SimpleAllAppsView allAppsView = mAllAppsView;
                    for (int i = 0; i < selAppList.size(); i++) {
                        ComponentName cn = selAppList.get(i);
                        allAppsView.mSelectedApps.add(cn);
                    }
                }
                mAllAppsView.init(mSelType);
                break;
            case 202:
                widgetId = intent.getIntExtra("intent_widget_id", -1);
                position = intent.getIntExtra("intent_widget_onclick_position", 0);
                requestAction = intent.getStringExtra("intent_widget_broadcast_receiver_action");
                // Reads back the list that startAppsSelectActivityByFreeStyleWidget saved just
                // before launching this activity.
                appInfos = FreeStyleAppInfoStore.loadAppInfos(this, widgetId, true);
                if (null != appInfos) {
                    higetLimit = intent.getIntExtra("intent_widget_select_hight_limit", 1000);
                    mAllAppsView.mHighLimit = higetLimit;
                    outLimitInfos.clear();
                    for (FreeStyleAppInfo info : appInfos) {
                        // Positions at or above the limit are set aside. With a limit of 4, infos
                        // at positions 4 and 5 move to outLimitInfos, are not shown as selected,
                        // and are added back on save.
                        if (info.getPosition() > (higetLimit - 1)) {
                            outLimitInfos.add(info);
                        }
                    }
                    for (FreeStyleAppInfo info : outLimitInfos) {
                        appInfos.remove(info);
                    }
                    final SimpleAllAppsView allAppsView = mAllAppsView;
                    for (FreeStyleAppInfo info : appInfos) {
                        allAppsView.mSelectedApps.add(info.getComponentName());
                    }
                }
                mAllAppsView.init(mSelType);
                break;
        }

        mOk = (Button) findViewById(R.id.button_ok);
        mOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Picks the result path from the mode read in onCreate.
                switch (startType) {
                    case 201:
                        resultFolder();
                        break;
                    case 202:
                        resultFreeStyleWidget();
                        break;
                }

            }
        });

        mCancel = (Button) findViewById(R.id.button_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel returns no data in either mode.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics resume and pause calls are paired across onResume and onPause.
        EventLogger.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogger.onPause(this);
    }

    /**
     * 选中新的组件，覆盖原来应用快捷方式.
     */
    protected final void resultFreeStyleWidget() {
        ArrayList<ComponentName> selectedApps = mAllAppsView.getSelectedApps();
        ArrayList<ComponentName> delComponentNames = new ArrayList<ComponentName>();
        ArrayList<FreeStyleAppInfo> unChangeInfos = new ArrayList<FreeStyleAppInfo>();
        // An existing info whose component name is found (compared with ==) in the selection keeps
        // its position. That name is removed from selectedApps, so only newly chosen apps are left
        // to place.
        for (FreeStyleAppInfo info : appInfos) {
            for (ComponentName name : selectedApps) {
                if (info.getComponentName() == name) {
                    unChangeInfos.add(info);
                    delComponentNames.add(name);
                    break;
                }
            }
        }

        for (ComponentName name : delComponentNames) {
            selectedApps.remove(name);
        }
        @SuppressWarnings("unchecked")
        ArrayList<AppInfo> allAppList = (ArrayList<AppInfo>) mAllAppsView.mModel.mBgAllAppsList.data.clone();
        ArrayList<AppInfo> goalApplaunchers = new ArrayList<AppInfo>();
        for (AppInfo appInfo : allAppList) {
            for (ComponentName name : selectedApps) {
                if (appInfo.componentName == name) {
                    goalApplaunchers.add(appInfo);
                    break;
                }
            }
        }

        // New apps take free slots in the order set by the app-name comparator.
        Collections.sort(goalApplaunchers, LauncherModel.getAppNameComparator());

        // 为每个新应用找到下一个空闲位置，超出上限时从0开始
        int count = 0;
        // Walks slots starting at the clicked position. count caps the total slots inspected at
        // higetLimit. Example with limit 4, position 1, kept slots 1 and 2, and new apps A and B:
        // A checks 1, then 2, then takes 3, position wraps to 0 and count becomes 3. B takes 0 and
        // count becomes 4. A third app would start at i=4 and be left unplaced.
        for (AppInfo appinfo : goalApplaunchers) {
            for (int i = count; i < higetLimit; i++) {
                boolean newWidget = true;
                for (FreeStyleAppInfo info : unChangeInfos) {
                    if (info.getPosition() == position) {
                        newWidget = false;
                        break;
                    }
                }
                if (newWidget) {
                    unChangeInfos.add(new FreeStyleAppInfo(position, appinfo.componentName));
                    position += 1;
                    if (position > higetLimit - 1) {
                        position = 0;
                    }
                    count = i + 1;
                    break;
                } else {
                    position += 1;
                    if (position > higetLimit - 1) {
                        position = 0;
                    }
                }
            }
        }

        // Out-of-limit infos are kept in the saved list unless their app is already in it.
        addSaveInfosByOutLimitInfos(unChangeInfos);

        // 保存数据
        Intent intent = new Intent();
        // The widget-change action saves with false and the setting-change action saves with true.
        // The same action string is sent back in the broadcast.
        if (TextUtils.equals(requestAction, "com.nl.kkwidget.ACTION_FREE_STYLE_WIDGET_CHANGE")) {
            FreeStyleAppInfoStore.saveAppInfos(this, widgetId, unChangeInfos, false);
            intent.setAction("com.nl.kkwidget.ACTION_FREE_STYLE_WIDGET_CHANGE");
        } else if (TextUtils.equals(requestAction, "com.nl.kkwidget.ACTION_FREE_STYLE_SETTING_CHANGE")) {
            FreeStyleAppInfoStore.saveAppInfos(this, widgetId, unChangeInfos, true);
            intent.setAction("com.nl.kkwidget.ACTION_FREE_STYLE_SETTING_CHANGE");
        }
        // Receivers use this id to tell which widget's slots changed.
        intent.putExtra("intent_widget_id", widgetId);
        sendBroadcast(intent);
        // This path reports through the broadcast and sets no activity result.
        AppsSelectActivity.this.finish();
    }

    /**
     * Appends each set-aside info whose component, compared by its flattened string, is not
     * already in unChangeInfos. Infos that match are dropped, so an app moved into a low slot is
     * not listed twice.
     */
    private void addSaveInfosByOutLimitInfos(ArrayList<FreeStyleAppInfo> unChangeInfos) {
        if (outLimitInfos.size() > 0) {
            for (FreeStyleAppInfo info : outLimitInfos) {
                boolean add = true;
                for (FreeStyleAppInfo appInfo : unChangeInfos) {
                    if (TextUtils.equals(info.getComponentName().flattenToString(), appInfo.getComponentName()
                            .flattenToString())) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    unChangeInfos.add(info);
                }
            }
        }
    }

    /**
     * 选中的app作为结果返回给调用的Activity.
     */
    protected final void resultFolder() {
        // The folder id and selection type are echoed back unchanged, so the caller can tell which
        // request this result answers.
        ArrayList<ComponentName> selectedApps = mAllAppsView.getSelectedApps();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("apps", selectedApps);
        intent.putExtra("appSelType", mSelType);
        intent.putExtra("appDrawerFolderId", mFolderId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 启动组件选择页面.
     * 
     * @param action 广播发送的Action.
     */
    public static void startAppsSelectActivityByFreeStyleWidget(Context context, int widgetId,
            int position, String action, ArrayList<FreeStyleAppInfo> appFreeStyle, int higetLimit) {
        // Starts mode 202. The given infos are saved with the same true flag that onCreate passes
        // to loadAppInfos, which is how the list reaches the activity without being put into the
        // intent.
        Intent intent = new Intent(context, AppsSelectActivity.class);
        intent.putExtra("intent_start_type", 202);
        intent.putExtra("intent_widget_id", widgetId);
        intent.putExtra("intent_widget_broadcast_receiver_action", action);
        intent.putExtra("intent_widget_onclick_position", position);
        intent.putExtra("intent_widget_select_hight_limit", higetLimit);
        FreeStyleAppInfoStore.saveAppInfos(context, widgetId, appFreeStyle, true);
        context.startActivity(intent);

    }
}
