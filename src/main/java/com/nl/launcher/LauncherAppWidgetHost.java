/*
 * Widget host tied to one Launcher: it builds each widget view against the launcher instead of the
 * context it is given. stopListening drops the launcher reference, and the provider-change
 * callback checks for that null, so notifications stop after the host stops listening.
 */
package com.nl.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * Specific {@link AppWidgetHost} that creates our {@link LauncherAppWidgetHostView}.
 */
public final class LauncherAppWidgetHost extends AppWidgetHost {
    /**
     * Set to null in stopListening; every later use must check for null.
     */
    Launcher mLauncher;

    public LauncherAppWidgetHost(Launcher launcher, int hostId) {
        super(launcher.getApplicationContext(), hostId);
        mLauncher = launcher;
    }

    @Override
    protected final AppWidgetHostView onCreateView(
            Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        // The supplied context and widget arguments are not used; every view is created with the
        // launcher.
        return new LauncherAppWidgetHostView(mLauncher);
    }

    @Override
    public final void stopListening() {
        super.stopListening();
        // clearViews drops the host's cached widget views before the launcher reference is
        // released.
        clearViews();
        mLauncher = null;
    }

    @Override
    protected final void onProvidersChanged() {
        // Forwards the change only while a launcher is attached and only when
        // Utilities.ATLEAST_MARSHMALLOW is true.
        if (mLauncher != null && Utilities.ATLEAST_MARSHMALLOW) {
            mLauncher.notifyWidgetProvidersChanged();
        }
    }
}
