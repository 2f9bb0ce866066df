package com.nl.widget.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.weather.widget.view.WeatherView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetHostViewTest {

    @Test
    public void theWidgetShowsTheWeatherView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherWidgetHostView widget = new WeatherWidgetHostView(activity);
        activity.setContentView(widget);
        assertEquals(1, widget.getChildCount());
        assertTrue(widget.getChildAt(0) instanceof WeatherView);
    }
}
