/*
 * Lets the user pick one of two free-style layouts for a widget being created. A tap on the
 * ring_style or heart_style view opens FreeStyleSettingActivity for a result, using the widget id
 * as the request code. When that activity returns RESULT_OK for the same id, a create broadcast
 * carrying the id and the drop flag goes out and this screen closes.
 */
package com.nl.widget.freestyle;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nl.analytics.EventLogger;
import com.welrovan.nl.R;
import com.nl.widget.freestyle.util.FreeStyleWidgetHelper;

public class FreeStyleSelectStyleActivity extends Activity {
	/**
	 * Stays -1 when the intent carries no widget id.
	 */
	private int widgetId = -1;
	private boolean fromDrop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		fromDrop = getIntent().getBooleanExtra(FreeStyleWidgetHelper.EXTRA_IS_DROP_WIDGET, false);

		setContentView(R.layout.freestyle_widget_select_style);

		View ringStyle = findViewById(R.id.ring_style);
		View heartStyle = findViewById(R.id.heart_style);

		ringStyle.setOnClickListener(styleClickListener);
		heartStyle.setOnClickListener(styleClickListener);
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

	private View.OnClickListener styleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The id of the tapped view selects the style that launchWithStyle puts in the intent.
			FreeStyleSettingActivity.launchWithStyle(FreeStyleSelectStyleActivity.this,
					widgetId, v.getId());
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or any other request code leaves this screen open.
		if (requestCode == widgetId && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent("com.nl.kkwidget.ACTION_FREE_STYLE_WIDGET_CREATE");
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			intent.putExtra(FreeStyleWidgetHelper.EXTRA_IS_DROP_WIDGET, fromDrop);
			sendBroadcast(intent);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public static void launch(Context context, int widgetId, boolean fromDrop) {
		Intent intent = new Intent(context, FreeStyleSelectStyleActivity.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intent.putExtra(FreeStyleWidgetHelper.EXTRA_IS_DROP_WIDGET, fromDrop);
		context.startActivity(intent);
	}
}
