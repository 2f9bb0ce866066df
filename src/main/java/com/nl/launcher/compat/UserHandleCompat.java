/*
 * Wraps a platform user handle so handles can be compared and hashed by the user they stand for.
 * myUserHandle gives the process's own user.
 */
package com.nl.launcher.compat;

import android.os.Process;
import android.os.UserHandle;

/**
 * The user (profile) an app belongs to; this launcher shows the apps of its own user.
 */
public class UserHandleCompat {
    private final UserHandle mUser;

    private UserHandleCompat(UserHandle user) {
        mUser = user;
    }

    public static UserHandleCompat myUserHandle() {
        return new UserHandleCompat(Process.myUserHandle());
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof UserHandleCompat)) {
            return false;
        }
        // Two wrappers are equal when their handles are, so separate wrappers of the same user
        // match as map keys, consistent with hashCode below.
        return mUser.equals(((UserHandleCompat) other).mUser);
    }

    @Override
    public int hashCode() {
        return mUser.hashCode();
    }

    @Override
    public String toString() {
        return mUser.toString();
    }
}
