/*
 * Edits the settings of one free-style widget while showing a live ShapeView preview over the
 * wallpaper. onCreate chooses a style from the stored switch pattern or from the intent, loads the
 * stored count, size, grid and title settings into the controls, and only then attaches the
 * listeners. Each control updates the style or the preview layout at once. OK saves through
 * FreeStyleWidgetHelper, then returns RESULT_OK in the preset flow or broadcasts a change
 * otherwise. While the screen is open, a receiver reloads the app list when a setting change for
 * the same widget id arrives.
 */
package com.nl.widget.freestyle;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nl.analytics.EventLogger;
import com.welrovan.nl.R;
import com.nl.widget.freestyle.util.FreeStyleAppInfo;
import com.nl.widget.freestyle.util.FreeStyleDynamicStyle;
import com.nl.widget.freestyle.util.FreeStyleStyleFactory;
import com.nl.widget.freestyle.util.FreeStyleWidgetHelper;
import com.nl.widget.freestyle.util.ShapeView;
import com.nl.widget.freestyle.util.ShapeView.ShapeStyle;

import java.util.ArrayList;

public class FreeStyleSettingActivity extends Activity {

	private ShapeView shapeView;
	private ToggleButton showNameToggle;
	private SeekBar countSeekBar;
	private SeekBar widthSeekBar;
	private SeekBar columnSeekBar;
	private SeekBar rowSeekBar;
	private View widgetView;

	/**
	 * Preview bounds, each 65% of the screen; onCreate sets them before setColumns and setRows use
	 * them.
	 */
	private int maxWidth;
	private int maxHeight;
	private float widgetScale;
	private int widgetId;
	private boolean showAppName;
	/**
	 * True when started from the style picker; OK then returns RESULT_OK instead of broadcasting a
	 * change.
	 */
	private boolean isPreset;
	private ShapeStyle style;

	private ArrayList<FreeStyleAppInfo> apps;

	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			showAppName = isChecked;
			style.setShowAppTitle(showAppName);
			shapeView.refreshChildren();
			shapeView.invalidate();
		}
	};

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seek) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seek) {
		}

		@Override
		public void onProgressChanged(SeekBar seek, int progress,
				boolean fromUser) {
			switch (seek.getId()) {
			case R.id.application_count:
				// The bar has getStepCount steps, each worth (max - min) / steps apps after
				// integer division. For example, min 4, max 12 and 4 steps give 2 apps per step,
				// so progress 3 means 10 apps.
				int average = (style.getMaxCount() - style.getMinCount())
						/ style.getStepCount();
				int applications = average * progress + style.getMinCount();
				style.setCount(applications);
				shapeView.refreshChildren();
				shapeView.invalidate();
				break;
			case R.id.widget_size:
				// progress 0..70 maps to a scale of 30%..100%
				widgetScale = (progress + 30) / 100f;
				applyScale();
				shapeView.invalidate();
				break;
			case R.id.column_size:
				// Progress 0 to 2 maps to 2 to 4 columns; rows map the same way.
				setColumns(progress + 2);
				break;
			case R.id.row_size:
				setRows(progress + 2);
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ok:
				saveSettings();

				if (isPreset) {
					setResult(RESULT_OK);
				} else {
					Intent intent = new Intent(
							"com.nl.kkwidget.ACTION_FREE_STYLE_WIDGET_CHANGE");
					intent.putExtra("intent_widget_id",
							widgetId);
					sendBroadcast(intent);
				}

				finish();
				break;
			// Any other id, such as the cancel button, closes the screen without saving.
			default:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.freestyle_widget_setting);

		widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		// Without a widget id the screen stays empty and no receiver is registered.
		if (widgetId < 0) {
			return;
		}

		isPreset = getIntent().getBooleanExtra(
				FreeStyleWidgetHelper.EXTRA_IS_PRESET, false);

		IntentFilter settingFilter = new IntentFilter(
				"com.nl.kkwidget.ACTION_FREE_STYLE_SETTING_CHANGE");
		registerReceiver(settingReceiver, settingFilter);

		// A stored switch pattern of 101 or 102 picks style 0 or 1. Any other value falls back to
		// the style number in the intent. If the style is still null, setup ends after the
		// receiver is already registered.
		switch (FreeStyleWidgetHelper.getSwitchPattern(this, widgetId)) {
		case 101:
			style = FreeStyleStyleFactory.create(this, 0);
			break;
		case 102:
			style = FreeStyleStyleFactory.create(this, 1);
			break;
		default:
			break;
		}

		if (style == null) {
			style = FreeStyleStyleFactory.create(
					this,
					getIntent().getIntExtra("widget_style", -1));
		}

		if (style != null) {
			style.setWidgetId(widgetId);
		} else {
			return;
		}

		apps = FreeStyleWidgetHelper.getAppInfos(this,
				widgetId, false);
		// A missing stored list becomes an empty one, so the style and saveSettings get a list
		// rather than null.
		if (apps == null) {
			apps = new ArrayList<FreeStyleAppInfo>();
		}

		((ImageView) findViewById(R.id.bg)).setImageDrawable(getWallpaper());

		shapeView = (ShapeView) findViewById(R.id.shape);
		showNameToggle = (ToggleButton) findViewById(R.id.show_applicationname);
		countSeekBar = (SeekBar) findViewById(R.id.application_count);
		widthSeekBar = (SeekBar) findViewById(R.id.widget_size);
		columnSeekBar = (SeekBar) findViewById(R.id.column_size);
		rowSeekBar = (SeekBar) findViewById(R.id.row_size);
		widgetView = findViewById(R.id.widget);

		Button okButton = (Button) findViewById(R.id.ok);
		Button cancelButton = (Button) findViewById(R.id.cancel);
		okButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);

		// The count bar spans 0 to getStepCount, the size bar 0 to 70 (30% to 100%), and the
		// column and row bars 0 to 2 (2 to 4).
		countSeekBar.setMax(style.getStepCount());
		widthSeekBar.setMax(70);
		columnSeekBar.setMax(2);
		rowSeekBar.setMax(2);

		( (TextView) findViewById(R.id.count_min)).setText("" + style.getMinCount());
		( (TextView) findViewById(R.id.count_max)).setText("" + style.getMaxCount());

		int appCount = FreeStyleWidgetHelper.getAppsCount(this, widgetId);

		// A stored count inside the range sets the bar to (count - min) / step, rounded down,
		// while the style keeps the exact count. For example, min 4, max 12, 4 steps and 9 apps
		// give step 2, bar position 2 and count 9. A dynamic style in the preset flow starts at
		// the maximum; every other case starts at the minimum.
		if (style.getMinCount() <= appCount && appCount <= style.getMaxCount()) {
			int step = (style.getMaxCount() - style.getMinCount())
					/ style.getStepCount();
			int pos = (appCount - style.getMinCount()) / step;
			countSeekBar.setProgress(pos);
			style.setCount(appCount);
		} else if (isPreset && style instanceof FreeStyleDynamicStyle) {
			countSeekBar.setProgress(style.getStepCount());
			style.setCount(style.getMaxCount());
		} else {
			countSeekBar.setProgress(0);
			style.setCount(style.getMinCount());
		}

		int widgetWidth = FreeStyleWidgetHelper.getLayoutSize(this,
				widgetId);
		// The stored size is a percentage: 80 gives bar progress 50 and scale 0.8.
		widthSeekBar.setProgress((widgetWidth - 30));
		widgetScale = widgetWidth / 100f;

		maxWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.65);
		maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.65);
		int columns = FreeStyleWidgetHelper.getGridColumnSize(
				this, widgetId);
		setColumns(columns);
		int rows = FreeStyleWidgetHelper.getGridRowSize(
				this, widgetId);
		setRows(rows);

		showAppName = FreeStyleWidgetHelper.isShowAppTitle(this, widgetId);

		showNameToggle.setChecked(showAppName);

		style.setShowAppTitle(showAppName);
		style.setAppInfos(apps);

		// Listeners are attached only after every setProgress and setChecked call, so restoring
		// the stored values does not run the handlers.
		showNameToggle.setOnCheckedChangeListener(checkedListener);
		countSeekBar.setOnSeekBarChangeListener(seekListener);
		widthSeekBar.setOnSeekBarChangeListener(seekListener);
		columnSeekBar.setOnSeekBarChangeListener(seekListener);
		rowSeekBar.setOnSeekBarChangeListener(seekListener);

		shapeView.setTemplate(style);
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
	protected void onDestroy() {
		// the receiver is only registered for a valid widget id
		if (widgetId >= 0) {
			unregisterReceiver(settingReceiver);
		}
		super.onDestroy();
	}

	private BroadcastReceiver settingReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (TextUtils.equals(intent.getAction(),
						"com.nl.kkwidget.ACTION_FREE_STYLE_SETTING_CHANGE")) {
					int widgetId = intent.getIntExtra("intent_widget_id", -1);
					// Broadcasts for other widget ids are ignored; a match reloads the app list
					// and redraws the preview.
					if (widgetId == FreeStyleSettingActivity.this.widgetId) {
						apps = FreeStyleWidgetHelper.getAppInfos(FreeStyleSettingActivity.this,
								FreeStyleSettingActivity.this.widgetId, true);
						style.setAppInfos(apps);
						shapeView.refreshChildren();
						shapeView.invalidate();
					}
				}
			}
		}
	};

	/**
	 * Stores the switch pattern, app list, count, size percentage (bar progress plus 30) and title
	 * flag under widgetId.
	 */
	public void saveSettings() {
		FreeStyleWidgetHelper.setSwitchPattern(this, widgetId,
				style.getSwitchPattern());
		FreeStyleWidgetHelper.saveAppInfos(this, widgetId, apps,
				false);
		FreeStyleWidgetHelper.setAppsCount(this, widgetId,
				style.getCount());
		FreeStyleWidgetHelper.setLayoutSize(this, widgetId,
				(widthSeekBar.getProgress() + 30));
		FreeStyleWidgetHelper.setShowAppTitle(this, widgetId,
				showAppName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Setting the same layout params again makes the preview lay out anew with the new scale.
	 */
	private void applyScale() {
		FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) shapeView
				.getLayoutParams();
		shapeView.setScale(widgetScale);
		shapeView.setLayoutParams(layoutParam);
	}

	private void setColumns(int columns) {
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) widgetView
				.getLayoutParams();
		// Each column gets a quarter of maxWidth, after integer division. On a 1080-pixel-wide
		// screen, maxWidth is 702, a column is 175 pixels and 3 columns are 525.
		layoutParam.width = maxWidth / 4 * columns;
		widgetView.setLayoutParams(layoutParam);
		applyScale();
		widgetView.invalidate();
	}

	private void setRows(int rows) {
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) widgetView
				.getLayoutParams();
		// Each row gets a fifth of maxHeight, after integer division.
		layoutParam.height = maxHeight / 5 * rows;
		widgetView.setLayoutParams(layoutParam);
		applyScale();
		widgetView.invalidate();
	}

	/**
	 * Opens the editor for an existing widget; OK then broadcasts a change instead of returning a
	 * result.
	 */
	public static void launch(Context context, int widgetId) {
		Intent intent = new Intent(context, FreeStyleSettingActivity.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intent.putExtra(FreeStyleWidgetHelper.EXTRA_IS_PRESET, false);
		context.startActivity(intent);
	}

	/**
	 * Called from the style picker: the chosen view id selects style 0 or 1 and marks the preset
	 * flow, and the result returns with the widget id as the request code. Any other id adds no
	 * extras, so onCreate finds no widget id and stops early. The context must be an Activity.
	 */
	public static void launchWithStyle(Context context, int widgetId, int styleId) {
		Intent intent = new Intent(context, FreeStyleSettingActivity.class);

		switch (styleId) {
		case R.id.ring_style:
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			intent.putExtra("widget_style", 0);
			intent.putExtra(FreeStyleWidgetHelper.EXTRA_IS_PRESET, true);
			break;
		case R.id.heart_style:
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			intent.putExtra("widget_style", 1);
			intent.putExtra(FreeStyleWidgetHelper.EXTRA_IS_PRESET, true);
			break;
		default:
			break;
		}

		((Activity) context).startActivityForResult(intent, widgetId);
	}
}
