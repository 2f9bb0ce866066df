/*
 * Loads native ads through DuNativeAdsManager into a process-wide cache and exposes them only
 * through getSuggestApps as up to two SuggestAppInfo entries. loadAd sets state 1, the listener
 * sets 3 with the ads or 2 on error, and each success stores pref_du_ad_recent_suc_time for
 * shouldRefresh. Unlike the similar managers, a success that left the cache empty is handled like
 * a failure, so it is retried once the interval passes. getSuggestApps gets NativeAdItem objects
 * from the private getAds, then toAppInfos keeps those whose icon bitmap is set after the Picasso
 * call.
 */
package com.nl.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.DuNativeAdsManager;
import com.lib.ch.ChargingVersionService;
import com.squareup.picasso.Picasso;
import com.nl.launcher.AppInfo;
import com.nl.launcher.SuggestAppInfo;

import java.util.ArrayList;
import java.util.List;

public class DuRecentAdManager {
	public static final String TAG = DuRecentAdManager.class.getName();
	private static DuRecentAdManager instance;
	private DuNativeAdsManager duNativeAdsManager;
	private List<NativeAd> nativeAds;
	
	private Context context;
	private boolean enabled = false;
	/**
	 * 0 before any load, 1 while pending, 2 after an error, 3 after a success.
	 */
	private int state = 0;
	
	private DuRecentAdManager(Context context) {
		super();
		this.context = context.getApplicationContext();
		
		enabled = ChargingVersionService.isUseDuSdk(this.context);
		
		// When the stored success is recent, state stays 0, and the first refresh or
		// getSuggestApps call loads regardless.
		if(shouldRefresh() && enabled){
			loadAd();
		}
	}
	
	public static DuRecentAdManager getInstance(Context context){
		if(instance == null){
			instance = new DuRecentAdManager(context);
		}
		return instance;
	}
	
	public final void refresh(){
		enabled = ChargingVersionService.isUseDuSdk(context);
		
		if(enabled){
			// State 3 with no cached ads joins the retry branch: it loads once stale, the same as
			// after an error. State 0 loads at once; state 1 starts nothing.
			if(state == 0 || state == 2 || (state == 3 && (nativeAds == null || nativeAds.isEmpty()))){
				if(state == 0 || shouldRefresh()){
					loadAd();
				}	
			} else if(state == 3){
				if(nativeAds != null && nativeAds.size() > 0){
					if(shouldRefresh()){
						loadAd();
					}
				}
			}
		}

	}
	
	/**
	 * Private: only getSuggestApps reads it, which means enabled is only as current as the last
	 * refresh or construction.
	 */
	private ArrayList<NativeAdItem> getAds() {
		ArrayList<NativeAdItem> ret = null;

		if(enabled){
			if(state == 0 || state == 2 || (state == 3 && (nativeAds == null || nativeAds.isEmpty()))){
				if(state == 0 || shouldRefresh()){
					loadAd();
				}
			} else if(state == 3){
				// Only a non-empty cache in state 3 reaches here, and all other paths return null.
				if(nativeAds != null && nativeAds.size() > 0){
					ret = new ArrayList<NativeAdItem>();
					ret.clear();
					if(nativeAds != null && nativeAds.size() > 0){
						for(int i = 0; i < nativeAds.size(); i++){
							NativeAd nativeAd = nativeAds.get(i);
							NativeAdItem item = new NativeAdItem();
							item.title = nativeAd.getAdTitle();
							item.type = 5;
							item.iconUrl = nativeAd.getAdIconUrl();
							item.coverImageUrl = nativeAd.getAdCoverImageUrl();
							item.body = nativeAd.getAdBody();
							item.nativeAd = nativeAd;
							ret.add(item);
						}
					}
					
					// A stale cache starts a reload after the copy; the next call then sees state
					// 1 and gets null.
					if(shouldRefresh()){
						loadAd();
					}
					
				}
			}
		}

		return ret;
	}

	private void loadAd() {
		duNativeAdsManager = new DuNativeAdsManager(context, 147753, 3);
		duNativeAdsManager.setListener(new AdListArrivalListener() {

			@Override
			public final void onAdLoaded(List<NativeAd> nativeAd) {
				// An empty reply sets state 3 but keeps the old ads, and the success time is
				// written anyway.
				state = 3;
				if (nativeAd != null && nativeAd.size() > 0) {

					if (nativeAds == null) {
						nativeAds = new ArrayList<NativeAd>();
					}

					nativeAds.clear();
					for (int i = 0; i < nativeAd.size(); i++) {
						NativeAd item = nativeAd.get(i);
						if (item != null) {
							nativeAds.add(item);
						}
					}
				}
				SharedPreferences pref = context.getSharedPreferences("charging_version_name", Context.MODE_PRIVATE
						| Context.MODE_MULTI_PROCESS);
				pref.edit().putLong("pref_du_ad_recent_suc_time",
						System.currentTimeMillis()).apply();
			}

			@Override
			public final void onAdError(AdError error) {
				state = 2;
			}

		});
		state = 1;
		duNativeAdsManager.load();
	}
	
	private boolean shouldRefresh() {
		SharedPreferences pref = context.getSharedPreferences("charging_version_name", Context.MODE_PRIVATE
				| Context.MODE_MULTI_PROCESS);
		long suc_time = pref.getLong("pref_du_ad_recent_suc_time", -1);
		int invldTime = ChargingVersionService.getFBAdIntermit(context);
		// A missing time reads as -1 and is always stale. Example: with an interval of 15 the
		// limit is 900,000 ms, so a success 16 minutes ago (960,000 ms) triggers a load.
		if (System.currentTimeMillis() - suc_time > invldTime * 60 * 1000) {
			return true;
		}
		return false;
	}

	
	private static ArrayList<AppInfo> toAppInfos(Context context, ArrayList<NativeAdItem> nativeAds) {
		ArrayList<AppInfo> ret = new ArrayList<AppInfo>();

		// Stops after two accepted entries. An item whose bitmap is not set once the Picasso call
		// returns is skipped, so three items with only the third ready yield one entry.
		for (int i = 0; i < nativeAds.size() && ret.size() < 2; i++) {
			NativeAdItem item = nativeAds.get(i);
			SuggestAppInfo info = new SuggestAppInfo();
			info.title = item.title;
			if (!TextUtils.isEmpty(item.iconUrl)) {
				Picasso.with(context).load(item.iconUrl).into(info);
			}
			if (info.iconBitmap != null) {
				// Tagged 109 and linked to the NativeAd it came from.
				info.infoType = 109;
				info.mDuNativeAd = item.nativeAd;
				ret.add(info);
			}
		}

		return ret;
	}
	
	public static ArrayList<AppInfo> getSuggestApps(Context context) {
		ArrayList<AppInfo> ret = new ArrayList<AppInfo>();
		
		// Landscape returns an empty list without touching the cache or starting a load.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return ret;
		}

		// getInstance creates the manager on first use, which may itself start a load before
		// getAds runs.
		ArrayList<NativeAdItem> items = getInstance(context).getAds();

		if (items != null) {
			ret = toAppInfos(context, items);
		}

		return ret;
	}
	
}
