/*
 * Keeps one process-wide cache of native ads from DuNativeAdsManager and decides when to fetch
 * them again. A load sets state to 1, and the listener later sets 3 with the ads on success or 2
 * on failure. refresh and getAds branch on that state. Each success time is stored under
 * pref_du_ad_popup_suc_time, and shouldRefresh compares it with the getFBAdIntermit interval, even
 * across processes. Callers use getInstance, call refresh to start or renew a load, and call
 * getAds to read the cache, which gives null until a load has succeeded.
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

public class AdListManager {
	public static final String TAG = AdListManager.class.getName();
	private static AdListManager instance;
	private DuNativeAdsManager duNativeAdsManager;
	private List<NativeAd> nativeAds;
	
	private Context context;
	/**
	 * Set from isUseDuSdk only in the constructor and in refresh; getAds reads the last stored
	 * value, so a change to that setting is seen at the next refresh.
	 */
	private boolean enabled = false;
	
	/**
	 * 0 before any load, 1 while a request is pending, 2 after onAdError, 3 after onAdLoaded.
	 */
	private int state = 0;
	
	private AdListManager(Context context) {
		super();
		this.context = context.getApplicationContext();
		
		enabled = ChargingVersionService.isUseDuSdk(this.context);
		
		// A timestamp still fresh from an earlier run skips this load and leaves state at 0, and
		// state 0 makes the first refresh or getAds load anyway.
		if(shouldRefresh() && enabled){
			loadAd();
		}
	}
	
	public static AdListManager getInstance(Context context){
		if(instance == null){
			instance = new AdListManager(context);
		}
		return instance;
	}
	
	public final void refresh(){
		enabled = ChargingVersionService.isUseDuSdk(context);
		
		if(enabled){
			// State 0 always loads, while a failure (2) retries only once the stored success time
			// is stale. State 1 matches no branch, so no second request starts while one is
			// pending.
			if(state == 0 || state == 2){
				if(state == 0 || shouldRefresh()){
					loadAd();
				}	
			} else if(state == 3){
				// In state 3 a reload starts only when stale, whether or not the cached list holds
				// ads.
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
				// Items are rebuilt from the cache on every call, all with type 5. A stale cache
				// starts a reload after the copy, and loadAd sets state 1, so calls after this one
				// return null until the listener fires.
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
		duNativeAdsManager = new DuNativeAdsManager(context, 147756, 3);
		duNativeAdsManager.setListener(new AdListArrivalListener() {

			@Override
			public final void onAdLoaded(List<NativeAd> nativeAd) {
				// Success is recorded even for an empty result: the earlier ads stay cached, and
				// the timestamp below holds off reloads for a full interval. Null entries are
				// dropped, so a result [a, null, b] caches [a, b].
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
				
				pref.edit().putLong("pref_du_ad_popup_suc_time",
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
		long suc_time = pref.getLong("pref_du_ad_popup_suc_time", -1);
		int invldTime = ChargingVersionService.getFBAdIntermit(context);
		// A missing timestamp reads as -1, so the difference exceeds any interval and a load is
		// due. Example: with an interval of 30 the limit is 1,800,000 ms, so a success 20 minutes
		// ago (1,200,000 ms) gives false.
		if (System.currentTimeMillis() - suc_time > invldTime * 60 * 1000) {
			return true;
		}
		return false;
	}
	
}
