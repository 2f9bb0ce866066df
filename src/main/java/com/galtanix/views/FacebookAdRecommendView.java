/*
 * Adds setters on top of the parent card that look up its parts by id and change their visibility,
 * margins, padding or width, each doing nothing when the layout lacks that part. Facebook ads are
 * bound by the parent's bindFacebookAd; CloudTech ads are bound here by filling the title and icon
 * and then calling the parent's showContainer. The style and mode setters choose which action
 * button and whether the cover are shown.
 */
package com.galtanix.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudtech.ads.core.CTAdvanceNative;
import com.squareup.picasso.Picasso;
import com.welrovan.nl.R;

/**
 * The native-ad card of the popups, the lottery and the sidebar: com.nl.ad.FacebookAdRecommendView with the
 * styles and sizes those places set, and CloudTech ads.
 */
public class FacebookAdRecommendView extends com.nl.ad.FacebookAdRecommendView {
    public FacebookAdRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void bindFacebookAd(com.facebook.ads.j nativeAd, Context context) {
        // The context is not passed on, so binding is done by the parent's bindFacebookAd alone.
        bindFacebookAd(nativeAd);
    }

    /** Shows a CloudTech ad's title and icon; place names where it is shown. */
    public final void bindAdvanceNative(CTAdvanceNative nativeAd, String place) {
        if (nativeAd == null) {
            return;
        }
        TextView title = (TextView) findViewById(R.id.fb_ad_title);
        if (title != null) {
            title.setText(nativeAd.getTitle());
        }
        ImageView icon = (ImageView) findViewById(R.id.fb_detail_icon);
        // An ad without an icon URL leaves the icon view as it was; otherwise the launcher icon
        // shows until Picasso finishes loading.
        if (icon != null && !TextUtils.isEmpty(nativeAd.getIconUrl())) {
            Picasso.with(getContext()).load(nativeAd.getIconUrl()).placeholder(R.mipmap.ic_launcher_application)
                    .into(icon);
        }
        // Runs even when the title or icon view is missing, so the card still shows whatever could
        // be filled.
        showContainer();
    }

    /** 1 shows the card with its cover image; any other mode leaves the cover out (icon, title, text). */
    public final void setDisplayMode(int mode) {
        View cover = findViewById(R.id.cover_image);
        if (cover != null) {
            cover.setVisibility(mode == 1 ? VISIBLE : GONE);
        }
    }

    /** 1 is the popup style: the big call-to-action button; any other style the small one. */
    public final void setStyle(int style) {
        if (style == 1) {
            showActionText();
        } else {
            showSecondaryAction();
        }
    }

    /**
     * Shows the large action button and hides the small one; either may be absent from the layout.
     */
    public final void showActionText() {
        View action = findViewById(R.id.fb_ad_action_call);
        View actionSmall = findViewById(R.id.fb_ad_action_call_small);
        if (action != null) {
            action.setVisibility(VISIBLE);
        }
        if (actionSmall != null) {
            actionSmall.setVisibility(GONE);
        }
    }

    /** Top and bottom margins of the card's content. */
    public final void setMargins(int top, int bottom) {
        View container = findViewById(R.id.fb_recommend_container);
        // Only margin-capable layout params have these fields; other params leave the container
        // untouched. Values are in pixels.
        if (container != null && container.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            lp.topMargin = top;
            lp.bottomMargin = bottom;
            // Setting the params again makes the container lay itself out with the new margins.
            container.setLayoutParams(lp);
        }
    }

    public final void setInnerPadding(int padding) {
        View container = findViewById(R.id.fb_recommend_container);
        if (container != null) {
            container.setPadding(padding, padding, padding, padding);
        }
    }

    public final void setActionButtonWidth(int width) {
        View action = findViewById(R.id.fb_ad_action_call);
        if (action != null && action.getLayoutParams() != null) {
            // The width is in pixels and changes the existing params in place, so requestLayout is
            // needed for it to take effect.
            action.getLayoutParams().width = width;
            action.requestLayout();
        }
    }
}
