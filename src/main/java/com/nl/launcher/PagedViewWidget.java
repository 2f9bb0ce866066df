/*
 * A preview cell that shows a widget, shortcut or app name, and later its preview image, and
 * reports a held press to a listener. On ACTION_DOWN it posts a check 120 ms later. If the finger
 * is still down then, the listener is told and this view becomes the single static short-press
 * target shared by all instances. On ACTION_UP or ACTION_CANCEL the pending check is removed and,
 * if the hint fired, the listener is told to clean up.
 */
package com.nl.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.nl.R;

/** A widget (or shortcut) preview with its name in the edit panel; a short press shows a hint. */
public class PagedViewWidget extends LinearLayout {

    /** Told when a preview is pressed briefly, and when that press ends. */
    public interface ShortPressListener {
        void onShortPress(View v);

        void cleanUpShortPress();
    }

    /**
     * Shared by every PagedViewWidget, so at most one hint shows at a time. Only
     * resetShortPressTarget clears it, and until then neither checkForShortPress nor the delayed
     * check starts another hint.
     */
    private static PagedViewWidget sShortpressTarget = null;

    ShortPressListener mShortPressListener = null;
    private final Runnable mPendingCheckForShortPress = new Runnable() {
        @Override
        public void run() {
            // Checked again because another preview may have claimed the target during the 120 ms
            // delay.
            if (sShortpressTarget != null) {
                return;
            }
            // With no listener nothing is claimed, so the target stays free and
            // mShortPressTriggered stays false.
            if (mShortPressListener != null) {
                mShortPressListener.onShortPress(PagedViewWidget.this);
                sShortpressTarget = PagedViewWidget.this;
                mShortPressTriggered = true;
            }
        }
    };
    private boolean mShortPressTriggered = false;
    private Object mInfo;

    public PagedViewWidget(Context context) {
        this(context, null);
    }

    public PagedViewWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setClipToPadding(false);
    }

    static void resetShortPressTarget() {
        sShortpressTarget = null;
    }

    private TextView getNameView() {
        return (TextView) findViewById(R.id.widget_name);
    }

    public void applyFromAppWidgetProviderInfo(AppWidgetProviderInfo info, int[] cellSpan,
            WidgetPreviewLoader loader) {
        mInfo = info;
        TextView name = getNameView();
        if (name != null) {
            name.setText(info.label);
        }
    }

    public void applyFromLauncherAppWidgetInfo(LauncherAppWidgetInfo info, WidgetPreviewLoader loader) {
        mInfo = info;
        TextView name = getNameView();
        // A null title leaves whatever text the name view already showed.
        if (name != null && info.title != null) {
            name.setText(info.title);
        }
    }

    public void applyFromResolveInfo(PackageManager pm, ResolveInfo info, WidgetPreviewLoader loader) {
        mInfo = info;
        TextView name = getNameView();
        if (name != null) {
            name.setText(info.loadLabel(pm));
        }
    }

    void applyPreview(FastBitmapDrawable preview) {
        ImageView image = (ImageView) findViewById(R.id.widget_preview);
        // A null preview leaves the current image as it is.
        if (preview != null && image != null) {
            image.setImageDrawable(preview);
            image.setAlpha(1f);
        }
    }

    public void setWidgetNameColor(int color) {
        TextView name = getNameView();
        if (name != null) {
            name.setTextColor(color);
        }
    }

    private void checkForShortPress() {
        if (sShortpressTarget != null) {
            return;
        }
        postDelayed(mPendingCheckForShortPress, 120);
    }

    private void removeShortPressCallback() {
        removeCallbacks(mPendingCheckForShortPress);
    }

    /**
     * The listener's clean-up runs only if onShortPress actually fired for this press; the static
     * target is not cleared here.
     */
    private void cleanUpShortPress() {
        removeShortPressCallback();
        if (mShortPressTriggered) {
            if (mShortPressListener != null) {
                mShortPressListener.cleanUpShortPress();
            }
            mShortPressTriggered = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cleanUpShortPress();
                break;
            case MotionEvent.ACTION_DOWN:
                checkForShortPress();
                break;
        }
        // Every event is consumed, including ACTION_DOWN, so this view keeps receiving the gesture
        // and its UP or CANCEL always arrives to clean up.
        return true;
    }
}
