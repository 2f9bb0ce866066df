/*
 * Builds short lists of suggested-app entries, at most two per list, from several ad sources for
 * launcher display. getSuggestApps merges offers from AdOfferLoader and MobiOfferService, which
 * getRecentAdCtr gates by the words "bat" and "our". It drops installed apps, shuffles the rest,
 * and maps each offer to a SuggestAppInfo with an infoType. getCtNativeAds and getMobVistaAds do
 * the same for AdStateManager and QuaternaryMobVistaAdLoader ads. All three keep an entry only
 * when its icon bitmap is already set after the Picasso call, and the last two return nothing in
 * landscape.
 */
package com.nl.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.galtanix.model.AdOfferLoader;
import com.galtanix.model.AdStateManager;
import com.galtanix.model.AppPickItem;
import com.galtanix.model.MobiOfferService;
import com.cloudtech.ads.core.CTAdvanceNative;
import com.lib.ch.ChargingVersionService;
import com.squareup.picasso.Picasso;
import com.nl.analytics.EventLogger;
import com.mobvista.msdk.out.Campaign;
import com.nl.launcher.AppInfo;
import com.nl.launcher.SuggestAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class AdSuggestLoader {
	private static final String TAG = AdSuggestLoader.class.getName();

	/**
	 * 获取推荐应用广告，最多返回两条，每条包含标题、图标及点击相关的链接
	 */
	public static final ArrayList<AppInfo> getSuggestApps(Context context) {
		ArrayList<AppInfo> ret = new ArrayList<AppInfo>();

		String order = ChargingVersionService.getRecentAdCtr(context);

		// bat
		ArrayList<AppPickItem> batOffers = new ArrayList<AppPickItem>();
		if (order.contains("bat")) {
			// getOffers is called once with true before the copy below reads getOffers(false).
			AdOfferLoader.getInstance(context).getOffers(true);
			AdOfferLoader.copyOffers(AdOfferLoader.getInstance(context).getOffers(false), batOffers);
		}


		// 取mobi广告
		ArrayList<AppPickItem> mobiOffers = new ArrayList<AppPickItem>();
		int requestN = ChargingVersionService.getAdRandomNum(context);
		if (ChargingVersionService.isOtherAllowKKAd(context)
				&& order.contains("our")) {
			try {
				// If parsing throws JSONException, mobiOffers keeps its empty list and only the
				// bat offers go on.
				mobiOffers = AdAppRecommendActivity.parseOffers(MobiOfferService.requestOffers(context, requestN));
			} catch (JSONException e) {
			}
		}

		ArrayList<AppPickItem> totalList = new ArrayList<AppPickItem>();
		// Bat offers are capped at requestN: with requestN 3, five offers give the first three,
		// and one offer gives one.
		totalList.addAll(batOffers.subList(0, Math.min(requestN, batOffers.size())));
		totalList.addAll(mobiOffers);


		try {
			// On failure the error is logged and the list goes on as it stands.
			PicksAdFragment.removeInstalledApps(context, totalList);
		} catch (Exception e) {
			EventLogger.reportError(context, e);
		}

		Collections.shuffle(totalList);

		// Stops at two accepted entries or at the end of the list; skipped offers do not count
		// toward the two.
		for (int i = 0; ret.size() < 2 && i < totalList.size(); i++) {
			AppPickItem offer = totalList.get(i);
			SuggestAppInfo info = new SuggestAppInfo();
			if (!TextUtils.isEmpty(offer.iconUrl)) {
				Picasso.with(context).load(offer.iconUrl).into(info);
			}
			// Only an offer whose bitmap is already in info after the Picasso call is kept; an
			// offer without one is skipped.
			if (info.iconBitmap != null) {
				info.title = offer.title;
				info.mBatAd = offer.batAd;
				// A bat offer gets 103 and keeps no offerSource. Other offers map type 6 to 104
				// and type 8 to 107, which also copies pidHead, and any other type to 105.
				if(info.mBatAd != null){
					info.infoType = 103;
				} else {
					if (offer.type == 6) {
						info.infoType = 104;
					} else if (offer.type == 8) {
						info.infoType = 107;
						info.mPidHead = offer.pidHead;
					} else {
						info.infoType = 105;
					}

					info.mOfferSource = offer.offerSource;
				}

				info.mPkgName = offer.pkgName;
				info.mMarketUrl = offer.marketUrl;
				info.mClickCallbackUrl = offer.clickCallbackUrl;
				info.campId = "" + offer.campId;

				ret.add(info);
			}
		}

		return ret;
	}
	
	public static ArrayList<AppInfo> getCtNativeAds(Context context){
		ArrayList<AppInfo> ads = new ArrayList<AppInfo>();
		
		// Landscape returns an empty list and reads no ads.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return ads;
		}

		ArrayList<CTAdvanceNative> nativeAds = AdStateManager.getInstance(context).getNativeAds();

		if (nativeAds != null) {
			// Reads the list in order without shuffling and keeps the first two that have an icon
			// bitmap, tagged 108.
			for (int i = 0; i < nativeAds.size() && ads.size() < 2; i++) {
				CTAdvanceNative nativeAd = nativeAds.get(i);

				String imageUrl = nativeAd.getIconUrl();

				SuggestAppInfo info = new SuggestAppInfo();
				info.title = nativeAd.getTitle();
				info.mYeahNative = nativeAd;

				if (!TextUtils.isEmpty(imageUrl)) {
					Picasso.with(context).load(imageUrl).into(info);
				}

				if (info.iconBitmap != null) {
					info.infoType = 108;
					ads.add(info);
				}
			}
		}
		
		return ads;
	}

	public static ArrayList<AppInfo> getMobVistaAds(Context context){
		ArrayList<AppInfo> ads = new ArrayList<AppInfo>();
		
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return ads;
		}

		QuaternaryMobVistaAdLoader vistaManager = QuaternaryMobVistaAdLoader.getInstance(context);
		// Campaigns come from nextCampaigns; as above, the first two with a bitmap are kept,
		// tagged 110.
		List<Campaign> nativeAds = vistaManager.nextCampaigns(context);

		if (nativeAds != null) {
			for (int i = 0; i < nativeAds.size() && ads.size() < 2; i++) {
				Campaign nativeAd = nativeAds.get(i);

				String imageUrl = nativeAd.getIconUrl();

				SuggestAppInfo info = new SuggestAppInfo();
				info.title = nativeAd.getAppName();
				info.mCampaign = nativeAd;

				if (!TextUtils.isEmpty(imageUrl)) {
					Picasso.with(context).load(imageUrl).into(info);
				}

				if (info.iconBitmap != null) {
					info.infoType = 110;
					ads.add(info);
				}
			}
		}
		
		return ads;
	}

}
