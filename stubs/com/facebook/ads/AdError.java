// Stand-in for the Facebook Audience Network SDK (ad network; not rebuilt). It loads no ads.
package com.facebook.ads;

public class AdError extends c {
    public static final AdError NO_FILL = new AdError("No fill");

    /**
     * Takes only a message, while the real AdError also carries an error code.
     */
    public AdError(String message) {
        super(message);
    }
}
