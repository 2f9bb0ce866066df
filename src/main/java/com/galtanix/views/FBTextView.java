/*
 * Follows the same click path as FBImageView, but callers assign the listener to a public field
 * instead of through a setter; it runs before TextView.performClick's own handling.
 */
package com.galtanix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text part of a native-ad card: it knows its ad, and a click on it also reaches the card's click listener.
 */
public class FBTextView extends TextView {
    /**
     * Null means clicks get only the normal handling.
     */
    public View.OnClickListener clickListener;
    private com.facebook.ads.j nativeAd;

    public FBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(com.facebook.ads.j nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public boolean performClick() {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
        return super.performClick();
    }
}
