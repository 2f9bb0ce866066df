/*
 * Lists the themes a user has and lets them apply, share, rate or remove one from a grid.
 * loadThemes fills themeList in display order: a built-in set picked by a setting value, theme
 * apps found through five intent queries, downloaded themes from the config whose folders exist,
 * then DIY themes kept in preferences. It also records each row's index by package in
 * themePositions. Tapping a row opens a menu dialog whose choices go to applyTheme, the sharing
 * and store helpers, or package and folder removal. applyTheme moves the applied flag using
 * applyThemePkg and themePositions, broadcasts an apply intent, and refreshes the grid. onLoad
 * must run before init, because init uses the grid and the position map that onLoad creates.
 */
package com.welrovan.theme.store;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.nl.analytics.EventLogger;
import com.welrovan.nl.R;
import com.welrovan.theme.ThemeUtils;
import com.welrovan.theme.store.model.ThemeInfo;
import com.welrovan.theme.store.util.BitmapUtils;
import com.welrovan.theme.store.util.ThemeFiles;
import com.welrovan.theme.store.util.WallpaperUtils2;
import com.welrovan.theme.store.config.ThemeConfigService;
import com.lib.ch.ChargingVersionService;
import com.nl.launcher.LauncherApplication;
import com.nl.launcher.diytheme.util.DIYUtils;
import com.nl.launcher.service.UploadIconPackService;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineThemeTabView extends TabView implements AdapterView.OnItemClickListener {
	public static String installedThemeAction = "action_installed_theme";
	Context context;
	/**
	 * Rows in display order. The grid position passed to onItemClick and applyTheme is used
	 * directly as an index into this list.
	 */
	List<ThemeInfo> themeList;
	private ThemePreviewAdapter themeAdapter;
	/**
	 * Package name to row index, used to find and clear the previously applied row. A package
	 * added twice keeps its last index. DIY rows are never put here.
	 */
	private HashMap<String , Integer> themePositions;
	/**
	 * Package of the theme now in use. isCurrentTheme compares against it while rows are built, so
	 * it should be set through onSearch before loadThemes runs.
	 */
	String applyThemePkg;
	/**
	 * Starts true so the first init builds the list and adapter. onRelease clears it, so a later
	 * init does not rebuild; refresh reloads directly.
	 */
	private boolean needsReload = true;
	private ProgressDialog progressDialog;
	private GridView gridView;
	/**
	 * Application info of theme apps newly added by addResolvedThemes. uploadInstalledIcons
	 * filters this list in place and then hands it to the upload service.
	 */
	private ArrayList<ApplicationInfo> appInfos;
	/**
	 * Lets the delayed apply task run twice: after applyWallpaper sets a wallpaper this is set to
	 * true, so the next call returns false and the task goes on to broadcast.
	 */
	private boolean wallpaperRetry = false;

	public MineThemeTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public MineThemeTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MineThemeTabView(Context context) {
		super(context);
		this.context = context;
		initView();
	}



	/**
	 * Attaches the layout to this view. Child views such as the grid are looked up later, in
	 * onLoad.
	 */
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.theme_list_view, this, true);
	}

	@Override
	protected final void onLoad(Bundle bundle) {
		super.onLoad(bundle);

		// The grid and the position map must exist before init, which sets the adapter, and before
		// loadThemes, which fills the map.
		gridView = findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(this);
		themePositions = new HashMap<>();

	}

	@Override
	public final void onSearch(String pkgName) {		
		// The argument is the package currently applied. A null value falls back to this app's own
		// package name, so isCurrentTheme can then match that package.
		applyThemePkg = pkgName;

		if (applyThemePkg == null) {
			applyThemePkg = context.getPackageName();
		}

		super.onSearch(pkgName);
	}

	@Override
	protected final void init() {
		super.init();
		// The list and adapter are rebuilt only while needsReload is set. The old adapter is
		// released before a new one takes its place.
		if (needsReload) {
			loadThemes();
			if (themeAdapter != null)
				themeAdapter.release();

			themeAdapter = new ThemePreviewAdapter(context, themeList);
			gridView.setAdapter(themeAdapter);
			// Runs after loadThemes because appInfos is filled there.
			uploadInstalledIcons();
			needsReload = false;
		}

	}
	
	/**
	 * Rebuilds all rows from scratch. The existing list and map objects are cleared rather than
	 * replaced, so the fields keep pointing at the same instances.
	 */
	private void loadThemes(){	
		if (themeList != null) {
			themeList.clear();
		} else {
			themeList = new ArrayList<>();
		}
		if (appInfos != null) {
			appInfos.clear();
		} else {
			appInfos = new ArrayList<>();
		}
		if (themePositions == null) {
			themePositions = new HashMap<>();
		} else {
			themePositions.clear();
		}

		// The setting value, 0 to 5, picks a built-in set. Every set ends with the "native" entry;
		// any other value adds no built-in rows. Each position is read as themeList.size() before
		// the add, so it equals the row index. For example, value 2 adds six rows, with "native"
		// at index 5.
		int version = SettingData.getThemeTabInitType(context);
		switch (version) {
	        case 0:{
	        	ThemeInfo info0 = new ThemeInfo();
				info0.name = context.getString(R.string.native_theme);
				info0.packageName = "native";
				info0.applied = isCurrentTheme(info0.packageName);
				info0.position = themeList.size();
				themeList.add(info0);
				themePositions.put(info0.packageName, info0.position);
	            break;
	        }
	        case 1:{

	        	ThemeInfo info14 = new ThemeInfo();
				info14.name = context.getString(R.string.android_O_theme);
				info14.packageName = "com.nl.launcher.androidL";
				info14.applied = isCurrentTheme(info14.packageName);
				info14.position = themeList.size();
				themeList.add(info14);
				themePositions.put(info14.packageName, info14.position);

				ThemeInfo info15 = new ThemeInfo();
				info15.name = context.getString(R.string.android_S8_theme);
				info15.packageName = "com.nl.launcher.s8.unity";
				info15.applied = isCurrentTheme(info15.packageName);
				info15.position = themeList.size();
				themeList.add(info15);
				themePositions.put(info15.packageName, info15.position);

				ThemeInfo info16 = new ThemeInfo();
				info16.name = context.getString(R.string.android_ios_n_theme);
				info16.packageName = "com.nl.launcher.ios";
				info16.applied = isCurrentTheme(info16.packageName);
				info16.position = themeList.size();
				themeList.add(info16);
				themePositions.put(info16.packageName, info16.position);
				
				ThemeInfo info17 = new ThemeInfo();
				info17.name = context.getString(R.string.android_teardrop_theme);
				info17.packageName = "com.nl.launcher.teardrop";
				info17.applied = isCurrentTheme(info17.packageName);
				info17.position = themeList.size();
				themeList.add(info17);
				themePositions.put(info17.packageName, info17.position);
				
				ThemeInfo info18 = new ThemeInfo();
				info18.name = context.getString(R.string.android_square_theme);
				info18.packageName = "com.nl.launcher.square";
				info18.applied = isCurrentTheme(info18.packageName);
				info18.position = themeList.size();
				themeList.add(info18);
				themePositions.put(info18.packageName, info18.position);
				
				
				ThemeInfo info1 = new ThemeInfo();
				info1.name = context.getString(R.string.native_theme);
				info1.packageName = "native";
				info1.applied = isCurrentTheme(info1.packageName);
				info1.position = themeList.size();
				themeList.add(info1);
				themePositions.put(info1.packageName, info1.position);
	        	
	            break;
	        }
	        case 2:{
				ThemeInfo info2 = new ThemeInfo();
				info2.name = context.getString(R.string.android_O_theme);
				info2.packageName = "com.nl.launcher.androidO";
				info2.applied = isCurrentTheme(info2.packageName);
				info2.position = themeList.size();
				themeList.add(info2);
				themePositions.put(info2.packageName, info2.position);

				ThemeInfo info3 = new ThemeInfo();
				info3.name = context.getString(R.string.android_O_theme_round);
				info3.packageName = "com.nl.launcher.androidO_round";
				info3.applied = isCurrentTheme(info3.packageName);
				info3.position = themeList.size();
				themeList.add(info3);
				themePositions.put(info3.packageName, info3.position);

				ThemeInfo info19 = new ThemeInfo();
				info19.name = context.getString(R.string.android_teardrop_theme);
				info19.packageName = "com.nl.launcher.teardrop";
				info19.applied = isCurrentTheme(info19.packageName);
				info19.position = themeList.size();
				themeList.add(info19);
				themePositions.put(info19.packageName, info19.position);
				
				ThemeInfo info20 = new ThemeInfo();
				info20.name = context.getString(R.string.android_square_theme);
				info20.packageName = "com.nl.launcher.square";
				info20.applied = isCurrentTheme(info20.packageName);
				info20.position = themeList.size();
				themeList.add(info20);
				themePositions.put(info20.packageName, info20.position);
				
				ThemeInfo info4 = new ThemeInfo();
				info4.name = context.getString(R.string.android_O_theme_native);
				info4.packageName = "com.nl.launcher.androidO_native";
				info4.applied = isCurrentTheme(info4.packageName);
				info4.position = themeList.size();
				themeList.add(info4);
				themePositions.put(info4.packageName, info4.position);
				
				ThemeInfo info5 = new ThemeInfo();
				info5.name = context.getString(R.string.native_theme);
				info5.packageName = "native";
				info5.applied = isCurrentTheme(info5.packageName);
				info5.position = themeList.size();
				themeList.add(info5);
				themePositions.put(info5.packageName, info5.position);
				
	            break;
	        }
	        case 3:{
	        	ThemeInfo info6 = new ThemeInfo();
				info6.name = context.getString(R.string.android_S8_theme);
				info6.packageName = "com.nl.launcher.s8";
				info6.applied = isCurrentTheme(info6.packageName);
				info6.position = themeList.size();
				themeList.add(info6);
				themePositions.put(info6.packageName, info6.position);

				ThemeInfo info8 = new ThemeInfo();
				info8.name = context.getString(R.string.android_S8_theme_unity);
				info8.packageName = "com.nl.launcher.s8.unity";
				info8.applied = isCurrentTheme(info8.packageName);
				info8.position = themeList.size();
				themeList.add(info8);
				themePositions.put(info8.packageName, info8.position);
				
				ThemeInfo info21 = new ThemeInfo();
				info21.name = context.getString(R.string.android_teardrop_theme);
				info21.packageName = "com.nl.launcher.teardrop";
				info21.applied = isCurrentTheme(info21.packageName);
				info21.position = themeList.size();
				themeList.add(info21);
				themePositions.put(info21.packageName, info21.position);
				
				ThemeInfo info22 = new ThemeInfo();
				info22.name = context.getString(R.string.android_square_theme);
				info22.packageName = "com.nl.launcher.square";
				info22.applied = isCurrentTheme(info22.packageName);
				info22.position = themeList.size();
				themeList.add(info22);
				themePositions.put(info22.packageName, info22.position);
				
				
				ThemeInfo info9 = new ThemeInfo();
				info9.name = context.getString(R.string.native_theme);
				info9.packageName = "native";
				info9.applied = isCurrentTheme(info9.packageName);
				info9.position = themeList.size();
				themeList.add(info9);
				themePositions.put(info9.packageName, info9.position);
				
	            break;
	        }
	        case 4:{
	        	ThemeInfo info10 = new ThemeInfo();
				info10.name = context.getString(R.string.android_ios_theme);
				info10.packageName = "com.nl.launcher.ios";
				info10.applied = isCurrentTheme(info10.packageName);
				info10.position = themeList.size();
				themeList.add(info10);
				themePositions.put(info10.packageName, info10.position);

				ThemeInfo info11 = new ThemeInfo();
				info11.name = context.getString(R.string.android_O_theme);
				info11.packageName = "com.nl.launcher.androidL";
				info11.applied = isCurrentTheme(info11.packageName);
				info11.position = themeList.size();
				themeList.add(info11);
				themePositions.put(info11.packageName, info11.position);
				
				ThemeInfo info23 = new ThemeInfo();
				info23.name = context.getString(R.string.android_teardrop_theme);
				info23.packageName = "com.nl.launcher.teardrop";
				info23.applied = isCurrentTheme(info23.packageName);
				info23.position = themeList.size();
				themeList.add(info23);
				themePositions.put(info23.packageName, info23.position);
				
				ThemeInfo info24 = new ThemeInfo();
				info24.name = context.getString(R.string.android_square_theme);
				info24.packageName = "com.nl.launcher.square";
				info24.applied = isCurrentTheme(info24.packageName);
				info24.position = themeList.size();
				themeList.add(info24);
				themePositions.put(info24.packageName, info24.position);
				
				ThemeInfo info12 = new ThemeInfo();
				info12.name = context.getString(R.string.native_theme);
				info12.packageName = "native";
				info12.applied = isCurrentTheme(info12.packageName);
				info12.position = themeList.size();
				themeList.add(info12);
				themePositions.put(info12.packageName, info12.position);
				
	            break;
	        }
	        case 5:{
	        	ThemeInfo info100 = new ThemeInfo();
				info100.name = context.getString(R.string.android_shape_theme);
				info100.packageName = "com.nl.launcher.colortheme";
				info100.applied = isCurrentTheme(info100.packageName);
				info100.position = themeList.size();
				themeList.add(info100);
				themePositions.put(info100.packageName, info100.position);
				
				ThemeInfo info101 = new ThemeInfo();
				info101.name = context.getString(R.string.android_teardrop_theme);
				info101.packageName = "com.nl.launcher.teardrop";
				info101.applied = isCurrentTheme(info101.packageName);
				info101.position = themeList.size();
				themeList.add(info101);
				themePositions.put(info101.packageName, info101.position);
				
				ThemeInfo info102 = new ThemeInfo();
				info102.name = context.getString(R.string.android_square_theme);
				info102.packageName = "com.nl.launcher.square";
				info102.applied = isCurrentTheme(info102.packageName);
				info102.position = themeList.size();
				themeList.add(info102);
				themePositions.put(info102.packageName, info102.position);
				
				ThemeInfo info13 = new ThemeInfo();
				info13.name = context.getString(R.string.native_theme);
				info13.packageName = "native";
				info13.applied = isCurrentTheme(info13.packageName);
				info13.position = themeList.size();
				themeList.add(info13);
				themePositions.put(info13.packageName, info13.position);
				
	            break;
	        }

	    }
		// Queries run in a fixed order, and addResolvedThemes skips packages already listed, so
		// the first listing of a package wins. An exception or out-of-memory error ends the
		// remaining queries but keeps rows already added, and logs an event.
		try {
			PackageManager platformManager = context.getPackageManager();
			addResolvedThemes(platformManager, platformManager.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), 0));
			addResolvedThemes(platformManager, platformManager.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), 0));
			addResolvedThemes(platformManager, platformManager.queryIntentActivities(new Intent("com.oplus.launcher.themes"), 0));
			Intent fedeIntent = new Intent("android.intent.action.MAIN");
			fedeIntent.addCategory("com.fede.launcher.THEME_ICONPACK");
			addResolvedThemes(platformManager, platformManager.queryIntentActivities(fedeIntent, 0));
			Intent nIntent = new Intent("android.intent.action.MAIN");
			nIntent.addCategory("com.anddoes.launcher.THEME");
			addResolvedThemes(platformManager, platformManager.queryIntentActivities(nIntent, 0));
		} catch (Exception e) {
			EventLogger.logEvent(context, "ThemeStore", "ex_initThemeData");
		} catch (OutOfMemoryError e) {
			EventLogger.logEvent(context, "ThemeStore", "oom_initThemeData");
		}
		
		
		
		// A failed config read leaves this null. That skips the whole block below, so neither
		// downloaded nor DIY themes are listed.
		String config = null;
		try {
			config = ThemeConfigService.getConfig();			
		} catch (Exception e) {						
		}
		if(config != null){
			List<ThemeInfo> tempList = new ArrayList<>();
			// One exception here ends parsing of all remaining entries, while entries already
			// collected in tempList are still added. "theme_preview" and "category_name" must be
			// present and non-empty: getJSONArray throws when a key is missing, and get(0) throws
			// on an empty list.
			try {	
				JSONObject jObj = new JSONObject(config);
				JSONArray themes = jObj.getJSONArray("themes");
				for (int i = 0; i < themes.length(); i++) {
					JSONObject theme =  themes.getJSONObject(i);
					ThemeInfo info = new ThemeInfo();
					info.name = theme.optString("theme_name");
					info.downloadDir = ThemeFiles.baseDir;
					info.id = theme.optInt("theme_id");
					info.likeCount = theme.optInt("theme_like");
					info.previewUrls.clear();
					JSONArray previews = theme.getJSONArray("theme_preview");
					for (int j = 0; j < previews.length(); j++) {
						String preview = ThemeUtils.encodeUrl(previews.getString(j));
						info.previewUrls.add(preview);
					}
					if (info.previewUrls != null) {
						info.previewUrl = info.previewUrls.get(0);
					}
					info.categories.clear();
					JSONArray categoryNames = theme.getJSONArray("category_name");
					for (int j = 0; j < categoryNames.length(); j++) {
						String categoryName = categoryNames.getString(j);
						info.categories.add(categoryName);
					}
					if (info.categories != null) {
						info.category = info.categories.get(0);
					}
					info.downloadUrl = theme.optString("zip_url");	
					info.isLocal = true;
					info.packageName = "com.welrovan.theme." + info.name;
					info.applied = isCurrentTheme(info.packageName);
					
					// strip the 19-character "com.welrovan.theme." prefix to get the theme folder name
					String subDir = info.packageName.substring(19);
					// Only configured themes whose folder exists under ThemeFiles.baseDir are
					// listed. The modification time of that folder drives the sort below.
					File temp = new File(info.downloadDir + subDir);
					if(temp.exists()){
						info.lastModified = temp.lastModified();
						tempList.add(info);
					}
					
				}
				
				
				
			} catch (Exception e) {
				
			}
			try {
				// Ascending by folder modification time, so the oldest downloaded theme is listed
				// first. Equal times compare as 0 and keep their order.
				Collections.sort(tempList, new Comparator<ThemeInfo>() {
					@Override
					public int compare(ThemeInfo info, ThemeInfo info2) {
						return info.lastModified > info2.lastModified ? 1 : (info.lastModified == info2.lastModified ? 0 : -1);
					}
				});
				
				// The map records the row index, themeList.size() before the add. The ThemeInfo's
				// own position field is not set on this path.
				for (int i = 0; i < tempList.size(); i++) {
					themePositions.put(tempList.get(i).packageName, themeList.size());
					ThemeInfo temp = tempList.get(i);
					themeList.add(temp);				
				}
				tempList.clear();
				
				// Each stored value is taken as a DIY theme name. It is listed only if its local
				// folder is found. All DIY rows share one package name and are not added to
				// themePositions, so their applied flag stays unset here. Their order follows the
				// preference map's iteration.
				SharedPreferences dirySP = getContext().getSharedPreferences("diy_theme", Context.MODE_PRIVATE);

				//关键步骤
				Map preMap = dirySP.getAll();
				Log.e("TAG", "遍历map的方法   " + preMap.size());
				for (Object o : preMap.entrySet()) {
					Map.Entry dirEntry = (Map.Entry) o;
					ThemeInfo themeInfo = new ThemeInfo();
					themeInfo.name = (String) dirEntry.getValue();
					if (DIYUtils.checkLocalDIYThemeExists(themeInfo.name)) {
						themeInfo.isLocal = true;
						themeInfo.packageName = "com.nl.launcher.androidDIY";
						themeList.add(themeInfo);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}			
			
		}

	}

	/**
	 * Adds one row per resolved activity whose package is not already in themeList, checking
	 * against everything added so far, built-ins included. Only newly added rows contribute to
	 * appInfos, so a package found twice is uploaded at most once.
	 */
	private void addResolvedThemes(PackageManager pm, List<ResolveInfo> infos) {

		int base = themeList.size();
		for (int i = 0; i < infos.size(); i++) {
			ResolveInfo info = infos.get(i);
			ThemeInfo theme = new ThemeInfo();
			theme.packageName = info.activityInfo.packageName;
			theme.name = info.activityInfo.loadLabel(pm).toString();
			theme.applied = isCurrentTheme(theme.packageName);
			// The candidate position counts from the list size at entry plus the loop index,
			// including entries that turn out to be skipped.
			theme.position = base + i;
			boolean found = false;
			for (ThemeInfo item : themeList) {
				if (TextUtils.equals(item.packageName, theme.packageName)) {
						found = true;
						break;
					}						
				}
				if (!found) {
					themeList.add(theme);
					themePositions.put(theme.packageName, theme.position);
					appInfos.add(info.activityInfo.applicationInfo);
				}			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
		// Builds a menu for the tapped row. Apply, share and rate are always offered. Uninstall is
		// added only when the package is not one of the built-in names or this app's own package.
		final ThemeDialog dialog = new ThemeDialog(context);

		final String pkg = themeList.get(position).packageName;
		final String name = themeList.get(position).name;
		ListView listView = new ListView(context);
		List<String> itemList = new ArrayList<>();
		itemList.add(context.getString(R.string.theme_apply));
		itemList.add(context.getString(R.string.theme_share));
		itemList.add(context.getString(R.string.theme_rate));
		// DIY rows use a package name missing from this list, so they do get the uninstall choice.
		boolean innerTheme = TextUtils.equals(context.getPackageName(), pkg) || TextUtils.equals("native", pkg)
				|| TextUtils.equals("com.nl.launcher", pkg) 
				|| TextUtils.equals("com.nl.launcher.androidL", pkg) 
				|| TextUtils.equals("com.nl.launcher.androidO", pkg)
				|| TextUtils.equals("com.nl.launcher.androidO_native", pkg)
				|| TextUtils.equals("com.nl.launcher.androidO_round", pkg)
				|| TextUtils.equals("com.nl.launcher.teardrop", pkg)
				|| TextUtils.equals("com.nl.launcher.square", pkg)
				|| TextUtils.equals("com.nl.launcher.s8", pkg)
				|| TextUtils.equals("com.nl.launcher.s8.unity", pkg)
                || TextUtils.equals("com.nl.launcher.ios", pkg)
                || TextUtils.equals("com.nl.launcher.colortheme", pkg);
		if (!innerTheme) {
			itemList.add(context.getString(R.string.theme_uninstall));
		}
		listView.setAdapter(new StringListAdapter(context, itemList));
		dialog.setInnerView(listView);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.width = (int) getResources().getDimension(R.dimen.theme_install_choose_list_wigth);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
				// The action is chosen by comparing the tapped row's tag text, case-insensitively,
				// with the same localized labels used to build the menu. A tag that matches none
				// of them only dismisses the dialog.
				String tag = view.getTag().toString();
				String apply = context.getString(R.string.theme_apply);
				String share = context.getString(R.string.theme_share);
				String rate = context.getString(R.string.theme_rate);				
				String uninstall = context.getString(R.string.theme_uninstall);
				if (tag.equalsIgnoreCase(apply)) {
										
					// Uses the outer grid position captured when the menu was opened, not the menu
					// row index.
					applyTheme(position);
					EventLogger.logEvent(context, "ThemeStore", "applyTheme");
				}
				if (tag.equalsIgnoreCase(share)) {
					AppUtil.shareThemeApp(context, name, pkg);
					EventLogger.logEvent(context, "ThemeStore", "share");
				}
				if (tag.equalsIgnoreCase(rate)) {
					AppUtil.gotoGooglePlay(context, pkg);
					EventLogger.logEvent(context, "ThemeStore", "rate");
				}

				if (tag.equalsIgnoreCase(uninstall)) {
					// Removing the theme in use first applies the row at index 0. That row is the
					// first built-in entry, or the first resolved theme app when the setting value
					// adds no built-ins.
					if (TextUtils.equals(applyThemePkg, pkg)) {
						applyTheme(0);
					}
					// DIY removal deletes the preference entry keyed by the theme name and the
					// folder of that name, then reloads. It returns early, so the "uninstall"
					// event below is not logged for it.
					if(TextUtils.equals(pkg, "com.nl.launcher.androidDIY")){
						getContext().getSharedPreferences("diy_theme", Context.MODE_PRIVATE).edit().remove(name).commit();
						File path = new File(ThemeFiles.baseDir + name);
						DIYUtils.delete(path);
						refresh();
						dialog.dismiss();
						return;
					}
					// An installed theme app is removed through the package uninstaller. Otherwise
					// the row is treated as a downloaded theme, and its folder and zip are looked
					// up.
					if(AppUtil.isInstalledPackage(context, pkg)){						
						AppUtil.uninstalledApp(context, pkg);
					}else{						
						String packageName = themeList.get(position).packageName;
						final boolean innerTheme = TextUtils.equals("native", packageName)
								|| TextUtils.equals("com.nl.launcher.androidL", packageName) 
								|| TextUtils.equals("com.nl.launcher.androidO", packageName)
								|| TextUtils.equals("com.nl.launcher.androidO_native", packageName)
								|| TextUtils.equals("com.nl.launcher.androidO_round", packageName)
								|| TextUtils.equals("com.nl.launcher.teardrop", packageName)
								|| TextUtils.equals("com.nl.launcher.square", packageName)
								|| TextUtils.equals("com.nl.launcher.s8", packageName)
								|| TextUtils.equals("com.nl.launcher.s8.unity", packageName)
                                || TextUtils.equals("com.nl.launcher.colortheme", packageName);
						if(!innerTheme){
							// Only names longer than the 19-character prefix plus a few characters
							// are treated as downloaded themes. Example:
							// "com.welrovan.theme.Ocean" has 24 characters, giving the folder
							// "Ocean".
							if(packageName.length()>22){
								String subDir = packageName.substring(19);
								File dir = new File( themeList.get(position).downloadDir + subDir);
								File zip = new File(themeList.get(position).downloadDir + subDir + ".zip");
								// If either the folder or the zip exists, both paths are deleted.
								// The list is rebuilt and a broadcast announces the removal. If
								// neither exists, nothing changes.
								if(dir.exists() || zip.exists()){
									ThemeFiles.deleteFolder(dir.getPath());
									ThemeFiles.delete(zip.getPath());
									refresh();
									Intent uninstalledIntent = new Intent();  
									uninstalledIntent.setAction(ThemeActions.actionUninstalledTheme);  
									context.sendBroadcast(uninstalledIntent);
								}								
							}
						}
																		    
					}
					EventLogger.logEvent(context, "ThemeStore", "uninstall");
				}
				// Every choice except the DIY branch, which dismisses on its own, closes the menu
				// here.
				dialog.dismiss();
			}
		});

		dialog.show();
		EventLogger.logEvent(context, "ThemeStore", "installedTab_clickPosition: "+ position);

	}

	/**
	 * Applies the row at the given index. A row already marked applied returns at once, before any
	 * progress dialog is shown. Local rows are handled immediately. Theme apps are handled in a
	 * delayed task that may run twice.
	 */
	public final void applyTheme(final int position) {
		final ThemeInfo info = themeList.get(position);
		if (info.applied) {
			return;
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.applying_theme));
		progressDialog.show();
		if (info.isLocal) {
			
			// The previously applied row is found through the map. When the current package has no
			// entry, index 1 is cleared instead; for example, with applyThemePkg set to this app's
			// package and that package not listed, row 1 loses its flag.
			int positionLast = themePositions.get(applyThemePkg) == null ? 1 :themePositions.get(applyThemePkg) ;			
			themeList.get(positionLast).applied = false;
			applyThemePkg = info.packageName;							
			info.applied = true;			
			String themeDirName;
			// DIY names already equal their folder names. Downloaded themes take the part after
			// the 19-character prefix, so "com.welrovan.theme.Ocean" gives "Ocean".
			if(info.name.contains("DIY_")){
				themeDirName = info.name;
			}else{
				themeDirName = info.packageName.substring(19);
			}			
			Intent intent = new Intent("com.welrovan.nl.ACTION_APPLY_THEME");
			intent.putExtra("EXTRA_THEME_FILE_NAME", themeDirName);
			intent.putExtra("EXTRA_THEME_PKG", info.packageName);
			intent.putExtra("EXTRA_THEME_NAME", info.name);
			context.sendBroadcast(intent);
			// Spaces are removed from the name to form the wallpaper folder, so "Blue Sky" looks
			// for baseDir + "BlueSky/wallpaper.jpg".
			String plainName = info.name.replace(" ", "").trim();
			final String plainNamePath = ThemeFiles.baseDir + plainName + "/wallpaper.jpg";
			if(ThemeFiles.exists(plainNamePath)){
				// Decoding, cropping to the largest crop size for the window, and setting the
				// wallpaper run on a pool thread. The dialog is closed and the grid refreshed in
				// onPostExecute, on the main thread.
				new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... path) {
						Bitmap wallpaper = BitmapUtils.decodeFile(path[0]);
						Resources res = context.getResources();
						PointF ps = WallpaperUtils2.getMaxCropSize((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
						wallpaper = WallpaperUtils2.cropBitmap(wallpaper, ps, null);
						WallpaperUtils2.setWallpaper(context, wallpaper, ps);
						WallpaperUtils2.afterWallpaperSet(context);
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						dismissAndRefresh();
						super.onPostExecute(result);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, plainNamePath);
			}else{
				dismissAndRefresh();
			}
			EventLogger.logEvent(context, "ui_theme_apply_para", info.name);
		} else {
			// Runs after 100 ms. On the first run, a theme app with a bundled wallpaper gets it
			// set, wallpaperRetry turns true, and the task reposts itself after 500 ms. The second
			// run then sees applyWallpaper return false and finishes. A theme without a wallpaper
			// finishes on the first run.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// The row is read again on each run, so the list as it stands when the task
					// runs decides which theme is applied.
					ThemeInfo info = themeList.get(position);
					if (applyWallpaper(info.packageName)) {
						wallpaperRetry = true;
						postDelayed(this, 500);
						return;
					} else {
						wallpaperRetry = false;
					    try{
					    	if(applyThemePkg == null){
								EventLogger.logEvent(context, "ThemeStore", "applyTheme_mApplyThemePkg_is_null");
							}

					    	if(applyThemePkg != null){

								// The apply broadcast is sent only when the package differs from
								// the current one, but the flags below are updated in both cases.
								if(!applyThemePkg.equals(info.packageName)){
										Intent intent = new Intent("com.welrovan.nl.ACTION_APPLY_THEME");
										intent.putExtra("EXTRA_THEME_PKG", info.packageName);
										intent.putExtra("EXTRA_THEME_NAME", info.name);
										context.sendBroadcast(intent);
								}

								int positionLast = themePositions.get(applyThemePkg) == null ? 1 :themePositions.get(applyThemePkg) ;
								themeList.get(positionLast).applied = false;
								applyThemePkg = info.packageName;
								info.applied = true;

					    	}
					    }catch (Exception e){
					    	EventLogger.logEvent(context, "ThemeStore", "applyTheme_run_ex");
					    }

					    HashMap<String, String> eventValue = new HashMap<>();
					    eventValue.put("type1", info.packageName);
					    eventValue.put("type2", info.name);
					    EventLogger.logEvent(context, "ui_icon_pack_apply_para", eventValue);
						dismissAndRefresh();
					}
				}
			}, 100);
		}

	}

	/**
	 * Sets the wallpaper bundled with the given theme package, unless a retry is already pending.
	 * @return true if the wallpaper was set
	 */
	protected final boolean applyWallpaper(String packageName) {
		try {
			// Reads the package's "theme_wallpaper" string resource, which names a drawable in
			// that package, then resolves that drawable. getIdentifier returns 0 when a name is
			// absent. A missing package throws, which is caught and gives false.
			Context otherContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			Resources otherResources = otherContext.getResources();
			int resourceId = otherResources.getIdentifier("theme_wallpaper", "string", packageName);
			if (resourceId > 0) {
				String imageName = otherResources.getString(resourceId);
				int rawResId = otherResources.getIdentifier(imageName, "drawable", packageName);
				// While wallpaperRetry is set this always returns false, even when a wallpaper
				// exists. That is how the second run of the apply task skips setting it again.
				if (rawResId > 0 && !wallpaperRetry) {
					AppUtil.setWallpaperByResId(LauncherApplication.getContext(), otherResources,
							rawResId);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private void notifyAdapter() {
		// refresh can run before init has created the adapter, so a null adapter is skipped.
		if (themeAdapter != null) {
			themeAdapter.notifyDataSetChanged();
		}
	}

	private boolean isCurrentTheme(String packageName) {
		return TextUtils.equals(packageName, applyThemePkg);
	}

	final void dismissAndRefresh() {
		// progressDialog is only created by applyTheme, so it is null until a theme has been
		// applied.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		notifyAdapter();
	}
	
	@Override
	public final void refresh() {
		// Reloads rows into the same list and notifies the existing adapter, rather than building
		// a new adapter as init does.
		loadThemes();
		notifyAdapter();
		uploadInstalledIcons();
	}

	/**
	 * Sends newly found theme apps to the upload service, only when the sending setting allows it
	 * and Wi-Fi is connected.
	 */
	private void uploadInstalledIcons() {
		if (!ChargingVersionService.isSendAppClick(context)) {
			return;
		}
		if (!AppUtil.isWifiConnected(context)) {
			return;
		}

		SharedPreferences preferences = context.getSharedPreferences("upload_icon_pack", 0);
		// Earlier uploads are stored as package names each followed by ";". For example, stored
		// "com.x.a;com.x.b;" with com.x.a and com.x.c found removes com.x.a and sends only
		// com.x.c. This method only reads that record.
		String previousUploaded = preferences.getString("pref_apps_uploaded", "");
		if ((appInfos != null) && !appInfos.isEmpty()) {
			Iterator<ApplicationInfo> iterator = appInfos.iterator();
			while (iterator.hasNext()) {
				if (previousUploaded.contains(iterator.next().packageName + ";")) {
					// Removal happens on the field itself, so filtered entries are also gone from
					// appInfos afterwards.
					iterator.remove();
				}
			}
		}

		if ((appInfos != null) && !appInfos.isEmpty()) {
			Intent uploadIntent = new Intent(context.getApplicationContext(), UploadIconPackService.class);
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("key_upload_data", appInfos);
			uploadIntent.putExtra("extra_upload_data", bundle);
			context.startService(uploadIntent);
		}

	}

	@Override
	protected final void onRelease() {
		super.onRelease();
		needsReload = false;
		themeAdapter.release();
		themeList.clear();
		themePositions.clear();
		appInfos.clear();
	}

}
