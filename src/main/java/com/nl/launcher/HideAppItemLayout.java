/*
 * A TextView set to one horizontally centred line; nothing else is configured here.
 */
package com.nl.launcher;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** A hidden app on the hidden-apps screen: its icon over its label. */
public class HideAppItemLayout extends TextView {

    public HideAppItemLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setSingleLine(true);
    }
}
