/*
 * Reads and writes the launcher's user settings as typed values in the app's default
 * SharedPreferences file. Each method is static, opens the preferences again from the Context it
 * is given, and writes with a synchronous commit. Getters supply a fallback when a key is unset;
 * some fallbacks come from another stored key or a resource, and many numbers are stored as
 * strings and parsed with Integer.parseInt. A few methods turn stored names into integer codes or
 * keep related keys in step, such as drawer style with label color, or night mode with label
 * colors. restorePrefValue rewrites many keys in one batch, so its values must stay in step with
 * the getters' fallbacks.
 */
package com.nl.launcher.setting.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.welrovan.nl.R;
import com.lib.ch.ChargingVersionService;
import com.nl.launcher.AppsCustomizePagedView;
import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherModel;
import com.nl.launcher.LauncherProvider;
import com.nl.launcher.LauncherSetting;
import com.nl.launcher.PageIndicator;
import com.nl.notificationtoolbar.NotificationToolbarMoreActivity;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, and the only fields are the null gesture
 * fallback and the two-element folder size array. Key strings keep their stored spellings (cloumn,
 * destop, guesture, Unistall), and renaming any of them would orphan values already saved on
 * devices.
 */
public final class SettingData {

    /**
     * Shared fallback for every gesture lookup in getNotificationAppsPkg, so an unset gesture key
     * yields null rather than an app string, and callers of that lookup have to handle null.
     */
    private static final String DEFAULT_GUESTURE_SWIPE_DOWN = null;

    /**
     * Maps the stored preview style name to an index from 0 to 6 in the order stack, fan, grid2,
     * grid2x3, grid3, line, clip. An unknown name gives 0, the same as stack, and the unset
     * default "line" from getFolderIconPreviewStyle gives 5.
     */
    public static int getFolderPreviewStyle(Context mContext) {
        int mCurrentStyle = 0;
        String previiewStyle = SettingData.getFolderIconPreviewStyle(mContext);
        if ("stack".equals(previiewStyle)) {
            mCurrentStyle = 0;
        } else if ("fan".equals(previiewStyle)) {
            mCurrentStyle = 1;
        } else if ("grid2".equals(previiewStyle)) {
            mCurrentStyle = 2;
        } else if ("grid2x3".equals(previiewStyle)) {
            mCurrentStyle = 3;
        } else if ("grid3".equals(previiewStyle)) {
            mCurrentStyle = 4;
        } else if ("line".equals(previiewStyle)) {
            mCurrentStyle = 5;
        } else if ("clip".equals(previiewStyle)) {
            mCurrentStyle = 6;
        }
        return mCurrentStyle;
    }

    /**
     * Converts an effect name to its integer code by an exact, case-sensitive match. A null key
     * matches nothing, because equals is called on the literal, so it takes the same result as
     * Standard. Example: "ZoomOut" returns 4100 and "None" returns 4096. Pair this with
     * getDesktopTransition or getDrawerTransition, which return the stored name.
     */
    public static int getTransitionEffect(String key) {

        if ("Standard".equals(key)) {
            return 4097;
        }
        if ("Tablet".equals(key)) {
            return 4098;
        }
        if ("ZoomIn".equals(key)) {
            return 4099;
        }
        if ("ZoomOut".equals(key)) {
            return 4100;
        }
        if ("RotateUp".equals(key)) {
            return 4101;
        }
        if ("RotateDown".equals(key)) {
            return 4102;
        }
        if ("CylinderIn".equals(key)) {
            return 4103;
        }
        if ("CylinderOut".equals(key)) {
            return 4104;
        }
        if ("CubeIn".equals(key)) {
            return 4105;
        }
        if ("CubeOut".equals(key)) {
            return 4112;
        }
        if ("Flip".equals(key)) {
            return 4114;
        }
        if ("Stack".equals(key)) {
            return 4115;
        }
        if ("Accordian".equals(key)) {
            return 4116;
        }
        if ("Wave".equals(key)) {
            return 4117;
        }
        if ("InAndOut".equals(key)) {
            return 4118;
        }
        if ("TouchWiz".equals(key)) {
            return 4119;
        }
        if ("None".equals(key)) {
            return 4096;
        }
        // Unknown keys fall back to the standard effect
        return 4097;
    }
    
    /**
     * After this removal getAppsSort reads 0, unless the older int key pref_apps_sort_new is still
     * present, in which case that value is migrated back in.
     */
    public static void removeAppsSort(final Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().remove("pref_apps_sort_new_second").commit();
    }

    /**
     * Stores the mode in string form under the newer key only, the same form that getAppsSort
     * parses.
     */
    public static void setAppsSort(final Context context, int sort) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_apps_sort_new_second", String.valueOf(sort)).commit();
    }

    /**
     * Prefers the older int key and migrates it to the string key. Because -1 is also the absent
     * marker, an old stored -1 reads as absent. Example: old int 2 present gives a result of 2,
     * removes the int key and writes "2" to the string key, so the next call takes the parse path.
     */
    public static int getAppsSort(final Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int sort_old = sp.getInt("pref_apps_sort_new", -1);
        int result = -1;
        if (sort_old == -1) {
            // Integer.parseInt throws NumberFormatException if the string key holds non-numeric
            // text; the fallback "0" gives 0.
            result = Integer.parseInt(sp.getString("pref_apps_sort_new_second", "0"));
        } else {
            // Migrate the old int preference to the string one
            result = sort_old;
            // The int key is removed so that later calls skip this branch and read the string copy
            // written just after.
            sp.edit().remove("pref_apps_sort_new").commit();
            sp.edit().putString("pref_apps_sort_new_second", String.valueOf(result)).commit();
        }
        return result;
    }

    /**
     * An unset key reads as true, so callers see a first start until setVersionStartFirst has
     * stored false.
     */
    public static boolean getVersionStartFirst(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getBoolean("pref_version_3_6", true);
    }

    /**
     * Works as a one-way latch: only false is ever written here, and restorePrefValue does not
     * touch this key, so once set it stays false.
     */
    public static void setVersionStartFirst(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putBoolean("pref_version_3_6", false).commit();
    }

    /**
     * Defaults to off; this class has no setter for this key.
     */
    public static boolean getCommonLockHiddenApp(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        return sp.getBoolean("pref_common_lock_hidden_app", false);
    }

    /**
     * Stores the pattern string as given; getCommonChangeUnlockPattern returns an empty string
     * until something has been stored.
     */
    public static void setCommonChangeUnlockPattern(Context mContext, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_common_change_unlock_pattern", value).commit();
    }

    public static String getCommonChangeUnlockPattern(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getString("pref_common_change_unlock_pattern", "");
    }

    /**
     * Stores the selection string unchanged; the getter below returns an empty string while it is
     * unset.
     */
    public static void setCommonSelectApplication(Context mContext, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_common_select_application", value).commit();
    }

    public static String getCommonSelectApplication(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getString("pref_common_select_application", "");
    }

    /**
     * Defaults to off; no setter for this key appears in this class.
     */
    public static boolean getCommonEnableAppLock(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getBoolean("pref_common_enable_app_lock", false);
    }

    public static boolean getCommonEnablePrivateFolder(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getBoolean("pref_common_enable_private_folder", false);
    }

    /**
     * Before storing the new list, asks LauncherModel to remove matching folders (flag false) and
     * then shortcuts. setHideAppsPkg calls the same two helpers in the opposite order, with true.
     * The preference is written only after both calls return, so if either throws, the old list
     * stays stored.
     */
    public static void setCommonPrivateFolderApps(Context mContext, String value) {
        LauncherModel.removeFoldersByHideOrPfolderSave(mContext, value, false);
        LauncherModel.removeShortcutByHideSystemWide(mContext, value);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_common_enable_private_folder_apps", value).commit();
    }

    public static String getCommonPrivateFolderApps(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getString("pref_common_enable_private_folder_apps", "");
    }

    /**
     * Plain boolean switch; getCommonEnableGuestMode reads false until this is called.
     */
    public static void setCommonEnableGuestMode(Context mContext, boolean value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putBoolean("pref_common_enable_guest_mode", value).commit();
    }

    public static boolean getCommonEnableGuestMode(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getBoolean("pref_common_enable_guest_mode", false);
    }

    /**
     * Stores the guest-mode hidden list exactly as given; it is kept apart from pref_hide_apps,
     * which setHideAppsPkg writes.
     */
    public static void setCommonSetHiddenAppsForGuestMode(Context mContext, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_common_set_hidden_apps_for_guest_mode", value).commit();
    }

    public static String getCommonSetHiddenAppsForGuestMode(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getString("pref_common_set_hidden_apps_for_guest_mode", "");
    }

    public static boolean getCommonEnableNotificationToolbar(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getBoolean("pref_enable_notification_toolbar", false);
    }

    /**
     * Only the flag is stored here; nothing else in this class reacts to it.
     */
    public static void setCommonEnableNotificationToolbar(Context mContext, boolean value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putBoolean("pref_enable_notification_toolbar",
                value).commit();
    }

    /**
     * Defaults to true, unlike most switches here, so the pattern stays visible until something
     * stores false.
     */
    public static boolean getCommonPatternVisible(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean patternVisible = sp.getBoolean("pref_common_pattern_visible", true);
        return patternVisible;
    }

    /**
     * Writes the user's row count, which overrides the stored default that
     * getDesktopGridRowDefault reads.
     */
    public static void setDesktopGridRow(Context context, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_desktop_grid_row_size", value).commit();
    }

    /**
     * Uses a three-level fallback: the user's row count, else the stored default row count, else
     * the config_desktop_grid_row resource integer. The default lookup runs on every call, even
     * when the user key is set, because Java evaluates the argument before getInt.
     */
    public static int getDesktopGridRow(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt("pref_desktop_grid_row_size",
                getDesktopGridRowDefault(context));
    }

    /**
     * Changes what getDesktopGridRow returns only while no user row count is stored;
     * restorePrefValue copies this value into the user key.
     */
    public static void setDesktopGridRowDefault(Context context, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_desktop_grid_row_size_default", value).commit();
    }

    /**
     * The resource integer is read on each call as the last fallback; the result is never cached.
     */
    private static int getDesktopGridRowDefault(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);

        return sp.getInt("pref_desktop_grid_row_size_default", context
                .getResources().getInteger(R.integer.config_desktop_grid_row));
    }

    /**
     * The key keeps the spelling cloumn, and the getter and restorePrefValue must use the same
     * spelling.
     */
    public static void setDesktopGridColumn(Context context, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_desktop_grid_cloumn_size", value).commit();
    }

    /**
     * Follows the same fallback chain as getDesktopGridRow, ending at the
     * config_desktop_grid_column resource.
     */
    public static int getDesktopGridColumn(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt("pref_desktop_grid_cloumn_size",
                getDesktopGridColumnDefault(context));
    }

    /**
     * Read through getDesktopGridColumnDefault; restorePrefValue copies it into the user column
     * key.
     */
    public static void setDesktopGridColumnDefault(Context context, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_desktop_grid_cloumn_size_default", value)
                .commit();
    }

    private static int getDesktopGridColumnDefault(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);

        return sp.getInt("pref_desktop_grid_cloumn_size_default", context
                .getResources()
                .getInteger(R.integer.config_desktop_grid_column));
    }

    public static void setDefaultHomeScreen(Context context, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_default_home_screen_page", value).commit();
    }

    /**
     * Returns -1 while no page has been stored; any value of 0 or more comes from
     * setDefaultHomeScreen.
     */
    public static int getDefaultHomeScreen(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt("pref_default_home_screen_page", -1);
    }

    public static void setDesktopTextSize(Context context, float value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putFloat("pref_desktop_text_size", value).commit();
    }

    /**
     * The fallback 1.05 is also the value restorePrefValue writes, so a change to one should be
     * made to the other.
     */
    public static float getDesktopTextSize(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getFloat("pref_desktop_text_size", 1.05f);
    }

    /**
     * Defaults to native_search_page, the same value restorePrefValue writes.
     */
    public static String getDesktopSearchPage(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        String searchPage = sp.getString("pref_search_page_style",
                "native_search_page");
        return searchPage;
    }

    public static void setDesktopSearchPage(Context context, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_search_page_style", value).commit();
    }

    /**
     * Defaults to true, which matches the reset value in restorePrefValue.
     */
    public static boolean getDesktopEnableWallpaperScrolling(
            Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_enable_wallpaper_scrolling", true);
    }

    /**
     * Stores false under the swipe-left default key. restorePrefValue stores true there, and this
     * class has no getter for the key.
     */
    public static void setDesktopEnableAllowSwipeLeftDefault(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_enable_allow_swipe_left_default", false).commit();
    }

    /**
     * The key is spelled destop, and restorePrefValue writes it with that same spelling.
     */
    public static boolean getDesktopEnableInfiniteScrolling(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_destop_enable_infinite_scrolling", false);
    }

    /**
     * The value is stored as a string and parsed, with a default of "1"; a non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int getDesktopHorizontalMargin(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return Integer.parseInt(sp.getString("pref_desktop_horizontal_margin", "1"));
    }

    /**
     * Follows the same string-to-int rule as the horizontal margin, with the same default of "1"
     * that restorePrefValue writes.
     */
    public static int getDesktopVerticalMargin(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return Integer.parseInt(sp.getString("pref_desktop_vertical_margin", "1"));
    }

    public static boolean getDesktopLockDesktop(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_desktop_lock_desktop", false);
    }

    /**
     * Lock and unlock are separate boolean keys; writing one never clears the other.
     */
    public static void setDesktopLockDesktop(Context context, boolean isLock) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_desktop_lock_desktop", isLock).commit();
    }

    public static boolean getDesktopUnLockDesktop(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_desktop_unlock_desktop", false);
    }

    /**
     * Independent of pref_desktop_lock_desktop; restorePrefValue resets both to false.
     */
    public static void setDesktopUnLockDesktop(Context context, boolean isLock) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_desktop_unlock_desktop", isLock).commit();
    }

    public static boolean getDesktopHideNotificationBar(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean hide = sp.getBoolean("pref_desktop_hide_notification_bar",
                false);
        return hide;
    }

    public static void setDesktopHideNotificationBar(Context context,
            boolean value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_desktop_hide_notification_bar", value).commit();
    }

    /**
     * Defaults to visible (false); this class has no setter, but restorePrefValue writes false.
     */
    public static boolean getDesktopHideDesktopIndicator(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean hide = sp.getBoolean("pref_desktop_hide_desktop_indicator",
                false);
        return hide;
    }

    /**
     * Defaults to true, so the hide option is on until something stores false, and
     * restorePrefValue writes true as well.
     */
    public static boolean getDesktopHideShadow(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean hide = sp.getBoolean("pref_desktop_hide_shadow",
                true);
        return hide;
    }

    /**
     * Returns the stored effect name, or Standard when unset; getTransitionEffect turns the name
     * into its numeric code.
     */
    public static String getDesktopTransition(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        Launcher.isGalaxySTheme();
        String transitionEffect = sp.getString("pref_desktop_transition_effect",
                "Standard");
        return transitionEffect;
    }

    public static boolean getDesktopTransparentStatusBarClone(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);

        return sp.getBoolean("pref_desktop_transparent_status_bar_clone",
                false);
    }

    /**
     * Defaults to false; restorePrefValue writes the same value.
     */
    public static boolean getDesktopShowNotification(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        boolean showNotification = sp.getBoolean("pref_desktop_show_notification", false);
        return showNotification;
    }

    /**
     * The fallback -1 is 0xFFFFFFFF as an ARGB int, which is opaque white, and restorePrefValue
     * writes the same value. setNightModeEnable overwrites this key with black or white.
     */
    public static int getDesktopIconLabelColor(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        int label_color = sp.getInt("pref_desktop_icon_label_color", -1);
        return label_color;
    }

    public static boolean getDesktopHideIconLabel(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        boolean hide_icon_label = sp.getBoolean("pref_desktop_hide_icon_label",
                false);
        return hide_icon_label;
    }

    /**
     * The default depends on the running platform: "0" from API level 16 on and "1" below it. The
     * value is parsed, so a non-numeric string throws NumberFormatException.
     */
    public static int getDesktopStyleWallpaper(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        String styleString = sp.getString(
                "pref_desktop_style_to_select_wallpaper",
                Build.VERSION.SDK_INT >= 16 ? "0" : "1");
        int all = Integer.parseInt(styleString);
        return all;
    }

    /**
     * Defaults to true, matching the reset value in restorePrefValue.
     */
    public static boolean getDesktopEnableSideBar(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean enable = sp.getBoolean("pref_desktop_enable_side_bar", true);
        return enable;
    }

    /**
     * Acts as a one-shot flag: unset reads true, and the setter below can only store false.
     */
    public static boolean getSidebarEverywhereHandleOnclickFirst(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_sidebar_everywhere_handle_onclick_first", true);
    }

    /**
     * Only false is ever written, so after one call the getter above returns false for good.
     */
    public static void setSidebarEverywhereHandleOnclickFirst(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_sidebar_everywhere_handle_onclick_first", false).commit();
    }

    public static void setDesktopIconScale(Context context, float value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putFloat("pref_desktop_icon_scale", value).commit();
    }

    /**
     * Scale factor with a fallback of 1; restorePrefValue writes 1.0 as well.
     */
    public static float getDesktopIconScale(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getFloat("pref_desktop_icon_scale", 1f);
    }

    /**
     * 16777215 is 0x00FFFFFF: white color bits with a zero alpha byte. restorePrefValue writes the
     * same number.
     */
    public static int getDesktopKKColorWallpaper(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt("pref_desktop_kk_color_wallpaper", 16777215);
    }

    public static void setDesktopKKColorWallpaper(Context context, int color) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_desktop_kk_color_wallpaper", color).commit();
    }
    
    /**
     * Stored as a string and parsed. Unset gives 2, one of the styles (2, 3, 4) for which
     * getGuestureSwipeUp and restorePrefValue pick "11" as the swipe-up fallback.
     */
    public static int getDesktopEditmodeStyle(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        String styleString = "2";
        styleString = sp.getString("pref_desktop_editmode_style", styleString);
        return Integer.parseInt(styleString);
    }

    /**
     * The fallback comes from the pref_sidebar_style_fullscreen resource string; restorePrefValue
     * removes the key so that this fallback applies again.
     */
    public static String getSidebarStyle(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString("pref_sidebar_style",
                context.getResources().getString(R.string.pref_sidebar_style_fullscreen));
    }

    public static void setDrawerGridRow(Context context, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_drawer_grid_row_size", value).commit();
    }

    /**
     * Falls back to a stored default kept under the key
     * pref_drawer_grid_row_sizepref_default_size, which itself falls back to 0, so with neither
     * key stored the result is 0. restorePrefValue removes the user key, which brings back the
     * stored default.
     */
    public static int getDrawerGridRow(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt("pref_drawer_grid_row_size",
                getDrawerDefaultSize(context, "pref_drawer_grid_row_sizepref_default_size"));
    }

    public static void setDrawerGridColumn(Context context, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_drawer_grid_cloumn_size", value).commit();
    }

    /**
     * Follows the same fallback chain as getDrawerGridRow, through the default key
     * pref_drawer_grid_cloumn_sizepref_default_size and then 0.
     */
    public static int getDrawerGridColumn(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt("pref_drawer_grid_cloumn_size",
        		getDrawerDefaultSize(context, "pref_drawer_grid_cloumn_sizepref_default_size"));
    }

    public static void setDrawerLandscapeGridRow(Context context, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_drawer_landscape_grid_row_size", value).commit();
    }

    /**
     * Landscape rows use their own default key built the same way, and give 0 when neither key is
     * stored.
     */
    public static int getDrawerLandscapeGridRow(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt("pref_drawer_landscape_grid_row_size",
				getDrawerDefaultSize(context, "pref_drawer_landscape_grid_row_sizepref_default_size"));
    }

    public static void setDrawerLandscapeGridColumn(Context context, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_drawer_landscape_grid_cloumn_size", value)
                .commit();
    }

    /**
     * Landscape columns fall back to their own concatenated default key, and then to 0.
     */
    public static int getDrawerLandscapeGridColumn(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt("pref_drawer_landscape_grid_cloumn_size",
				getDrawerDefaultSize(context, "pref_drawer_landscape_grid_cloumn_sizepref_default_size"));
    }

    /**
     * Writes an int under any key the caller gives. The drawer grid getters read it back only if
     * the key matches their concatenated names exactly, for example
     * pref_drawer_grid_row_sizepref_default_size.
     */
    public static void setDrawerDefaultSize(Context context, String key, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt(key, value).commit();
    }

    /**
     * Returns 0 when the key is unset; a key holding a non-int value makes getInt throw
     * ClassCastException.
     */
    public static int getDrawerDefaultSize(Context context, String key) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt(key, 0);
    }

    /**
     * Defaults to Light, which getDrawerBgColor maps to 0xFFF2F2F2.
     */
    public static String getDrawerBgColorStyle(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String colorType = sp.getString("pref_drawer_bg_color_style",
                "Light");
        return colorType;
    }

    /**
     * Keeps the drawer label color in step with the style. Light stores opaque black, Dark and
     * Transparent store opaque white, and any other style leaves the label key as it is. Both
     * writes go through one editor and one commit. Example: "Dark" writes 0xFFFFFFFF to
     * pref_drawer_icon_label_color and "Dark" to the style key.
     */
    public static void setDrawerBgColorStyle(Context context, String value) {
        // 100 leaves the drawer label color unchanged
        int label_color = 100;
        // TextUtils.equals accepts null, so a null value skips every branch and leaves the label
        // key unchanged.
        if (TextUtils.equals(value, "Light")) {
            label_color = 0xFF000000;
        } else if (TextUtils.equals(value, "Dark") || TextUtils.equals(value, "Transparent")) {
            label_color = 0xFFFFFFFF;
        }
        SharedPreferences.Editor edit = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        if (label_color != 100) {
            edit.putInt("pref_drawer_icon_label_color", label_color);
        }
        edit.putString("pref_drawer_bg_color_style", value).commit();
    }

    /**
     * Derives an ARGB color from the style name. Light gives 0xFFF2F2F2, Dark gives 0x60000000
     * (black with alpha 0x60), Transparent gives 0, and Blur wallpaper keeps opaque black. Any
     * other name uses the custom color in pref_drawer_bg_color, which is itself opaque black when
     * unset.
     */
    public static int getDrawerBgColor(Context context) {
        int color = 0xFF000000;
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        String styleString = sp.getString("pref_drawer_bg_color_style", "Light");
        if (TextUtils.equals(styleString, "Light")) {
            color = 0xFFF2F2F2;
        } else if (TextUtils.equals(styleString, "Dark")) {
            color = 0x60000000;
        } else if (TextUtils.equals(styleString, "Transparent")) {
            color = 0;
        } else if (TextUtils.equals(styleString, "Blur wallpaper")) {
            // keeps the default black
        } else {
            color = sp.getInt("pref_drawer_bg_color", 0xFF000000);
        }
        return color;
    }

    /**
     * Writes the custom color that getDrawerBgColor returns only when the style name matches none
     * of its four named styles.
     */
    public static void setDrawerIconBgColor(Context context, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_drawer_bg_color", value).commit();
    }

    /**
     * Reads the custom color directly, whatever the current style is; the unset value is opaque
     * black, as in getDrawerBgColor.
     */
    public static int getDrawerCustomBgColor(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt("pref_drawer_bg_color", 0xFF000000);
    }

    public static void setDrawerTextSize(Context context, float value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putFloat("pref_drawer_text_size", value).commit();
    }

    /**
     * Uses the same 1.05 fallback as the desktop text size, and restorePrefValue writes 1.05 for
     * both.
     */
    public static float getDrawerTextSize(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getFloat("pref_drawer_text_size", 1.05f);
    }

    /**
     * Cleans up launcher items through LauncherModel before storing the list: shortcuts first,
     * then folders with the flag set to true. setCommonPrivateFolderApps calls the same helpers in
     * the opposite order, with false.
     */
    public static void setHideAppsPkg(Context context, String value) {
    	LauncherModel.removeShortcutByHideSystemWide(context, value);
    	LauncherModel.removeFoldersByHideOrPfolderSave(context, value, true);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_hide_apps", value).commit();
    }

    public static String getHideAppsPkg(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString("pref_hide_apps", "");
    }

    /**
     * Stores the badge list as given, kept apart from the hidden-app list.
     */
    public static void setShowBadgeApps(Context context, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_show_badge_app", value).commit();
    }

    public static String getShowBadgeApps(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString("pref_show_badge_app", "");
    }

    public static void setPrefHideAppsIsSystemWide(Context context, boolean isSystemWide) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_hide_apps_system_wide", isSystemWide).commit();
    }

    /**
     * An unset key falls back to AppsCustomizePagedView.DISABLE_ALL_APPS, so the default follows
     * that static flag at the time of the call.
     */
    public static boolean getPrefHideAppsIsSystemWide(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_hide_apps_system_wide", AppsCustomizePagedView.DISABLE_ALL_APPS);
    }

    public static void setPrefHideAppsIsRestart(Context context, boolean isRestart) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_hide_apps_launcher_is_restart", isRestart).commit();
    }

    /**
     * Defaults to false; the setter above stores whatever it is given.
     */
    public static boolean getPrefHideAppsIsRestart(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_hide_apps_launcher_is_restart", false);
    }

    public static boolean getDrawerResetPosition(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_drawer_reset_position", false);
    }

    /**
     * Defaults to true, and restorePrefValue also writes true.
     */
    public static boolean getDrawerEnableInfiniteScrolling(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_drawer_enable_infinite_scrolling",
                true);
    }

    public static String getDrawerTransition(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString("pref_drawer_transition_effect",
                "Standard");
    }

    /**
     * Returns -1 (opaque white as an int) when unset. setDrawerBgColorStyle overwrites this key
     * for the Light, Dark and Transparent styles.
     */
    public static int getDrawerIconLabelColor(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        int label_color = sp.getInt("pref_drawer_icon_label_color", -1);
        return label_color;
    }

    /**
     * Toggles the stored boolean, so each call flips it and two calls give back the original
     * value. Unset counts as false, so the first call stores true.
     */
    public static void setDrawerFolderChange(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        boolean changeFolder = sp.getBoolean("pref_drawer_folders", false);
        sp.edit().putBoolean("pref_drawer_folders", !changeFolder).commit();
    }

    /**
     * Returns true only when the stored orientation equals one of four resource strings: vertical,
     * n_style, vertical_category or list. An unset key reads as Horizontal, which matches none of
     * them unless a resource string equals it; in that case the inner check returns false.
     */
    public static boolean getIsVerticalOrientation(Context context) {
        boolean result = false;
        String slideOrientation = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString("pref_drawer_slide_orientation", "Horizontal");
        if (TextUtils.equals(
                context.getResources().getString(
                        R.string.pref_drawer_orientation_vertical),
                slideOrientation)
                || TextUtils.equals(
                        context.getResources().getString(
                                R.string.pref_drawer_orientation_n_style),
                        slideOrientation)
                || TextUtils.equals(
                        context.getResources().getString(
                                R.string.pref_drawer_orientation_vertical_category),
                        slideOrientation) || TextUtils.equals(context.getResources()
                        .getString(R.string.pref_drawer_orientation_list), slideOrientation))
        {
            if (TextUtils.equals("Horizontal", slideOrientation)) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns Horizontal when unset; restorePrefValue removes the key, which brings back that
     * fallback.
     */
    public static String getDrawerOrientation(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        String orientation = sp.getString("pref_drawer_slide_orientation", "Horizontal");
        return orientation;
    }

    public static boolean getIsDrawerHideMenu(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getBoolean("pref_drawer_hide_menu", false);
    }

    public static boolean getDrawerDisplayLabelAsTwoLines(Context mContext) {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sharedPrefs.getBoolean("pref_drawer_display_label_as_two_lines", false);
    }

    public static void setDrawerIconScale(Context context, float value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putFloat("pref_drawer_icon_scale", value).commit();
    }

    public static float getDrawerIconScale(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getFloat("pref_drawer_icon_scale", 1f);
    }

    /**
     * Unset reads as true here, while setDrawerEnableQuickAZBar seeds false when the key is
     * absent, so the result depends on whether that seeding ran first. restorePrefValue removes
     * the key.
     */
    public static boolean getDrawerEnableQuickAZBar(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_drawer_enable_quick_A_Z_bar",
                true);
    }

    /**
     * The A–Z bar starts off; once the key is stored (the drawer settings' box) the user's choice
     * stays.
     */
    public static void setDrawerEnableQuickAZBar(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        if (sp.contains("pref_drawer_enable_quick_A_Z_bar")) {
            return;
        }
        sp.edit().putBoolean("pref_drawer_enable_quick_A_Z_bar", false)
                .commit();
    }

    /**
     * Defaults to false; the setter below stores whatever it is given.
     */
    public static boolean getDrawerHideAppsIsShowing(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_hide_apps_isshowing", false);
    }

    public static void setDrawerHideAppsIsShowing(Context context, boolean value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_hide_apps_isshowing", value).commit();
    }

    public static void setDrawerTransitionAnimation(Context context, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_drawer_transition_animation", value)
                .commit();
    }

    /**
     * Stores the raw orientation string that getIsVerticalOrientation compares with its resource
     * strings.
     */
    public static void setDrawerOrientation(Context context,  String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_drawer_slide_orientation", value)
                .commit();
    }

    /**
     * Defaults to Zoom, the same value restorePrefValue writes.
     */
    public static String getDrawerTransitionAnimation(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString("pref_drawer_transition_animation",
                "Zoom");
    }

    /**
     * Defaults to false, matching the reset value in restorePrefValue.
     */
    public static boolean getDrawerShowPagesAsCards(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_drawer_show_pages_as_cards", false);
    }

    /**
     * Defaults to true, and restorePrefValue also writes true.
     */
    public static boolean getDrawerRecentHistoryEnable(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_drawer_enable_app_recent_history", true);
    }

    /**
     * Parses the stored count, which is kept as a string. The fallback is the config_dock_num
     * resource, or 4 when AppsCustomizePagedView.DISABLE_ALL_APPS is set. A stored value that
     * fails to parse lands in the catch, which returns the same fallback. Example: stored "abc"
     * throws NumberFormatException, and the method returns the fallback.
     */
    public static int getDockIconNum(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        int num = 4;
        try {
            
            // The fallback int is turned into a string by concatenation so that getString can take
            // it as a default, and the result is then parsed back.
            num =  Integer.parseInt(sp.getString("pref_dock_icons", ((!AppsCustomizePagedView.DISABLE_ALL_APPS)? context.getResources().getInteger(R.integer.config_dock_num) : 4)
                            +""));
        } catch (Exception e) {
            //just to catch crash
            num = Integer.parseInt(((!AppsCustomizePagedView.DISABLE_ALL_APPS)?context.getResources().getInteger(R.integer.config_dock_num) : 4)+"");
        }
        return num;
    }

    /**
     * Defaults to false; restorePrefValue also resets it to false.
     */
    public static boolean getShowDockAppLabel(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_dock_show_label", false);
    }

    public static void setShowDockAppLabel(Context context, boolean isShow) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_dock_show_label", isShow).commit();
    }

    public static void setDockIconSize(Context context, float value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putFloat("pref_dock_icon_size", value).commit();
    }

    /**
     * Defaults to a factor of 1, the same value that restorePrefValue writes.
     */
    public static float getDockIconSize(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getFloat("pref_dock_icon_size", 1f);
    }

    public static boolean getDockEnableDock(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_dock_enable_dock", true);
    }

    public static boolean getDockAllowWidgetsInDock(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp
                .getBoolean("pref_dock_allow_widgets_in_dock",
                        false);
    }

    public static void setDockAppUpAndDown(Context context, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_dock_app_up_and_down", value).commit();
    }

    /**
     * Returns null when unset; restorePrefValue also passes null for this key.
     */
    public static String getDockAppUpAndDown(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString("pref_dock_app_up_and_down", null);
    }

    /**
     * The flag is stored under its own _enable key, apart from the string that setDockAppUpAndDown
     * writes.
     */
    public static void setDockIsGuesturesDock(Context context, boolean value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_dock_app_up_and_down_enable", value)
                .commit();
    }

    /**
     * Parsed from a string with a default of "2"; restorePrefValue removes the key so that "2"
     * applies again.
     */
    public static int getDockHeight(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return Integer.parseInt(sp.getString("pref_dock_height", "2"));
    }

    /**
     * The fallback is the stored default margin, which is "-1" when that key is unset too, so the
     * result is -1 when neither key holds a value. Both values are strings parsed to int.
     */
    public static int getDockWidthMargin(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        int defaultDockWidth = getDockWidthMarginDefault(context);
        return Integer.parseInt(sp.getString("pref_dock_width_margin",""+defaultDockWidth));
    }

    public static void setDockWidthMargin(Context context,String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_dock_width_margin", value).commit();
    }

    /**
     * Returns -1 when unset; a non-numeric stored string makes parseInt throw.
     */
    public static int getDockWidthMarginDefault(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return Integer.parseInt(sp.getString("pref_dock_width_margin_default","-1"));
    }

    public static void setDockWidthMarginDefault(Context context,String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_dock_width_margin_default", value).commit();
    }

    public static boolean getDockEnableVibration(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getBoolean("pref_dock_enable_vibration", false);
    }

    /**
     * Defaults to true, the same value restorePrefValue writes.
     */
    public static boolean getDockEnableEditing(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getBoolean("pref_dock_enable_editing", true);
    }

    /**
     * -12763843 is 0xFF3D3D3D as an ARGB int, an opaque dark grey. restorePrefValue removes the
     * key so that this fallback applies again.
     */
    public static int getSideBarBackgroundColor(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return  sp.getInt("pref_side_bar_background_color",-12763843);
    }

    /**
     * Defaults to false; restorePrefValue also writes false for this key.
     */
    public static boolean getToucherDragHandleEnable(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean isEnable = sp.getBoolean("drag_handle_enable", false);
        return isEnable;
    }

    /**
     * Returns -1 when no height has been stored.
     */
    public static int getSideBarHotseatHeight(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt("pref_sidebar_hotseat_height", -1);
    }

    public static void setSideBarHotseatHeight(Context context, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_sidebar_hotseat_height", value).commit();
    }

    /**
     * Holds the fallback folder grid size, row first and then column. The getters and
     * restorePrefValue read it, and since the array is mutable, writing to it would change those
     * fallbacks for the rest of the process.
     */
    private static final int[] folderSize = {4, 4};
    
    public static void setMaxFolderGridRow(Context context, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_max_folder_grid_row_size", value).commit();
    }

    /**
     * Falls back to folderSize[0], which is 4.
     */
    public static int getMaxFolderGridRow(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt("pref_max_folder_grid_row_size", folderSize[0]);
    }

    public static void setMaxFolderGridColumn(Context context, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_max_folder_grid_column_size", value).commit();
    }

    /**
     * Falls back to folderSize[1], which is 4.
     */
    public static int getMaxFolderGridColumn(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt("pref_max_folder_grid_column_size", folderSize[1]);
    }

    public static void setFolderBackgroundColor(Context context, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_folder_background_color", value).commit();
    }

    /**
     * The fallback 16777215 is 0x00FFFFFF, white color bits with a zero alpha byte, and it matches
     * restorePrefValue.
     */
    public static int getFolderBackgroundColor(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt("pref_folder_background_color", 16777215);
    }

    public static void setFolderTextSize(Context context, float value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putFloat("pref_folder_text_size", value).commit();
    }

    /**
     * The folder fallback is 0.95, smaller than the 1.05 used for desktop and drawer text;
     * restorePrefValue writes the same 0.95.
     */
    public static float getFolderTextSize(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getFloat("pref_folder_text_size", 0.95f);
    }

    public static int getFolderIconLabelColor(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Falls back to Color.BLACK; setNightModeEnable switches this between a white resource
        // color and opaque black.
        int label_color = sp.getInt("pref_folder_icon_label_color", Color.BLACK);
        return label_color;
    }

    public static void setFolderIconLabelColor(Context context, int label_color) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_folder_icon_label_color", label_color).commit();
    }
    
    public static void setFolderIconPreviewStyle(Context context, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_key_folder_preview_style", value).commit();
    }

    /**
     * Defaults to "line", which getFolderPreviewStyle maps to index 5.
     */
    public static String getFolderIconPreviewStyle(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        Launcher.isGalaxySTheme();
        String previewStyle = sp.getString("pref_key_folder_preview_style", "line");
        return previewStyle;
    }

    /**
     * Parsed from a string with a default of "1"; a non-numeric value throws
     * NumberFormatException.
     */
    public static int getFolderPreviewBackground(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        Launcher.isGalaxySTheme();
        String styleString = sp.getString("pref_key_folder_preview_background", "1");
        int all = Integer.parseInt(styleString);
        return all;
    }

    public static void setFolderPreviewBackground(Context context,
            String styleString) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_key_folder_preview_background",
                styleString).commit();
    }

    public static void setFolderPreviewBackgroundColor(Context context, int color) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_folder_preview_background_color", color).commit();
    }

    public static int getFolderPreviewBackgroundColor(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // "#34ffffff" parses to white with alpha 0x34, which is about 20 percent opacity.
        return sp.getInt("pref_folder_preview_background_color", Color.parseColor("#34ffffff"));
    }

    /**
     * Defaults to the literal "New style"; callers compare against that exact text.
     */
    public static String getFolderOpenStyle(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString("pref_folder_open_style","New style");
    }

    public static void setFolderIconScale(Context context, float value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putFloat("pref_folder_icon_scale", value).commit();
    }

    public static float getFolderIconScale(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getFloat("pref_folder_icon_scale", 1f);
    }

    /**
     * A null set leaves the stored set untouched. An empty set removes the key, so
     * getFolderSortSet then returns its own empty default; otherwise the set is stored as given.
     */
    public static void setFolderSortSet(Context context, Set<String> values) {
        if (values != null) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            if (values.size() > 0) {
                sp.edit().putStringSet("pref_sort_folder_set", values).commit();
            } else {
                sp.edit().remove("pref_sort_folder_set").commit();
            }
        }
    }

    /**
     * Returns a new empty HashSet when unset, so the unset case never gives null.
     */
    public static Set<String> getFolderSortSet(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("pref_sort_folder_set", new HashSet<String>());
    }

    /**
     * Also sets the static Launcher.isGuesturesMakeCover, to false for null or empty and true
     * otherwise, before storing the value. Code that reads the flag therefore sees the new state
     * before the commit runs.
     */
    public static void setFolderMakeCoverKey(Context context, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (value == null || value.isEmpty()) {
            Launcher.isGuesturesMakeCover = false;
        } else {
            Launcher.isGuesturesMakeCover = true;
        }
        sp.edit().putString("pref_folder_make_cover_key", value).commit();
    }

    public static String getFolderMakeCoverKey(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString("pref_folder_make_cover_key", "");
    }

    public static void setFolderMostUseKey(Context context, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_folder_mostuse_key", value).commit();
    }

    public static String getFolderMostUseKey(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString("pref_folder_mostuse_key", "");
    }

    public static void setFolderGameBoostKey(Context context, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_folder_gameboost_key", value).commit();
    }

    public static String getFolderGameBoostKey(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString("pref_folder_gameboost_key", "");
    }

    /**
     * Turns the game-boost string into ids. It drops the first and last character, splits on the
     * two-character sequence ";:" and parses each piece as a long. Example: with one wrapping
     * character at each end of 12;:34, the inner text yields 12 and 34. An empty string returns an
     * empty array, and a piece that is not a long throws NumberFormatException.
     */
    public static long[] getFolderGameBoostKeyLong(Context context) {
        String key = getFolderGameBoostKey(context);
        if (key.length() <= 0) {
            return new long[0];
        }
        key = key.substring(1, key.length() - 1);
        // String.split takes a regex, but ";:" has no special characters, so the split happens on
        // that exact pair.
        String[] str = key.split(";:");
        long[] value = new long[str.length];
        for (int i = 0; i < str.length; i++) {
            value[i] = Long.valueOf(str[i]);
        }
        return value;
    }

    public static String getFolderToolboxKey(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getString("pref_folder_toolbox_key", "");
    }

    public static void setFolderToolboxKey(Context mContext, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_folder_toolbox_key", value).commit();
    }

    public static String getFolderTransitionAnimation(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getString("pref_folder_transition_animation", "Zoom");
    }

    // DIY theme-related
    public static void setDIYThemeName(Context mContext, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_diy_theme_name", value).commit();
    }

    public static void setThemePackageName(Context mContext, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_theme_package_name", value).commit();
    }

    public static void setThemeAppName(Context mContext, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_theme_app_name", value).commit();
    }

    /**
     * Null is stored as an empty string, so values written through this setter never read back as
     * null.
     */
    public static void setThemeFileName(Context mContext, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        value = value == null ? "" : value;
        sp.edit().putString("theme_file_name", value).commit();
    }

    /**
     * getThemeAppName uses the same fallback string, so both report one theme while nothing is
     * stored.
     */
    public static String getThemePackageName(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getString("pref_theme_package_name", "com.nl.launcher.androidL");
    }

    public static String getThemeFileName(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getString("theme_file_name", "");
    }

    public static String getThemeAppName(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getString("pref_theme_app_name", "com.nl.launcher.androidL");
    }

    /**
     * Parsed from a string with a default of "100", the same value restorePrefValue writes.
     */
    public static int getThemeScrollSpeed(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return Integer.parseInt(sp.getString("pref_theme_scroll_speed", "100"));
    }

    /**
     * Parsed from a string with a default of "0"; restorePrefValue writes "0" as well.
     */
    public static int getThemeScreenOrientation(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return Integer.parseInt(sp.getString("pref_theme_screen_orientation", "0"));
    }

    /**
     * Follows the same string-to-int rule as the scroll speed, with a default of "100".
     */
    public static int getThemeAnimationSpeed(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        return Integer.parseInt(sp.getString("pref_theme_animation_speed",
                "100"));

    }

    /**
     * Parsed with a default of "0"; restorePrefValue removes the key so that 0 applies again.
     */
    public static int getThemeAllIconFont(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return Integer.parseInt(sp.getString("pref_theme_all_icon_font", "0"));
    }

    public static void setThemeAllIconFont(Context mContext, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_theme_all_icon_font", value).commit();
    }

    /**
     * The default is a semicolon-separated string of five fields, and restorePrefValue writes the
     * same string.
     */
    public static String getThemeSelectFont(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getString("pref_theme_select_font", "DEFAULT;NORMAL;system;null;null;");
    }

    public static void setThemeSelectFont(Context mContext, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_theme_select_font", value).commit();
    }

    public static boolean getThemeEnableFontShadows(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        return sp.getBoolean("pref_theme_enable_font_shadows", false);
    }

    public static boolean getDesktopEnableFontShadows(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        return sp.getBoolean("pref_desktop_icon_label_shadow", false);
    }

    /**
     * Maps the stored name to 0 for system, 1 for slide up, 2 for circle and 3 for ripple. Any
     * other name gives 0, the same as system.
     */
    public static int getThemeAppOpenAnimationStyle(Context context) {
        String openAppAnimationStyle;
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        openAppAnimationStyle = sp.getString("pref_theme_app_open_animation",
                "system");
        int result = 0;
        if ("system".equals(openAppAnimationStyle)) {
            result = 0;
        } else if ("slide up".equals(openAppAnimationStyle)) {
            result = 1;
        } else if ("circle".equals(openAppAnimationStyle)) {
            result = 2;
        } else if ("ripple".equals(openAppAnimationStyle)) {
            result = 3;
        }
        return result;
    }

    /**
     * Uses a two-level default: an unset key reads the stored default key, which is itself false
     * when unset.
     */
    public static boolean getNotificationEnableMissedCall(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean bCall = sp.getBoolean("pref_more_missed_call_count", getNotificationEnableMissedCallDefault(context));
        return bCall;
    }

    public static void setNotificationEnableMissedCall(Context context,
            boolean enableMissedCall) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_more_missed_call_count", enableMissedCall).commit();
    }

    /**
     * setNotificationEnableMissedCallDefault can only write false here, so this returns true only
     * if some other code has stored true.
     */
    private static boolean getNotificationEnableMissedCallDefault(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_more_missed_call_count_default",
                false);
    }

    /**
     * Writes false to the default key. Since the getter of that key also falls back to false, this
     * changes a result only when the key held true.
     */
    public static void setNotificationEnableMissedCallDefault(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_more_missed_call_count_default",
                false).commit();
    }

    /**
     * Follows the same two-level default as the missed-call switch, through
     * pref_more_unread_sms_count_default.
     */
    public static boolean getNotificationEnableUnreadSMS(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_more_unread_sms_count", getNotificationEnableUnreadSMSDefault(context));
    }

    public static void setNotificationEnableUnreadSMS(Context context,
            boolean enableUnreadSMS) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_more_unread_sms_count", enableUnreadSMS).commit();
    }

    private static boolean getNotificationEnableUnreadSMSDefault(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_more_unread_sms_count_default", false);
    }

    public static void setNotificationEnableUnreadSMSDefault(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_more_unread_sms_count_default",
                false).commit();
    }

    /**
     * Defaults to off and has no separate default key; restorePrefValue writes false.
     */
    public static boolean getNotificationEnableUnreadGmail(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_more_unread_gmail_count", false);
    }

    public static void setNotificationEnableUnreadGmail(Context context,
            boolean enableUnreadGmail) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_more_unread_gmail_count", enableUnreadGmail).commit();
    }

    /**
     * Stores the app string under the key named by setString, when it is one of the known
     * notification or gesture keys; any other name writes nothing. For the three unread-count keys
     * it also ticks the matching static checkbox in LauncherSetting. setString must not be null,
     * because equals is called on it.
     */
    public static void setNotificationAppsPkg(Context context, String value,
            String setString) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        if (setString.equals("pref_more_missed_call_count_string")) {
            sp.edit().putString("pref_more_missed_call_count_string", value).commit();
            LauncherSetting.mMissedCallCount.setChecked(true);
        } else if (setString.equals("pref_more_unread_sms_count_string")) {
            sp.edit().putString("pref_more_unread_sms_count_string", value).commit();
            LauncherSetting.mUnreadSMSCount.setChecked(true);
        } else if (setString.equals("pref_more_unread_gmail_count_string")) {
            sp.edit().putString("pref_more_unread_gmail_count_string", value).commit();
            LauncherSetting.mUnreadGmailCount.setChecked(true);
        } else if (setString.equals("pref_guesture_swipe_down_string")) {
            sp.edit().putString("pref_guesture_swipe_down_string", value).commit();
        } else if (setString.equals("pref_guesture_swipe_up_string")) {
            sp.edit().putString("pref_guesture_swipe_up_string", value).commit();
        } else if (setString.equals("pref_guesture_pinch_in_string")) {
            sp.edit().putString("pref_guesture_pinch_in_string", value).commit();
        } else if (setString.equals("pref_guesture_pinch_out_string")) {
            sp.edit().putString("pref_guesture_pinch_out_string", value).commit();
        } else if (setString.equals("pref_guesture_desktop_double_tap_string")) {
            sp.edit()
                    .putString("pref_guesture_desktop_double_tap_string", value).commit();
        } else if (setString.equals("pref_guesture_two_fingers_up_string")) {
            sp.edit()
                    .putString("pref_guesture_two_fingers_up_string", value).commit();
        } else if (setString.equals("pref_guesture_two_fingers_down_string")) {
            sp.edit()
                    .putString("pref_guesture_two_fingers_down_string", value).commit();
        } else if (setString
                .equals("pref_guesture_two_fingers_rotate_ccw_string")) {
            sp.edit()
                    .putString("pref_guesture_two_fingers_rotate_ccw_string", value)
                    .commit();
        } else if (setString
                .equals("pref_guesture_two_fingers_rotate_cw_string")) {
            sp.edit()
                    .putString("pref_guesture_two_fingers_rotate_cw_string", value)
                    .commit();
        }
    }

    /**
     * Mirrors setNotificationAppsPkg. It returns null for an unknown key and for unset gesture
     * keys, the stored dock defaults for the missed-call and SMS keys, and a fixed component
     * string for the third unread-count key.
     */
    public static String getNotificationAppsPkg(Context context, String setString) {
        String value = null;
        if (setString.equals("pref_more_missed_call_count_string")) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // The fallback is read on each call from the separately stored dock default, so
            // changing that default changes this result until an explicit value is stored.
            value = sp.getString("pref_more_missed_call_count_string", getNotificationDockDefaultPhoneCom(context));
        } else if (setString.equals("pref_more_unread_sms_count_string")) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            value = sp.getString("pref_more_unread_sms_count_string", getNotificationDockDefaultMessageCom(context));
        } else if (setString.equals("pref_more_unread_gmail_count_string")) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            value = sp.getString("pref_more_unread_gmail_count_string",
                    "com.google.android.gm;com.google.android.gm.ConversationListActivityGmail;");
        } else if (setString.equals("pref_guesture_swipe_down_string")) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            value = sp.getString("pref_guesture_swipe_down_string", DEFAULT_GUESTURE_SWIPE_DOWN);
        } else if (setString.equals("pref_guesture_swipe_up_string")) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            value = sp.getString("pref_guesture_swipe_up_string", DEFAULT_GUESTURE_SWIPE_DOWN);
        } else if (setString.equals("pref_guesture_pinch_in_string")) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            value = sp.getString("pref_guesture_pinch_in_string", DEFAULT_GUESTURE_SWIPE_DOWN);
        } else if (setString.equals("pref_guesture_pinch_out_string")) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            value = sp.getString("pref_guesture_pinch_out_string", DEFAULT_GUESTURE_SWIPE_DOWN);
        } else if (setString.equals("pref_guesture_desktop_double_tap_string")) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            value = sp
                    .getString("pref_guesture_desktop_double_tap_string", DEFAULT_GUESTURE_SWIPE_DOWN);
        } else if (setString.equals("pref_guesture_two_fingers_up_string")) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            value = sp
                    .getString("pref_guesture_two_fingers_up_string", DEFAULT_GUESTURE_SWIPE_DOWN);
        } else if (setString.equals("pref_guesture_two_fingers_down_string")) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            value = sp.getString("pref_guesture_two_fingers_down_string", DEFAULT_GUESTURE_SWIPE_DOWN);
        } else if (setString
                .equals("pref_guesture_two_fingers_rotate_ccw_string")) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            value = sp
                    .getString("pref_guesture_two_fingers_rotate_ccw_string",
                            DEFAULT_GUESTURE_SWIPE_DOWN);
        } else if (setString
                .equals("pref_guesture_two_fingers_rotate_cw_string")) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            value = sp
                    .getString("pref_guesture_two_fingers_rotate_cw_string",
                            DEFAULT_GUESTURE_SWIPE_DOWN);
        }
        return value;
    }

    public static boolean getNotificationEnableUnreadK9mail(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_more_unread_k9mail_count", false);
    }

    public static boolean getNotificationEnableUnreadSAMSUNGEmail(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_more_unread_samsung_email_count", false);
    }

    /**
     * The fallback uses the same package;class; layout as the other app strings in this class.
     */
    public static String getNotificationDockDefaultPhoneCom(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp
                .getString("pref_more_missed_call_count_dock_default",
                        "com.android.contacts;com.android.contacts.activities.DialtactsActivity;");
    }

    /**
     * Broadcasts the update-unread intent after the commit, so receivers read the new value. The
     * contact and browser setters below send no broadcast.
     */
    public static void setNotificationDockDefaultPhoneCom(Context context, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_more_missed_call_count_dock_default", value)
                .commit();
        context.sendBroadcast(new Intent("com.nl.launcher.ACTION_UPDATE_UNREAD"));
    }

    public static String getNotificationDockDefaultMessageCom(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString("pref_more_unread_sms_count_dock_default",
                "com.android.mms;com.android.mms.ui.ConversationList;");
    }

    /**
     * Like the phone setter, it commits first and then sends the same update-unread broadcast.
     */
    public static void setNotificationDockDefaultMessageCom(
            Context context, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_more_unread_sms_count_dock_default", value)
                .commit();
        context.sendBroadcast(new Intent("com.nl.launcher.ACTION_UPDATE_UNREAD"));
    }

    public static String getNotificationDockDefaultContactCom(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp
                .getString("pref_more_missed_contact_dock_default",
                        "com.android.contacts;com.android.contacts.ContactsActivity;");
    }

    /**
     * Only stores the value; unlike the phone and message setters, it sends no broadcast.
     */
    public static void setNotificationDockDefaultContactCom(Context context, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_more_missed_contact_dock_default", value)
                .commit();
    }

    public static String getNotificationDockDefaultBrowserCom(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp
                .getString("pref_more_missed_browser_dock_default",
                        "com.android.browser;com.android.browser.BrowserActivity;");
    }

    public static void setNotificationDockDefaultBrowserCom(Context context, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString("pref_more_missed_browser_dock_default", value)
                .commit();
    }

    // WhatsApp unread count
    public static boolean getNotificationEnableUnreadWhatsapp(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_more_unread_whatsapp_count", false);
    }

    /**
     * Returns -1 when no widget id has been stored.
     */
    public static int getWhatsAppWidgetId(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt("pref_more_unread_whatsapp_id", -1);
    }

    public static void setWhatsAppWidgetId(Context context, int widget_id) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_more_unread_whatsapp_id", widget_id).commit();
    }

    /**
     * Writes any key as given; the typed gesture getters below parse these values as ints, so a
     * value written here should be a numeric string.
     */
    public static void setGuestureAction(Context context, String key,
            String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString(key, value).commit();
    }

    /**
     * Parsed with a default of "1"; a nonzero result counts as on in getSwiperGestureOn.
     */
    public static int getGuestureSwipeDown(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        int all = Integer
                .parseInt(sp.getString("pref_guesture_swipe_down", "1"));
        return all;
    }

    /**
     * The fallback depends on the edit-mode style: 2, 3 or 4 give "11", and any other style gives
     * "8". Example: an unset edit mode reads 2, so an unset swipe-up returns 11. restorePrefValue
     * works out the same fallback.
     */
    public static int getGuestureSwipeUp(Context context) {
        int all;
        String value;
        int currentStyle = getDesktopEditmodeStyle(context);
        if(currentStyle==2 || currentStyle==4 || currentStyle==3){
            value = "11";
        }else{
            Launcher.isGalaxySTheme();
            value = "8";
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        all = Integer.parseInt(sp.getString("pref_guesture_swipe_up", value));
        return all;
    }

    public static int getGuesturePinchIn(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The unset default of 8 is nonzero, so getPinchGestureOn reports pinch as on until a "0"
        // is stored.
        int all = Integer.parseInt(sp.getString("pref_guesture_pinch_in", "8"));
        return all;
    }

    public static int getGuesturePinchOut(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        int all = Integer.parseInt(sp.getString("pref_guesture_pinch_out", "0"));
        return all;
    }

    public static int getGuestureDesktopDoubleTap(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        int all = Integer.parseInt(sp.getString(
                "pref_guesture_desktop_double_tap", "0"));
        return all;
    }

    public static int getGuestureTwoFingersUp(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        int all = Integer.parseInt(sp.getString("pref_guesture_two_fingers_up", "0"));
        return all;
    }

    public static int getGuestureTwoFingersDown(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        int all = Integer.parseInt(sp.getString(
                "pref_guesture_two_fingers_down", "0"));
        return all;
    }

    public static int getGuestureTwoFingersRotateCCW(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        int all = Integer.parseInt(sp.getString(
                "pref_guesture_two_fingers_rotate_ccw", "0"));
        return all;
    }

    public static int getGuestureTwoFingersRotateCW(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        int all = Integer.parseInt(sp.getString(
                "pref_guesture_two_fingers_rotate_cw", "0"));
        return all;
    }

    /**
     * The key is built from type followed by _shortcut_intent; for example, type "a" uses
     * "a_shortcut_intent".
     */
    public static void setShortcutIntent(Context context, String type, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString(type + "_shortcut_intent", value).commit();
    }

    /**
     * Falls back to an intent URI for the Launcher activity, so an unset type never returns null.
     */
    public static String getShortcutIntent(Context context, String type) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString(type + "_shortcut_intent", new Intent(context,
                Launcher.class).toURI());
    }

    /**
     * A zero action means none. This returns true if either direction has a nonzero action; with
     * all keys unset, swipe down reads 1, so the result is true.
     */
    public static boolean getSwiperGestureOn(Context context) {
        boolean gestureOnDown = (getGuestureSwipeDown(context) != 0);
        boolean gestureOnUp = (getGuestureSwipeUp(context) != 0);
        return gestureOnDown || gestureOnUp;
    }

    /**
     * True if either pinch direction maps to a nonzero action; with both keys unset, pinch in
     * reads 8, so the result is true.
     */
    public static boolean getPinchGestureOn(Context context) {
        boolean gestureOnPinchIn = (getGuesturePinchIn(context) != 0);
        boolean gestureOnPinchOut = (getGuesturePinchOut(context) != 0);
        return gestureOnPinchIn || gestureOnPinchOut;
    }

    /**
     * Both two-finger keys default to 0, so the result is false until one of them stores a nonzero
     * action.
     */
    public static boolean getTwoFingersUpDownOn(Context context) {
        boolean gestureOnTwoFingersUp = (getGuestureTwoFingersUp(context) != 0);
        boolean gestureOnTwoFingersDown = (getGuestureTwoFingersDown(context) != 0);
        return gestureOnTwoFingersUp || gestureOnTwoFingersDown;
    }

    /**
     * Follows the same rule for rotation: false while both keys read 0.
     */
    public static boolean getTwoFingersRotateOn(Context context) {
        boolean gestureOnTwoFingersRotateCCW = (getGuestureTwoFingersRotateCCW(context) != 0);
        boolean gestureOnTwoFingersRotateCW = (getGuestureTwoFingersRotateCW(context) != 0);
        return gestureOnTwoFingersRotateCCW || gestureOnTwoFingersRotateCW;
    }

    // Reachability
    public static boolean getGestureEnableReachabilityGesture(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getBoolean("pref_guesture_enable_reachability_gesture", false);
    }

    public static boolean getIsHomeButtonToEditMode(Context context) {
        SharedPreferences sp = PreferenceManager.
                getDefaultSharedPreferences(context);
        // Defaults to true; this class has no setter for this key.
        return sp.getBoolean("pref_home_button_to_edit_mode", true);
    }

    public static boolean getPersistent(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to true, the same value restorePrefValue writes.
        return sp.getBoolean("pref_key_persistent", true);
    }
    
    public static boolean getMoreEnableAccessibility(Context context) {
        SharedPreferences sp = PreferenceManager.
                getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_more_enable_accessibility", false);
    }

    // show teaching view if we should show
    public static boolean getIsShowTeachingView(Context context) {
        SharedPreferences sp = PreferenceManager.
                getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_user_guide", false);
    }

    public static void setIsShowTeachingView(Context context, boolean value) {
        SharedPreferences sp = PreferenceManager.
                getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_user_guide", value).commit();
    }

    /**
     * Returns -1 until setGaAlreadyTrackDate has stored a value.
     */
    public static int getGaAlreadyTrackDate(Context context) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	return sp.getInt("pref_ga_already_track_date", -1);
    }

    public static void setGaAlreadyTrackDate(Context context, int year) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	sp.edit().putInt("pref_ga_already_track_date", year).commit();
    }

    public static void setGaOnedayOpenappNumString(Context context, String name) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	sp.edit().putString("pref_ga_oneday_open_app_num_string", name).commit();
    }

    public static int getGaOnedayOpenappNum(Context context) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	return sp.getInt("pref_ga_oneday_open_app_num", 0);
    }

    public static void setGaOnedayOpenappNum(Context context, int times) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	sp.edit().putInt("pref_ga_oneday_open_app_num", times).commit();
    }

    /**
     * Counts each distinct app once. The flattened component name plus ";" is added to the stored
     * list, and the count raised by one, only when the list does not already contain it. Example:
     * list "p/q;" with component p/q changes nothing; with r/s, the list becomes "p/q;r/s;" and
     * the count grows by one.
     */
    public static void addGaOnedayOpenappNum(Context context, ComponentName componentName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String name = sp.getString("pref_ga_oneday_open_app_num_string", "");
        // The contains test is a substring check on the flattened name followed by ";", made
        // against the whole stored list.
        if (name == null || name.isEmpty() || !name.contains(componentName.flattenToString() + ";")) {
	        setGaOnedayOpenappNumString(context, name + componentName.flattenToString() + ";");
	        setGaOnedayOpenappNum(context, getGaOnedayOpenappNum(context) +1);
        }
    }

    public static int getGaOnedayOpenappTimes(Context context) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	return sp.getInt("pref_ga_oneday_open_app_times", 0);
    }

    public static void setGaOnedayOpenappTimes(Context context, int times) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	sp.edit().putInt("pref_ga_oneday_open_app_times", times).commit();
    }

    /**
     * Reads the count, adds one and writes it back; at Integer.MAX_VALUE, int arithmetic wraps the
     * next value to Integer.MIN_VALUE.
     */
    public static void addGaOnedayOpenappTimes(Context context) {
    	setGaOnedayOpenappTimes(context, getGaOnedayOpenappTimes(context) +1);
    }

    public static int getGaOnedayInstallAppTimes(Context context) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	return sp.getInt("pref_ga_oneday_install_app_times", 0);
    }

    public static void setGaOnedayInstallAppTimes(Context context, int times) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	sp.edit().putInt("pref_ga_oneday_install_app_times", times).commit();
    }

    /**
     * Uses the same read, add one and write pattern as the other daily counters.
     */
    public static void addGaOnedayInstallAppTimes(Context context) {
    	setGaOnedayInstallAppTimes(context, getGaOnedayInstallAppTimes(context) +1);
    }

    public static int getGaOnedayUnistallAppTimes(Context context) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	return sp.getInt("pref_ga_oneday_uninstall_app_times", 0);
    }

    public static void setGaOnedayUninstallAppTimes(Context context, int times) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	sp.edit().putInt("pref_ga_oneday_uninstall_app_times", times).commit();
    }

    /**
     * The getter it calls keeps the spelling Unistall, while the key itself is spelled uninstall.
     */
    public static void addGaOnedayUninstallAppTimes(Context context) {
        setGaOnedayUninstallAppTimes(context, getGaOnedayUnistallAppTimes(context) +1);
    }

    public static int getGaOnedayOpenFolderTimes(Context context) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	return sp.getInt("pref_ga_oneday_open_folder_times", 0);
    }

    public static void setGaOnedayOpenFolderTimes(Context context, int times) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	sp.edit().putInt("pref_ga_oneday_open_folder_times", times).commit();
    }

    /**
     * Returns null while no first-run value is stored.
     */
    public static String getGaFirstRunDayAndHour(Context context) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	return sp.getString("pref_ga_first_run_day_and_hour", null);
    }

    public static void setGaFirstRunDayAndHour(Context context, String dayAndHour) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    	sp.edit().putString("pref_ga_first_run_day_and_hour", dayAndHour).commit();
    }

    /**
     * Defaults to false; the setter takes a boxed Boolean, which is unboxed when it is stored.
     */
    public static boolean getGaIsOneDayRetentionSent(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_ga_is_oneday_retention_sent",false);
    }

    public static void setGaIsOneDayRetentionSent(Context context, Boolean isSent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_ga_is_oneday_retention_sent", isSent).commit();
    }

    public static boolean getGaIsSevendayRetentionSent(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("pref_ga_is_sevenday_retention_sent",false);
    }

    public static void setGaIsSevendayRetentionSent(Context context, Boolean isSent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_ga_is_sevenday_retention_sent", isSent).commit();
    }

    // Shortcut state
    public static boolean getShortcutEnableTrunOffScreen(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getBoolean("pref_shortcut_enable_turn_off_screen", false);
    }

    public static void setShortcutEnableTrunOffScreen(Context mContext, Boolean isChecked) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sp.edit().putBoolean("pref_shortcut_enable_turn_off_screen", isChecked).commit();
    }

    /**
     * Defaults to 14 when nothing is stored.
     */
    public static int getShortcutDeskLock(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt("pref_shortcut_desk_lock", 14);
    }

    public static void setShortcutDeskLock(Context context, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_shortcut_desk_lock",value).commit();
    }

    // Clock Widget -start
    public static String getWidgetClockThemeKey(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        // The fallback is a fixed clock theme key string, returned while no theme key is stored.
        return sp.getString("pref_widget_clock_theme_key", "kk_clock_theme_key_default_first");
    }

    public static void setWidgetClockThemeKey(Context mContext, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        sp.edit().putString("pref_widget_clock_theme_key", value).commit();
    }
    // Clock Widget -end

    public static String getNotificationToolbarMore(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        // The fallback is NotificationToolbarMoreActivity.DEFAULT_MORE, read at the time of the
        // call.
        String more = sp.getString("pref_notification_toolbar_more",
                NotificationToolbarMoreActivity.DEFAULT_MORE);
        return more;
    }

    public static void setNotificationToolbarMore(Context mContext,
            String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        sp.edit().putString("pref_notification_toolbar_more", value).commit();
    }

    /**
     * Parses the stored string as JSON. An unset key gives an empty string, which the JSONObject
     * constructor rejects with JSONException, so unset and malformed values both return null.
     */
    public static JSONObject getDesktopAdInfo(Context context, String key) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);

        JSONObject object = null;
        String adInfo = sp.getString(key, "");
        try {
            object = new JSONObject(adInfo);
            return object;
        } catch (JSONException e) {
            // nothing to do
        }
        return object;
    }

    public static void setDesktopAdInfo(Context context, String key, String desktopAdInfo) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        sp.edit().putString(key, desktopAdInfo).commit();
    }

    /**
     * Compares day-of-year numbers only. A never-saved id reads -1 and gets true; after
     * saveAdRedPoint on day 100, a call on the same day returns false, and one on day 101 returns
     * true.
     */
    public static boolean shouldAddRedPoint(Context context, String adId) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        int savedDay = sp.getInt("desktop_ad_redpoint_" + adId, -1);
        return currentDay > savedDay;
    }

    /**
     * Stores today's day of the year under a key made of the prefix and the ad id.
     */
    public static void saveAdRedPoint(Context context, String adId) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        sp.edit().putInt("desktop_ad_redpoint_" + adId, currentDay).commit();
    }

    // Is first run launcher
    public static boolean getIsFirstRunWelcome(Context context) {
        // Uses a separate preferences file named AppStartFirstActions in private mode (0), so
        // restorePrefValue, which edits the default file, leaves this flag untouched.
        SharedPreferences sp = context.getSharedPreferences("AppStartFirstActions", 0);
        return sp.getBoolean("IsFirstRunWelcome", false);
    }

    public static void setIsFirstRunWelcome(Context context, boolean isFirstLaunch) {
        SharedPreferences sp = context.getSharedPreferences("AppStartFirstActions", 0);
        sp.edit().putBoolean("IsFirstRunWelcome", isFirstLaunch).commit();
    }

    /**
     * Hands the decision entirely to ChargingVersionService.
     */
    public static boolean shouldShowAd(Context context, String packageName) {
        return ChargingVersionService.shouldShowAd(context, packageName);
    }

    //default value is PageIndicator.TYPE_NORMAL
    public static int getDesktopIndicatorType(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int indicatorType = sp.getInt("pref_desktop_pageIndicator_type", PageIndicator.TYPE_NORMAL);
        return indicatorType;
    }
    
    // default value is zero
    public static int getThemeTabInitType(Context mContext) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

       return sp.getInt("pref_theme_tab_init_type", 0);
    }

    /**
     * Parsed from a string with a default of "1", the same value restorePrefValue writes.
     */
    public static int getDockPages(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        int num = Integer.parseInt(sp.getString("pref_dock_pages", "1"));
        return num;
    }

    /**
     * Uses the same parse-with-fallback pattern as getDockIconNum, with the config_second_dock_num
     * resource and no DISABLE_ALL_APPS check.
     */
    private static int getSecondDockIconNum(Context context){
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        int num;
        try {
            num = Integer.parseInt(sp.getString("pref_second_dock_icons",context.getResources().getInteger(R.integer.config_second_dock_num)+""));

        } catch (Exception e) {
            //just to catch crash
            num = context.getResources().getInteger(R.integer.config_second_dock_num);
        }
        return num;
    }

    /**
     * Same pattern again, with the config_third_dock_num resource as the fallback for both unset
     * and unparseable values.
     */
    private static int getThirdDockIconNum(Context context){
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        int num;
        try {
            num = Integer.parseInt(sp.getString("pref_third_dock_icons",context.getResources().getInteger(R.integer.config_third_dock_num)+""));

        } catch (Exception e) {
            //just to catch crash
            num = context.getResources().getInteger(R.integer.config_third_dock_num);
        }
        return num;
    }

    /**
     * Chooses the count by dock id: 1000 reads the first dock, 1100 the second and 1200 the third.
     * Any other id returns 1.
     */
    public static int getDockIconNum(Context context, long dockNum){
        if(dockNum == 1000L){
            return SettingData.getDockIconNum(context);
        }else if(dockNum == 1100L){
            return SettingData.getSecondDockIconNum(context);
        }else if(dockNum == 1200L){
            return SettingData.getThirdDockIconNum(context);
        }
        return 1;
    }

    /**
     * Writes the count as a string under the key for the matching dock id. An unknown id writes
     * nothing, so getDockIconNum keeps returning 1 for it.
     */
    public static void setDockIconNum(Context context, long dockNum, int value){
    	if(dockNum == 1000L){
		        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		        sp.edit().putString("pref_dock_icons", String.valueOf(value)).commit();
		    } else if(dockNum == 1100L){
		        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		        sp.edit().putString("pref_second_dock_icons", String.valueOf(value)).commit();
		    } else if(dockNum == 1200L){
		        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		        sp.edit().putString("pref_third_dock_icons", String.valueOf(value)).commit();
		    }
    }

    public static void setSearchBarBg(Context mContext, int bg) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putInt("pref_search_bar_background", bg).commit();
    }

    public static int getSearchBarBg(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        int bg;
        if (TextUtils.equals("com.welrovan.nl", "com.welrovan.ol")) {
            bg = sp.getInt("pref_search_bar_background", 3);
        } else {
            bg = sp.getInt("pref_search_bar_background", 1);
        }
        return bg;
    }

    public static void setSearchBarColor(Context mContext, int color) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putInt("pref_search_bar_color", color).commit();
    }

    public static int getSearchBarColor(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to 0xFFFFFFFF, opaque white, the same value restorePrefValue writes.
        return sp.getInt("pref_search_bar_color", 0xFFFFFFFF);
    }

    public static void setSearchBarLogo(Context mContext, int logo) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putInt("pref_search_bar_logo", logo).commit();
    }

    public static int getSearchBarLogo(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns 0 when unset, matching the reset value.
        int logo = sp.getInt("pref_search_bar_logo", 0);
        return logo;
    }

    public static boolean getShowSearchBar(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to false; restorePrefValue also writes false here.
        return sp.getBoolean("pref_persistent_search_bar", false);
    }

    public static void setShowSearchBar(Context mContext, boolean isEnable) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putBoolean("pref_persistent_search_bar", isEnable).commit();
    }

    public static void setEyeProtection(Context mContext, boolean isShow) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putBoolean("pref_eye_protection", isShow).commit();
    }

    public static boolean getEyeProtection(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sp.getBoolean("pref_eye_protection", false);
    }

    public static void setColorViewAlpha(Context mContext, int alpha) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putInt("pref_eye_protection_color", alpha).commit();
    }

    public static int getColorViewAlpha(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns 128 when unset, the same value restorePrefValue writes.
        return sp.getInt("pref_eye_protection_color", 128);
    }

    public static void setProtectionTimeing(Context mContext, boolean isTiming) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putBoolean("pref_protection_timing", isTiming).commit();
    }

    public static boolean getProtectionTimeing(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sp.getBoolean("pref_protection_timing", false);
    }

    public static void setStartTime(Context mContext, String startTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_protection_start_time", startTime).commit();
    }

    public static String getStartTime(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Time strings are stored exactly as given, with no parsing here; the defaults 20:00 and
        // 6:00 match restorePrefValue.
        return  sp.getString("pref_protection_start_time", "20:00");
    }

    public static void setEndTime(Context mContext, String endTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_protection_end_time", endTime).commit();
    }

    public static String getEndTime(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sp.getString("pref_protection_end_time", "6:00");
    }

    public static void setDockBgEnable(Context mContext, boolean isEnable) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putBoolean("pref_dock_background_enable", isEnable).commit();
    }

    public static boolean getDockBgEnable(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (TextUtils.equals("com.welrovan.nl", "com.welrovan.ol")) {
            return sp.getBoolean("pref_dock_background_enable", true);
        } else {
            return sp.getBoolean("pref_dock_background_enable", false);
        }
    }

    public static void setNavigationEnable(Context mContext, boolean isEnable) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putBoolean("pref_dock_navigation_bar_enable", isEnable).commit();
    }

    public static boolean getNavigationEnable(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (TextUtils.equals("com.welrovan.nl", "com.welrovan.ol")) {
            return sp.getBoolean("pref_dock_navigation_bar_enable", true);
        } else {
            return sp.getBoolean("pref_dock_navigation_bar_enable", false);
        }
    }

    public static void setDockBgColor(Context mContext, int color) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putInt("pref_dock_background_color", color).commit();
    }

    public static int getDockBgColor(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The default comes from the hotseat_bg color resource through ContextCompat and is
        // resolved on each call.
        return sp.getInt("pref_dock_background_color", ContextCompat.getColor(mContext, R.color.hotseat_bg));
    }

    public static void setDockBgAlpha(Context mContext, int alpha) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putInt("pref_dock_background_alpha", alpha).commit();
    }

    public static int getDockBgAlpha(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns 83 when unset, the same value restorePrefValue writes.
        return sp.getInt("pref_dock_background_alpha", 83);
    }

    public static int getDockBgShape(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (TextUtils.equals("com.welrovan.nl", "com.welrovan.ol")) {
            return sp.getInt("pref_dock_background_shape", 2);
        } else {
            return sp.getInt("pref_dock_background_shape", 1);
        }
    }

    public static void setDockBgShape(Context context, int shape) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_dock_background_shape", shape).commit();
    }

    /**
     * Enabling while the drawer option is on first switches the drawer to Dark, which also stores
     * a white drawer label. Then the desktop label becomes opaque black when enabling and opaque
     * white when disabling, and the folder label becomes the white resource or opaque black. Each
     * commit on the shared editor writes only what was put since the previous one, so the night
     * flag is saved last.
     */
    public static void setNightModeEnable(Context mContext, boolean isEnable) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        // getNightModeDrawer defaults to true, so while that key is unset the drawer follows night
        // mode.
        if (isEnable && getNightModeDrawer(mContext)) {
            setDrawerBgColorStyle(mContext,"Dark");
        }
        if (isEnable) {
            editor.putInt("pref_desktop_icon_label_color", 0xFF000000).commit();
            setFolderIconLabelColor(mContext, mContext.getResources().getColor(R.color.white));
        } else {
            editor.putInt("pref_desktop_icon_label_color", 0xFFFFFFFF).commit();
            setFolderIconLabelColor(mContext, 0xFF000000);
        }
        editor.putBoolean("pref_night_mode_enable", isEnable).commit();
    }

    public static boolean getNightModeEnable(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sp.getBoolean("pref_night_mode_enable", false);
    }

    public static void setNightModeSchedule(Context mContext, String set) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_night_mode_schedule", set).commit();
    }

    public static String getNightModeSchedule(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The default comes from the night_mode_schedule_never resource string, looked up on each
        // call.
        return sp.getString("pref_night_mode_schedule", mContext.getResources().getString(R.string.night_mode_schedule_never));
    }

    public static void setNightModeStartTime(Context mContext, String startTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_night_mode_start_time", startTime).commit();
    }

    public static String getNightModeStartTime(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        return  sp.getString("pref_night_mode_start_time", "20:00");
    }

    public static void setNightModeEndTime(Context mContext, String endTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_night_mode_end_time", endTime).commit();
    }

    public static String getNightModeEndTime(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sp.getString("pref_night_mode_end_time", "6:00");
    }

    public static boolean getNightModeSearchBar(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to true; all four night-mode area switches start on, and restorePrefValue
        // resets them to true.
        return  sp.getBoolean("pref_night_mode_searchbar", true);
    }

    public static boolean getNightModeDrawer(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        return  sp.getBoolean("pref_night_mode_drawer", true);
    }

    public static boolean getNightModeDrawerIcon(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        return  sp.getBoolean("pref_night_mode_drawer_icon", true);
    }

    public static boolean getNightModeFolders(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        return  sp.getBoolean("pref_night_mode_folders", true);
    }

    public static void setTidyIconWithRarely(Context mContext, boolean arrange) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putBoolean("tidy_icon_with_rarely", arrange).commit();
    }

    public static boolean getTidyIconWithRarely(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to true; the setter stores whatever it is given.
        return sp.getBoolean("tidy_icon_with_rarely", true);
    }

    public static void setFolderRarelyKey(Context mContext, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_folder_rarely_key", value).commit();
    }

    public static String getFolderRarelyKey(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("pref_folder_rarely_key", "");
    }

    public static boolean isFirstEnableListenerService(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // An unset key reads as true, so the first check reports a first enable until false is
        // stored.
        return sp.getBoolean("pref_first_enable_permission", true);
    }

    public static void setFirstEnableListenerService(Context mContext, boolean isFirst) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putBoolean("pref_first_enable_permission", isFirst).commit();
    }

    public static String getFolderClassifyInfo(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sp.getString("pref_folder_classify_info", "");
    }

    public static void setFolderClassifyInfo(Context mContext, String uri) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putString("pref_folder_classify_info", uri).commit();
    }

    /**
     * Resets settings to defaults in one editor and applies the whole batch in one commit at the
     * end. Values that depend on other stored settings, such as the grid defaults, dock margin
     * default, notification defaults and edit-mode style, are read before that commit. Keys
     * removed here fall back to each getter's default. LauncherProvider.preSetDefaultPreferences
     * runs last, with its exceptions swallowed.
     */
    public static void restorePrefValue(Context context) {
    	SharedPreferences.Editor sp = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
        // Copies the stored default grid size into the user keys rather than removing them, so
        // later changes to the stored defaults do not show until the user keys change again.
        sp.putInt("pref_desktop_grid_row_size",
                getDesktopGridRowDefault(context));
        sp.putInt("pref_desktop_grid_cloumn_size",
                getDesktopGridColumnDefault(context));
        sp.putBoolean("pref_persistent_search_bar", false);
        if (TextUtils.equals("com.welrovan.nl", "com.welrovan.ol")) {
            sp.putInt("pref_search_bar_background", 3);
        } else {
            sp.putInt("pref_search_bar_background", 1);
        }
        sp.putInt("pref_search_bar_color", 0xFFFFFFFF);
        sp.putInt("pref_search_bar_logo", 0);
        sp.putString("pref_search_page_style", "native_search_page");
        // Removing the drawer grid keys lets their getters fall back to the per-key defaults
        // stored by setDrawerDefaultSize.
        sp.remove("pref_drawer_grid_row_size");
        sp.remove("pref_drawer_grid_cloumn_size");
        sp.remove("pref_drawer_landscape_grid_row_size");
        sp.remove("pref_drawer_landscape_grid_cloumn_size");
        // Writes the folderSize entries, so the reset matches the folder getters' fallbacks.
        sp.putInt("pref_max_folder_grid_row_size", folderSize[0]);
        sp.putInt("pref_max_folder_grid_column_size", folderSize[1]);
        sp.putInt("pref_drawer_bg_transparent", 127);
        sp.putInt("pref_drawer_bg_color", 0xFF000000);
        sp.putFloat("pref_dock_icon_size", 1.0f);
        sp.putBoolean("pref_enable_wallpaper_scrolling", true);
        sp.putFloat("pref_desktop_text_size", 1.05f);
        sp.putFloat("pref_drawer_text_size", 1.05f);
        sp.putFloat("pref_folder_text_size", 0.95f);
        sp.putFloat("pref_desktop_icon_scale", 1.0f);
        sp.putFloat("pref_drawer_icon_scale", 1.0f);
        sp.putFloat("pref_folder_icon_scale", 1.0f);
        sp.putBoolean("pref_show_search_bar", false);
        sp.putBoolean("pref_destop_enable_infinite_scrolling", false);
        sp.putBoolean("pref_drawer_enable_infinite_scrolling", true);
        // Uses the stored default keys rather than literals, so the reset matches what the getters
        // would fall back to.
        sp.putBoolean("pref_more_missed_call_count",
                getNotificationEnableMissedCallDefault(context));
        sp.putBoolean("pref_more_unread_sms_count",
                getNotificationEnableUnreadSMSDefault(context));
        sp.putBoolean(
                "pref_more_unread_gmail_count",
                false);

        // The app strings are reset to the current stored dock defaults, read before the commit.
        sp.putString(
                "pref_more_missed_call_count_string",
                getNotificationDockDefaultPhoneCom(context));

        sp.putString(
                "pref_more_unread_sms_count_string",
                getNotificationDockDefaultMessageCom(context));

        sp.putString(
                "pref_more_unread_gmail_count_string",
                "com.google.android.gm;com.google.android.gm.ConversationListActivityGmail;");

        sp.putBoolean("pref_key_persistent", true);
        sp.putBoolean("pref_drawer_reset_position", false);
        sp.putString("pref_desktop_horizontal_margin", "1");
        sp.putString("pref_desktop_vertical_margin", "1");
        sp.putBoolean("pref_desktop_lock_desktop", false);
        sp.putBoolean("pref_desktop_hide_notification_bar", false);
        sp.putString("pref_guesture_swipe_down", "1");
        
        // Reads the edit-mode style before the commit. The batch never writes that key, so the
        // swipe-up value matches what getGuestureSwipeUp would compute.
        int currentStyle = getDesktopEditmodeStyle(context);
        String value;
        if(currentStyle==2 || currentStyle==4 || currentStyle==3){
           value = "11";
        }else{
            Launcher.isGalaxySTheme();
            value = "8";
        }
        sp.putString("pref_guesture_swipe_up", value);
        sp.putString("pref_guesture_pinch_in", "0");
        sp.putString("pref_guesture_pinch_out", "0");
        sp.putString("pref_guesture_desktop_double_tap", "0");
        sp.putString("pref_guesture_two_fingers_down", "0");
        sp.putString("pref_guesture_two_fingers_up", "0");
        sp.putString("pref_guesture_two_fingers_rotate_ccw", "0");
        sp.putString("pref_guesture_two_fingers_rotate_cw", "0");
        sp.putBoolean("pref_desktop_hide_desktop_indicator", false);
        sp.putBoolean("pref_dock_enable_dock", true);
        Launcher.isGalaxySTheme();
        sp.putString("pref_desktop_transition_effect", "Standard");
        Launcher.isGalaxySTheme();
        sp.putBoolean("pref_dock_show_label", false);
        sp.putBoolean("pref_desktop_hide_shadow", true);
        sp.putString("pref_drawer_transition_effect", "Standard");
        sp.putString("pref_drawer_transition_animation", "Zoom");

        sp.putString("pref_folder_transition_animation", "Zoom");

        sp.putBoolean("pref_dock_allow_widgets_in_dock", false);
        sp.putString("pref_dock_app_up_and_down", null);
        sp.putBoolean("pref_dock_app_up_and_down_enable", false);
        sp.putBoolean("pref_desktop_transparent_status_bar_clone", false);
        sp.putBoolean("pref_desktop_show_notification", false);
        // Both label colors are reset to -1, which as an int is opaque white and matches the label
        // getters' fallback.
        sp.putInt("pref_desktop_icon_label_color", -1);
        sp.putInt("pref_drawer_icon_label_color", -1);
        sp.putInt("pref_folder_background_color", 16777215);
        sp.putInt("pref_folder_icon_label_color", Color.BLACK);
        sp.putBoolean("pref_desktop_hide_icon_label", false);
        Launcher.isGalaxySTheme();
        sp.putString("pref_key_folder_preview_background", "1");
        sp.putString("pref_theme_scroll_speed", "100");
        sp.putString("pref_theme_screen_orientation", "0");
        Launcher.isGalaxySTheme();
        sp.putString("pref_key_folder_preview_style", "line");
        // Removing the orientation key makes getDrawerOrientation return Horizontal again.
        sp.remove("pref_drawer_slide_orientation");
        sp.putString(
                "pref_desktop_style_to_select_wallpaper",
                Build.VERSION.SDK_INT >= 16 ? "0" : "1");
        // Once the string sort key is removed, getAppsSort reads 0 unless the older int key is
        // present.
        sp.remove("pref_apps_sort_new_second");
        sp.putBoolean("pref_guesture_home_button_to_turn_off_screen", false);
        sp.putString("pref_theme_animation_speed", "100");
        sp.putBoolean("pref_desktop_enable_side_bar", true);
        sp.putBoolean("pref_drawer_display_label_as_two_lines", false);
        sp.putBoolean("pref_enable_allow_swipe_left_default",
                true);
        sp.remove("Horizontal");
        sp.remove("pref_theme_all_icon_font");
        // Removing this key lets setDrawerEnableQuickAZBar seed false again on its next call;
        // until then, the getter reads true.
        sp.remove("pref_drawer_enable_quick_A_Z_bar");
        sp.remove("pref_side_bar_background_color");
        sp.remove("pref_side_bar_inlauncher_background_color");
        sp.remove("pref_dock_height");
        // Copies the stored default margin into the user key, or -1 if no default is stored.
        sp.putString("pref_dock_width_margin",""+getDockWidthMarginDefault(context));
        sp.putBoolean("pref_desktop_unlock_desktop", false);
        sp.putBoolean("pref_side_bar_popular_app_light_state", false);
        sp.putBoolean("pref_more_unread_k9mail_count", false);
        sp.putBoolean("pref_more_unread_samsung_email_count", false);
        sp.putString("pref_theme_select_font", "DEFAULT;NORMAL;system;null;null;");
        sp.putInt("drag_handle_opacity", 30);
        sp.putBoolean("pref_drag_handle_transparent", false);
        sp.putBoolean("drag_handle_enable",false);
        sp.putBoolean("pref_dock_enable_vibration", false);
        sp.putBoolean("pref_dock_enable_editing", true);
        sp.putBoolean("pref_guesture_desktop_double_tap_to_turn_off_screen", false);
        sp.putInt("pref_desktop_kk_color_wallpaper", 16777215);
        sp.putBoolean("pref_drawer_hide_menu", false);
        sp.putString("pref_theme_app_open_animation", "system");
        sp.putBoolean("pref_more_enable_accessibility", false);
        sp.putBoolean("pref_guesture_enable_reachability_gesture", false);
        sp.putBoolean("pref_theme_enable_font_shadows", false);
        sp.putBoolean("pref_drawer_show_pages_as_cards", false);
        sp.putString("pref_dock_pages", "1");
        sp.remove("pref_sidebar_style");
        sp.putBoolean("pref_drawer_enable_app_recent_history", true);
        sp.putBoolean("pref_eye_protection",false);
        sp.putBoolean("pref_protection_timing",false);
        sp.putInt("pref_eye_protection_color",128);
        sp.putString("pref_protection_start_time", "20:00");
        sp.putString("pref_protection_end_time", "6:00");
        if (TextUtils.equals("com.welrovan.nl", "com.welrovan.ol")) {
            sp.putBoolean("pref_dock_navigation_bar_enable", true);
            sp.putBoolean("pref_dock_background_enable", true);
            sp.putInt("pref_dock_background_shape", 2);
        } else {
            sp.putBoolean("pref_dock_navigation_bar_enable", false);
            sp.putBoolean("pref_dock_background_enable", false);
            sp.putInt("pref_dock_background_shape", 1);
        }
        // The dock color reset uses the same hotseat_bg resource as getDockBgColor's fallback.
        sp.putInt("pref_dock_background_color", ContextCompat.getColor(context, R.color.hotseat_bg));
        sp.putInt("pref_dock_background_alpha", 83);
        sp.putBoolean("pref_night_mode_enable", false);
        // The schedule reset uses the same resource string as the getter's fallback.
        sp.putString("pref_night_mode_schedule", context.getResources().getString(R.string.night_mode_schedule_never));
        sp.putString("pref_night_mode_start_time", "20:00");
        sp.putString("pref_night_mode_end_time", "6:00");
        sp.putBoolean("pref_night_mode_searchbar", true);
        sp.putBoolean("pref_night_mode_drawer", true);
        sp.putBoolean("pref_night_mode_drawer_icon", true);
        sp.putBoolean("pref_night_mode_folders", true);
        // Single commit for the whole batch; none of the puts or removes above are stored until
        // this point.
        sp.commit();
        try {
            // Runs after the commit and swallows any exception, so the reset stays stored even if
            // this step fails.
            LauncherProvider.preSetDefaultPreferences(context, true);
        } catch (Exception e) {
            //just to catch crash
        }
    }

    /** The kind of the desktop wallpaper (PreferenceStuffs.DESKTOP_WALLPAPER_KK for the colour one). */
    public static void setDesktopWallpaperType(Context context, String value) {
        // Stores the value as given; this class has no getter for this key.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("pref_desktop_wallpaper_type", value).commit();
    }
}
