/*
 * Shows, in a grid, the store themes whose first category matches the category name passed in the
 * intent. onCreate reads that name and fills themeList through loadThemes and parseThemes. It then
 * hands the list to a ThemeListAdapter. One receiver listens for package changes and for the two
 * ThemeActions broadcasts. Those two broadcasts call refresh, which may request the config behind
 * a progress dialog and then rebuilds the same list. parseThemes drops every theme whose folder
 * already exists under the download base folder.
 */
package com.welrovan.theme.store;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nl.analytics.EventLogger;
import com.welrovan.theme.R;
import com.welrovan.theme.ThemeUtils;
import com.welrovan.theme.store.model.ThemeInfo;
import com.welrovan.theme.store.util.FileUtils;
import com.welrovan.theme.store.util.PackageChecker;
import com.welrovan.theme.store.util.ThemeFiles;
import com.welrovan.theme.store.config.ThemeConfigService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeEachCategoryActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout backView;
    private TextView titleView;
    private GridView gridView;
    private ThemeListAdapter adapter;
    private  String categoryName;

    private BroadcastReceiver receiver;
    boolean updating = false;
    
    private String configJson;
    private List<ThemeInfo> themeList;

    /**
     * Position handed to each kept theme. It is never reset, so positions keep growing across
     * reparses: three kept themes get 0, 1 and 2 on the first parse and 3, 4 and 5 after a
     * refresh.
     */
    private int nextIndex = 0;

    private ProgressDialog progressDialog;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileUtils.init();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.F);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.a));
        }

        backView = (LinearLayout) findViewById(R.id.k);
        titleView = (TextView) findViewById(R.id.ad);
        gridView = (GridView) findViewById(R.id.C);

        // The category name arrives under the "wallpaper_data" extra and drives both the title and
        // the filter in parseThemes.
        categoryName = (String) getIntent().getSerializableExtra("wallpaper_data");

        titleView.setText(categoryName);

        // The list is filled before the adapter is built, so the grid starts with the parsed
        // themes.
        loadThemes();

        backView.setOnClickListener(this);

        if (adapter != null) {
            adapter.release();
        }

        adapter = new ThemeListAdapter(this, themeList);
        adapter.pauseLoading();

        gridView.setNumColumns(getResources().getInteger(R.integer.c));
        gridView.setAdapter(adapter);

        // register broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so this filter needs the package data scheme to
        // match them.
        intentFilter.addDataScheme("package");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String dataString = intent.getDataString();
                String action = intent.getAction();

                // The two ThemeActions broadcasts rebuild the list at once, while other package
                // changes only set updating.
                if (TextUtils.equals(action, ThemeActions.actionUninstalledTheme)
                        || TextUtils.equals(action, ThemeActions.installedThemeAction)) {
                    updating = true;
                    refresh();
                    updating = false;
                    return;
                }
                // dataString has the form "package:" plus the package name, so this matches any
                // package whose name begins with the checked prefix.
                if (dataString != null && dataString.startsWith("package:com.kk.launcher.theme")) {
                    updating = true;
                    return;
                }
                if (PackageChecker.isInstalled(context, "com.oplus.launcher.themes")) {
                    updating = true;
                }
            }
        };
        registerReceiver(receiver, intentFilter);

        // The two custom actions get their own filters without a data scheme, because a filter
        // with a data scheme does not match intents that carry no data.
        IntentFilter uninstallFilter = new IntentFilter(ThemeActions.actionUninstalledTheme);
        registerReceiver(receiver, uninstallFilter);

        IntentFilter installedFilter = new IntentFilter(ThemeActions.installedThemeAction);
        registerReceiver(receiver, installedFilter);

        EventLogger.logEvent(getApplicationContext(), "theme_click_category_para");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Only the back view R.id.k is handled, and it closes the activity.
            case R.id.k:
                finish();
        }
    }

    /**
     * Once the list exists it is cleared and refilled rather than replaced, so the object given to
     * the adapter in onCreate is the one parseThemes refills.
     */
    private void loadThemes() {
        if (themeList != null) {
            themeList.clear();
        } else {
            themeList = new ArrayList<>();
        }
        // parse theme data
        parseThemes();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void parseThemes() {
        // Reset first so that a failing getConfig leaves configJson null, which refresh reads as
        // no data. Exceptions from getConfig are dropped.
        configJson = null;
        try {
            configJson = ThemeConfigService.getConfig();
        } catch (Exception e) {
        }
        if (configJson != null) {
            ArrayList<ThemeInfo> infos = new ArrayList<>();
            try {
                JSONArray themesArray = new JSONObject(configJson).getJSONArray("themes");
                // A missing or empty "theme_preview" or "category_name" array is tolerated. Any
                // other malformed entry throws out to the outer catch. That aborts the rest of the
                // parse, so themes already collected in infos are never filtered into themeList.
                for (int i = 0; i < themesArray.length(); i++) {
                    JSONObject themeObject = themesArray.getJSONObject(i);
                    ThemeInfo themeInfo = new ThemeInfo();
                    String name = themeObject.optString("theme_name");
                    themeInfo.name = name;
                    // Every theme shares the same base folder, and the existence check below
                    // appends the theme name to it.
                    themeInfo.downloadDir = ThemeFiles.baseDir;
                    int id = themeObject.optInt("theme_id");
                    themeInfo.id = id;
                    int like = themeObject.optInt("theme_like");
                    themeInfo.likeCount = like;

                    themeInfo.previewUrls.clear();
                    JSONArray previewsArray = themeObject.optJSONArray("theme_preview");
                    for (int j = 0; previewsArray != null && j < previewsArray.length(); j++) {
                        String url = ThemeUtils.encodeUrl(previewsArray.getString(j));
                        themeInfo.previewUrls.add(url);
                    }
                    // previews is never null here. An empty "theme_preview" array leaves
                    // previewUrl unset.
                    if (!themeInfo.previewUrls.isEmpty()) {
                        themeInfo.previewUrl = themeInfo.previewUrls.get(0);
                    }

                    themeInfo.categories.clear();
                    JSONArray categoriesArray = themeObject.optJSONArray("category_name");
                    for (int j = 0; categoriesArray != null && j < categoriesArray.length(); j++) {
                        String url = categoriesArray.getString(j);
                        themeInfo.categories.add(url);
                    }
                    // An empty "category_name" array leaves category unset. Only the first
                    // category takes part in filtering.
                    if (!themeInfo.categories.isEmpty()) {
                        themeInfo.category = themeInfo.categories.get(0);
                    }

                    // "new_hot_tag" defaults to 0 when absent, as do "theme_id" and "theme_like"
                    // through optInt.
                    int newTag = themeObject.optInt("new_hot_tag");
                    themeInfo.newHot = newTag;

                    String zipUrl =ThemeUtils.encodeUrl(themeObject.optString("zip_url"));
                    themeInfo.downloadUrl = zipUrl;
                    themeInfo.downloadable = true;
                    themeInfo.installed = false;

                    themeInfo.packageName = "com.welrovan.theme." + name;

                    // This recovers the raw name from packageName. For example, name "Neon" gives
                    // package "com.welrovan.theme.Neon", and the substring is "Neon" again.
                    String dir = themeInfo.packageName.substring("com.welrovan.theme.".length());
                    // The path is a plain concatenation, so it lies inside the base folder only
                    // when ThemeFiles.baseDir ends with a separator. A theme whose folder exists
                    // is left out of the list.
                    File file = new File(themeInfo.downloadDir + dir);
                    boolean exist = file.exists();
                    if (!exist) {
                        themeInfo.position = nextIndex++;
                        infos.add(themeInfo);
                    }
                }

                // page by category

                for(ThemeInfo theme: infos){
                    // Surrounding spaces in the intent's name and letter case are ignored, so "
                    // Love " matches "love". A theme with no category never matches, because
                    // equalsIgnoreCase(null) is false. A null categoryName makes trim throw into
                    // the outer catch, which leaves the list empty.
                    if(categoryName.trim().equalsIgnoreCase(theme.category)){
                        themeList.add(theme);
                    }
                }
                // nextInt(4) returns 0 to 3, so about one load in four shows the matches shuffled;
                // otherwise they keep config order.
                if (new Random().nextInt(4) == 0) {
                    Collections.shuffle(themeList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (themeList != null) {
            themeList.clear();
        }
        if (adapter != null) {
            adapter.release();
        }
        // One unregisterReceiver call removes all three registrations of this receiver.
        unregisterReceiver(receiver);
    }

    public final void refresh() {
        // The request branch needs no dialog yet, no config and no themes. progressDialog is only
        // ever assigned and never reset to null, so this branch can start a config request at most
        // once per activity.
        if (progressDialog == null && configJson == null && themeList.size() == 0) { // 无数据
            if (!ThemeUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, "Network is not available, please check", Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                ThemeConfigService.requestConfig(this);

                // After 10 seconds the dialog is closed in any case, and a timeout toast appears
                // if the list is still empty.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        if (themeList != null && themeList.size() <= 0) {
                            Toast.makeText(ThemeEachCategoryActivity.this, "Time out, please check later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 10000L);
            }
        }

        // Reparses on every call, whether or not a request was just started, so a config that
        // getConfig can already return shows up at once.
        loadThemes();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // If the reparse found a config while the dialog is up, the dialog closes early instead of
        // waiting for the timeout.
        if (progressDialog != null && progressDialog.isShowing() && configJson != null) {
            dismissProgress();
        }

    }
}
