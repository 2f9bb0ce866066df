package com.nl.widget.freestyle.util;

import android.content.ComponentName;

/**
 * One app placed in a free-style widget: the slot it sits in and the activity it launches.
 */
public final class FreeStyleAppInfo {
    int position;
    ComponentName componentName;

    public FreeStyleAppInfo(int position, ComponentName componentName) {
        this.position = position;
        this.componentName = componentName;
    }

    public int getPosition() {
        return position;
    }

    public ComponentName getComponentName() {
        return componentName;
    }
}
