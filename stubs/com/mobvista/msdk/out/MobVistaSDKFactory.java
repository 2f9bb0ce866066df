// Stand-in for the Mobvista native-ad SDK (ad network; not rebuilt). It loads no campaigns.
package com.mobvista.msdk.out;

import com.mobvista.msdk.MobVistaSDK;

import java.util.Map;

public final class MobVistaSDKFactory {
    private static final MobVistaSDK SDK = new MobVistaSDK() {
        @Override
        public void preload(Map<String, Object> params) {
        }
    };

    private MobVistaSDKFactory() {
    }

    public static MobVistaSDK getMobVistaSDK() {
        return SDK;
    }
}
