/*
 * Shows the hidden apps and lets the user change which apps are hidden. The set is one
 * semicolon-separated string in SettingData. resetInitApps splits it, hands the packages to
 * SimpleHideAppsView and works out the page count from the drawer grid. The choose button opens
 * ChoseAppsActivity, and onActivityResult joins the returned list back into the string, saves it
 * and reloads. isHideAppsShow is true from onCreate until onDestroy.
 */
package com.nl.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nl.launcher.setting.data.SettingData;
import com.welrovan.nl.R;

import java.util.ArrayList;

/**
 * The hidden apps: a paged grid of the apps the user hid from the drawer (tap one to open it),
 * and a button to choose which apps are hidden.
 */
public class HideAppsShowActivity extends Activity {

    /** Whether this screen shows (the drawer keeps its content hidden meanwhile). */
    public static boolean isHideAppsShow = false;
    /**
     * Results are handled only for this request code.
     */
    static final int REQUEST_CHOOSE_HIDDEN = 33;

    private SimpleHideAppsView mHideAppsView;

    public static void startActivity(Launcher launcher, int requestCode) {
        launcher.startActivityForResult(new Intent(launcher, HideAppsShowActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hide_apps_show_activity);
        mHideAppsView = (SimpleHideAppsView) findViewById(R.id.hide_apps_content);
        findViewById(R.id.hide_apps_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoseAppsActivity.startActivityForPackageResult(HideAppsShowActivity.this,
                        SettingData.getHideAppsPkg(HideAppsShowActivity.this),
                        getString(R.string.menu_hide_app));
            }
        });
        isHideAppsShow = true;
        resetInitApps();
    }

    /** Fills the pages with the apps hidden now. */
    public void resetInitApps() {
        ArrayList<String> pkgs = new ArrayList<String>();
        for (String pkg : SettingData.getHideAppsPkg(this).split(";")) {
            // Skips empty pieces from a leading or doubled ';' or an empty stored value; split
            // already drops trailing empty pieces.
            if (!pkg.isEmpty()) {
                pkgs.add(pkg);
            }
        }
        mHideAppsView.initShowAppsFromPkgs(pkgs);
        DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
        // Kept at least 1 so the division below never divides by zero.
        int perPage = Math.max(1, grid.allAppsNumCols * grid.allAppsNumRows);
        // Ceiling division. Example: 5 columns by 4 rows gives 20 per page, so 41 apps need 3
        // pages and 0 apps need 0 pages.
        mHideAppsView.mPages = (mHideAppsView.mShowApps.size() + perPage - 1) / perPage;
        mHideAppsView.setDataIsReady();
        mHideAppsView.invalidatePageData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_HIDDEN && resultCode == RESULT_OK && data != null) {
            // A missing list saves an empty string, which leaves no app hidden.
            ArrayList<String> pkgs = data.getStringArrayListExtra("intent_key_apps");
            StringBuilder value = new StringBuilder();
            if (pkgs != null) {
                for (String pkg : pkgs) {
                    if (!pkg.isEmpty()) {
                        // Each package is followed by ';', the format resetInitApps splits.
                        value.append(pkg).append(';');
                    }
                }
            }
            SettingData.setHideAppsPkg(this, value.toString());
            resetInitApps();
            // The result stays at its default unless a change was saved, so the caller sees
            // RESULT_OK only after a save.
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isHideAppsShow = false;
    }
}
