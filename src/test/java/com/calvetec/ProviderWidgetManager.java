/*
 * Shadows AppWidgetManager and AppWidgetHost as a pair, so that a RemoteViews update also reaches
 * the views that a host created. Host.createView records each view it builds in a static map keyed
 * by widget id. The per-id updateAppWidget first lets the stock shadow store the views, then looks
 * up that id and posts the same RemoteViews to the recorded view on the main looper. The provider
 * overload turns the provider into its widget ids and hands them to the array overload. The map is
 * shared by every instance and is emptied only by the Robolectric resetter between tests.
 */
package com.calvetec;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The test device's widget service: an update for a provider reaches each of its widgets, and, on
 * the main thread, the views the home screen's widget host made for them.
 */
@Implements(AppWidgetManager.class)
public class ProviderWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // getAppWidgetIds lists the ids bound to this provider in the shadow, so only widgets
        // bound to it receive the views.
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    @Override
    protected void updateAppWidget(int id, final RemoteViews views) {
        // Calling super keeps the shadow's own record of the views for this id, alongside the
        // delivery to the hosted view below.
        super.updateAppWidget(id, views);
        final AppWidgetHostView hosted = Host.views.get(id);
        // The map holds no view when no host created one for this id, for example a widget that is
        // bound but never placed on a page; the update then lands only in the shadow's record.
        if (hosted != null) {
            // The update is posted to the main looper rather than applied in place, so the view is
            // only touched on the main thread, when that looper runs its queue.
            new Handler(Looper.getMainLooper()).post(() -> hosted.updateAppWidget(views));
        }
    }

    @Implements(AppWidgetHost.class)
    public static class Host extends ShadowAppWidgetHost {
        /**
         * Static so that the widget-manager shadow, a separate object, can reach views made by any
         * host; a later createView for the same id replaces the earlier view.
         */
        static final Map<Integer, AppWidgetHostView> views = new HashMap<>();

        @Implementation
        @Override
        protected AppWidgetHostView createView(Context context, int id, AppWidgetProviderInfo info) {
            AppWidgetHostView view = super.createView(context, id, info);
            views.put(id, view);
            return view;
        }

        /**
         * Robolectric calls this between tests, so a view created in one test never receives an
         * update sent in the next.
         */
        @Resetter
        public static void forgetViews() {
            views.clear();
        }
    }
}
