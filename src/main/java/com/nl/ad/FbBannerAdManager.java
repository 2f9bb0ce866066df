/*
 * Loads Facebook native ads for a drawer banner through NativeAdsManager and hands out the manager
 * once its ads have loaded. A load state shared by the whole class moves from IDLE or FAILED to
 * LOADING and then to LOADED or FAILED through the listener. A delayed handler message puts a load
 * that is still LOADING back to IDLE after five minutes. getBanner drives the loads; shouldRefresh
 * compares the success time under pref_fb_ad_recent_banner_suc_time with the getFBAdIntermit
 * interval. The placement id comes from getDrawerBannerFBPid, and no request is made without one.
 */
package com.nl.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.lib.ch.ChargingVersionService;
import com.nl.analytics.EventLogger;

public class FbBannerAdManager {
	public static final String TAG = FbBannerAdManager.class.getName();
	
	private static FbBannerAdManager instance;
	/**
	 * Static, so the static nested BannerHandler can reset it without a reference to the manager.
	 */
	private static int state = BannerLoadState.IDLE;
	/**
	 * Stays null when the configured id is "0", and loadAd then returns without a request.
	 */
	private static String placementId;
	private static int adCount = 2;

	private NativeAdsManager ad;
	
	private FbBannerAdManager(Context context) {
		super();
		Context ctx = context.getApplicationContext();
		// A Handler built with no Looper argument binds to the calling thread's Looper, so the
		// first getInstance call must run on a thread that has one.
		timeoutHandler = new BannerHandler();

		String strPid = ChargingVersionService.getDrawerBannerFBPid(ctx);
		if (!TextUtils.equals(strPid, "0")) {
			placementId = strPid;
		}
		adCount = 2;

		if (shouldRefresh(ctx)) {
			loadAd(ctx);
		}
	}
		
	public static FbBannerAdManager getInstance(Context context){
		
		if(instance == null){
			instance = new FbBannerAdManager(context.getApplicationContext());
		}
		
		return instance;
	}
	
	public final NativeAdsManager getBanner(Context context) {
		Context ctx = context.getApplicationContext();
		NativeAdsManager t = null;
		// IDLE or FAILED start a load and return null this time. LOADING also returns null.
		if (state == BannerLoadState.IDLE || state == BannerLoadState.FAILED) {
			if (shouldRefresh(ctx) || ad == null) {
				loadAd(ctx);
			} 
		} else if (state == BannerLoadState.LOADED) {
			// Returns the loaded manager and, if stale, replaces it with a new one. The state is
			// set to IDLE first, or loadAd would return early on LOADED; the caller keeps the
			// older manager.
			t = ad;
			if (shouldRefresh(ctx)) {
				state = BannerLoadState.IDLE;
				loadAd(ctx);
			}
		}

		return t;
	}


	private void loadAd(final Context context) {
		// Nothing loads unless isMatchServicePkg holds, and then state stays as it was.
		if (!ChargingVersionService.isMatchServicePkg(context)) {
			return;
		}
		// Blocks a second request while one is pending or its ads are loaded, and blocks any
		// request without a placement id.
		if (state == BannerLoadState.LOADED || state == BannerLoadState.LOADING || TextUtils.isEmpty(placementId)) {
			return;
		}
		NativeAdsManager.Listener listener = new NativeAdsManager.Listener() {

			@Override
			public final void onAdsLoaded() {
				state = BannerLoadState.LOADED;
				SharedPreferences pref = context.getSharedPreferences("charging_version_name",
						Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
				pref.edit().putLong("pref_fb_ad_recent_banner_suc_time",
						System.currentTimeMillis()).apply();
			}

			@Override
			public final void onAdError(AdError e) {
				Log.e(TAG, "onAdError Recent banner " + e.b());
				state = BannerLoadState.FAILED;
			}
		};
		
		// Each load builds a new manager that asks for adCount ads; the listener is attached
		// before the state changes and before loadAds is called.
		ad = new NativeAdsManager(context, placementId, adCount);
		ad.setListener(listener);
		state = BannerLoadState.LOADING;

		// Records the active thread count as an event before each request.
		EventLogger.logEvent(context, "thread_num_at_fb_get_ad_para_drawer_banner", "" + Thread.activeCount());
		ad.loadAds(com.facebook.ads.j.b.e);
		
		// 5分钟后仍在加载则视为超时
		if(timeoutHandler != null){
			// Drops any earlier pending timeout, so only the newest request can be reset.
			timeoutHandler.removeMessages(1001);
			Message msg = timeoutHandler.obtainMessage();
			msg.what = 1001;
			timeoutHandler.sendMessageDelayed(msg, 300000);
		}
	}

	/**
	 * Unlike the Du managers, a missing time (-1) returns true without reading the interval.
	 * Example: an interval of 20 is 1,200,000 ms, so a success 25 minutes ago (1,500,000 ms) is
	 * stale.
	 */
	private static boolean shouldRefresh(Context context) {
		SharedPreferences pref = context.getSharedPreferences("charging_version_name", Context.MODE_PRIVATE
				| Context.MODE_MULTI_PROCESS);
		long suc_time = pref.getLong("pref_fb_ad_recent_banner_suc_time", -1);
		if(suc_time < 0){
			return true;
		}
		int invldTime = ChargingVersionService.getFBAdIntermit(context);
		if (System.currentTimeMillis() - suc_time > invldTime * 60 * 1000) {
			return true;
		}
		return false;
	}

	/**
	 * Values for state; the class starts at IDLE.
	 */
	public static final class BannerLoadState {
		public static final int IDLE = 1;
		public static final int LOADED = 2;
		public static final int FAILED = 3;
		public static final int LOADING = 4;
	}
	
	private BannerHandler timeoutHandler;
	/**
	 * Runs on the Looper of the thread that built the manager and reads only the static state.
	 */
	static final class BannerHandler extends Handler{
		
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				// 加载超时，恢复初始状态
				case 1001:{
					// A load that already ended as LOADED or FAILED is left as it is; only one
					// still LOADING goes back to IDLE, so the next getBanner can retry.
					if(state == BannerLoadState.LOADING){
						state = BannerLoadState.IDLE;
					}
	
					break;
				}
			}
		}
	}
}
