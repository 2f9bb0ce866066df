// Stand-in for the app's analytics services (event, page-view and crash reporting). Every analytics and
// tracker name the code imported is this one class. It sends nothing anywhere: events go to the debug log.
package com.nl.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class EventLogger {
    private static final String TAG = "EventLogger";

    private EventLogger() {
    }

    public static void logEvent(Context context, String event) {
        Log.d(TAG, event);
    }

    public static void logEvent(Context context, String event, String value) {
        Log.d(TAG, event + ": " + value);
    }

    public static void logEvent(Context context, String event, Map<String, String> values) {
        Log.d(TAG, event + ": " + values);
    }

    public static void logSingleEvent(Context context, String event) {
        logEvent(context, event);
    }

    public static void logSimpleEvent(Context context, String event) {
        logEvent(context, event);
    }

    public static void logError(Context context, String message) {
        Log.d(TAG, "error: " + message);
    }

    public static void reportError(Context context, Throwable error) {
        Log.d(TAG, "error", error);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onKillProcess(Context context) {
    }
}
