/*
 * Adds a new WeatherView as a child as soon as it is constructed, so the host view shows the
 * weather without further setup.
 */
package com.nl.widget.weather;

import android.content.Context;

import com.nl.launcher.LauncherKKWidgetHostView;
import com.weather.widget.view.WeatherView;

public final class WeatherWidgetHostView extends LauncherKKWidgetHostView {

	public WeatherWidgetHostView(Context context) {
		super(context);
		WeatherView v = new WeatherView(context);
		addView(v);
	}
}
