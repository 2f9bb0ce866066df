/*
 * Feeds a grid of fixed preview images from bundled drawables, each paired by position with a
 * title from a string array resource. The constructor works out a cell height from the screen
 * width and column count. getView then fills each cell through Picasso and tags it with its title.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.welrovan.theme.R;
import com.welrovan.theme.store.config.ScreenConfig;

public final class StaticThemeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Item order is set by this array; getCount, getItem and getView all index it by the same
     * position.
     */
    public int[] previewDrawables = {R.drawable.H, R.drawable.u, R.drawable.G, R.drawable.F, R.drawable.K, R.drawable.J, R.drawable.y, R.drawable.C, R.drawable.B, R.drawable.z, R.drawable.x, R.drawable.D, R.drawable.v, R.drawable.I, R.drawable.w, R.drawable.L, R.drawable.A, R.drawable.E};
    /**
     * Sized to match previewDrawables here, then replaced in the constructor by the resource
     * array; getView reads labels[i] beside previewDrawables[i].
     */
    public String[] labels = new String[previewDrawables.length];
    protected LayoutInflater inflater;
    private int columns;
    private int itemWidth;
    private int itemHeight;

    @Override
    public final Object getItem(int index) {
        return previewDrawables[index];
    }

    public StaticThemeAdapter(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        columns = this.context.getResources().getInteger(R.integer.a);
        // Splits the width left after columns+1 gaps of 14 density units. Example: width 1080,
        // density 3 and 2 columns give (1080 - 3*14*3) / 2 = 477.
        itemWidth = (int)((ScreenConfig.screenWidth - (columns + 1) * 14 * ScreenConfig.density) / columns);
        // Height is 87% of the width, truncated: 477 * 0.87 = 414.99 becomes 414.
        itemHeight = (int)(itemWidth * 0.87f);
        labels = context.getResources().getStringArray(R.array.b);
    }

    @Override
    public final int getCount() {
        return previewDrawables != null ? previewDrawables.length : 0;
    }

    @Override
    public final long getItemId(int index) {
        return index;
    }

    @Override
    public final View getView(int index, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.E, parent, false);
            // Only fresh cells get the height; a recycled cell keeps the one it was given when
            // inflated.
            view.getLayoutParams().height = itemHeight;
        }

        ImageView preview = (ImageView) view.findViewById(R.id.ab);
        TextView titleText = (TextView) view.findViewById(R.id.aa);
        RequestCreator imageRequest = Picasso.with(context).load(previewDrawables[index]);
        imageRequest.into(preview);
        titleText.setText(labels[index]);
        // The tag carries the title so code holding the cell can tell which item it shows.
        view.setTag(labels[index]);
        return view;
    }
}
