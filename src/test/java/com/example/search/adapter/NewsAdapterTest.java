/*
 * Binds one news item through NewsAdapter and reads the time label R.id.p. The item is dated the
 * last day of the previous month at the current hour and minute, and the label must show
 * R.string.c. Because the hour and minute match now, only the date sets the item apart from the
 * present.
 */
package com.example.search.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.search.R;
import com.example.search.model.NewsItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsAdapterTest {
    @Test
    public void anItemOfLastMonthAtThisHourIsNotJustNow() {
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        // Setting day 1 and then subtracting a day always lands on the previous month's last day,
        // at least one day back; run on the 1st, it is exactly one day back.
        lastMonth.add(Calendar.DAY_OF_MONTH, -1); // last day of the previous month, at this hour
        NewsItem item = new NewsItem();
        item.setTitle("Harbor festival returns");
        item.setSource("MORNING POST");
        // Formatted to the minute with Locale.US so the digits do not depend on the default
        // locale; seconds are dropped.
        item.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(lastMonth.getTime()));
        List<NewsItem> items = new ArrayList<NewsItem>();
        items.add(item);
        Context context = RuntimeEnvironment.getApplication();

        NewsAdapter adapter = new NewsAdapter(context, items, "gb");
        // A bare FrameLayout serves as the parent, with view type 0.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);

        // The label must be R.string.c, compared as plain text.
        assertEquals(context.getString(R.string.c),
                ((TextView) holder.itemView.findViewById(R.id.p)).getText().toString());
    }
}
