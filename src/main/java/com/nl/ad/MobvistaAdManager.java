/*
 * Caches Mobvista native-ad campaigns for its own unit id and hands them out one at a time. It
 * refreshes when the cache is empty or older than an interval from ChargingVersionService. When a
 * refresh is due, preload asks the SDK to preload two ads and then starts a handler load itself
 * under the same condition. nextCampaign takes from the front of the cached list. The listener set
 * in loadAd fills the list and the load time asynchronously, so nothing is served until it has
 * run.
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

/**
 * Mobvista广告管理类
 * 
 */
public final class MobvistaAdManager {

	private static MobvistaAdManager instance;
	private long lastLoadTime; // 上次加载广告时间
	private MvNativeHandler nativeHandler = null; // 原生广告句柄
	private List<Campaign> campaigns = new ArrayList<Campaign>(); // 广告
	// 单例
	public static MobvistaAdManager getInstance(Context context) {
		context = context.getApplicationContext();
		if (instance == null) {
			instance = new MobvistaAdManager();
		}
		return instance;
	} // getInstance

	// 私有构造函数
	private MobvistaAdManager() {
	} // MobvistaAdManager

	/**
	 * 预加载广告, 这里会加载两条信息进行缓存
	 */
	public final void preload(Context applicationContext) {
		if (TextUtils.isEmpty("YOUR_MOBVISTA_UNIT_ID_2"))
			return;
		// The SDK preload here and the handler load below are both started when the cache is
		// stale, so one preload call can issue two requests.
		if (needsReload(applicationContext) && ChargingVersionService.isUseMobVistaSdk(applicationContext)) {
	        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
	        Map<String, Object> preloadParams = new HashMap<String, Object>();
	        preloadParams.put("layout_type", 0);
	        preloadParams
	                .put("unit_id",
	                		"YOUR_MOBVISTA_UNIT_ID_2");
	        preloadParams.put("ad_num", 2);
	        sdk.preload(preloadParams);
		}
		// The null and empty tests repeat conditions already inside needsReload; the load starts
		// only when Mobvista is enabled.
		Context context = applicationContext.getApplicationContext();
		// 如果加载了就不用加载了，否则开始加载
		if (ChargingVersionService.isUseMobVistaSdk(context)
				&& !TextUtils.isEmpty("YOUR_MOBVISTA_UNIT_ID_2")
				&& (nativeHandler == null || campaigns.size() == 0 
				|| needsReload(context))) {
			loadAd(context);
		}
	} // preload

	/**
	 * 获取下一个广告
	 */
	public final Campaign nextCampaign(Context context) {
		context = context.getApplicationContext();

		if (!ChargingVersionService.isUseMobVistaSdk(context)){
			return null;
		}
		if (TextUtils.isEmpty("YOUR_MOBVISTA_UNIT_ID_2"))
			return null;

		// 判断状态是否正确
		Campaign campaign = null;
		// This branch is taken whenever needsReload is true, so a stale list yields null and a new
		// load rather than an old campaign.
		if (nativeHandler == null || campaigns.size() == 0
				|| needsReload(context)) {
			loadAd(context);
		} else {
			// Removing the returned campaign means each cached campaign is handed out once; with
			// two loaded, the third call triggers a reload.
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
				.getNativeProperties("YOUR_MOBVISTA_UNIT_ID_2");
		properties.put("ad_num", 2);
		// Every load replaces the handler that getNativeHandler returns, and the listener below
		// writes to this singleton's fields.
		nativeHandler = new MvNativeHandler(properties, context);
		nativeHandler.setAdListener(new NativeListener.NativeAdListener() {
			@Override
			public void onAdLoaded(List<Campaign> list, int template) {
				// A null result leaves the old list in place but still refreshes the load time.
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
				// Clicks are logged as a Mobvista ad click event.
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
		// Before any load lastLoadTime is 0, but the null handler already forces a reload. Later,
		// an interval of 10 minutes means loads older than 600,000 ms are refreshed.
		return nativeHandler == null
				|| campaigns.size() == 0
				|| System.currentTimeMillis() - lastLoadTime > ChargingVersionService.getFBAdIntermit(context) * 60000L;
	} // needsReload

} // MobvistaAdManager
