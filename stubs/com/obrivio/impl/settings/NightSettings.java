// Stand-in for the Bat ad SDK (com.obrivio; ad network, not rebuilt). It loads and shows no ads.
package com.obrivio.impl.settings;

import java.util.ArrayList;
import java.util.List;

public class NightSettings {
    public boolean enabled;
    public List<String> timeRanges = new ArrayList<>();
}
