// Stand-in for the Facebook Audience Network SDK (ad network; not rebuilt). It loads no ads.
package com.facebook.ads;

public interface Ad {
}
