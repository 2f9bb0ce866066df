/*
 * Hosts one free-style launcher widget. It inflates a layout holding a ShapeView, picks a
 * ShapeStyle from the stored switch pattern, and feeds that style the widget's stored count, app
 * list, title flag and size. A broadcast receiver listens for a change action that carries a
 * widget id. A matching broadcast re-reads the settings through refreshContent, or rebuilds
 * everything through bindWidget when there is no template or shape yet. The receiver is registered
 * on attach and unregistered on detach.
 */
package com.nl.widget.freestyle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.welrovan.nl.R;
import com.nl.launcher.LauncherKKWidgetHostView;
import com.nl.widget.freestyle.util.FreeStyleAppInfo;
import com.nl.widget.freestyle.util.FreeStyleStyleFactory;
import com.nl.widget.freestyle.util.FreeStyleWidgetHelper;
import com.nl.widget.freestyle.util.ShapeView;

import java.util.List;

public final class FreeStyleWidgetView extends LauncherKKWidgetHostView {
    private int widgetId;
    private ShapeView shapeView;
    private ShapeView.ShapeStyle shapeTemplate;
    private int appsCount;
    private int layoutSize;
    private boolean showAppTitle;
    private List<FreeStyleAppInfo> appInfos;
    
    /**
     * Both the action and the widget id must match; broadcasts for other widgets are ignored.
     */
    private BroadcastReceiver widgetChangeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.equals(action, "com.nl.kkwidget.ACTION_FREE_STYLE_WIDGET_CHANGE")) {
                    return;
                }

                // A missing extra yields -1, which does not match a bound widget id.
                int id = intent.getIntExtra(  "intent_widget_id",  -1);
                if (FreeStyleWidgetView.this.widgetId != id) {
                    return;
                }

                // Rebinding is the fallback when the first bind found no known pattern and so left
                // shapeTemplate null.
                if (FreeStyleWidgetView.this.shapeTemplate != null && FreeStyleWidgetView.this.shapeView != null) {
                    FreeStyleWidgetView.this.refreshContent();
                } else {
                    FreeStyleWidgetView.this.bindWidget(FreeStyleWidgetView.this.widgetId);
                }

            }
        }
    };

    public FreeStyleWidgetView(Context context, int widgetId) {
        super(context);
        context.registerReceiver(this.widgetChangeReceiver, new IntentFilter("com.nl.kkwidget.ACTION_FREE_STYLE_WIDGET_CHANGE"));
        this.bindWidget(widgetId);
    }

    private void bindWidget(int widgetId) {
        // The third argument attaches the inflated views to this host, so findViewById below
        // searches them.
        LayoutInflater.from(this.getContext()).inflate(R.layout.freestyle_widget_view, this, true);
        this.shapeView = (ShapeView) this.findViewById(R.id.shape);
        this.widgetId = widgetId;
        // Pattern 101 selects factory style 0 and 102 selects style 1. Any other stored value
        // leaves shapeTemplate as it was, so on a first bind nothing below runs.
        switch (FreeStyleWidgetHelper.getSwitchPattern(this.getContext(), widgetId)) {
            case 101:
                this.shapeTemplate = FreeStyleStyleFactory.create(this.getContext(), 0);
                break;
            case 102:
                this.shapeTemplate = FreeStyleStyleFactory.create(this.getContext(), 1);
                break;
        }

        if (this.shapeTemplate != null) {
            this.shapeTemplate.setWidgetId(widgetId);
            // The template gets its id and is refreshed before setTemplate, because setTemplate
            // immediately builds child views from it.
            this.shapeTemplate.refresh();
            this.shapeView.setTemplate(this.shapeTemplate);
            this.refreshContent();
        }
    }

    public final void refreshContent() {
        // A widget id of zero or below counts as unbound and leaves the view as it is.
        if (this.shapeTemplate != null && this.shapeView != null && this.widgetId > 0) {
            this.appsCount = FreeStyleWidgetHelper.getAppsCount(this.getContext(), this.widgetId);
            this.showAppTitle = FreeStyleWidgetHelper.isShowAppTitle(this.getContext(), this.widgetId);
            this.appInfos = FreeStyleWidgetHelper.getAppInfos(this.getContext(), this.widgetId, false);
            this.layoutSize = FreeStyleWidgetHelper.getLayoutSize(this.getContext(), this.widgetId);
            this.shapeTemplate.setCount(this.appsCount);
            this.shapeTemplate.setAppInfos(this.appInfos);
            this.shapeTemplate.setShowAppTitle(this.showAppTitle);
            // The stored size is a percentage: the default 100 gives scale 1.0, and 80 gives 0.8,
            // which shrinks the shape inside the view.
            this.shapeView.setScale(((float) this.layoutSize) / 100.0F);
            this.shapeView.refreshChildren();
            this.shapeView.invalidate();
        }

    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            this.getContext().registerReceiver(this.widgetChangeReceiver, new IntentFilter("com.nl.kkwidget.ACTION_FREE_STYLE_WIDGET_CHANGE"));
        } catch (Exception e) {
        }

    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch swallows it so detaching still completes.
            this.getContext().unregisterReceiver(this.widgetChangeReceiver);
        } catch (Exception e) {
        }

    }
}
