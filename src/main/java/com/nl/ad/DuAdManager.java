/*
 * Caches a list of DuNativeAdsManager native ads for the whole process and reloads it on a time
 * interval. loadAd moves state to 1, and the listener moves it to 3 or 2. refresh and getAds
 * branch on that state. Only a success writes pref_du_ad_boost_suc_time, which shouldRefresh
 * compares with getFBAdIntermit minutes. The flow matches AdListManager except for the request
 * arguments and the preference key, so each cache reloads on its own schedule.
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

public class DuAdManager {
	public static final String TAG = DuAdManager.class.getName();
	private static DuAdManager instance;
	private DuNativeAdsManager duNativeAdsManager;
	private List<NativeAd> nativeAds;
	
	private int state = 0;	// 0：初始状态；1：正在向服务器请求的状态；2：请求失败的状态；3：请求成功的状态；
	private Context context;
	/**
	 * Starts false; only the constructor and refresh set it, so getAds uses the value from the
	 * last of those calls.
	 */
	private boolean enabled;
	
	private DuAdManager(Context context) {
		super();
		this.context = context.getApplicationContext();
		
		enabled = ChargingVersionService.isUseDuSdk(this.context);
		
		// Loads at construction only when enabled and stale; otherwise state stays 0, and the
		// first refresh or getAds loads.
		if(shouldRefresh() && enabled){
			loadAd();
		}
	}
	
	public static DuAdManager getInstance(Context context){
		if(instance == null){
			instance = new DuAdManager(context);
		}
		return instance;
	}
	
	public final void refresh(){
		enabled = ChargingVersionService.isUseDuSdk(context);

		if(enabled){
			if(state == 0 || state == 2){
				// After a failure, a retry waits for the interval, and a pending request (state 1)
				// is never doubled.
				if(state == 0 || shouldRefresh()){
					loadAd();
				}	
			} else if(state == 3){
				if(nativeAds != null && nativeAds.size() > 0){
					if(shouldRefresh()){
						loadAd();
					}
				} else if(shouldRefresh()){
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
				// Each call wraps the cached ads in new NativeAdItem objects of type 5, so the
				// caller gets a fresh list but shares the NativeAd objects.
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
					
					// The reload starts after the copy, so this call still returns ads, but state
					// becomes 1 and later calls get null until the reply.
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
		duNativeAdsManager = new DuNativeAdsManager(context, 147754, 3);
		duNativeAdsManager.setListener(new AdListArrivalListener() {

			@Override
			public final void onAdLoaded(List<NativeAd> nativeAd) {
				state = 3;
				// On an empty or null reply the old cache stays, yet the success time below is
				// still written.
				if (nativeAd != null && nativeAd.size() > 0) {

					if (nativeAds == null) {
						nativeAds = new ArrayList<NativeAd>();
					}

					// Cleared and refilled in place, skipping null entries, so a reply of three
					// with one null caches two.
					nativeAds.clear();
					for (int i = 0; i < nativeAd.size(); i++) {
						NativeAd item = nativeAd.get(i);
						if (item != null) {
							nativeAds.add(item);
						}
					}
				}
				
				SharedPreferences pref = context.getSharedPreferences("charging_version_name",
						Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
				
				pref.edit().putLong("pref_du_ad_boost_suc_time",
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
		long suc_time = pref.getLong("pref_du_ad_boost_suc_time", -1);
		int invldTime = ChargingVersionService.getFBAdIntermit(context);
		// With no stored time, -1 makes the difference larger than any interval. Example: an
		// interval of 10 gives 600,000 ms, so a success 11 minutes earlier (660,000 ms) is stale.
		if (System.currentTimeMillis() - suc_time > invldTime * 60 * 1000) {
			return true;
		}
		return false;
	}
	
}
