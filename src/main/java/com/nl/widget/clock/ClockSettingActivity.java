/*
 * Shows a grid of clock widget themes and stores the one the user taps as the widget clock theme.
 * onCreate reads the start type and drop flag, picks the starting theme key and prepares two
 * inflaters: one for this app and one for the external theme package. The first window focus
 * change starts LoadThemesTask, which builds clockItems off the UI thread and then inflates the
 * items and hands them to ClockThemeAdapter. A tap updates SettingData and the applied flags. When
 * the window loses focus and the stored key differs from the starting one, a clock update
 * broadcast goes out.
 */
package com.nl.widget.clock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.nl.analytics.EventLogger;
import com.welrovan.nl.R;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class ClockSettingActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private List<ClockThemeItem> clockItems;
	private GridView gridView;
	private ClockThemeAdapter adapter;

	private int startType;
	private boolean isDropWidget;

	private LayoutInflater inflater;
	/**
	 * Theme key in effect when the screen opened; on focus loss it is compared with the stored key
	 * to decide whether to broadcast.
	 */
	private String themeKey;
	/**
	 * Index in clockItems of the applied theme, or -1 when none is applied.
	 */
	private int selectedIndex = -1;
	private ProgressBar progressBar;

	/**
	 * Stays null when the theme package is not found, and then themeInflater is never set.
	 */
	private Context themeContext;
	private LayoutInflater themeInflater;
	private Handler handler;

	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_theme_list_view);
		
		// Start type 102, the default, starts from the stored theme key. Start type 101 starts
		// with an empty key, so neither built-in theme is marked as applied.
		startType = getIntent().getIntExtra("extra_start_type", 102);
		isDropWidget = getIntent().getBooleanExtra("extra_is_drop_widget", false);

		progressBar = (ProgressBar) findViewById(R.id.kk_clock_progressbar);
		progressBar.setVisibility(View.VISIBLE);
		gridView = (GridView) findViewById(R.id.kk_clock_grid_view);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			gridView.setBackground(getWallpaper());
		} else {
			gridView.setBackgroundDrawable(getWallpaper());
		}
		gridView.setOnItemClickListener(this);

		// Only used to post tap handling after a delay; handleMessage adds nothing.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}

		};

		clockItems = new ArrayList<>();

		switch (startType) {
		case 101:
			themeKey = "";
			break;
		case 102:
			themeKey = SettingData.getWidgetClockThemeKey(this);
			break;
		default:
			break;
		}

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		try {
			themeContext = createPackageContext(
					"com.nl.kkwidget.kkclockwidgettheme",
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (themeContext != null) {
			themeInflater = (LayoutInflater) themeContext
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		firstLoad = true;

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
	public void onWindowFocusChanged(boolean hasFocus) {

		// Loading starts on the first focus change, not in onCreate. onCreate sets firstLoad and
		// this block clears it, so later focus changes do not reload.
		if (firstLoad) {
			new LoadThemesTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{null});
			firstLoad = false;
		}

		// Notify the clock widgets once the chosen theme changed
		if (!hasFocus) {
			if (!TextUtils.equals(themeKey,
					SettingData.getWidgetClockThemeKey(this))) {
				// For start type 101 the broadcast carries the drop flag and is sent only once a
				// theme was applied, that is, when selectedIndex is no longer -1.
				if (startType == 101) {
					if (selectedIndex != -1) {
						Intent intent = new Intent("action_clock_view_update");
						intent.putExtra("extra_is_drop_widget", isDropWidget);
						sendBroadcast(intent);
					}
				} else {
					sendBroadcast(new Intent("action_clock_view_update"));
				}
			}
		}

		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Builds clockItems on a pool thread. It adds the two built-in layouts, then either the
	 * layouts the theme package lists or, when that package is absent, one placeholder item whose
	 * tap calls AppUtil.gotoGooglePlay.
	 */
	private final class LoadThemesTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... objs) {

			addItem(R.layout.clock_widget_theme_default_first,
					"kk_clock_theme_key_default_first",
					TextUtils.equals(themeKey,
							"kk_clock_theme_key_default_first"),
					false);

			addItem(R.layout.clock_widget_theme_default_second,
					"kk_clock_theme_key_default_second",
					TextUtils
							.equals(themeKey,
									"kk_clock_theme_key_default_second"),
					false);

			// If the package is installed but themeContext is null, only the two built-in items
			// are listed and no placeholder is added.
			if (AppUtil.isInstalledPackage(ClockSettingActivity.this,
					"com.nl.kkwidget.kkclockwidgettheme")) {
				if (themeContext != null) {
					Resources res = themeContext.getResources();
					int idOfList = res.getIdentifier(
							"widget_clock_style_list_id", "array",
							"com.nl.kkwidget.kkclockwidgettheme");
					int idOfStrings = res.getIdentifier(
							"widget_clock_style_list_key", "array",
							"com.nl.kkwidget.kkclockwidgettheme");

					// getIdentifier returns 0 for a missing name. The arrays are used only if both
					// exist and have equal length, so index i pairs a layout with its key.
					if (idOfList != 0 && idOfStrings != 0) {
						TypedArray viewIds = res.obtainTypedArray(idOfList);
						String[] themeKeys = res
								.getStringArray(idOfStrings);
						if (viewIds.length() == themeKeys.length) {
							for (int i = 0; i < viewIds.length(); i++) {
								int viewId = viewIds.getResourceId(i, 0);
								// An entry that is not a resource reference reads as 0 and is
								// skipped. For example, with three entries whose second is 0, the
								// theme items land at indices 2 and 3.
								if (viewId == 0) {
									continue;
								}

								addItem(viewId, themeKeys[i],
										TextUtils.equals(themeKey,
												themeKeys[i]),
										true);
							}
							viewIds.recycle();
						}
					}
				}
			} else {
				addItem(R.layout.clock_widget_theme_default_more,
						"kk_clock_theme_key_default_more",
						false, false);
			}

			return clockItems;
		}

		@Override
		protected void onPostExecute(Object result) {
			@SuppressWarnings("unchecked")
			List<ClockThemeItem> backs = (List<ClockThemeItem>) result;

			// The activity was destroyed while loading; its views and inflaters are gone.
			if (progressBar == null) {
				return;
			}

			progressBar.setVisibility(View.GONE);

			// Layouts from the theme package need the theme package's inflater
			for (ClockThemeItem item : clockItems) {
				// Layout ids from the theme package only resolve through themeInflater, which
				// exists whenever such items were added.
				if (item.fromThemePackage) {
					item.view = themeInflater.inflate(item.layoutId, null);
				} else {
					item.view = inflater.inflate(item.layoutId, null);
				}
			}

			if (adapter != null) {
				adapter.release();
			}

			// The adapter receives the same clockItems list, so applied flags changed in
			// onItemClick appear after notifyDataSetChanged.
			adapter = new ClockThemeAdapter(inflater, clockItems,
					themeInflater);
			gridView.setAdapter(adapter);

			super.onPostExecute(backs);
		}

	}

	/**
	 * Appends an item and, when apply is true, records that item's index as selectedIndex; if
	 * several keys match, the last one wins.
	 */
	private void addItem(int layoutId, String themeKey, boolean apply,
			boolean fromThemePackage) {
		if (apply) {
			selectedIndex = clockItems.size();
		}

		clockItems.add(new ClockThemeItem(layoutId, themeKey, apply,
				fromThemePackage));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The tap is handled 50 ms later through the handler instead of inside the click callback.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				final ClockThemeItem item = clockItems.get(position);
				if (TextUtils.equals(item.themeKey,
						"kk_clock_theme_key_default_more")) {
					AppUtil.gotoGooglePlay(ClockSettingActivity.this,
							"com.nl.kkwidget.kkclockwidgettheme");
				} else {
					// Tapping the theme that is already applied does nothing.
					if (position == selectedIndex) {
						return;
					}

					SettingData.setWidgetClockThemeKey(ClockSettingActivity.this,
							item.themeKey);

					item.applied = true;

					// The previous item's flag is cleared only if some theme was applied.
					if (selectedIndex != -1) {
						clockItems.get(selectedIndex).applied = false;
					}

					selectedIndex = position;

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				}

			}
		}, 50L);

	}

	@Override
	protected void onDestroy() {
		// adapter.release also empties clockItems, because the adapter holds that same list. A
		// null progressBar is what onPostExecute checks to drop a late result.
		super.onDestroy();
		inflater = null;
		themeInflater = null;
		themeContext = null;
		progressBar = null;
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
	}

	/**
	 * Starts this screen with the two extras that onCreate reads.
	 */
	public static void launch(Context context, int startType,
			boolean isDropWidget) {
		Intent launchIntent = new Intent(context, ClockSettingActivity.class);
		launchIntent.putExtra("extra_start_type", startType);
		launchIntent.putExtra("extra_is_drop_widget", isDropWidget);
		context.startActivity(launchIntent);
	}

}
