/*
 * Latest tab page: from the same store config it lists themes whose first category is "Latest" and
 * whose folder is not yet in the download base folder. The host calls onLoad to find the grid,
 * then init, which parses and attaches a ThemeAdapter only the first time. Later changes come
 * through refresh, which can request the config behind a progress dialog with a timeout before
 * reparsing into the same list. onRelease empties the list and releases the adapter.
 */
package com.welrovan.theme.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.Toast;

import com.welrovan.theme.R;
import com.welrovan.theme.ThemeUtils;
import com.welrovan.theme.store.model.ThemeInfo;
import com.welrovan.theme.store.util.ThemeFiles;
import com.welrovan.theme.store.config.ThemeConfigService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeLatestView extends TabView {
    public static String uninstalledAction = "action_uninstalled_theme";
    public static String testModeAction = "action_test_mode";
    private GridView gridView;
    private ThemeAdapter adapter;
    private List<ThemeInfo> themeList;
    /**
     * Guards init so that the parse and adapter setup run once, even though the host calls init
     * from onStart and on every page selection.
     */
    private boolean firstLoad = true;
    private String configJson;

    private ProgressDialog progressDialog;
    private int nextIndex = 0;
    Handler handler = new Handler();
    /**
     * Each constructor casts the context, so the view must be created with an Activity; any other
     * Context throws ClassCastException.
     */
    private Activity activity;

    public ThemeLatestView(Context context) {
        super(context);
        activity = (Activity) context;
        inflateLayout();
    }

    public ThemeLatestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        inflateLayout();
    }

    public ThemeLatestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // attachToRoot is true, so the inflated layout becomes this view's children and onLoad can
        // find the grid with findViewById.
        layoutInflater.inflate(R.layout.x, this, true);
    }

    @Override
    protected final void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        // onLoad must run before init, since init uses gridView.
        gridView = (GridView) findViewById(R.id.m);
    }

    @Override
    protected final void init() {
        super.init();
        if (firstLoad) {
            loadThemes();
            if (adapter != null) {
                adapter.release();
            }
            adapter = new ThemeAdapter(activity, themeList);
            adapter.enableLowQuality();
            gridView.setNumColumns(activity.getResources().getInteger(R.integer.c));
            gridView.setAdapter(adapter);
            firstLoad = false;
        }
    }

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
        configJson = null;
        try {
            configJson = ThemeConfigService.getConfig();
        } catch (Exception e) {
        }
        if (configJson != null) {
            ArrayList<ThemeInfo> infos = new ArrayList<>();
            try {
                JSONArray themesArray = new JSONObject(configJson).getJSONArray("themes");
                // One malformed theme, such as missing arrays, aborts the entire parse through the
                // outer catch. themeList is then left empty.
                for (int i = 0; i < themesArray.length(); i++) {
                    JSONObject themeObject = themesArray.getJSONObject(i);
                    ThemeInfo themeInfo = new ThemeInfo();
                    String name = themeObject.optString("theme_name");
                    themeInfo.name = name;
                    themeInfo.downloadDir = ThemeFiles.baseDir;
                    int id = themeObject.optInt("theme_id");
                    themeInfo.id = id;
                    int like = themeObject.optInt("theme_like");
                    themeInfo.likeCount = like;

                    themeInfo.previewUrls.clear();
                    JSONArray previewsArray = themeObject.getJSONArray("theme_preview");
                    for (int j = 0; j < previewsArray.length(); j++) {
                        String url = ThemeUtils.encodeUrl(previewsArray.getString(j));
                        themeInfo.previewUrls.add(url);
                    }
                    if (!themeInfo.previewUrls.isEmpty()) {
                        themeInfo.previewUrl = themeInfo.previewUrls.get(0);
                    }

                    themeInfo.categories.clear();
                    JSONArray categoriesArray = themeObject.getJSONArray("category_name");
                    for (int j = 0; j < categoriesArray.length(); j++) {
                        String url = categoriesArray.getString(j);
                        themeInfo.categories.add(url);
                    }
                    if (!themeInfo.categories.isEmpty()) {
                        themeInfo.category = themeInfo.categories.get(0);
                    }

                    String zipUrl = ThemeUtils.encodeUrl(themeObject.optString("zip_url"));
                    themeInfo.downloadUrl = zipUrl;
                    themeInfo.downloadable = true;
                    themeInfo.installed = false;

                    themeInfo.packageName = "com.welrovan.theme." + name;

                    String dir = themeInfo.packageName.substring("com.welrovan.theme.".length());
                    File file = new File(themeInfo.downloadDir + dir);
                    boolean exist = file.exists();
                    if (!exist) {
                        // nextIndex is a field that is never reset, so each refresh hands out
                        // positions after the earlier ones, for example 3, 4 and 5 after a first
                        // parse that kept three themes.
                        themeInfo.position = nextIndex++;
                        infos.add(themeInfo);
                    }
                }

                // page by category

                for(ThemeInfo theme: infos){
                    // Only the first category counts, and it is compared with "Latest" ignoring
                    // case. A theme with no category is never kept.
                    if("Latest".equalsIgnoreCase(theme.category)){
                        themeList.add(theme);
                    }
                }
                // nextInt(4) yields 0 to 3, so about one load in four shuffles the list.
                if (new Random().nextInt(4) == 0) {
                    Collections.shuffle(themeList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onRelease() {
        super.onRelease();
        // Setting firstLoad to false keeps a later init from rebuilding the adapter after release.
        firstLoad = false;
        if (themeList != null) {
            themeList.clear();
        }
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public final void refresh() {
        // progressDialog is only ever assigned and never cleared, so this branch can request the
        // config at most once per view.
        if (progressDialog == null && configJson == null && themeList.size() == 0) { // 无数据
            if (!ThemeUtils.isNetworkAvailable(activity)) {
                Toast.makeText(activity, "Network is not available, please check", Toast.LENGTH_SHORT).show();
            } else {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                ThemeConfigService.requestConfig(activity);

                // The dialog closes after 10 seconds in any case, with a timeout toast if nothing
                // was parsed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        if (themeList != null && themeList.size() <= 0) {
                            Toast.makeText(activity, "Time out, please check later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 10000L);
            }
        }

        // Reparses every time, so a config that getConfig can already return appears at once.
        loadThemes();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // A config found while the dialog is showing closes it before the timeout.
        if (progressDialog != null && progressDialog.isShowing() && configJson != null) {
            dismissProgress();
        }
    }
}
