package com.nl.launcher.util;

/** Helpers of the gesture settings: their lists are stored as ';'-joined strings. */
public class GestureActionUtil {

    /** The entries of a ';'-joined list. */
    public static String[] initStringData(String value) {
        return value.split(";");
    }
}
