/*
 * Keeps a small cache of Mobvista native-ad campaigns for its unit id. nextCampaign hands them out
 * one per call, and the cache is refreshed once the list is empty or older than a minutes interval
 * from ChargingVersionService. When a refresh is due and Mobvista is enabled, preload triggers an
 * SDK preload of two ads and a handler load. Campaigns and the load time are written only by the
 * listener installed in loadAd, after the SDK answers asynchronously.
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

public final class MobvistaChargingAdManager {

	private static MobvistaChargingAdManager instance;
	private long lastLoadTime; // 上次加载广告时间
	private MvNativeHandler nativeHandler = null; // 原生广告句柄
	private List<Campaign> campaigns = new ArrayList<Campaign>(); // 广告
	// 单例
	public static MobvistaChargingAdManager getInstance(Context context) {
		context = context.getApplicationContext();
		if (instance == null) {
			instance = new MobvistaChargingAdManager();
		}
		return instance;
	} // getInstance

	// 私有构造函数
	private MobvistaChargingAdManager() {
	} // MobvistaChargingAdManager

	/**
	 * 预加载广告, 这里会加载两条信息进行缓存
	 */
	public final void preload(Context applicationContext) {
		if (TextUtils.isEmpty("YOUR_MOBVISTA_UNIT_ID_1"))
			return;
		if (needsReload(applicationContext) && ChargingVersionService.isUseMobVistaSdk(applicationContext)) {
	        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
	        Map<String, Object> preloadParams = new HashMap<String, Object>();
	        preloadParams.put("layout_type", 0);
	        preloadParams
	                .put("unit_id",
	                		"YOUR_MOBVISTA_UNIT_ID_1");
	        preloadParams.put("ad_num", 2);
	        sdk.preload(preloadParams);
		}
		// The context is narrowed to the application context before it is handed to the native
		// handler.
		Context context = applicationContext.getApplicationContext();
		// 如果加载了就不用加载了，否则开始加载
		if (ChargingVersionService.isUseMobVistaSdk(context)
				&& !TextUtils.isEmpty("YOUR_MOBVISTA_UNIT_ID_1")
				&& (nativeHandler == null || campaigns.size() == 0 
				|| needsReload(context))) {
			// A load here runs even when the SDK preload above also ran, because both use the same
			// staleness test.
			loadAd(context);
		}
	} // preload

	/**
	 * 获取下一个广告
	 */
	public final Campaign nextCampaign(Context context) {
		context = context.getApplicationContext();

		// With Mobvista disabled no campaign is returned and no load is started.
		if (!ChargingVersionService.isUseMobVistaSdk(context)){
			return null;
		}
		if (TextUtils.isEmpty("YOUR_MOBVISTA_UNIT_ID_1"))
			return null;

		// 判断状态是否正确
		Campaign campaign = null;
		// Because needsReload contains the first two tests, any stale, empty or uninitialized
		// state returns null and starts a new load instead.
		if (nativeHandler == null || campaigns.size() == 0
				|| needsReload(context)) {
			loadAd(context);
		} else {
			// The first campaign is removed as it is returned, so a load of two campaigns serves
			// two calls before another load.
			campaign = campaigns.get(0);
			campaigns.remove(campaign);
		}
		return campaign;
	} // nextCampaign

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
				.getNativeProperties("YOUR_MOBVISTA_UNIT_ID_1");
		properties.put("ad_num", 2);
		// Each call builds a fresh handler. Loads started before an earlier one calls back can
		// each overwrite campaigns when they finish.
		nativeHandler = new MvNativeHandler(properties, context);
		nativeHandler.setAdListener(new NativeListener.NativeAdListener() {
			@Override
			public void onAdLoaded(List<Campaign> list, int template) {
				if (list != null) {
					campaigns = list;
				}
				// The timestamp is set even for a null list, which keeps the older campaigns
				// looking fresh.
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
				// Click events are recorded through EventLogger with the application context.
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
		// Elapsed time is compared with the interval in minutes times 60000L; for example, an
		// interval of 5 gives a 300,000 ms lifetime.
		return nativeHandler == null
				|| campaigns.size() == 0
				|| System.currentTimeMillis() - lastLoadTime > ChargingVersionService.getFBAdIntermit(context) * 60000L;
	} // needsReload

} // MobvistaChargingAdManager
