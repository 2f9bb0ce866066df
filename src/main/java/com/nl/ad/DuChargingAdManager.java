/*
 * Holds one process-wide cache of DuNativeAdsManager native ads and reloads it when the success
 * time stored under pref_du_ad_charging_suc_time grows older than the getFBAdIntermit interval.
 * loadAd sets state to 1, and its listener sets 3 with the ads or 2 on error. refresh only starts
 * loads, while getAds also wraps the cached ads as NativeAdItem objects of type 5 and may start a
 * reload. Both read enabled, which only the constructor and refresh set from isUseDuSdk.
 */
package com.nl.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.DuNativeAdsManager;
import com.lib.ch.ChargingVersionService;

import java.util.ArrayList;
import java.util.List;

public class DuChargingAdManager {
	public static final String TAG = DuChargingAdManager.class.getName();
	private static DuChargingAdManager instance;
	private DuNativeAdsManager duNativeAdsManager;
	private List<NativeAd> nativeAds;
	
	private Context context;
	private boolean enabled = false;
	/**
	 * 0 before any load, 1 while pending, 2 after an error, 3 after a success.
	 */
	private int state = 0;
	
	private DuChargingAdManager(Context context) {
		super();
		this.context = context.getApplicationContext();
		
		enabled = ChargingVersionService.isUseDuSdk(this.context);
		
		// Skips the load when a recent success is stored; state then stays 0, which forces a load
		// on the first refresh or getAds.
		if(shouldRefresh() && enabled){
			loadAd();
		}
	}
	
	public static DuChargingAdManager getInstance(Context context){
		if(instance == null){
			instance = new DuChargingAdManager(context);
		}
		return instance;
	}
	
	public final void refresh(){
		enabled = ChargingVersionService.isUseDuSdk(context);
		
		if(enabled){
			if(state == 0 || state == 2){
				// State 0 loads at once; state 2 waits for the interval; state 1 does nothing.
				if(state == 0 || shouldRefresh()){
					loadAd();
				}	
			} else if(state == 3){
				// In state 3 only staleness matters here, not whether the cache has ads.
				if(shouldRefresh()){
					loadAd();
				}
			}
		} 

	}
	
	public final ArrayList<NativeAdItem> getAds() {
		ArrayList<NativeAdItem> ret = null;

		if(enabled){
			if(state == 0 || state == 2){
				if(state == 0 || shouldRefresh()){
					loadAd();
				}
			} else if(state == 3){
				// Returns null when the last success brought no ads; an empty cache in state 3
				// then reloads only once stale.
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
					
					// Reload after the copy: this call returns ads, while later calls see state 1
					// and get null until the listener runs.
					if(shouldRefresh()){
						loadAd();
					}
					
				} else if(shouldRefresh()){
					loadAd();
				}
			}
		}

		return ret;
	}

	private void loadAd() {
		duNativeAdsManager = new DuNativeAdsManager(context, 147755, 3);
		duNativeAdsManager.setListener(new AdListArrivalListener() {

			@Override
			public final void onAdLoaded(List<NativeAd> nativeAd) {
				// State becomes 3 even for an empty reply, and the older ads, if any, remain.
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
				
				// Written on every success, empty or not, so shouldRefresh holds off the next load
				// for a full interval.
				pref.edit().putLong("pref_du_ad_charging_suc_time",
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
		long suc_time = pref.getLong("pref_du_ad_charging_suc_time", -1);
		int invldTime = ChargingVersionService.getFBAdIntermit(context);
		// A missing time is read as -1 and always counts as stale. Example: an interval of 5 is
		// 300,000 ms, so a 4-minute-old success returns false.
		if (System.currentTimeMillis() - suc_time > invldTime * 60 * 1000) {
			return true;
		}
		return false;
	}
	
}
