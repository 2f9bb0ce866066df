/*
 * A single no-argument callback that whoever holds the listener triggers.
 */
package com.nl.launcher;

public interface OnAlarmListener {
    void onAlarm();
}
