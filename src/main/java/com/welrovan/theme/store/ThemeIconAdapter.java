/*
 * Supplies a grid with a fixed set of six icon drawables, each shown above its matching label. The
 * constructor computes the cell size from the screen width, the density and the column count, and
 * loads the labels from a string array. getView then fills one inflated cell per position with the
 * icon and label that share that index.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.theme.R;
import com.welrovan.theme.store.config.ScreenConfig;

public final class ThemeIconAdapter extends BaseAdapter {

    private Context context;
    protected LayoutInflater inflater;
    /**
     * The labels array is indexed in step with these drawables, so the string array loaded in the
     * constructor needs at least six entries or getView throws at labels[i].
     */
    public int[] ICON_RESOURCES = new int[] { R.drawable.l, R.drawable.k, R.drawable.p, R.drawable.m, R.drawable.o, R.drawable.n };
    public String[] labels = new String[ICON_RESOURCES.length];
    private int columnCount, itemWidth, itemHeight;

    public ThemeIconAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        columnCount = this.context.getResources().getInteger(R.integer.b);
        // Splits the screen width, less columnCount + 1 gutters of 14 dp each, evenly across the
        // columns; for example width 1080, density 3 and 3 columns gives (1080 - 168) / 3 = 304,
        // and the height becomes (int) (304 * 1.45) = 440.
        itemWidth = (int) ((ScreenConfig.screenWidth - ((columnCount + 1) * 14 * ScreenConfig.density)) / columnCount);
        itemHeight = (int) (((float) itemWidth) * 1.45f);
        labels = context.getResources().getStringArray(R.array.a);
    }

    @Override
    public final int getCount() {
        return ICON_RESOURCES != null ? ICON_RESOURCES.length : 0;
    }

    @Override
    public final Object getItem(int position) {
        return ICON_RESOURCES[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.u, parent, false);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // The height is set only when a cell is first inflated, because a recycled view
            // already carries the same height.
            params.height = itemHeight;
        }

        ImageView mIconPreview = (ImageView) convertView.findViewById(R.id.O);
        TextView mLabel = (TextView) convertView.findViewById(R.id.N);
        mIconPreview.setImageResource(ICON_RESOURCES[i]);
        mLabel.setText(labels[i]);
        // The tag holds the label, so code that gets a cell back can tell which item it shows
        // without knowing its position.
        convertView.setTag(labels[i]);
        return convertView;
    }
}
