/*
 * Refreshes an existing desktop ad shortcut once its new icon has been downloaded. It is the
 * Picasso target created by DesktopAdRefreshRunnable and carries every ad field the refresh needs.
 * On load it badges the bitmap and rewrites the shortcut's tag, title, icon and click handling. It
 * then updates the favorites row by `id` and stores the ad's details as JSON in settings. A failed
 * download only logs an analytics event.
 */
package com.nl.launcher;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.obrivio.Ad;
import com.galtanix.model.AdOfferLoader;
import com.nl.ad.AdShortcutInfo;
import com.nl.analytics.EventLogger;
import com.nl.launcher.setting.data.SettingData;

import org.json.JSONException;
import org.json.JSONObject;

final class AdShortcutCallback implements Target {
    final DesktopAdRefreshRunnable outer;
    final BubbleTextView child;
    final String appName;
    final Ad batAd;
    final int adType;
    final int campId;
    final String trackLink;
    final String pidHead;
    final String offerSource;
    final int id;
    final String pkgName;
    final String iconUrl;

    AdShortcutCallback(DesktopAdRefreshRunnable runnable, BubbleTextView btv, String appName, Ad batAd, int adType, int campId, String trackLink, String pidHead, String offerSource, int id, String pkgName, String iconUrl, String clickCallback) {
        outer = runnable;
        child = btv;
        this.appName = appName;
        this.batAd = batAd;
        this.adType = adType;
        this.campId = campId;
        this.trackLink = trackLink;
        this.pidHead = pidHead;
        this.offerSource = offerSource;
        this.id = id;
        this.pkgName = pkgName;
        this.iconUrl = iconUrl;
        this.clickCallback = clickCallback;
    }

    final String clickCallback;

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // A null bitmap leaves the shortcut, the database row and the stored JSON all unchanged.
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(outer.launcher.getResources(), bitmap);
            Bitmap newIcon = Utilities.createIconBitmap(drawable, outer.launcher);
            newIcon = Utilities.addAdIcon(outer.launcher.getApplicationContext(), newIcon);
            // The bytes for the database are taken here, before any red point is added, so the
            // stored icon never carries the red point.
            byte[] data = ItemInfo.flattenBitmap(newIcon);
            ShortcutInfo info = (ShortcutInfo) child.getTag();
            AdShortcutInfo adInfo;
            // If the tag is already an AdShortcutInfo it is updated in place; otherwise a new
            // AdShortcutInfo is built from the plain ShortcutInfo after the title and icon are
            // set.
            if (info instanceof AdShortcutInfo) {
                info.setIcon(newIcon);
                info.title = appName;
                AdShortcutInfo adNewShortcutInfo = (AdShortcutInfo) info;
                adInfo = adNewShortcutInfo;
            } else {
                info.title = appName;
                info.setIcon(newIcon);
                AdShortcutInfo adShortcutInfo = new AdShortcutInfo(info);
                adInfo = adShortcutInfo;
            }
            // When the red-point setting is on, only the in-memory icon gets the extra marker
            // drawn on the badged bitmap.
            if (SettingData.shouldAddRedPoint(outer.launcher.getApplicationContext(), "kk_ad_first")) {
                adInfo.setIcon(Utilities.createIconBitmapNewKKPicks(outer.launcher.getApplicationContext(), newIcon));
            }

            adInfo.batAd = batAd;
            // With a native ad object, click handling goes to the native ad's registerView;
            // without one, the launcher itself handles the click.
            if (adInfo.batAd != null) {
                AdOfferLoader.getInstance(outer.launcher.getApplicationContext()).getNativeAd().registerView(child, adInfo.batAd);
            } else {
                child.setOnClickListener(outer.launcher);
            }
            adInfo.adType = adType;
            adInfo.campId = campId;
            adInfo.trackLink = trackLink;
            adInfo.pidHead = pidHead;
            adInfo.offerSource = offerSource;

            // The view is re-bound here, after every ad field is set on adInfo, so the displayed
            // item matches the new data.
            child.applyFromShortcutInfo(adInfo, outer.launcher.mIconCache);
            new StringBuilder().append(appName).append(" 更新 YeahMobi的图标").append(child);
            ContentValues values = new ContentValues();

            values.put(LauncherSettings.Favorites.TITLE, appName);
            // The row is matched on the favorites _ID of the refreshed item; this update URI is
            // the no-notification variant, so content observers are not notified of the change.
            values.put(LauncherSettings.Favorites.ICONTYPE, 1);
            values.put(LauncherSettings.Favorites.ICON, data);

            outer.launcher.getContentResolver().update(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
                    values, LauncherSettings.Favorites._ID + " = ?", new String[]{"" + id});

            // A JSONException leaves the object with the keys added before the failure, and that
            // partial JSON is still saved.
            JSONObject adJsonInfo = new JSONObject();
            try {
                adJsonInfo.put("app_name", appName);
                adJsonInfo.put("pkg_name", pkgName);
                adJsonInfo.put("track_link", trackLink);
                adJsonInfo.put("icon_url", iconUrl);
                adJsonInfo.put("icon_update", System.currentTimeMillis());
                // The key names are stored exactly as written here, so any code that reads this
                // JSON has to use the same strings.
                adJsonInfo.put("click_callbakc_url", clickCallback);
                adJsonInfo.put("camp_id", campId);
                adJsonInfo.put("ad_type", adType);
                adJsonInfo.put("pid_head", pidHead);
                adJsonInfo.put("offer_source", offerSource);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SettingData.setDesktopAdInfo(outer.launcher.getApplicationContext(), "kk_ad_first", adJsonInfo.toString());

        }
    }

    @Override
    public final void onBitmapFailed(Drawable errorDrawable) {
        // Only an analytics event is logged; the existing shortcut keeps its old icon.
        EventLogger.logEvent(outer.launcher.getApplicationContext(), "desktop_ad_get_ad_pic_fail");
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
