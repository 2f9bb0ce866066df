// Stand-in for the weather service's widget view (remote weather service; not rebuilt): an empty view.
package com.weather.widget.view;

import android.content.Context;
import android.view.View;

public class WeatherView extends View {
    public WeatherView(Context context) {
        super(context);
    }
}
