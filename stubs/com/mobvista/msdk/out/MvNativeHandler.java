// Stand-in for the Mobvista native-ad SDK (ad network; not rebuilt). It loads no campaigns.
// A load answers "no fill" through the listener's onAdLoadError.
package com.mobvista.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class MvNativeHandler {
    private NativeListener.NativeAdListener adListener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.adListener = listener;
    }

    public void setTrackingListener(NativeListener.NativeTrackingListener listener) {
    }

    public void load() {
        if (adListener != null) {
            // Called at once, inside load(); the SDK reports a result only after a network
            // request.
            adListener.onAdLoadError("no fill");
        }
    }

    public void registerView(View view, Campaign campaign) {
    }
}
