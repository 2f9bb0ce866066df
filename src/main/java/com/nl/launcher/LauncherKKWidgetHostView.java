/*
 * Acts as the FrameLayout base shared by the launcher-owned widget views. It only passes the
 * context on to FrameLayout.
 */
package com.nl.launcher;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of one of the launcher's own widgets on the desktop (clock, switches, free style,
 * search, weather, photo frame); each widget's class extends it with its content.
 */
public class LauncherKKWidgetHostView extends FrameLayout {

    public LauncherKKWidgetHostView(Context context) {
        super(context);
    }
}
