package com.reveal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The plain backdrop that a reveal animation shows while the opening view grows over it.
 */
public class RevealBackgroundView extends View {
    public RevealBackgroundView(Context context) {
        super(context);
    }

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevealBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
