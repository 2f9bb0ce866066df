/*
 * Runs the listener given to setClickListener before ImageView.performClick's normal handling, so
 * one click reaches both that listener and any OnClickListener set on the view.
 */
package com.galtanix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An image part of a native-ad card: it knows its ad, and a click on it also reaches the card's click listener.
 */
public class FBImageView extends ImageView {
    private View.OnClickListener clickListener;
    private com.facebook.ads.j nativeAd;

    public FBImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(com.facebook.ads.j nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean performClick() {
        // With no listener set, the click gets only the normal handling.
        if (clickListener != null) {
            clickListener.onClick(this);
        }
        return super.performClick();
    }
}
