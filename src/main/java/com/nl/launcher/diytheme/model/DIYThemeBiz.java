/*
 * Fetches the DIY theme's online data: wallpapers come from the saved wallpaper config, and icon
 * packs and decorations are requested over HTTP and parsed from JSON. Both network methods follow
 * the same flow. The callback goes on only while the caller's progress bar is still visible, and
 * it cancels the caller's runnable posted on that bar. It then parses the response, stores the raw
 * response and its version when the remote version is newer, and reports success or failure to the
 * listener. The static parsers return null for unreadable input.
 */
package com.nl.launcher.diytheme.model;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.nl.a.HttpRequest;
import com.nl.a.HttpCallback;
import com.nl.launcher.diytheme.task.IconThemeWokerTask;
import com.nl.launcher.diytheme.util.DIYUtils;
import com.welrovan.theme.store.model.WallpaperInfo;
import com.welrovan.theme.store.config.WpaperConfigService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件名: com.nl.launcher.diytheme.model.DIYThemeBiz class
 */
public final class DIYThemeBiz implements IDIYThemeBiz {

	/**
	 * Used for the HTTP requests and for reading and saving the stored versions.
	 */
	public Context context;

	public DIYThemeBiz(Context context) {
		this.context = context;
	}

	@Override
	public List<WallpaperInfo> getWallpaper() {
		// Stays null when no wallpaper config has been saved, so callers must handle a null list
		// as well as an empty one.
		List<WallpaperInfo> baseWallpaper = null;
		String onLineWallpaperConfig = WpaperConfigService.getConfig();
		if (onLineWallpaperConfig != null && onLineWallpaperConfig.length() != 0)
			baseWallpaper = WpaperConfigService.getWallpapers(null);// 以前保存了壁纸配置信息
		return baseWallpaper;
	}

	@Override
	public void getThemeIcon(final OnLoadDataListener listener, final ProgressBar progressBar, final Runnable task) {
		try {
			HttpRequest.request(context, new HttpCallback() {
				@Override
				public void back(String result) {
					// A hidden bar means the caller has already given up on this request, so the
					// result counts as a failure without parsing. Otherwise the runnable posted on
					// the bar is removed before it can fire.
					if (progressBar.getVisibility() == View.VISIBLE) {
						progressBar.removeCallbacks(task);
						List<ThemeIconBeans> packList = parseIconPackJson(result);
						if (packList != null && packList.size() > 0) {
							int localVersion = DIYUtils.getIconPackVersion(context);
							int IconPackVersion = DIYUtils.getIconPackVersion(result);
							// Only a strictly newer remote version replaces the stored config:
							// with local 3 and remote 3 nothing is saved, but with remote 4 both
							// the version and the raw JSON are written.
							if (IconPackVersion > localVersion) {
								DIYUtils.saveIconPackVersion(context, IconPackVersion);
								DIYUtils.saveOnLineIconPackConfig(result);
							}
							listener.loadDataSuccess(packList);
						} else {
							// An unparseable response, a missing array or an empty array all end
							// here.
							listener.loadDataFailed();
						}
					} else {
						listener.loadDataFailed();
					}
				}
			}, IconThemeWokerTask.path, new Bundle(), true, false);
		} catch (IOException e) {
			// If the request cannot be started, the error is only logged and the listener is never
			// called.
			e.printStackTrace();
		}
	}

	@Override
	public void getDecorate(final OnLoadDataListener listener, final ProgressBar progressBar, final Runnable task) {
		try {
			HttpRequest.request(context, new HttpCallback() {
				@Override
				public void back(String result) {
					// Same flow as the icon pack request, but the decoration version and config
					// are stored instead.
					if (progressBar.getVisibility() == View.VISIBLE) {
						progressBar.removeCallbacks(task);
						List<DecorateBean> decorateList = parseDecorateJson(result);
						if (decorateList != null && decorateList.size() > 0) {
							int localVersion = DIYUtils.getDecorateVersion(context);
							int decorateVersion = DIYUtils.getDecorateVersion(result);
							if (decorateVersion > localVersion) {
								DIYUtils.saveDecorateVersion(context, decorateVersion);
								DIYUtils.saveOnLineDecorateConfig(result);
							}
							listener.loadDataSuccess(decorateList);
						} else {
							listener.loadDataFailed();
						}
					} else {
						listener.loadDataFailed();
					}
				}
			}, IconThemeWokerTask.decoratePath, new Bundle(), true, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析在线主题json
	 */
	public static List<ThemeIconBeans> parseIconPackJson(String json) {
		// Returns null for null input or any JSON error, including a missing "icons_pack" array. A
		// present but empty array gives an empty list, and missing fields in an element become
		// empty strings through optString.
		if (json != null) {
			List<ThemeIconBeans> packList = new ArrayList<ThemeIconBeans>();
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonArray = jsonObject.getJSONArray("icons_pack");
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					ThemeIconBeans bean = new ThemeIconBeans();
					bean.icon_preview = jsonObject.optString("preview_pic_url");
					bean.theme_name_cn = jsonObject.optString("name");
					bean.icon_preview_url = jsonObject.optString("preview_icons_zip_url");
					bean.apk_url = jsonObject.optString("all_icons_zip_url");
					packList.add(bean);
				}
				return packList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 解析装饰json
	 */
	public static List<DecorateBean> parseDecorateJson(String json) {
		if (json != null) {
			List<DecorateBean> decorateList = new ArrayList<DecorateBean>();
			try {
				JSONObject jsonObject = new JSONObject(json);
				// Decorations are read from the same "icons_pack" key as icon packs, and an absent
				// "id" becomes 0 through optInt.
				JSONArray jsonArray = jsonObject.getJSONArray("icons_pack");
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					DecorateBean bean = new DecorateBean();
					bean.id = jsonObject.optInt("id");
					bean.name = jsonObject.optString("name");
					bean.icon_decorate_url = jsonObject.optString("icon_decorate_url");
					bean.icon_preview = jsonObject.optString("icon_preview");
					decorateList.add(bean);
				}
				return decorateList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
