/*
 * A settings row that shows a title with either an on/off icon or a time label, picked by a styled
 * attribute when it is built. Tapping the content area flips the checked state, swaps the icon and
 * reports the id registered with the listener. setCheck sets the state from code without notifying
 * anyone, and setEnable grays the title and stops taps from toggling.
 */
package com.nl.launcher.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nl.launcher.R;

public class SwitchView extends FrameLayout implements View.OnClickListener {
    private String mTitle;
    private String mTime;
    private boolean mShowTime = false;
    private RelativeLayout mContentLayout;
    private TextView mTitleView;
    private ImageView mSwitchIcon;
    private RelativeLayout mTimeLayout;
    private TextView mTimeView;
    private boolean mCheck = false;
    private boolean mEnable = true;
    private int mId;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //加载自定义属性是否显示时间等
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchView);
        int cnt = a.getIndexCount();
        for (int i = 0; i < cnt; i++) {
            int attrId = a.getIndex(i);
            // 0: show time, 1: title
            switch (attrId) {
                case 0:
                    mShowTime = a.getBoolean(i, false);
                    break;
                case 1:
                    mTitle = a.getString(i);
                    break;
                default:
            }
        }
        a.recycle();
        // Inflated without attaching and then added by addView, so the layout root sits inside
        // this FrameLayout.
        View root = LayoutInflater.from(getContext()).inflate(com.welrovan.nl.R.layout.switch_view, this, false);
        mContentLayout = root.findViewById(com.welrovan.nl.R.id.eye_content);
        mContentLayout.setOnClickListener(this);
        mTitleView = root.findViewById(com.welrovan.nl.R.id.eye_title);
        mTitleView.setText(mTitle);
        mSwitchIcon = root.findViewById(com.welrovan.nl.R.id.eye_switch);
        mTimeLayout = root.findViewById(com.welrovan.nl.R.id.eye_time);
        mTimeView = root.findViewById(com.welrovan.nl.R.id.time);
        // Time mode hides the switch icon; otherwise the time area is hidden, so only one of them
        // is ever shown.
        if (mShowTime) {
            mSwitchIcon.setVisibility(View.GONE);
        } else {
            mTimeLayout.setVisibility(View.GONE);
        }
        addView(root);
    }

    @Override
    public void onClick(View view) {
        // Without a listener, or while disabled, a tap changes nothing, not even the checked
        // state.
        if (mClickListener != null) {
            if (mEnable) {
                mCheck = !mCheck;
                // In time mode only the state flips, because the icon is hidden.
                if (!mShowTime) {
                    Drawable d = mCheck ? getResources().getDrawable(com.welrovan.nl.R.drawable.switch_press) :
                            getResources().getDrawable(com.welrovan.nl.R.drawable.switch_normal);
                    mSwitchIcon.setBackgroundDrawable(d);
                }
                // Receives the id from setOnSwitchClickListener, which is 0 if it was never set.
                mClickListener.onClickListener(mId);
            }
        }
    }

    private OnSwitchClickListener mClickListener;
    public interface OnSwitchClickListener {
        void onClickListener(int id);
    }

    public void setOnSwitchClickListener(OnSwitchClickListener listener, int id) {
        mClickListener = listener;
        mId = id;
    }

    /**
     * Taps are handled by the inner content layout, so mEnable, not setEnabled, is what blocks
     * toggling.
     */
    public void setEnable(boolean enabled) {
        int color = enabled ? getResources().getColor(com.welrovan.nl.R.color.switch_title_dark_color) :
                getResources().getColor(com.welrovan.nl.R.color.switch_title_gray_color);
        mTitleView.setTextColor(color);
        setEnabled(enabled);
        mEnable = enabled;
    }

    /**
     * The text is visible only in time mode.
     */
    public void setTime(String time) {
        mTime = time;
        mTimeView.setText(time);
    }

    /**
     * Updates the icon without calling the listener, so code can restore a saved state silently.
     */
    public void setCheck(boolean check) {
        mCheck = check;
        Drawable d = mCheck ? getResources().getDrawable(com.welrovan.nl.R.drawable.switch_press) :
                getResources().getDrawable(com.welrovan.nl.R.drawable.switch_normal);
        mSwitchIcon.setBackgroundDrawable(d);
    }

    public boolean getCheck() {
        return mCheck;
    }
}
