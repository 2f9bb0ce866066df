package com.nl.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovan.nl.R;

/**
 * A desktop widget drawn like an app shortcut: an icon-sized content view over a label. The label's
 * top compound drawable holds the icon's place; the subclass puts its content view there.
 * initViews is left to the owner of the view, so it is not called here.
 */
public abstract class ShortcutStyleWidgetView extends FrameLayout {
    protected Context widgetContext;
    protected View contentView;
    protected TextView iconTextView;

    public ShortcutStyleWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        widgetContext = context;
    }

    protected void initViews() {
        iconTextView = new TextView(widgetContext);
        iconTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        iconTextView.setTextColor(Color.WHITE);
        iconTextView.setSingleLine(true);
        iconTextView.setText(getTitle());
        addView(iconTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Sized once attached: by then the subclass's initViews, which calls this class's first, has
     * made the views that updateIconSize lines up.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateIconSize(getContext());
    }

    /**
     * Sizes the icon place to the launcher's icon size and lines the content view up with it.
     */
    public void updateIconSize(Context context) {
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        Drawable place = new ColorDrawable(Color.TRANSPARENT);
        place.setBounds(0, 0, iconSize, iconSize);
        iconTextView.setCompoundDrawables(null, place, null, null);
        if (contentView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            lp.width = iconSize;
            lp.height = iconSize;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.topMargin = iconTextView.getPaddingTop();
            contentView.setLayoutParams(lp);
        }
    }

    public abstract String getTitle();

    /**
     * Grows the content view in from nothing.
     */
    public void startAnimation() {
        View target = contentView != null ? contentView : this;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(target, View.SCALE_X, 0f, 1f),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, 0f, 1f));
        set.setDuration(300);
        set.start();
    }
}
