/*
 * Caches Mobvista native-ad campaigns for one unit id and refreshes them when the cache is empty
 * or older than an interval set in ChargingVersionService. preload asks the SDK to preload two ads
 * and then calls isAdAvailable, which starts a load when needed. nextCampaign hands out cached
 * campaigns one at a time from the front. loadAd installs a new handler whose listener later
 * replaces the campaign list and load time, so every path returns nothing usable until that
 * asynchronous callback has run.
 */
package com.nl.ad;

import android.content.Context;
import android.text.TextUtils;

import com.lib.ch.ChargingVersionService;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;
import com.nl.analytics.EventLogger;
import com.nl.launcher.LauncherApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdStatusManager {

	private static AdStatusManager instance;
	private long lastLoadTime; // 上次加载广告时间
	private MvNativeHandler nativeHandler = null; // 原生广告句柄
	private List<Campaign> campaigns = new ArrayList<Campaign>(); // 广告
	// 单例
	public static AdStatusManager getInstance(Context context) {
		context = context.getApplicationContext();
		if (instance == null) {
			instance = new AdStatusManager();
		}
		return instance;
	} // getInstance

	// 私有构造函数
	private AdStatusManager() {
	} // AdStatusManager

	/**
	 * 预加载广告, 这里会加载两条信息进行缓存
	 */
	public final void preload(Context applicationContext) {
		if (TextUtils.isEmpty("YOUR_MOBVISTA_UNIT_ID_3"))
			return;
		// The SDK preload runs only when the cache needs refreshing and the charging service
		// enables Mobvista.
		if (needsReload(applicationContext) && ChargingVersionService.isUseMobVistaSdk(applicationContext)) {
	        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
	        Map<String, Object> preloadParams = new HashMap<String, Object>();
	        preloadParams.put("layout_type", 0);
	        preloadParams
	                .put("unit_id",
	                		"YOUR_MOBVISTA_UNIT_ID_3");
	        preloadParams.put("ad_num", 2);
	        sdk.preload(preloadParams);
		}
		// Called for its side effect: when the cache is missing or stale it starts a handler load,
		// so one preload call can issue both the SDK preload and a load.
		isAdAvailable(applicationContext);
	} // preload

	/**
	 * 获取下一个广告
	 */
	public final Campaign nextCampaign(Context context) {
		context = context.getApplicationContext();

		if (!ChargingVersionService.isUseMobVistaSdk(context)){
			return null;
		}
		if (TextUtils.isEmpty("YOUR_MOBVISTA_UNIT_ID_3"))
			return null;

		// 判断状态是否正确
		Campaign campaign = null;
		// needsReload already covers the null and empty tests, so a stale but non-empty list is
		// not served; the call starts a load and returns null.
		if (nativeHandler == null || campaigns.size() == 0
				|| needsReload(context)) {
			loadAd(context);
		} else {
			// Example: after a load that returned two campaigns, two calls return them in order.
			// The third finds the list empty, starts a load and returns null.
			campaign = campaigns.get(0);
			campaigns.remove(campaign);
		}
		return campaign;
	} // nextCampaign

	/**
	 * 广告是否可用
	 */
	public final boolean isAdAvailable(Context context) {
		context = context.getApplicationContext();

		// 广告可用
		if (ChargingVersionService.isUseMobVistaSdk(context)
				&& !TextUtils.isEmpty("YOUR_MOBVISTA_UNIT_ID_3")
				&& nativeHandler != null && campaigns.size() != 0
				&& !needsReload(context)) {
			return true;
		} else {
			// Each unavailable check starts another load with a new handler, even if an earlier
			// load has not called back yet.
			loadAd(context);
		}
		return false;
	} // isAdAvailable

	/**
	 * 获取原生广告句柄
	 */
	public final MvNativeHandler getNativeHandler() {
		return nativeHandler;
	} // getNativeHandler

	/**
	 * 加载广告
	 */
	private void loadAd(Context context) {
		// 初始化原生广告
		Map<String, Object> properties = MvNativeHandler
				.getNativeProperties("YOUR_MOBVISTA_UNIT_ID_3");
		properties.put("ad_num", 2);
		nativeHandler = new MvNativeHandler(properties, context);
		nativeHandler.setAdListener(new NativeListener.NativeAdListener() {
			@Override
			public void onAdLoaded(List<Campaign> list, int template) {
				// A null list keeps the previous campaigns, yet the load time still advances, so
				// those campaigns count as fresh again.
				if (list != null) {
					campaigns = list;
				}
				lastLoadTime = System.currentTimeMillis();
			} // onAdLoaded

			@Override
			public void onAdLoadError(String message) {
			}

			@Override
			public void onLoggingImpression(int adsourceType) {
			}

			@Override
			public void onAdFramesLoaded(List<Frame> frames) {
			}

			@Override
			public void onAdClick(Campaign campaign) {
				EventLogger.logEvent(LauncherApplication.getContext(),
						"new_pop_ad_click_channel_para", "mobvista");
			}
		});
		nativeHandler.setTrackingListener(new NativeListener.NativeTrackingListener() {
			@Override
			public void onDownloadProgress(int progress) {
			}

			@Override
			public void onDownloadFinish(Campaign campaign) {
			}

			@Override
			public void onDownloadStart(Campaign campaign) {
			}

			@Override
			public void onRedirectionFailed(Campaign campaign, String url) {
			}

			@Override
			public void onFinishRedirection(Campaign campaign, String url) {
			}

			@Override
			public void onStartRedirection(Campaign campaign, String url) {
			}

			@Override
			public void onDismissLoading(Campaign campaign) {
			}

			@Override
			public void onShowLoading(Campaign campaign) {
			}

			@Override
			public boolean onInterceptDefaultLoadingDialog() {
				return false;
			}
		});
		nativeHandler.load();
	} // loadAd

	/**
	 * 是否需要重新加载
	 */
	private boolean needsReload(Context context) {
		// The interval from ChargingVersionService is in minutes; with 30 the limit is 1,800,000
		// ms, and the long literal keeps that product in long arithmetic. Load errors never set
		// lastLoadTime, so a failed reload leaves the cache stale.
		return nativeHandler == null
				|| campaigns.size() == 0
				|| System.currentTimeMillis() - lastLoadTime > ChargingVersionService.getFBAdIntermit(context) * 60000L;
	} // needsReload

} // AdStatusManager
