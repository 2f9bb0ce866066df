// Stand-in for the DU Ad Platform SDK (ad network; not rebuilt). It loads no ads.
package com.duapps.ad;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
