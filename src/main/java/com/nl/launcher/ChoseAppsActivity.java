/*
 * Shows every app from the launcher model as a checkable list and returns the user's choice to the
 * calling activity. It runs in one of two modes, picked by whether a package string was passed.
 * Package mode keeps selected package names in mSelectPkgs and returns them as a string list.
 * Component mode toggles entries in the ComponentName list it was given and returns them joined
 * into one string. onCreate reads the extras written by the static starters, loads the old
 * selection before sorting so selected apps come first, drops apps according to request code and
 * filter, and attaches SelectorAdapter; ItemClick toggles rows and the done button builds the
 * result.
 */
package com.nl.launcher;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovan.nl.R;
import com.nl.analytics.EventLogger;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.AppUtil;
import com.nl.launcher.util.UIUtil;
import com.nl.launcher.util.WordLocaleUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChoseAppsActivity extends Activity{
    /**
     * Copy of the model's app list, filtered and sorted once in onCreate; later selection changes
     * don't reorder it.
     */
    ArrayList<AppInfo> mApps;
    /**
     * Selection in component mode, edited in place. It is null when the extra was absent; toggles
     * are then not recorded and done returns RESULT_CANCELED.
     */
    ArrayList<ComponentName> mSelectApps;
    /**
     * Selection in package mode, seeded by bindOldData.
     */
    ArrayList<String> mSelectPkgs = new ArrayList<>();
    String mFilterApps,mTitle;
    /**
     * Defaults to 33 when the extra is missing. 33 shows the system-wide hide option and 34 runs
     * folderAppIfNeeds on the list. Every code except 33, 68, 69 and 71 also passes the list
     * through hideAndPfolderAppIfNeeds.
     */
    int mRequestCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean darkTheme = SettingData.getNightModeEnable(ChoseAppsActivity.this);
        if (darkTheme) {
            setTheme(R.style.SettingNightTheme);
        }
        setContentView(R.layout.applist_activity);
        AppUtil.isInstallPaidApk(this, "com.welrovan.primekey", "com.welrovan.PREMIUN_KEY");
        isCharge = true;
        LauncherAppState app = LauncherAppState.getInstance();
        mModel = app.getModel();
        mDefaultDrawable = app.getIconCache().getFullResDefaultActivityIcon();
        mOldPkgs = getIntent().getStringExtra("bound_selected_pkg");
        mSelectApps = getIntent().getParcelableArrayListExtra("bound_selected_apps");
        mFilterApps = getIntent().getStringExtra("bound_filter_apps");
        mRequestCode = getIntent().getIntExtra("bound_request_code", 33);
        mTitle = getIntent().getStringExtra("bound_activity_title");
        mListView = (ListView) findViewById(R.id.appList);
        if (darkTheme) {
            mListView.setDivider(new ColorDrawable(ContextCompat.getColor(ChoseAppsActivity.this, R.color.setting_line_color)));
            mListView.setDividerHeight(1);
        }
        mButtonLayout = (LinearLayout) findViewById(R.id.button_layout);
        // Only request code 33 wires the system-wide hide checkbox; its state is saved in
        // returnPkgList, not on each tap.
        if (mRequestCode == 33) {
            View hideSystemWideView = findViewById(R.id.hide_system_wide);
            if (hideSystemWideView != null){
                hide_system_wide_checkbox = (CheckBox) findViewById(R.id.hide_system_wide_checkbox);
                hide_system_wide_checkbox.setChecked(SettingData.getPrefHideAppsIsSystemWide(this));
                hideSystemWideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hide_system_wide_checkbox.setChecked(!hide_system_wide_checkbox.isChecked());
                    }
                });
                if (!AppsCustomizePagedView.DISABLE_ALL_APPS) {
                    hideSystemWideView.setVisibility(View.VISIBLE);
                }
            }
        }
        ActionBar actionBar = null;
        // The action bar gets a title and an up arrow only when a title extra was given.
        if (mTitle != null) {
            actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(mTitle);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }

        // Must come before the sort below, whose comparator reads mSelectPkgs to put selected
        // packages first.
        bindOldData();
        mButtonLayout.setVisibility(View.VISIBLE);
        Button button = (Button) findViewById(R.id.done);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOldPkgs != null) {
                    returnPkgList();
                } else {
                    returnAppsStr();
                }
                finish();
            }
        });
        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // ArrayList.clone is shallow: the list can be filtered and sorted without touching the
        // model's list, but the AppInfo objects are shared.
        mApps = (ArrayList<AppInfo>) mModel.mBgAllAppsList.data.clone();
        if (mRequestCode == 34) {
            Launcher.folderAppIfNeeds(mApps);
        }
        if (mRequestCode != 33 && mRequestCode != 68 && mRequestCode != 69 && mRequestCode != 71){
            Launcher.hideAndPfolderAppIfNeeds(this,mApps);
        }
        doFilterIntentIfNecessary();
        // Orders selected apps first, then by title through a locale Collator. A title whose first
        // character is not a Latin letter is compared by what WordLocaleUtils.getFirstLetter
        // returns for it. Equal keys fall back to component name order, so apps with the same
        // title keep a fixed relative order.
        Collections.sort(mApps, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                }
                AppInfo a = (AppInfo) lhs;
                AppInfo b = (AppInfo) rhs;
                Collator cmp = Collator.getInstance();
                boolean ra = false, rb = false;
                // Package selection takes precedence; component selection is consulted only when
                // no packages are selected.
                if (mSelectPkgs != null && !mSelectPkgs.isEmpty()) {
                    ra = (mSelectPkgs.indexOf(a.componentName.getPackageName()) >= 0);
                    rb = (mSelectPkgs.indexOf(b.componentName.getPackageName()) >= 0);
                } else if (mSelectApps != null && !mSelectApps.isEmpty()) {
                    ra = (mSelectApps.indexOf(a.componentName) >= 0);
                    rb = (mSelectApps.indexOf(b.componentName) >= 0);
                }
                if (ra && !rb) {
                    return -1;
                } else if (rb && !ra) {
                    return +1;
                }

                String la, lb;
                la = a.title != null ? a.title.toString().trim() : "";
                if (la.length() == 0)
                    la = "";
                else
                    la = la.substring(0, 1).matches("[a-zA-Z]+") ? la : WordLocaleUtils.getIntance().getFirstLetter(la);
                lb = b.title != null ? b.title.toString().trim() : "";
                if (lb.length() == 0)
                    lb = "";
                else
                    lb = lb.substring(0, 1).matches("[a-zA-Z]+") ? lb : WordLocaleUtils.getIntance().getFirstLetter(lb);
                int result = cmp.compare(la, lb);
                if (result == 0)
                    result = a.componentName.compareTo(b.componentName);
                return result;
            }
        });
        mListView.setAdapter(new SelectorAdapter());

    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogger.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            UIUtil.setWindowStatusBarColor(getWindow(),
                    getResources().getColor(R.color.colorPrimary), actionBar.getHeight());
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Drops every app whose package name followed by ';' occurs anywhere in the filter string, so
     * a filter of "com.a;com.b;" removes both packages. Matches are collected first and removed
     * afterwards, because removing from mApps inside the for-each loop would throw
     * ConcurrentModificationException.
     */
    private void doFilterIntentIfNecessary() {
        if (!TextUtils.isEmpty(mFilterApps) && mApps != null) {
            ArrayList<AppInfo> needRemoveApp = new ArrayList<>();
            for (AppInfo info : mApps) {
                ComponentName cn = info.componentName;
                String temp = cn.getPackageName() + ";";
                if (mFilterApps.contains(temp)) {
                    needRemoveApp.add(info);
                }
            }
            mApps.removeAll(needRemoveApp);
            needRemoveApp.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back, finishing without setting a result, so the caller sees
        // RESULT_CANCELED as with the cancel button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Splits the package string on ';' into mSelectPkgs. "com.a;com.b;" gives two entries, since
     * split drops trailing empty strings, while an empty string gives one empty entry that matches
     * no app.
     */
    private void bindOldData() {
        mSelectPkgs.clear();
        if (mOldPkgs != null) {
            String[] pkgs = mOldPkgs.split(";");
            for (int i = 0; i < pkgs.length; i++) {
                mSelectPkgs.add(pkgs[i]);
            }
        }
    }

    /**
     * The hide preference is saved only when the checkbox was found, which needs request code 33.
     * The result carries the package list under intent_key_apps.
     */
    protected final void returnPkgList() {
        if (hide_system_wide_checkbox != null) {
            SettingData.setPrefHideAppsIsSystemWide(this, hide_system_wide_checkbox.isChecked());
        }
        Intent result = new Intent();
        result.putStringArrayListExtra("intent_key_apps", mSelectPkgs);
        setResult(Activity.RESULT_OK, result);
    }

    /**
     * A null component list cancels. Otherwise each non-null component is flattened with
     * flattenToString and joined, so two picks give "first;second;" with a trailing separator.
     */
    protected final void returnAppsStr() {
        if (mSelectApps == null) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            // join the selected components as "flattened;flattened;..."
            StringBuffer buffer = new StringBuffer();
            for (ComponentName cmp : mSelectApps) {
                if (cmp != null) {
                    buffer.append(cmp.flattenToString()).append(";");
                }
            }
            String appsStr = buffer.toString();
            Intent result = new Intent();
            result.putExtra("intent_key_apps", appsStr);
            setResult(Activity.RESULT_OK, result);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mOldPkgs = null;
        mApps.clear();
        mApps  = null;
        mDefaultDrawable = null;
        hide_system_wide_checkbox = null;
    }

    /**
     * Binds each row of mApps: the title, and the icon bitmap unless it is missing or recycled, in
     * which case the default activity icon is used. The checkbox state comes from isChecked, and
     * the AppInfo becomes the row tag that ItemClick reads back.
     */
    final class SelectorAdapter extends BaseAdapter { 
        @Override
        public final int getCount() {
            return mApps != null ? mApps.size() : 0;
        }    
        @Override
        public final Object getItem(int position) {
            return mApps != null ? mApps.get(position) : null;
        }
        @Override
        public final long getItemId(int position) {
            return position;
        }
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            if (item == null) {
                item = getLayoutInflater().inflate(R.layout.hidden_app_list_item, parent, false);
            }
            if (mApps != null) {             
                AppInfo info = mApps.get(position);
                ImageView icon = (ImageView) item.findViewById(R.id.icon);
                CheckBox check = (CheckBox) item.findViewById(R.id.mark);
                TextView text = (TextView) item.findViewById(R.id.appName);
                text.setText(info.title);
                if (info.iconBitmap != null && !info.iconBitmap.isRecycled()) {
                    icon.setImageBitmap(info.iconBitmap);
                } else {
                    icon.setImageDrawable(mDefaultDrawable);
                }
                check.setChecked(isChecked(info.componentName));
                item.setTag(info);
            }
            return item;
        } 
    }

    /**
     * Package mode checks by package name, so all activities of a selected package show as
     * checked; component mode needs an exact match. With neither mode's data, nothing is checked.
     */
    final boolean isChecked(ComponentName cmp) {
        if (mOldPkgs != null) {
            return mSelectPkgs.contains(cmp.getPackageName());
        } else if (mSelectApps != null) {
            return mSelectApps.contains(cmp);
        }
        return false;
    }

    /**
     * Toggles the app held in the row's tag in whichever selection the current mode uses, and
     * flips its checkbox directly. The view must be a row built by SelectorAdapter. With no
     * selection collection at all, only the checkbox changes.
     */
    public void ItemClick(View view) {
        AppInfo info = (AppInfo) view.getTag();
        CheckBox check = (CheckBox) view.findViewById(R.id.mark);
        String pn = info.componentName.getPackageName();
        if (isChecked(info.componentName)) {
            if (mOldPkgs != null) {
                mSelectPkgs.remove(pn);
            } else if (mSelectApps != null) {
                mSelectApps.remove(info.componentName);
            }
            check.setChecked(false);
        } else {
            if (mOldPkgs != null) {
                mSelectPkgs.add(pn);
            } else if (mSelectApps != null) {
                mSelectApps.add(info.componentName);
            }
            check.setChecked(true);
        }
    }

    private ListView mListView;
    Drawable mDefaultDrawable;
    LauncherModel mModel;
    private LinearLayout mButtonLayout;
    CheckBox hide_system_wide_checkbox;
    /**
     * A non-null value selects package mode throughout: isChecked, ItemClick and the done button
     * all branch on it.
     */
    private String mOldPkgs;

    /***
     * Starts ChoseAppsActivity for a result, selecting by package name.
     */
    public static void startActivityForPackageResult(Activity launcher,String packageName,String title){
            // Package mode: the selection travels as one ';'-separated string, and 33 is used both
            // as the request code extra and as the result code.
            Intent intent = new Intent(launcher,ChoseAppsActivity.class);
            intent.putExtra("bound_selected_pkg", packageName);
            intent.putExtra("bound_request_code", 33);
            intent.putExtra("bound_activity_title", title);
            launcher.startActivityForResult(intent, 33);
    }
    
    /**
     * Component mode with request code 34. A null list reaches the activity as no selection, so
     * done returns RESULT_CANCELED.
     */
    public static void startActivityForComponentNameResult(Activity launcher,ArrayList<ComponentName> packageName,String title){       
            Intent intent = new Intent(launcher,ChoseAppsActivity.class);           
            intent.putParcelableArrayListExtra("bound_selected_apps", packageName);
            intent.putExtra("bound_request_code", 34);
            intent.putExtra("bound_activity_title", title);
            launcher.startActivityForResult(intent, 34);
   }
    public static void startActivityForComponentNameResult(Activity launcher,ArrayList<ComponentName> packageName,String filterPackage,String title,int requestCode){ 
            // This overload rejects a null list up front. The filter string uses the "package;"
            // form that doFilterIntentIfNecessary matches.
            if (packageName == null) {
                throw new NullPointerException("the param list cannot be null,you can make it a new ArrayList<ComponentName>() ");
            }
            Intent intent = new Intent(launcher,ChoseAppsActivity.class);           
            intent.putParcelableArrayListExtra("bound_selected_apps", packageName);
            intent.putExtra("bound_filter_apps", filterPackage);
            intent.putExtra("bound_request_code", requestCode);
            intent.putExtra("bound_activity_title", title);
            // The caller's request code also decides the filtering done in onCreate.
            launcher.startActivityForResult(intent, requestCode);
    }
    private boolean isCharge = false;
}
