package com.reveal.widget;

import android.content.Context;
import android.view.View;

/**
 * The plain backdrop that a reveal animation shows while the opening view grows over it.
 */
public class RevealBackgroundView extends View {
    public RevealBackgroundView(Context context) {
        super(context);
    }
}
