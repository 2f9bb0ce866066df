/*
 * Shows the user's own themes in a grid. loadThemeData builds an ordered list of ThemeInfo
 * entries: two or three built-in entries first, then installed theme packages found through
 * several intent queries, then downloaded themes named in the JSON config whose files exist. That
 * list goes to ThemeStoreAdapter. The themes list and packageIndex are filled together and must
 * stay in step, because the apply and uninstall paths find entries by index. Applied flags are
 * computed from currentPackage when the list is built. A local broadcast receiver, registered in
 * onLoad and removed in onRelease, handles uninstall requests: it first moves the applied theme
 * away if it is being removed, then uninstalls or deletes.
 */
package com.welrovan.theme.store;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Toast;

import com.nl.analytics.EventLogger;
import com.welrovan.theme.R;
import com.welrovan.theme.ThemeUtils;
import com.welrovan.theme.store.config.ThemeConfigService;
import com.welrovan.theme.store.model.ThemeInfo;
import com.welrovan.theme.store.util.BitmapUtils;
import com.welrovan.theme.store.util.PackageChecker;
import com.welrovan.theme.store.util.ThemeFiles;
import com.welrovan.theme.store.util.WallpaperUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle order is constructor, onLoad, then init. init needs the grid and handler that onLoad
 * sets up, and onRelease needs the adapter that init creates.
 */
public class MineThemeView extends TabView {
    private GridView themeGrid;
    private ThemeStoreAdapter adapter;
    /**
     * Entries are appended in display order. Each entry's index is also its packageIndex value,
     * and for built-in and resolved entries its position field as well.
     */
    List<ThemeInfo> themes;
    /**
     * Starts true so the first init builds the list and adapter. Later init calls reuse them, and
     * onRelease clears the flag, so init does not rebuild after release.
     */
    private boolean needsReload = true;

    /**
     * Maps a package name to its index in themes, so the apply paths can find the previously
     * applied entry and clear its flag.
     */
    HashMap<String, Integer> packageIndex;
    /**
     * Used only for postDelayed. handleMessage adds no behaviour.
     */
    Handler handler;

    /**
     * Package of the applied theme. onSearch sets it from its argument, and the apply paths in the
     * receiver update it. isCurrentPackage compares against it when entries are built.
     */
    String currentPackage;
    /**
     * Guards the repeating wallpaper runnable. After one successful set it is true, so the next
     * loadWallpaperFromPackage call returns false and the loop ends. It is then reset to false for
     * the next apply.
     */
    boolean applyingWallpaper = false;
    ProgressDialog progressDialog;
    Context context;

    /**
     * The built-in entries are recreated on every loadThemeData call. Which pair is created
     * depends on PackageChecker.useS8Theme.
     */
    private ThemeInfo defaultTheme;
    private ThemeInfo roundTheme;
    private ThemeInfo nativeTheme;
    private ThemeInfo s8Theme;
    private ThemeInfo s8NoUnityTheme;

    private BroadcastReceiver uninstallReceiver;
    public static String installedThemeAction = "action_installed_theme";

    public MineThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The layout is attached to this view (attachToRoot is true), so findViewById in onLoad
        // can find theme_grid.
        inflateLayout();
    }

    public MineThemeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // The grid itself is not looked up here; onLoad does that after the base class has loaded.
        inflateLayout();
    }

    /**
     * Inflates into this view instead of returning a separate root, so the view's own children are
     * the layout's contents.
     */
    private void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.theme_mine_view, this, true);
    }

    /**
     * Sets up the grid reference, a fresh packageIndex, the handler and the uninstall receiver. It
     * must run before init, which sets the grid's adapter, and before any uninstall broadcast,
     * which uses the handler.
     */
    @Override
    protected final void onLoad(Bundle data) {
        super.onLoad(data);
        themeGrid = (GridView) findViewById(R.id.theme_grid);
        packageIndex = new HashMap<>();
        // A Handler built without a Looper argument binds to the calling thread's looper, so the
        // runnables posted below run on the thread that called onLoad.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        // The uninstall request carries three extras. uninstall_position indexes the current
        // themes list and defaults to 0. uninstall_pkg is the package to remove, and
        // uninstall_name is the file name used for downloaded themes.
        uninstallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "uninstall_theme")) {
                    int position = intent.getIntExtra("uninstall_position", 0);
                    String packageName = intent.getStringExtra("uninstall_pkg");
                    String s = intent.getStringExtra("uninstall_name");

                    // The applied theme is being removed: switch to the second theme in the list first
                    if (TextUtils.equals(currentPackage, packageName) && themes.size() - 1 > 0) {
                        // In either branch, loadThemeData adds two built-in entries first, so
                        // index 1 is roundTheme, or s8NoUnityTheme when useS8Theme holds. That
                        // entry becomes the replacement theme.
                        ThemeInfo theme = themes.get(1);
                        // If the replacement is already applied there is nothing to switch. The
                        // code goes straight to the uninstall step below.
                        if (!theme.applied) {
                            EventLogger.logEvent(getContext(), "theme_mine_click_apply_theme");
                            progressDialog = new ProgressDialog(MineThemeView.this.context);
                            progressDialog.setMessage(MineThemeView.this.context.getString(R.string.applying_theme));
                            progressDialog.show();
                            // Local entries are applied by an in-app broadcast plus an optional
                            // wallpaper.jpg file. Other entries are applied by the delayed
                            // runnable, which reads wallpaper resources from the theme package.
                            if (theme.isLocal) {
                                // HashMap.get with a null or unknown key returns null, so the
                                // index falls back to 1. Then themes.get(1).applied is cleared
                                // before being set true again just below.
                                int themeIndex = packageIndex.get(currentPackage) == null
                                        ? 1 : packageIndex.get(currentPackage).intValue();
                                // The old flag is cleared before the new one is set, so at most
                                // one entry ends up marked applied.
                                themes.get(themeIndex).applied = false;
                                currentPackage = theme.packageName;
                                theme.applied = true;
                                String fileName = theme.name;
                                // The action is prefixed with this app's package name, and
                                // setPackage restricts delivery to receivers inside this app.
                                Intent applyIntent = new Intent(context.getPackageName() + ".ACTION_APPLY_THEME");
                                applyIntent.putExtra("EXTRA_THEME_FILE_NAME", fileName);
                                applyIntent.putExtra("EXTRA_THEME_PKG", theme.packageName);
                                applyIntent.putExtra("EXTRA_THEME_NAME", theme.name);
                                applyIntent.setPackage(context.getPackageName());
                                context.sendBroadcast(applyIntent);
                                // Spaces are removed to form the folder name. For example, "My
                                // Theme" becomes "MyTheme", and the wallpaper is looked for at
                                // ThemeFiles.baseDir + "MyTheme/wallpaper.jpg".
                                String themeDirName = theme.name.replace(" ", "").trim();
                                String wallpaperPath = ThemeFiles.baseDir + themeDirName + "/wallpaper.jpg";
                                if (ThemeFiles.exists(wallpaperPath)) {
                                    // Decoding, cropping and setting the wallpaper happen on the
                                    // thread pool. onPostExecute then dismisses the dialog back on
                                    // the main thread.
                                    new AsyncTask<String, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(String... params) {
                                            // If decoding returns null, the wallpaper is left
                                            // unchanged, but onPostExecute still dismisses the
                                            // dialog.
                                            Bitmap sourceBitmap = BitmapUtils.decodeFile(params[0]);
                                            if (sourceBitmap != null) {
                                                WallpaperManager.getInstance(context);
                                                context.getResources();
                                                // "window" is the WINDOW_SERVICE name. The crop size
                                                // comes from the screen through WallpaperUtils2.
                                                PointF screenSize = WallpaperUtils2.getMaxCropSize(
                                                        (WindowManager) context.getSystemService("window"));
                                                Bitmap bitmap = WallpaperUtils2.cropBitmap(sourceBitmap, screenSize, null);
                                                WallpaperUtils2.setWallpaper(context, bitmap, screenSize);
                                                WallpaperUtils2.afterWallpaperSet(context);
                                            }
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void result) {
                                            dismissApplyDialog();
                                            super.onPostExecute(result);
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{wallpaperPath});
                                } else {
                                    // With no wallpaper file, the dialog is dismissed at once.
                                    // That also refreshes the adapter so the new applied flag
                                    // shows.
                                    dismissApplyDialog();
                                }
                            } else {
                                // The runnable re-posts itself every 500 ms while a wallpaper was
                                // just set. With applyingWallpaper false, the first run sets the
                                // wallpaper, returns true and re-posts. The second run gets false
                                // because the flag is now true, so it finishes the switch and
                                // dismisses the dialog.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Index 1 is re-read on each run, so the runnable acts on
                                        // whatever entry sits there at that moment.
                                        ThemeInfo theme = themes.get(1);
                                        if (loadWallpaperFromPackage(theme.packageName)) {
                                            applyingWallpaper = true;
                                            handler.postDelayed(this, 500L);
                                        } else {
                                            applyingWallpaper = false;
                                            try {
                                                int themeIndex;
                                                // A null currentPackage is only logged. The block
                                                // below is then skipped, so no broadcast is sent and
                                                // no applied flags change, though the dialog is
                                                // still dismissed.
                                                if (currentPackage == null) {
                                                    EventLogger.logEvent(context, "ThemeStore", "applyTheme_mApplyThemePkg_is_null");
                                                }
                                                if (currentPackage != null) {
                                                    // The apply broadcast is sent only when the
                                                    // replacement differs from the current package. The
                                                    // flags are updated either way.
                                                    boolean differentPackage = !currentPackage.equals(theme.packageName);
                                                    if (differentPackage) {
                                                        Intent intent = new Intent(context.getPackageName() +
                                                                ".ACTION_APPLY_THEME");
                                                        intent.putExtra("EXTRA_THEME_PKG", theme.packageName);
                                                        intent.putExtra("EXTRA_THEME_NAME", theme.name);
                                                        intent.setPackage(context.getPackageName());
                                                        context.sendBroadcast(intent);
                                                    }
                                                    // Same lookup as the local path: an unknown or null
                                                    // key falls back to index 1.
                                                    themeIndex = packageIndex.get(currentPackage) != null
                                                            ? packageIndex.get(currentPackage).intValue() : 1;
                                                    themes.get(themeIndex).applied = false;
                                                    currentPackage = theme.packageName;
                                                    theme.applied = true;
                                                }
                                            } catch (Exception e) {
                                                // Any failure while switching is logged. The dialog
                                                // is still dismissed after this catch.
                                                EventLogger.logEvent(context, "ThemeStore", "applyTheme_run_ex");
                                            }
                                            dismissApplyDialog();
                                        }
                                    }
                                }, 100L);
                            }
                        }
                    }

                    // 卸载主题
                    if (PackageChecker.isInstalled(context, packageName)) {
                        // Packages installed on the device are removed through PackageChecker.
                        // Everything else is treated as a downloaded theme stored as files.
                        PackageChecker.uninstall(context, packageName);
                    } else {
                        // The package name is read from the entry at the broadcast's position, not
                        // from uninstall_pkg, so the sender's index must match the current list.
                        String pkg = themes.get(position).packageName;
                        // Built-in package names are excluded, and so are names of 19 characters
                        // or fewer. "com.welrovan.theme." is exactly 19 characters, so a
                        // downloaded entry such as "com.welrovan.theme.Blue" (23) passes only when
                        // it has a non-empty theme name.
                        if (!TextUtils.equals("com.oro.launcher.Native", pkg) && !TextUtils.equals("com.oro.launcher.o", pkg)
                                && !TextUtils.equals("com.oro.launcher.o.round", pkg) && !TextUtils.equals("com.oro.launcher.o.teardrop", pkg)
                                && !TextUtils.equals("com.oro.launcher.o.s8", pkg) && !TextUtils.equals("com.oro.launcher.o.s8_no_unity", pkg)
                                && !TextUtils.equals("com.oro.launcher.o.ios", pkg) && !TextUtils.equals("com.oro.launcher.o.square", pkg)
                                && !TextUtils.equals("com.oro.launcher.color_theme", pkg)
                                && pkg.length() > 19) {
                            // The file path is downloadDir followed directly by the uninstall_name
                            // extra, with no separator added here.
                            File file = new File(themes.get(position).downloadDir + s);
                            // The file is deleted only if it exists and its canonical path lies
                            // under downloadDir. A name that resolves elsewhere, for example
                            // through "..", is left alone.
                            if (file.exists() && isInsideDir(themes.get(position).downloadDir, file)) {
                                ThemeFiles.delete(file.getPath());
                                // refresh rebuilds the list from disk, so the deleted theme drops
                                // out, and the adapter is notified. Other listeners are then told
                                // via ThemeActions.actionUninstalledTheme.
                                refresh();
                                Intent intent1 = new Intent();
                                intent1.setAction(ThemeActions.actionUninstalledTheme);
                                context.sendBroadcast(intent1);
                            }
                        }
                    }
                    // Logged for every uninstall request, whichever branch ran and whether or not
                    // anything was removed.
                    EventLogger.logEvent(context, "ThemeStore", "uninstall");
                }
            }
        };

        try {
            // Registered with LocalBroadcastManager, so only "uninstall_theme" intents sent
            // through the in-process local manager reach this receiver.
            LocalBroadcastManager.getInstance(context).registerReceiver(uninstallReceiver, new IntentFilter("uninstall_theme"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The query string is stored as the applied package name, falling back to this app's package
     * name when null. It changes applied flags only at the next loadThemeData.
     */
    @Override
    public final void onSearch(String rawQuery) {
        this.currentPackage = rawQuery;
        if (this.currentPackage == null) {
            this.currentPackage = context.getPackageName();
        }
        super.onSearch(rawQuery);
    }

    /**
     * Builds the list and adapter only while needsReload is true. Any previous adapter is released
     * before a new one is attached to the grid from onLoad.
     */
    @Override
    protected final void init() {
        super.init();

        if (needsReload) {
            loadThemeData();

            if (adapter != null) {
                adapter.release();
            }
            adapter = new ThemeStoreAdapter(context, themes);
            themeGrid.setAdapter(adapter);
            needsReload = false;
        }

    }

    /**
     * Refills the list and index in place rather than replacing them, so the list object given to
     * ThemeStoreAdapter in init is the one that gets refilled. refresh then notifies the adapter.
     */
    private void loadThemeData() {

        String str = null;
        if (themes != null) {
            themes.clear();
        } else {
            themes = new ArrayList<>();
        }

        if (packageIndex != null) {
            packageIndex.clear();
        } else {
            packageIndex = new HashMap<>();
        }

        // Any failure reading the config is swallowed and leaves str null, which selects the
        // branch without downloaded themes.
        try {
            str = ThemeConfigService.getConfig();
        } catch (Exception e) {
        }

        // Without a config, only built-in entries and installed theme packages are listed. No like
        // counts are set and no downloaded folders are scanned.
        if (str == null) {
            if (PackageChecker.useS8Theme(context)) {
                s8Theme = new ThemeInfo();
                s8Theme.name = context.getString(R.string.theme_s8);
                s8Theme.packageName = "com.oro.launcher.o.s8";
                s8Theme.applied = this.isCurrentPackage(s8Theme.packageName);
                s8Theme.isLocal = true;
                // Position and index are both taken from size() before add, so they equal the
                // entry's final index. The first entry gets 0 and the second gets 1.
                s8Theme.position = themes.size();
                packageIndex.put(s8Theme.packageName, themes.size());
                themes.add(s8Theme);

                s8NoUnityTheme = new ThemeInfo();
                s8NoUnityTheme.name = context.getString(R.string.theme_s8_no_unity);
                s8NoUnityTheme.packageName = "com.oro.launcher.o.s8_no_unity";
                s8NoUnityTheme.applied = this.isCurrentPackage(s8NoUnityTheme.packageName);
                s8NoUnityTheme.isLocal = true;
                s8NoUnityTheme.position = themes.size();
                packageIndex.put(s8NoUnityTheme.packageName, themes.size());
                themes.add(s8NoUnityTheme);
            } else {
                defaultTheme = new ThemeInfo();
                defaultTheme.name = context.getString(R.string.theme_default);
                defaultTheme.packageName = "com.oro.launcher.o";
                defaultTheme.applied = this.isCurrentPackage(defaultTheme.packageName);
                defaultTheme.isLocal = true;
                defaultTheme.position = themes.size();
                packageIndex.put(defaultTheme.packageName, themes.size());
                themes.add(defaultTheme);

                roundTheme = new ThemeInfo();
                roundTheme.name = context.getString(R.string.theme_round);
                roundTheme.packageName = "com.oro.launcher.o.round";
                roundTheme.applied = this.isCurrentPackage(roundTheme.packageName);
                roundTheme.isLocal = true;
                roundTheme.position = themes.size();
                packageIndex.put(roundTheme.packageName, themes.size());
                themes.add(roundTheme);
            }

            // nativeTheme always follows the two built-ins, at index 2.
            nativeTheme = new ThemeInfo();
            nativeTheme.name = context.getString(R.string.theme_native);
            nativeTheme.packageName = "com.oro.launcher.Native";
            nativeTheme.applied = this.isCurrentPackage(nativeTheme.packageName);
            nativeTheme.isLocal = true;
            nativeTheme.position = themes.size();
            packageIndex.put(nativeTheme.packageName, themes.size());
            themes.add(nativeTheme);

            // The query order fixes the order of the installed entries. A package that answers
            // several queries keeps only its first position, because later duplicates are skipped.
            try {
                PackageManager packageManager = context.getPackageManager();

                Intent intent = new Intent("com.gau.go.launcherex.theme");
                List<ResolveInfo> rlist = packageManager.queryIntentActivities(intent, 0);
                addResolvedThemes(packageManager, rlist);

                intent = new Intent("org.adw.launcher.THEMES");
                rlist = packageManager.queryIntentActivities(intent, 0);
                addResolvedThemes(packageManager, rlist);

                intent = new Intent("com.oplus.launcher.themes");
                rlist = packageManager.queryIntentActivities(intent, 0);
                addResolvedThemes(packageManager, rlist);

                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory("com.fede.launcher.THEME_ICONPACK");
                rlist = packageManager.queryIntentActivities(intent, 0);
                addResolvedThemes(packageManager, rlist);

                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory("com.anddoes.launcher.THEME");
                rlist = packageManager.queryIntentActivities(intent, 0);
                addResolvedThemes(packageManager, rlist);
            } catch (Exception e) {
                // An exception stops the remaining queries, but entries already added stay in the
                // list.
                EventLogger.logEvent(context, "ThemeStore", "ex_initThemeData");
            } catch (OutOfMemoryError e) {
                EventLogger.logEvent(context, "ThemeStore", "oom_initThemeData");
            }
        } else if (str != null) {
            // Collects the downloaded themes whose files exist, so they can be sorted before being
            // appended.
            List<ThemeInfo> sortThemes = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(str);

                // Maps package names to like counts. org.json optInt returns 0 for a missing key,
                // so unlisted packages get 0.
                JSONObject jSONObject = json.optJSONObject("third_party_themes");

                if (PackageChecker.useS8Theme(context)) {
                    s8Theme = new ThemeInfo();
                    s8Theme.name = context.getString(R.string.theme_s8);
                    s8Theme.packageName = "com.oro.launcher.o.s8";
                    s8Theme.applied = this.isCurrentPackage(s8Theme.packageName);
                    s8Theme.isLocal = true;
                    s8Theme.position = themes.size();
                    packageIndex.put(s8Theme.packageName, themes.size());

                    if (jSONObject != null) {
                        // The count is set before add, and the entry is added whether or not the
                        // config has one.
                        s8Theme.thirdPartyLikeCount = jSONObject.optInt(s8Theme.packageName);
                    }
                    themes.add(s8Theme);

                    s8NoUnityTheme = new ThemeInfo();
                    s8NoUnityTheme.name = context.getString(R.string.theme_s8_no_unity);
                    s8NoUnityTheme.packageName = "com.oro.launcher.o.s8_no_unity";
                    s8NoUnityTheme.applied = this.isCurrentPackage(s8NoUnityTheme.packageName);
                    s8NoUnityTheme.isLocal = true;
                    s8NoUnityTheme.position = themes.size();
                    packageIndex.put(s8NoUnityTheme.packageName, themes.size());

                    if (jSONObject != null) {
                        s8NoUnityTheme.thirdPartyLikeCount = jSONObject.optInt(s8NoUnityTheme.packageName);
                    }
                    themes.add(s8NoUnityTheme);
                } else {
                    defaultTheme = new ThemeInfo();
                    defaultTheme.name = context.getString(R.string.theme_default);
                    defaultTheme.packageName = "com.oro.launcher.o";
                    defaultTheme.applied = this.isCurrentPackage(defaultTheme.packageName);
                    defaultTheme.isLocal = true;
                    defaultTheme.position = themes.size();
                    packageIndex.put(defaultTheme.packageName, themes.size());

                    if (jSONObject != null) {
                        defaultTheme.thirdPartyLikeCount = jSONObject.optInt(defaultTheme.packageName);
                    }
                    themes.add(defaultTheme);

                    roundTheme = new ThemeInfo();
                    roundTheme.name = context.getString(R.string.theme_round);
                    roundTheme.packageName = "com.oro.launcher.o.round";
                    roundTheme.applied = this.isCurrentPackage(roundTheme.packageName);
                    roundTheme.isLocal = true;
                    roundTheme.position = themes.size();
                    packageIndex.put(roundTheme.packageName, themes.size());

                    if (jSONObject != null) {
                        roundTheme.thirdPartyLikeCount = jSONObject.optInt(roundTheme.packageName);
                    }
                    themes.add(roundTheme);
                }

                nativeTheme = new ThemeInfo();
                nativeTheme.name = context.getString(R.string.theme_native);
                nativeTheme.packageName = "com.oro.launcher.Native";
                nativeTheme.applied = this.isCurrentPackage(nativeTheme.packageName);
                nativeTheme.isLocal = true;
                nativeTheme.position = themes.size();
                packageIndex.put(nativeTheme.packageName, themes.size());

                if (jSONObject != null) {
                    nativeTheme.thirdPartyLikeCount = jSONObject.optInt(nativeTheme.packageName);
                }
                themes.add(nativeTheme);

                try {
                    PackageManager packageManager = context.getPackageManager();

                    Intent intent = new Intent("com.gau.go.launcherex.theme");
                    List<ResolveInfo> rlist = packageManager.queryIntentActivities(intent, 0);
                    // Each query uses the config-aware variant only when third_party_themes is
                    // present. Otherwise it behaves like the no-config path.
                    if (jSONObject == null) {
                        addResolvedThemes(packageManager, rlist);
                    } else {
                        addResolvedThemesWithConfig(packageManager, rlist, jSONObject);
                    }

                    intent = new Intent("org.adw.launcher.THEMES");
                    rlist = packageManager.queryIntentActivities(intent, 0);
                    if (jSONObject == null) {
                        addResolvedThemes(packageManager, rlist);
                    } else {
                        addResolvedThemesWithConfig(packageManager, rlist, jSONObject);
                    }

                    intent = new Intent("com.oplus.launcher.themes");
                    rlist = packageManager.queryIntentActivities(intent, 0);
                    if (jSONObject == null) {
                        addResolvedThemes(packageManager, rlist);
                    } else {
                        addResolvedThemesWithConfig(packageManager, rlist, jSONObject);
                    }

                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory("com.fede.launcher.THEME_ICONPACK");
                    rlist = packageManager.queryIntentActivities(intent, 0);
                    if (jSONObject == null) {
                        addResolvedThemes(packageManager, rlist);
                    } else {
                        addResolvedThemesWithConfig(packageManager, rlist, jSONObject);
                    }

                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory("com.anddoes.launcher.THEME");
                    rlist = packageManager.queryIntentActivities(intent, 0);
                    if (jSONObject == null) {
                        addResolvedThemes(packageManager, rlist);
                    } else {
                        addResolvedThemesWithConfig(packageManager, rlist, jSONObject);
                    }
                } catch (Exception e) {
                    EventLogger.logEvent(context, "ThemeStore", "ex_initThemeData");
                } catch (OutOfMemoryError e) {
                    EventLogger.logEvent(context, "ThemeStore", "oom_initThemeData");
                }

                // If "themes" is absent, optJSONArray returns null and the length call throws. The
                // outer catch then prints the trace, keeping the entries added above.
                JSONArray jsonArray = json.optJSONArray("themes");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jSONObject2 = jsonArray.optJSONObject(i);
                    ThemeInfo themeInfo = new ThemeInfo();
                    themeInfo.name = jSONObject2.optString("theme_name");
                    themeInfo.downloadDir = ThemeFiles.baseDir;
                    themeInfo.id = jSONObject2.optInt("theme_id");
                    themeInfo.likeCount = jSONObject2.optInt("theme_like");
                    themeInfo.previewUrls.clear();
                    JSONArray jSONArray2 = jSONObject2.optJSONArray("theme_preview");
                    // The null check in the loop condition lets a theme with no preview array pass
                    // with an empty list.
                    for (int j = 0; jSONArray2 != null && j < jSONArray2.length(); ++j) {
                        String str2 = ThemeUtils.encodeUrl(jSONArray2.optString(j));
                        themeInfo.previewUrls.add(str2);
                    }
                    // The first preview URL also becomes the single previewUrl. With no previews,
                    // previewUrl is left as ThemeInfo sets it.
                    if (!themeInfo.previewUrls.isEmpty()) {
                        themeInfo.previewUrl = themeInfo.previewUrls.get(0);
                    }
                    themeInfo.categories.clear();
                    JSONArray jSONArray3 = jSONObject2.optJSONArray("category_name");
                    for (int j = 0; jSONArray3 != null && j < jSONArray3.length(); ++j) {
                        themeInfo.categories.add(jSONArray3.optString(j));
                    }
                    // Likewise, the first category becomes category when any are given.
                    if (!themeInfo.categories.isEmpty()) {
                        themeInfo.category = themeInfo.categories.get(0);
                    }

                    themeInfo.downloadUrl = ThemeUtils.encodeUrl(jSONObject2.optString("zip_url"));

                    // Downloaded entries are marked isLocal, so the receiver applies them by
                    // broadcast and wallpaper.jpg rather than by package resources.
                    themeInfo.isLocal = true;
                    // The package name is built from the theme name. For example, "Blue" gives
                    // "com.welrovan.theme.Blue", and the 19-character prefix removed below leaves
                    // "Blue".
                    themeInfo.packageName = "com.welrovan.theme." + themeInfo.name;
                    themeInfo.applied = this.isCurrentPackage(themeInfo.packageName);
                    // Strip the "com.welrovan.theme." prefix to get the theme's file name
                    String pkgName = themeInfo.packageName.substring(19);
                    // Only themes whose file exists under downloadDir are listed. Their
                    // modification time is kept for sorting.
                    File file = new File(themeInfo.downloadDir + pkgName);
                    if (file.exists()) {
                        themeInfo.lastModified = file.lastModified();
                        sortThemes.add(themeInfo);
                    }
                }

                // Sorts ascending by lastModified: a theme modified at time 100 comes before one
                // at 200, so the oldest download is listed first.
                Collections.sort(sortThemes, new Comparator() {
                    @Override
                    public final int compare(Object o1, Object o2) {
                        ThemeInfo themeInfo1 = (ThemeInfo) o1;
                        ThemeInfo themeInfo2 = (ThemeInfo) o2;
                        return themeInfo1.lastModified > themeInfo2.lastModified ? 1 : (themeInfo1.lastModified == themeInfo2.lastModified ? 0 : -1);
                    }
                });

                // Downloaded themes come after all built-in and installed entries. Their
                // packageIndex values continue from the current list size.
                for (int i = 0; i < sortThemes.size(); ++i) {
                    packageIndex.put(sortThemes.get(i).packageName, themes.size());
                    ThemeInfo themeInfo = sortThemes.get(i);
                    themes.add(themeInfo);
                }
                sortThemes.clear();

            } catch (Exception e) {
                // A malformed config is only printed. The list keeps whatever was added before the
                // failure.
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one entry per resolved activity, using its package name and label. A package already in
     * themes is skipped, so its earlier entry and packageIndex value stay unchanged.
     */
    private void addResolvedThemes(PackageManager packageManager, List<ResolveInfo> resolveInfoList) {
        int i = themes.size();
        for (int j = 0; j < resolveInfoList.size(); ++j) {
            ResolveInfo resolveInfo = resolveInfoList.get(j);

            ThemeInfo themeInfo = new ThemeInfo();
            themeInfo.packageName = resolveInfo.activityInfo.packageName;
            themeInfo.name = resolveInfo.activityInfo.loadLabel(packageManager).toString();
            themeInfo.applied = this.isCurrentPackage(themeInfo.packageName);
            themeInfo.position = themes.size();

            if (!containsPackage(themes, themeInfo)) {
                themes.add(themeInfo);
                // position was taken from size() before add, so the map value is the entry's real
                // index.
                packageIndex.put(themeInfo.packageName, themeInfo.position);
            }
        }
    }

    /**
     * Same as addResolvedThemes, except that newly added entries also get thirdPartyLikeCount from
     * the config, or 0 when the package is not listed.
     */
    private void addResolvedThemesWithConfig(PackageManager packageManager, List<ResolveInfo> resolveInfoList, JSONObject config) {
        int i = themes.size();
        for (int j = 0; j < resolveInfoList.size(); ++j) {
            ResolveInfo resolveInfo = resolveInfoList.get(j);

            ThemeInfo themeInfo = new ThemeInfo();
            themeInfo.packageName = resolveInfo.activityInfo.packageName;
            themeInfo.name = resolveInfo.activityInfo.loadLabel(packageManager).toString();
            themeInfo.applied = this.isCurrentPackage(themeInfo.packageName);
            themeInfo.position = themes.size();

            if (!containsPackage(themes, themeInfo)) {
                if (config != null) {
                    try {
                        themeInfo.thirdPartyLikeCount = config.optInt(themeInfo.packageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                themes.add(themeInfo);
                packageIndex.put(themeInfo.packageName, themeInfo.position);
            }
        }
    }

    /**
     * Returns true only when the file's canonical path lies under the directory's canonical path.
     * An empty dirPath means ".". The separator is appended so that "/a/themes2/x" does not match
     * dir "/a/themes". An IOException returns false.
     */
    private static boolean isInsideDir(String dirPath, File file) {
        try {
            String dir = new File(TextUtils.isEmpty(dirPath) ? "." : dirPath).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A linear scan by package name. TextUtils.equals treats two nulls as equal.
     */
    private static boolean containsPackage(List<ThemeInfo> themeInfoList, ThemeInfo themeInfo) {
        for (ThemeInfo themeInfo2 : themeInfoList) {
            if (TextUtils.equals(themeInfo2.packageName, themeInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a "theme_wallpaper" string resource from the other package, whose value names a
     * drawable in that package, and sets it as the wallpaper. getIdentifier returns 0 when a name
     * is not found.
     */
    protected final boolean loadWallpaperFromPackage(String packageName) {
        try {
            Resources res = context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY).getResources();
            int id = res.getIdentifier(
                    "theme_wallpaper", "string", packageName);
            if (id > 0) {
                int resId = res.getIdentifier(
                        res.getString(id), "drawable", packageName);
                if (resId > 0) {
                    // Returns true only when a wallpaper was set during this call. A missing
                    // package or resource, or applyingWallpaper already being true, gives false.
                    if (!applyingWallpaper) {
                        PackageChecker.setWallpaper(context, res, resId);
                        return true;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The adapter is null until init runs, so calls before then do nothing.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With currentPackage null, any entry whose package name is non-null is not marked applied.
     */
    private boolean isCurrentPackage(String packageName) {
        return TextUtils.equals(packageName, this.currentPackage);
    }

    /**
     * The toast appears only if a dialog was ever created. The adapter is always refreshed so flag
     * changes made by the receiver become visible.
     */
    final void dismissApplyDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            Toast.makeText(this.context, "Theme applied, go back to desktop to use", Toast.LENGTH_SHORT).show();
        }
        this.refreshAdapter();
    }

    @Override
    public final void refresh() {
        loadThemeData();
        refreshAdapter();
    }

    @Override
    protected final void onRelease() {
        super.onRelease();
        needsReload = false;
        adapter.release();
        themes.clear();
        packageIndex.clear();
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(uninstallReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
