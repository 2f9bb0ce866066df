// Stand-in for the DU Ad Platform SDK (ad network; not rebuilt). It loads no ads.
package com.duapps.ad;

public class AdError {
}
