// Stand-in for the Mobvista native-ad SDK (ad network; not rebuilt). It loads no campaigns.
package com.mobvista.msdk;

import java.util.Map;

public interface MobVistaSDK {
    void preload(Map<String, Object> params);
}
