/*
 * Immutable pair of activity and user used as a map key, where both parts count in equals and
 * hashCode.
 */
package com.nl.launcher.util;

import android.content.ComponentName;

import com.nl.launcher.compat.UserHandleCompat;

/**
 * An activity of an app of one user: the key of the icon cache.
 */
public class ComponentKey {

    public final ComponentName componentName;
    public final UserHandleCompat user;

    /**
     * Computed once, since both fields are final; component hash h and user hash u give h*31+u.
     */
    private final int mHashCode;

    public ComponentKey(ComponentName componentName, UserHandleCompat user) {
        // Nulls are rejected up front, so equals and hashCode need no null checks.
        if (componentName == null || user == null) {
            throw new NullPointerException();
        }
        this.componentName = componentName;
        this.user = user;
        mHashCode = componentName.hashCode() * 31 + user.hashCode();
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComponentKey)) {
            return false;
        }
        ComponentKey other = (ComponentKey) o;
        return other.componentName.equals(componentName) && other.user.equals(user);
    }

    @Override
    public String toString() {
        // Printed as the flattened component, then "#", then the user's toString.
        return componentName.flattenToString() + "#" + user;
    }
}
