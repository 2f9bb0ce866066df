// Stand-in for the Mobvista native-ad SDK (ad network; not rebuilt). It loads no campaigns.
package com.mobvista.msdk.out;

import java.util.List;

public class NativeListener {
    public interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        void onLoggingImpression(int adsourceType);

        void onAdFramesLoaded(List<Frame> frames);

        void onAdClick(Campaign campaign);
    }

    public interface NativeTrackingListener {
        void onDownloadProgress(int progress);

        void onDownloadFinish(Campaign campaign);

        void onDownloadStart(Campaign campaign);

        void onRedirectionFailed(Campaign campaign, String url);

        void onFinishRedirection(Campaign campaign, String url);

        void onStartRedirection(Campaign campaign, String url);

        void onDismissLoading(Campaign campaign);

        void onShowLoading(Campaign campaign);

        boolean onInterceptDefaultLoadingDialog();
    }
}
