// Stand-in for the weather service's widget view (remote weather service; not rebuilt): a plain placeholder,
// one solid sky-blue area with the word "Weather".
package com.weather.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class WeatherView extends TextView {
    public WeatherView(Context context) {
        super(context);
        setBackgroundColor(0xFF3A8FD6);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setText("Weather");
    }
}
