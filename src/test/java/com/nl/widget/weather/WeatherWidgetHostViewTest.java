/*
 * Saves a weather widget into the home screen's data before the launcher starts, then checks that
 * the restored WeatherWidgetHostView holds exactly one child, and that it is a WeatherView. The
 * save comes before home.start so the widget is loaded with the screen instead of being added
 * later.
 */
package com.nl.widget.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nl.widget.Home;
import com.weather.widget.view.WeatherView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetHostViewTest {
    @Rule
    public final Home home = new Home();

    @Test
    public void theSavedWeatherWidgetShowsTheWeatherView() {
        home.saveWidget(30, 8083, 0, 1, 4, 1);
        home.start();
        WeatherWidgetHostView widget = home.widget(WeatherWidgetHostView.class);
        assertEquals(1, widget.getChildCount());
        assertTrue(widget.getChildAt(0) instanceof WeatherView);
    }
}
