/*
 * Caches Mobvista native-ad campaigns for its unit id and returns the whole cached list. When the
 * cache is empty or older than a minutes interval from ChargingVersionService, preload requests an
 * SDK preload of two ads and starts a handler load. nextCampaigns reads the list without removing
 * entries. The listener installed by loadAd replaces the list and the load time when the SDK
 * answers, and clicks are not logged here.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mobvista广告管理类
 * 
 */
public final class QuaternaryMobVistaAdLoader {

	private static QuaternaryMobVistaAdLoader instance;
	private long lastLoadTime; // 上次加载广告时间
	private MvNativeHandler nativeHandler = null; // 原生广告句柄
	private List<Campaign> campaigns = new ArrayList<Campaign>(); // 广告
	// 单例
	public static QuaternaryMobVistaAdLoader getInstance(Context context) {
		context = context.getApplicationContext();
		if (instance == null) {
			instance = new QuaternaryMobVistaAdLoader();
		}
		return instance;
	} // getInstance

	// 私有构造函数
	private QuaternaryMobVistaAdLoader() {
	} // QuaternaryMobVistaAdLoader

	/**
	 * 预加载广告, 这里会加载两条信息进行缓存
	 */
	public final void preload(Context applicationContext) {
		if (TextUtils.isEmpty("YOUR_MOBVISTA_UNIT_ID_4"))
			return;
		if (needsReload(applicationContext) && ChargingVersionService.isUseMobVistaSdk(applicationContext)) {
	        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
	        Map<String, Object> preloadParams = new HashMap<String, Object>();
	        preloadParams.put("layout_type", 0);
	        preloadParams
	                .put("unit_id",
	                		"YOUR_MOBVISTA_UNIT_ID_4");
	        preloadParams.put("ad_num", 2);
	        sdk.preload(preloadParams);
		}
		// The load below repeats the staleness test, so when a refresh is due both the SDK preload
		// and a handler load start.
		Context context = applicationContext.getApplicationContext();
		// 如果加载了就不用加载了，否则开始加载
		if (ChargingVersionService.isUseMobVistaSdk(context)
				&& !TextUtils.isEmpty("YOUR_MOBVISTA_UNIT_ID_4")
				&& (nativeHandler == null || campaigns.size() == 0 
				|| needsReload(context))) {
			loadAd(context);
		}
	} // preload

	/**
	 * 获取当前缓存的广告列表
	 */
	public final List<Campaign> nextCampaigns(Context context) {
		context = context.getApplicationContext();

		if (!ChargingVersionService.isUseMobVistaSdk(context)){
			return null;
		}
		if (TextUtils.isEmpty("YOUR_MOBVISTA_UNIT_ID_4"))
			return null;

		// 判断状态是否正确
		if (nativeHandler == null || campaigns.size() == 0) {
			// An empty or uninitialized cache starts a load and returns null, so callers must
			// handle null until onAdLoaded has filled the list.
			loadAd(context);
			return null;
		} else if (needsReload(context)) {
			// A stale but non-empty list is still returned; the reload runs in the background and
			// the caller gets the old campaigns this time.
			loadAd(context);
		}
		// The cached list itself is returned and nothing is removed, so repeated calls yield the
		// same campaigns until a load replaces it.
		return campaigns;
	} // nextCampaigns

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
				.getNativeProperties("YOUR_MOBVISTA_UNIT_ID_4");
		properties.put("ad_num", 2);
		// Every load swaps in a new handler, which is what getNativeHandler then returns.
		nativeHandler = new MvNativeHandler(properties, context);
		nativeHandler.setAdListener(new NativeListener.NativeAdListener() {
			@Override
			public void onAdLoaded(List<Campaign> list, int template) {
				// A null list keeps the previous campaigns while the load time still moves
				// forward.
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

			// Clicks are ignored here, so this unit produces no click event.
			@Override
			public void onAdClick(Campaign campaign) {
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
		// Example: an interval of 15 minutes gives 900,000 ms. A list loaded 16 minutes ago is
		// stale, so nextCampaigns returns it but starts a reload.
		return nativeHandler == null
				|| campaigns.size() == 0
				|| System.currentTimeMillis() - lastLoadTime > ChargingVersionService.getFBAdIntermit(context) * 60000L;
	} // needsReload

} // QuaternaryMobVistaAdLoader
