/*
 * Extends the framework Preference so callers can put a custom view into the row's widget frame
 * and be told each time the row's view is requested. onBindView remembers the bound row view.
 * setWidgetLayout works only after that bind, replacing every child of the widget frame with the
 * given view sized as a square. getView notifies the registered listener after building the row.
 */
package com.nl.launcher.setting.sub;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.nl.R;

public class CustomPreference extends Preference {

    /**
     * Row view from the latest onBindView; it is null until the first bind, and until then
     * setWidgetLayout does nothing.
     */
    private View mView;
    private OnPreferenceVisibleListener mOnVisibleListener;

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // The listener fires on every getView call, so it runs each time the list builds or
        // recycles this row, not only the first time.
        View v = super.getView(convertView, parent);
        if (null != mOnVisibleListener) {
            mOnVisibleListener.onPreferenceVisible();
        }

        return v;
    }

    @Override
    protected void onBindView(View view) {
        mView = view;
        super.onBindView(view);
    }

    /**
     * Clearing the frame before adding means repeated calls leave exactly one child, and the
     * preview-width dimension sets both its width and its height.
     */
    public final void setWidgetLayout(View view) {
        if (null != mView) {
            ViewGroup widget = (ViewGroup) mView
                    .findViewById(android.R.id.widget_frame);

            if (null != widget) {
                widget.setVisibility(View.VISIBLE);
                int size = getContext().getResources().getDimensionPixelOffset(
                        R.dimen.icon_list_preference_preview_width);
                int childNum = widget.getChildCount();
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(size,
                        size);

                if (childNum > 0) {
                    widget.removeViews(0, childNum);
                }

                widget.addView(view, lp);
            }
        }
    }

    public final void setOnPreferenceVisibleListener(
            OnPreferenceVisibleListener listener) {
        mOnVisibleListener = listener;
    }

    public interface OnPreferenceVisibleListener {
        /**
         * getView ignores the returned boolean.
         */
        public boolean onPreferenceVisible();
    }
}
