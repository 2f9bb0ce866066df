/*
 * Form-encodes a value as UTF-8, so spaces become +. Every Java platform must support UTF-8, so
 * the catch exists only for the checked exception.
 */
package com.welrovan.sidebar.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlUtils {
    private UrlUtils() {
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
