/*
 * Keeps one StartApp native-ad request in flight and hands out a random ad from its results. The
 * constructor initializes the SDK and starts the first load. The SDK's callbacks move the state
 * field between idle, loading and loaded, and takeNativeAd reads that field to decide whether to
 * return an ad or issue a new request.
 */
package com.nl.ad;

import android.content.Context;

import com.lib.ch.ChargingVersionService;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class AdLoader implements AdEventListener {

	private static AdLoader instance;
	/**
	 * These three values form the loader's state; only the constructor, takeNativeAd and the two
	 * SDK callbacks change it.
	 */
	private int STATE_IDLE = 0;
	private int STATE_LOADING = 1;
	private int STATE_LOADED = 2;
	private StartAppNativeAd nativeAd;
	private int state = STATE_IDLE;
	public final static String logTag = AdLoader.class.getName();
	
	public static AdLoader getInstance(Context ctx) {
		if (instance == null) {
			instance = new AdLoader(ctx);
		}
		return instance;
	}
	
	private AdLoader(Context context) {
		context = context.getApplicationContext();
		StartAppSDK.init(context, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);
		StartAppAd.disableSplash();
		
		state = STATE_LOADING;
		nativeAd = new StartAppNativeAd(context);
		NativeAdPreferences nap = new NativeAdPreferences();
		// The number of ads requested comes from ChargingVersionService, and takeNativeAd repeats
		// these same settings for every later request.
		nap.setAdsNumber(ChargingVersionService.getFBAdReqNum(context));
		nap.setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE150X150);
		nativeAd.loadAd(nap, this);
	}

	public NativeAdDetails takeNativeAd(Context context) {
		NativeAdDetails details = null;
		// Returns null while loading. After a failed load the state stays idle, and the next
		// call here starts a new request.
		if (state == STATE_LOADING) {
			// 加载中时没有可用广告
		} else {
			ArrayList<NativeAdDetails> ads = state == STATE_LOADED ? nativeAd.getNativeAds() : new ArrayList<NativeAdDetails>();
			// An empty result or an idle state starts a fresh request and returns null for this call.
			if (ads.size() == 0) {
				// 继续请求
				state = STATE_LOADING;
				// A new native-ad object replaces the old one, so the ads of an earlier load are
				// no longer reachable through this loader.
				nativeAd = new StartAppNativeAd(context);
				NativeAdPreferences nap = new NativeAdPreferences();
				nap.setAdsNumber(ChargingVersionService.getFBAdReqNum(context));
				nap.setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE150X150);
				nativeAd.loadAd(nap, this);
			} else {
				// Shuffling and then taking index 0 picks a random ad. Nothing here removes it, so
				// later calls may return the same ad again.
				Collections.shuffle(ads);
				details = ads.get(0);
			}
		}
		return details;
	}

	@Override
	public void onReceiveAd(Ad ad) {
		state = STATE_LOADED;
		new StringBuilder("onReceiveAd").append(ad.isReady());
	 
	}

	@Override
	public void onFailedToReceiveAd(Ad ad) {
		state = STATE_IDLE;
	}
}
