/*
 * Turns a downloaded ad icon into a 1×1 ad shortcut on the desktop's second page. It is the image
 * target that AdIconLoader hands to Picasso, and it reads the loader's launcher, ad info and JSON
 * through `outer`. On success it looks for a free cell, builds the shortcut's intent and badged
 * icon, and adds the view to the workspace and the favorites database. It then records the time
 * the ad was added.
 */
package com.nl.launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.lib.ch.ChargingVersionService;
import com.nl.ad.AdShortcutInfo;

final class AdIconCallback implements Target {
    final AdIconLoader outer;

    AdIconCallback(AdIconLoader adIconLoader) {
        outer = adIconLoader;
    }

    @Override
    public final void onBitmapLoaded(Bitmap icon, Picasso.LoadedFrom from) {
        AdShortcutInfo info = new AdShortcutInfo();
        // The ad fields are copied into a new AdShortcutInfo rather than reusing the loader's
        // object, so each load produces a separate item.
        info.adType = outer.adInfo.adType;
        info.campId = outer.adInfo.campId;
        info.trackLink = outer.adInfo.trackLink;
        info.pidHead = outer.adInfo.pidHead;
        info.title = outer.adInfo.title;
        info.spanX = 1;
        info.spanY = 1;

        // The package name falls back to an empty string when the JSON has no "pkg_name" entry.
        info.packageName = outer.json.optString("pkg_name", "");
        // Page index 1 is the second workspace page; if no screen exists there, getScreenWithId
        // returns null and nothing is placed.
        long screenId = outer.launcher.mWorkspace.getScreenIdForPageIndex(1);
        CellLayout cellLayout = outer.launcher.mWorkspace.getScreenWithId(screenId);
        int[] cellXY = new int[2];
        // findCellForSpan fills cellXY with the first free 1×1 cell; with no free cell the whole
        // placement, including the saved timestamp, is skipped.
        if (cellLayout != null && cellLayout.findCellForSpan(cellXY, 1, 1)) {
            try {
                // The intent URI is the app's own package used as a scheme, so a click comes back
                // into this app; if parsing throws, info.intent stays unset but the shortcut is
                // still placed.
                Intent intent = Intent.parseUri(outer.launcher.getPackageName() + "://kk_ad_first/", 0);
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                info.intent = intent;
            } catch (Exception e) {
                e.printStackTrace();
            }
            info.cellX = cellXY[0];
            info.cellY = cellXY[1];
            info.container = (long) LauncherSettings.Favorites.CONTAINER_DESKTOP;
            info.screenId = screenId;

            // The title is drawn below the downloaded bitmap first, then the ad badge is added on
            // top of that composed icon.
            Bitmap bitmap = Utilities.createIconBitmap(outer.launcher.mIconCache.attachBelowUponBitmapDrawable(new BitmapDrawable(icon), info.title.toString()), outer.launcher.getApplicationContext());
            Bitmap newBitmap = Utilities.addAdIcon(outer.launcher.getApplicationContext(), bitmap);
            info.setIcon(newBitmap);

            View view = outer.launcher.createShortcut(info);
            // The view is added to the live workspace and the same cell coordinates are written to
            // the database, so the two stay in step after a restart.
            outer.launcher.mWorkspace.addInScreen(view, LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, cellXY[0],
                    cellXY[1], 1, 1);
            LauncherModel.addItemToDatabase(outer.launcher.getApplicationContext(), info,
                    LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, cellXY[0], cellXY[1]);

            ChargingVersionService.saveAddDesktopAdTime(outer.launcher.getApplicationContext());
        }

    }

    /**
     * A failed download is ignored: no shortcut is created and no time is saved.
     */
    @Override
    public final void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
