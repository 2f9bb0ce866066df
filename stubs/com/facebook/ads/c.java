// Stand-in for the Facebook Audience Network SDK (ad network; not rebuilt). It loads no ads.
// c is the SDK's AdError under its shrunk name; AdError extends it, so one error object is both.
package com.facebook.ads;

public class c {
    private final String message;

    public c(String message) {
        this.message = message;
    }

    /** The error message. */
    public String b() {
        return message;
    }
}
