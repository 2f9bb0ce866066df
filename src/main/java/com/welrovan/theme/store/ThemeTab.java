/*
 * Horizontal strip of ThemeTabItem children. addTab appends an item with a fixed width from
 * R.dimen.c, and selectTab selects the child at a given position and deselects the rest. Ids play
 * no part in selection, so the order of addTab calls decides each tab's index.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welrovan.theme.R;

public class ThemeTab extends LinearLayout {
    private Context context = null;
    public ThemeTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public ThemeTab(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public final void addTab(int id, String text, OnClickListener listener) {
        ThemeTabItem themeTabItem = new ThemeTabItem(context, id, text);
        themeTabItem.setOnClickListener(listener);
        // -2 is LayoutParams.WRAP_CONTENT, so each item's height fits its content.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(getResources().getDimensionPixelOffset(R.dimen.c), -2);
        addView(themeTabItem, layoutParams);
    }

    /**
     * An index outside 0 to getChildCount() - 1 leaves every tab deselected.
     */
    public final void selectTab(int i) {
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (index == i) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }
    }
}
