/*
 * Static helpers for the theme store: choosing the active theme package, sending up and down
 * votes, caching like state and counts in default SharedPreferences, checking connectivity and
 * percent-encoding URLs. Nothing here holds state between calls apart from the preferences file.
 */
package com.welrovan.theme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.galtanix.util.AdvertisingIdUtil;
import com.welrovan.theme.store.model.ThemeInfo;
import com.welrovan.theme.store.util.PackageChecker;
import com.lib.net.HttpUtil;

public final class ThemeUtils {
    static int cacheFlag = 0;

    public static String defaultDialer = "default_dialer_cn";
    public static String defaultContacts = "default_contacts_cn";
    public static String defaultSms = "default_sms_cn";
    public static String defaultBrowser = "default_browser_cn";
    public static String defaultCamera = "default_camera_cn";

    /**
     * Returns the stored pref_theme_package_name; the package picked by the PackageChecker checks
     * is only the fallback used when nothing is stored.
     */
    public static String getThemePackage(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String themePackage = "com.oro.launcher.o";

        // The S8 check runs first, so when both checks are true the result is the ".s8" package.
        if (PackageChecker.useS8Theme(context)) {
            themePackage = "com.oro.launcher.o.s8";
        } else if (PackageChecker.useRoundTheme(context)) {
            themePackage = "com.oro.launcher.o.round";
        }

        return prefs.getString("pref_theme_package_name", themePackage);
    }

    /**
     * Builds the vote form; a null downloadUrl selects the "third_party_themes" class keyed by
     * packageName, otherwise the "theme" class keyed by name.
     */
    public static void upvote(Context context, ThemeInfo themeInfo) {
        Bundle données = new Bundle();
        if (themeInfo.downloadUrl == null) {
            String unid = AdvertisingIdUtil.getGaid(context);
            données.putString("gaid", unid);

            données.putString("class", "third_party_themes");
            données.putString("name", themeInfo.packageName);
            données.putString("vote", "1");
        } else {
            String unid = AdvertisingIdUtil.getGaid(context);
            données.putString("gaid", unid);

            données.putString("class", "theme");
            données.putString("name", themeInfo.name);
            données.putString("vote", "1");
        }

        // The callback argument is null, so this method returns nothing about the result.
        HttpUtil.post("http://203.0.113.1:8010/upvote/get_upvote.php",
                données, null);
    }

    /**
     * Same form as upvote with vote "-1", sent to the same endpoint.
     */
    public static void downvote(Context context, ThemeInfo themeInfo) {
        Bundle données = new Bundle();
        if (themeInfo.downloadUrl == null) {
            données.putString("class", "third_party_themes");
            données.putString("name", themeInfo.packageName);
            données.putString("vote", "-1");
        } else {
            String unid = AdvertisingIdUtil.getGaid(context);
            données.putString("gaid", unid);

            données.putString("class", "theme");
            données.putString("name", themeInfo.name);
            données.putString("vote", "-1");
        }

        HttpUtil.post("http://203.0.113.1:8010/upvote/get_upvote.php",
                données, null);
    }

    /**
     * Keys are derived from the package name, e.g. "abc" reads "abc_is_like"; false when unset.
     */
    public static boolean isLiked(Context cxt, String packageName) {
        return PreferenceManager.getDefaultSharedPreferences(cxt).getBoolean(
                packageName + "_is_like", false);
    }

    /**
     * commit() writes synchronously on the calling thread, so the value is on disk when this
     * returns.
     */
    public static void setLiked(Context cxt, String packageName, boolean like) {
        PreferenceManager.getDefaultSharedPreferences(cxt).edit().putBoolean(
                packageName + "_is_like", like).commit();
    }

    /**
     * Reads "<package>_like_num"; defValue is returned when the key has never been written.
     */
    public static int getLikeNum(Context cxt, String packageName, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(cxt).getInt(
                packageName + "_like_num", defValue);
    }

    public static void setLikeNum(Context cxt, String packageName, int value) {
        PreferenceManager.getDefaultSharedPreferences(cxt).edit().putInt(
                packageName + "_like_num", value).commit();
    }

    /**
     * Returns true at the first network reported CONNECTED; false when the service is missing, the
     * array is null or empty, or no entry is connected.
     */
    public static boolean isNetworkAvailable(Activity context) {
        final ConnectivityManager connectivity = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            final NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    System.out.println(i + "===状态===" + info[i].getState());
                    System.out.println(i + "===类型===" + info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uri.encode keeps letters, digits and the characters in the allow string, so "/", "?", "&",
     * "=" and an existing "%" escape pass through; for example "a b/c" becomes "a%20b/c".
     */
    public static String encodeUrl(String url) {
        return Uri.encode(url, "-![.:/,%?&=]");
    }
}
