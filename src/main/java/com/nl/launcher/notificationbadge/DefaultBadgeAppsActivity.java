/*
 * Lists the apps whose notification badges are shown by default and records that choice in
 * preferences. On creation it copies the launcher's app list and picks the apps matching the
 * stored default phone, message and Gmail components. When the notification listener is enabled,
 * it also adds up to three apps from a fixed list of popular packages. Each preference write
 * happens only once, guarded by one-shot flags. Based on brand, MIUI version and SDK level, it
 * hands the adapter either the reflective toast guide or the window guide, and removes any showing
 * guide on each resume.
 */
package com.nl.launcher.notificationbadge;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.welrovan.nl.R;
import com.nl.launcher.AppInfo;
import com.nl.launcher.LauncherAppState;
import com.nl.launcher.LauncherModel;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.MiuiUtil;
import com.nl.launcher.util.SystemUIUtils;

import java.util.ArrayList;

public class DefaultBadgeAppsActivity extends AppCompatActivity {
    private BadgeAppListAdapter mBadgeAppListAdapter;
    private ArrayList<AppInfo> mApps;

    private RecyclerView mDefaultBadgeList;
    private Context mContext;

    /**
     * Apps shown in the list and their package names. Matches are added to both together, and the
     * package list is what gets written to preferences.
     */
    private ArrayList<AppInfo> mDefaultApps = new ArrayList<AppInfo>();
    private ArrayList<String> mDefaultPkgs = new ArrayList<String>();
    LauncherModel mModel;
    private NotificationAccessGuideAnimManager mGuideAnimManager;
    private CustomToast mCustomToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView to apply to the inflated layout.
        if(SettingData.getNightModeEnable(this)){
            setTheme(R.style.NotificationNightTheme);
        }
        setContentView(R.layout.activity_default_badge_apps);
        mContext = getApplicationContext();
        mModel = LauncherAppState.getInstance().getModel();
        mApps = (ArrayList<AppInfo>) mModel.mBgAllAppsList.data.clone();
        mDefaultBadgeList = (RecyclerView) findViewById(R.id.default_badge_apps_list);
        mDefaultBadgeList.setLayoutManager(new LinearLayoutManager(this));

        // Popular apps are added here only when the listener is already enabled; otherwise
        // onResume or onActivityResult adds them once it is.
        isServiceEnabled = SystemUIUtils.isNotificationListenerServiceEnabled(mContext);
        boolean addPopApp = isServiceEnabled;
        addDefaultAppsIfExist();
        if(addPopApp){
            addPopularAppsIfExist();
        }

        // Afterwards exactly one of the two guides is non-null. Both are passed to the adapter,
        // which receives null for the unused one.
        if(TextUtils.equals("Xiaomi", Build.BRAND)
                && MiuiUtil.getMiuiVersion() >= 8
                && android.os.Build.VERSION.SDK_INT < 25) {
            mCustomToast = CustomToast.getInstance(mContext);
            mGuideAnimManager = null;
        }else {
            mGuideAnimManager = NotificationAccessGuideAnimManager
                    .getInstance(mContext);
            mCustomToast = null;
        }
        mBadgeAppListAdapter = new BadgeAppListAdapter(this, false, mDefaultApps);
        mBadgeAppListAdapter.setGuideAnimManager(mGuideAnimManager);
        mBadgeAppListAdapter.setCustomToast(mCustomToast);
        mDefaultBadgeList.setAdapter(mBadgeAppListAdapter);
    }

    /**
     * Each app is keyed as "package;class;", e.g. package com.a with class com.a.Main gives
     * "com.a;com.a.Main;". The key is compared with the three stored values, and an app matching
     * several is taken by the first branch only.
     */
    private void addDefaultAppsIfExist(){
        mDefaultPkgs.clear();
        String defaultPhonePkg = SettingData.getNotificationDockDefaultPhoneCom(mContext);
        String defaultMessagePkg = SettingData.getNotificationDockDefaultMessageCom(mContext);
        String defaultGmail = SettingData.getNotificationAppsPkg(mContext, "pref_more_unread_gmail_count_string");

        boolean hasDefaultPhoneApp = false;
        boolean hasDefaultMsgApp = false;
        boolean hasDefaultGmail = false;
        for (AppInfo appInfo: mApps) {
            StringBuffer sb = new StringBuffer();
            sb.append(appInfo.componentName.getPackageName()).append(";")
                    .append(appInfo.componentName.getClassName()).append(";");
            if (sb.toString().equals(defaultPhonePkg)) {
                mDefaultPkgs.add(appInfo.componentName.getPackageName());
                mDefaultApps.add(appInfo);
                hasDefaultPhoneApp = true;
            } else if (sb.toString().equals(defaultMessagePkg)) {
                mDefaultPkgs.add(appInfo.componentName.getPackageName());
                mDefaultApps.add(appInfo);
                hasDefaultMsgApp = true;
            }
            else if(sb.toString().equals(defaultGmail)){
                mDefaultPkgs.add(appInfo.componentName.getPackageName());
                mDefaultApps.add(appInfo);
                hasDefaultGmail = true;
            }
        }
        // Runs once: the flag defaults to true and is committed as false after the matched
        // features are switched on. Later launches therefore leave these settings alone.
        if(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("pref_first_to_set_default", true)){
            if(hasDefaultPhoneApp){
                SettingData.setNotificationEnableMissedCall(mContext, true);
            }
            if(hasDefaultMsgApp){
                SettingData.setNotificationEnableUnreadSMS(mContext, true);
            }
            if(hasDefaultGmail){
                SettingData.setNotificationEnableUnreadGmail(mContext, true);
            }
            // commit writes synchronously, so the flag is stored before the package string is
            // saved.
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("pref_first_to_set_default", false).commit();
            setDefaultAppPackageStringToPreference();
        }
    }

    /**
     * Joins packages with a trailing separator, e.g. ["com.a", "com.b"] becomes "com.a;com.b;".
     * With no packages nothing is written, and any error while saving is printed and ignored.
     */
    private void setDefaultAppPackageStringToPreference() {
        if (!mDefaultPkgs.isEmpty()) {
            StringBuffer sBuffer = new StringBuffer();
            for (String pkg : mDefaultPkgs) {
                sBuffer.append(pkg).append(";");
            }
            String badgeApps = sBuffer.toString();
            try {
                SettingData.setShowBadgeApps(mContext, badgeApps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addPopularAppsIfExist(){
        ArrayList<String> popApps = new ArrayList<String>();
        popApps.add("com.facebook.katana");
        popApps.add("com.twitter.android");
        popApps.add("com.whatsapp");
        popApps.add("com.tencent.mm");
        popApps.add("com.tencent.mobileqq");
        popApps.add("jp.naver.line.android");
        popApps.add("com.skype.rover");
        popApps.add("com.kakao.talk");
        popApps.add("com.instagram.android");
        // Counts apps added in this call, and the check at the loop top stops after three, taken
        // in mApps order. Packages already in mDefaultPkgs are skipped, so repeated calls never
        // add the same package twice.
        int i = 0;
        for (AppInfo appInfo: mApps) {
            if(i == 3) break;
            String packageName = null;
            if(appInfo.componentName != null) {
                packageName = appInfo.componentName.getPackageName();
                if(popApps.contains(packageName)
                        &&!mDefaultPkgs.contains(packageName)) {
                    mDefaultPkgs.add(packageName);
                    mDefaultApps.add(appInfo);
                    ++i;
                }
            }
        }
        // The list can grow on every call, but this preference is written only while its one-shot
        // flag is still true.
        if(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("pref_first_to_set_popular", true)){
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("pref_first_to_set_popular", false).commit();
            setDefaultAppPackageStringToPreference();
        }
    }

    /**
     * Starts this activity from the given context with an explicit intent.
     */
    public static void startActivity(Context context){
        Intent intent = new Intent(context, DefaultBadgeAppsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whichever guide was shown before the activity was left is taken down on return.
        if(mGuideAnimManager != null) {
            mGuideAnimManager.removeGuideView();
        }
        if(mCustomToast != null){
            mCustomToast.removeGuideView();
        }
        // The first-enable setting acts as a latch: the register broadcast and popular-app
        // addition happen once per enable. The else branch re-arms it whenever the listener is
        // found disabled, so a later enable repeats them.
        if (SystemUIUtils.isNotificationListenerServiceEnabled(mContext)) {
            if (SettingData.isFirstEnableListenerService(mContext)) {
                sendBroadcast(new Intent("com.welrovan.nl.action_register_notification_listener"));
                SettingData.setFirstEnableListenerService(mContext, false);
                addPopularAppsIfExist();
                mBadgeAppListAdapter.notifyDataSetChanged();
            }
        } else {
            if (!SettingData.isFirstEnableListenerService(mContext)) {
                SettingData.setFirstEnableListenerService(mContext, true);
            }
        }
    }

    private boolean isServiceEnabled;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1234 are handled; the listener state is re-read, and if
        // enabled, popular apps are added and the list refreshed. onResume may do the same work,
        // and the duplicate check in addPopularAppsIfExist keeps packages from being added twice.
        if(requestCode == 1234){
            isServiceEnabled = SystemUIUtils.isNotificationListenerServiceEnabled(mContext);
            if(isServiceEnabled){
                addPopularAppsIfExist();
                mBadgeAppListAdapter.notifyDataSetChanged();
            }
        }
    }
}
