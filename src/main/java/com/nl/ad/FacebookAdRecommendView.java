/*
 * Fills one inflated ad card (cover, icon, title, summary, two action buttons, sponsored label)
 * from one of four ad types: com.facebook.ads.j, NativeAd, Campaign or NativeAdDetails.
 * onFinishInflate caches the child views. Each bind method then sets the cover height to half the
 * screen width, writes the texts, loads images with Picasso and shows the container. Only the
 * com.facebook.ads.j path splits a long summary across two views, adds a com.facebook.ads.b view
 * and hands a list of click views to the ad. setAdClickListener later pushes that same ad and a
 * listener into each child and into performClick, while the margin and alignment methods edit
 * layout params in place.
 */
package com.nl.ad;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanix.views.FBImageView;
import com.galtanix.views.FBTextView;
import com.duapps.ad.entity.strategy.NativeAd;
import com.welrovan.nl.R;
import com.mobvista.msdk.out.Campaign;
import com.nl.launcher.Utilities;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdRecommendView extends FrameLayout {
    /**
     * These child fields are set only in onFinishInflate, which runs after inflation from XML, so
     * a card built in code leaves them all null.
     */
    private FBImageView coverImage;
    private TextView sponsoredText;
    private FBImageView iconImage;
    private FBTextView titleText;
    private FBTextView summaryText;
    /**
     * These are the two halves used when bindFacebookAd splits a long summary; every use
     * null-checks them, so a layout may leave them out.
     */
    private FBTextView summaryText1;
    private FBTextView summaryText2;
    private FBTextView actionButton;
    private FBTextView actionButtonSmall;
    private LinearLayout container;
    private Rect hitRect = new Rect();

    /**
     * Holds the last ad passed to bindFacebookAd, stored even when d() returns false;
     * setAdClickListener hands this value to every child view.
     */
    private com.facebook.ads.j fbNativeAd;
    /**
     * Kept only so the next bindFacebookAd can take it out of the sponsored label's parent.
     */
    private View adChoicesView;
    /**
     * nativeAd is stored before its validity check, and adDetails only for a non-null argument;
     * the bind methods never read either again.
     */
    private NativeAd nativeAd;
    private NativeAdDetails adDetails;

    private boolean bound = false;

    public FacebookAdRecommendView(Context context) {
        super(context);
    }

    public FacebookAdRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacebookAdRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FacebookAdRecommendView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = (LinearLayout) findViewById(R.id.fb_recommend_container);
        coverImage = (FBImageView) findViewById(R.id.cover_image);
        iconImage = (FBImageView) findViewById(R.id.fb_detail_icon);
        titleText = (FBTextView) findViewById(R.id.fb_ad_title);
        summaryText = (FBTextView) findViewById(R.id.fb_ad_summary_textview);
        actionButton = (FBTextView) findViewById(R.id.fb_ad_action_call);
        actionButtonSmall = (FBTextView) findViewById(R.id.fb_ad_action_call_small);
        sponsoredText = (TextView) findViewById(R.id.cover_ad_sponsored);

        summaryText1 = (FBTextView) findViewById(R.id.fb_ad_summary_textview_1);
        summaryText2 = (FBTextView) findViewById(R.id.fb_ad_summary_textview_2);
    }

    /**
     * The method binds only when the ad is non-null and d() returns true; otherwise the field is
     * still replaced and the views keep their earlier content.
     */
    public final void bindFacebookAd(com.facebook.ads.j nativeAd) {
        this.fbNativeAd = nativeAd;

        if (this.fbNativeAd != null && this.fbNativeAd.d()) {

            // The cover gets half the screen width as its height, e.g. 540px on a 1080px-wide
            // screen; the params object is edited in place.
            coverImage.getLayoutParams().height = getContext().getResources().getDisplayMetrics().widthPixels / 2;
            titleText.setText(this.fbNativeAd.g());

            String summary = this.fbNativeAd.i();
            // clickViews collects the views handed to the ad at the end; which summary views join
            // depends on the split below.
            List<View> clickViews = new ArrayList<View>();
            // With a null or empty summary, no summary view is added and summaryText keeps its
            // previous text and visibility.
            if (summaryText != null && !TextUtils.isEmpty(summary)) {
                summaryText.setVisibility(VISIBLE);
                if (summaryText1 != null) {
                    summaryText1.setText("");
                    summaryText1.setNativeAd(null);
                }
                if (summaryText2 != null) {
                    summaryText2.setText("");
                    summaryText2.setNativeAd(null);
                }
                // Newlines become spaces so the width measured with summaryText's paint is that of
                // a single line.
                String ss = summary.replace("\n", " ");
                // The available width is the screen width minus the ad_summary_padding dimension,
                // truncated to whole pixels.
                int maxWidth = (int) (getResources().getDisplayMetrics().widthPixels - getResources().getDimension(R.dimen.ad_summary_padding));
                float w = summaryText.getPaint().measureText(ss);
                if (w > maxWidth) {
                    // split the summary over two lines when it does not fit in one
                    int index = (int) ((maxWidth / w) * ss.length()) - 1;
                    // The index is -1 when the ratio times the length is below 1; that case falls
                    // back to the whole text in summaryText.
                    if (index >=0 && index < ss.length()) {
                        // The single-line view is hidden only on the split path; on other paths
                        // it is shown again and the split views are cleared above.
                        summaryText.setVisibility(GONE);
                        String s1 = ss.substring(0, index);
                        if (summaryText1 != null) {
                            summaryText1.setText(s1);
                            summaryText1.setNativeAd(nativeAd);
                            clickViews.add(summaryText1);
                        }

                        // s2 starts at the index where s1 stops, so no character is lost or
                        // repeated between the halves.
                        String s2 = ss.substring(index, ss.length());
                        if (summaryText2 != null) {
                            summaryText2.setText(s2);
                            summaryText2.setNativeAd(nativeAd);
                            clickViews.add(summaryText2);
                        }
                    } else {
                        summaryText.setText(ss);
                        summaryText.setNativeAd(nativeAd);
                        clickViews.add(summaryText);
                    }
                } else {
                    summaryText.setText(ss);
                    summaryText.setNativeAd(nativeAd);
                    clickViews.add(summaryText);
                }
            }

            // The same j() text goes to both buttons; showSecondaryAction decides which one is
            // visible.
            actionButton.setText(this.fbNativeAd.j());
            actionButtonSmall.setText(this.fbNativeAd.j());

            // The icon shows the launcher placeholder while loading; the cover gets no
            // placeholder.
            Picasso.with(getContext()).load(this.fbNativeAd.e().a()).placeholder(R
                    .mipmap.ic_launcher_application).into(iconImage);
            Picasso.with(getContext()).load(this.fbNativeAd.f().a()).into(coverImage);

            container.setVisibility(VISIBLE);

            // The AdChoices view is added to the parent of the sponsored label, at its left, in
            // place of the one of an earlier bind.
            ViewGroup p = ((ViewGroup) sponsoredText.getParent());
            p.removeView(adChoicesView);
            adChoicesView = new com.facebook.ads.b(getContext(), this.fbNativeAd, true);
            // LayoutParams here is FrameLayout.LayoutParams, so the sponsored label's parent must
            // accept that type; the left margin comes from Utilities.pxFromDp with 3 and the
            // display metrics.
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.LEFT;
            lp.leftMargin = Utilities.pxFromDp(3f, getContext().getResources().getDisplayMetrics());
            p.addView(adChoicesView, lp);

            // Title, both buttons, cover and icon always join the list, after any summary views
            // chosen above, before it goes to a(this, clickViews).
            clickViews.add(titleText);
            clickViews.add(actionButtonSmall);
            clickViews.add(actionButton);
            clickViews.add(coverImage);
            clickViews.add(iconImage);
            this.fbNativeAd.a(this, clickViews);

        }
    }

    /**
     * Unlike bindFacebookAd, this path writes the whole body to summaryText with no split and no
     * com.facebook.ads.b view, and binds only when isValid() is true.
     */
    public final void bindNativeAd(NativeAd gNativeAd) {
        this.nativeAd = gNativeAd;

        if (this.nativeAd != null && this.nativeAd.isValid()) {

            coverImage.getLayoutParams().height = getContext().getResources().getDisplayMetrics().widthPixels / 2;
            titleText.setText(this.nativeAd.getAdTitle());
            summaryText.setText(this.nativeAd.getAdBody());

            actionButton.setText(this.nativeAd.getAdCallToAction());
            actionButtonSmall.setText(this.nativeAd.getAdCallToAction());

            // An empty URL skips the Picasso call, so no request is made for that image view.
            if (!TextUtils.isEmpty(this.nativeAd.getAdIconUrl())) {
                Picasso.with(getContext()).load(this.nativeAd.getAdIconUrl()).placeholder(R
                        .mipmap.ic_launcher_application).into(iconImage);
            }

            if (!TextUtils.isEmpty(this.nativeAd.getAdCoverImageUrl())) {
                Picasso.with(getContext()).load(this.nativeAd.getAdCoverImageUrl()).into(coverImage);
            }

            // registerViewForInteraction receives this whole card rather than a list of child
            // views.
            this.nativeAd.registerViewForInteraction(this);

            container.setVisibility(VISIBLE);
        }
    }

    /**
     * On null it returns before touching any view; the campaign is not kept in a field.
     */
    public final void bindCampaign(Campaign campaign) {
        if (campaign == null) {
            return;
        }

        coverImage.getLayoutParams().height = getContext().getResources().getDisplayMetrics().widthPixels / 2;
        titleText.setText(campaign.getAppName());
        summaryText.setText(campaign.getAppDesc());

        actionButton.setText(campaign.getAdCall());
        actionButtonSmall.setText(campaign.getAdCall());

        if (!TextUtils.isEmpty(campaign.getIconUrl())) {
            Picasso.with(getContext()).load(campaign.getIconUrl()).placeholder(R
                    .mipmap.ic_launcher_application).into(iconImage);
        }

        if (!TextUtils.isEmpty(campaign.getImageUrl())) {
            Picasso.with(getContext()).load(campaign.getImageUrl()).into(coverImage);
        }

        // The sponsored label moves to the start side and copies its right margin into the left
        // one, e.g. a 12px right margin gives 12px on both sides; setSponsoredRightMargin called
        // beforehand sets that value.
        LayoutParams lp = (LayoutParams) sponsoredText.getLayoutParams();
        if (lp != null) {
            lp.gravity = Gravity.START;
            lp.leftMargin = lp.rightMargin;
            sponsoredText.setLayoutParams(lp);
        }
        container.setVisibility(VISIBLE);
    }

    /**
     * This follows the same steps as bindCampaign. The action label is chosen by isApp(): download
     * for apps, charging_ad_open otherwise. getImageUrl fills the icon and getSecondaryImageUrl
     * the cover.
     */
    public final void bindNativeAdDetails(NativeAdDetails nativeAdDetails) {
        if (nativeAdDetails != null) {
            adDetails = nativeAdDetails;

            coverImage.getLayoutParams().height = getContext().getResources().getDisplayMetrics().widthPixels / 2;
            titleText.setText(nativeAdDetails.getTitle());
            summaryText.setText(nativeAdDetails.getDescription());

            if (nativeAdDetails.isApp()) {
                actionButton.setText(R.string.download);
                actionButtonSmall.setText(R.string.download);
            } else {
                actionButton.setText(R.string.charging_ad_open);
                actionButtonSmall.setText(R.string.charging_ad_open);
            }

            if (!TextUtils.isEmpty(nativeAdDetails.getImageUrl())) {
                Picasso.with(getContext()).load(nativeAdDetails.getImageUrl()).placeholder(R
                        .mipmap.ic_launcher_application).into(iconImage);
            }

            if (!TextUtils.isEmpty(nativeAdDetails.getSecondaryImageUrl())) {
                Picasso.with(getContext()).load(nativeAdDetails.getSecondaryImageUrl()).into(coverImage);
            }

            LayoutParams lp = (LayoutParams) sponsoredText.getLayoutParams();
            if (lp != null) {
                lp.gravity = Gravity.START;
                lp.leftMargin = lp.rightMargin;
                sponsoredText.setLayoutParams(lp);
            }
            container.setVisibility(VISIBLE);
        }
    }

    /**
     * It zeroes the side margins and sets top and bottom on the container's params in place, so
     * the container's parent must give it FrameLayout.LayoutParams. The view with id ef is used
     * without a null check, so the layout must contain it.
     */
    public final void setContainerMargins(int top, int bottom) {
        if (container != null) {
            LayoutParams lp = (LayoutParams) container.getLayoutParams();
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            lp.topMargin = top;
            lp.bottomMargin = bottom;
        }
        findViewById(R.id.ef).setBackgroundColor(getResources().getColor(R.color.gray));
    }

    /**
     * LEFT stays on the left in right-to-left layouts, unlike the START set by bindCampaign and
     * bindNativeAdDetails; margins are not touched.
     */
    public final void alignSponsoredLeft() {
        if (sponsoredText != null) {
            LayoutParams lp = (LayoutParams) sponsoredText.getLayoutParams();
            if (lp != null) {
                lp.gravity = Gravity.LEFT;
                sponsoredText.setLayoutParams(lp);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public final void showContainer() {
        if (container != null) {
            container.setVisibility(VISIBLE);
        }
    }

    /**
     * The adapter calls this for each ad row to show the small button instead of the full-size
     * one.
     */
    public final void showSecondaryAction() {
        actionButton.setVisibility(GONE);
        actionButtonSmall.setVisibility(VISIBLE);
    }

    /**
     * This is stored by setAdClickListener and run first by performClick.
     */
    private  View.OnClickListener clickListener;

    /**
     * fbNativeAd is read at call time, so calling this after bindFacebookAd gives the children
     * that ad; before any bind they get null. Text views take the listener through their
     * clickListener field, image views through setClickListener.
     */
    public final void setAdClickListener(View.OnClickListener listener) {
        if (actionButtonSmall != null) {
            actionButtonSmall.setNativeAd(fbNativeAd);
            actionButtonSmall.clickListener = listener;
        }

        if (actionButton != null) {
            actionButton.setNativeAd(fbNativeAd);
            actionButton.clickListener = listener;
        }

        if (titleText != null) {
            titleText.setNativeAd(fbNativeAd);
            titleText.clickListener = listener;
        }

        if (summaryText != null) {
            summaryText.setNativeAd(fbNativeAd);
            summaryText.clickListener = listener;
        }

        if (summaryText1 != null) {
            summaryText1.setNativeAd(fbNativeAd);
            summaryText1.clickListener = listener;
        }

        if (summaryText2 != null) {
            summaryText2.setNativeAd(fbNativeAd);
            summaryText2.clickListener = listener;
        }

        if (coverImage != null) {
            coverImage.setNativeAd(fbNativeAd);
            coverImage.setClickListener(listener);
        }

        if (iconImage != null) {
            iconImage.setNativeAd(fbNativeAd);
            iconImage.setClickListener(listener);
        }

        clickListener = listener;
    }

    @Override
    public boolean performClick() {
        // The stored listener receives this card and runs before super.performClick, which fires
        // any OnClickListener set through setOnClickListener; the return value is super's.
        if (clickListener != null) {
            clickListener.onClick(this);
        }
        return super.performClick();
    }

    /**
     * rightMargin changes in place; bindCampaign and bindNativeAdDetails copy it into leftMargin
     * when they run afterwards.
     */
    public final void setSponsoredRightMargin(int margin) {
        if (sponsoredText != null) {
            LayoutParams lp = (LayoutParams) sponsoredText.getLayoutParams();
            lp.rightMargin = margin;
        }
    }
}
