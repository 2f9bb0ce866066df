/*
 * Image button that runs its bound switch's action on each click. setItem and clearItem manage a
 * single binding: a new item replaces and releases the old one, and clearing leaves the click with
 * no effect.
 */
package com.nl.switchwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class SwitchViewImageView extends ImageView implements View.OnClickListener, View.OnLongClickListener {

    public SwitchViewImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
    }

    public SwitchViewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public SwitchViewImageView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    private SwitchBase item;
    
    @Override
    public void onClick(View v) {
        if (item != null) {
            item.performAction();
        }
    }
    
    @Override
    public boolean onLongClick(View v) {
        // Returning true marks a long press as handled.
        return true;
    }
    
    public final void setItem(SwitchBase item) {
        // Any earlier switch is released first, so a reused view never keeps two bindings. The
        // item must not be null, because bindIcon is called on it directly.
        clearItem();
        this.item = item;
        item.bindIcon(this);
    }
    
    public final void clearItem() {
        if (this.item != null) {
            this.item.release();
            this.item = null;
        }
    }
}
