// Stand-in for the Mobvista native-ad SDK (ad network; not rebuilt). It loads no campaigns.
package com.mobvista.msdk.out;

public class Frame {
}
