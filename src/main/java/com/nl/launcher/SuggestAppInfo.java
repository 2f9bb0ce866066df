/*
 * Holds a suggested app entry together with payloads from several ad sources, typed as an
 * application item. As a Picasso Target it stores a loaded image as the icon and redraws the view
 * registered through setTag, which is only held weakly.
 */
package com.nl.launcher;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.obrivio.Ad;
import com.cloudtech.ads.core.CTAdvanceNative;
import com.duapps.ad.entity.strategy.NativeAd;
import com.facebook.ads.j;
import com.mobvista.msdk.out.Campaign;

import java.lang.ref.WeakReference;

public final class SuggestAppInfo extends AppInfo implements Target {
    public String campId;
    public int infoType;
    public Ad mBatAd;
    public Campaign mCampaign;
    public String mClickCallbackUrl;
    public NativeAd mDuNativeAd;
    public String mMarketUrl;
    public j mNativeAdWeak;
    public String mPkgName;
    /**
     * A weak reference, so a pending image load does not keep a discarded view alive.
     */
    private WeakReference<PagedViewIcon> mTextViewWeak;
    public CTAdvanceNative mYeahNative;
    public String mPidHead = "";
    public boolean isAdClicked = false;
    public String mOfferSource = "";

    public SuggestAppInfo() {
        this.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    public SuggestAppInfo(AppInfo info) {
        super(info);
        this.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    @Override // Target
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        this.iconBitmap = bitmap;
        // The view is refreshed only while it is still reachable; the bitmap is stored either way,
        // so a view bound later picks it up.
        if (this.mTextViewWeak != null && this.mTextViewWeak.get() != null) {
            this.mTextViewWeak.get().applyFromApplicationInfo(this, null);
        }
    }

    @Override // Target
    public final void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    public final void setTag(PagedViewIcon itemView) {
        if (itemView != null) {
            this.mTextViewWeak = new WeakReference<>(itemView);
        } else if (this.mTextViewWeak != null) {
            this.mTextViewWeak.clear();
        }
    }
}
