package com.nl.launcher.util;

/** Helpers of the gesture settings: their lists are stored as ';'-joined strings. */
public class GestureActionUtil {

    /** The entries of a ';'-joined list. */
    public static String[] initStringData(String value) {
        return value.split(";");
    }

    /** The fields of the dock gestures' records ("::"-joined); null when none are saved. */
    public static String[] initStringDataFirst(String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        return value.split("::");
    }

    /** The action index a record stores; -1 when it is not a number. */
    public static int switchGuestureStringToInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }
}
