/*
 * Base for sidebar card content laid out as a vertical column. Every hook ends in the empty onShow
 * or onHide, so a subclass that overrides onShow alone is also reached through refresh, update and
 * startAnimation.
 */
package com.welrovan.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A sidebar card's content. onShow/onHide follow the card coming into and leaving view (the
 * sidebar's start/stopAnimations); refresh and update show the current figures again.
 */
public abstract class BaseContainer extends LinearLayout {

    public BaseContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BaseContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void refresh() {
        onShow();
    }

    /**
     * Goes through refresh, so an override of refresh also serves update.
     */
    public void update() {
        refresh();
    }

    public void startAnimation() {
        onShow();
    }

    public void stopAnimation() {
        onHide();
    }
}
