/*
 * Single tab of the ThemeTab strip, made of a title and an icon inflated from R.layout.C. The id
 * and the title come from the three-argument constructor, and getId returns that id instead of the
 * view id. setSelected switches between a white title with a visible, white-tinted icon and a
 * dimmer title with the icon hidden.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.theme.R;

public class ThemeTabItem extends FrameLayout {
    private Context context;
    private int itemId;
    private String title;
    private TextView titleView;
    private ImageView iconView;

    public ThemeTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ThemeTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * The XML constructors leave itemId at 0 and title null, so an item made that way reports id 0
     * and shows an empty title.
     */
    public ThemeTabItem(Context context, int id, String text) {
        super(context);
        itemId = id;
        title = text;
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.C, this, true);
        titleView = (TextView) findViewById(R.id.M);
        titleView.setText(title);
        iconView = (ImageView) findViewById(R.id.t);
    }

    @Override
    public int getId() {
        return itemId;
    }

    @Override
    public void setSelected(boolean b) {
        if (b) {
            int selectedColor = Color.parseColor("#ffffff");
            titleView.setTextColor(selectedColor);
            titleView.setTextSize(14f);
            iconView.setVisibility(View.VISIBLE);
            iconView.setBackgroundResource(R.drawable.i);
            tintBackground(iconView, selectedColor);
        } else {
            // 0xb3ffffff is white at alpha 0xb3, which is 179 of 255 or about 70 percent opaque.
            titleView.setTextColor(0xb3ffffff);
            titleView.setTextSize(14f);
            iconView.setBackgroundResource(R.drawable.i);
            iconView.setVisibility(View.GONE);
            tintBackground(iconView, 0x00d7d7d7);
        }
    }

    /**
     * Clears any earlier filter before multiplying the tint into the background drawable.
     * Multiplying by white leaves the drawable's colors unchanged. The background must already be
     * set, as setSelected does just before, or getBackground returns null.
     */
    private static void tintBackground(ImageView view, int tint) {
        Drawable background = view.getBackground();
        background.clearColorFilter();
        background.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
    }
}
