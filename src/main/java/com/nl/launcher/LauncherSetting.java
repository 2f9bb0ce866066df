package com.nl.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceActivity;
import android.preference.TwoStatePreference;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.example.util.FeedbackHelper;
import com.nl.analytics.EventLogger;
import com.nl.launcher.data.UserFonts;
import com.nl.launcher.dialog.MaterialDialog;
import com.nl.launcher.diytheme.act.DIYThemeActivity;
import com.nl.launcher.importdb.AdwDesktopDb;
import com.nl.launcher.importdb.ApexDesktopDb;
import com.nl.launcher.importdb.ImportDesktopDb;
import com.nl.launcher.importdb.ImportListView;
import com.nl.launcher.importdb.NativeDesktopDb;
import com.nl.launcher.importdb.NovaDesktopDb;
import com.nl.launcher.importdb.SecDesktopDb;
import com.nl.launcher.notificationbadge.DefaultBadgeAppsActivity;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.setting.sub.CustomSwitchPreference;
import com.nl.launcher.setting.sub.FontListPreference;
import com.nl.launcher.theme.IconThemeApplyActivity;
import com.nl.ad.billing.AdItem;
import com.nl.sidebar.SwitchService;
import com.welrovan.nl.R;
import com.welrovan.theme.ThemePickerDialog;
import com.welrovan.theme.store.KKStoreTabHostActivity;

import java.util.Arrays;

/**
 * The settings screen: one preference of each kind the settings use, each bound to the key
 * SettingData reads (desktop grid, drawer sort, badge apps, label font, default launcher), plus the icon
 * theme, DIY theme and premium entries and the rate / share row.
 */
public class LauncherSetting extends PreferenceActivity {

    public static TwoStatePreference mMissedCallCount;
    public static TwoStatePreference mUnreadSMSCount;
    public static TwoStatePreference mUnreadGmailCount;

    static final String KEY_DEFAULT_LAUNCHER = "pref_default_launcher";
    static final String KEY_DESKTOP_GRID = "pref_desktop_grid_size";
    static final String KEY_FONT = "pref_theme_select_font";
    static final String KEY_BADGE_APPS = "pref_show_badge_app";
    static final String KEY_ICON_THEME = "pref_icon_theme";
    static final String KEY_DIY_THEME = "pref_diy_theme";
    static final String KEY_THEME_STORE = "pref_theme_store";
    static final String KEY_PREMIUM = "pref_premium";
    static final String KEY_IMPORT_DESKTOP = "pref_import_desktop";

    private CustomSwitchPreference mDefaultLauncher;
    private MaterialDialog mPremiumDialog;

    /** Reports that a premium feature was used from the named screen. */
    public static void GAOnPrimeFeatureEnable(String screen, String feature, Context context) {
        EventLogger.logEvent(context, "PrimeFeature", screen + "_" + feature);
    }

    /** Opens the system's choice of home app, where this launcher can be made the default. */
    public static void makeDefaultLauncherPre(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
        } catch (ActivityNotFoundException e) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            activity.startActivity(Intent.createChooser(home, null));
        }
    }

    /** Help from the tutorial: the feedback chat, titled with this app's name. */
    public static void helpIntent(Launcher launcher) {
        FeedbackHelper.openFeedbackActivity(launcher,
                launcher.getApplicationInfo().loadLabel(launcher.getPackageManager()).toString(), 0);
    }

    /** Runs the floating sidebar (its drag handle over every app) while its setting is on, else stops it. */
    public static void updateSideBarEverywhere(Context context) {
        Intent service = new Intent(context, SwitchService.class);
        if (SettingData.getToucherDragHandleEnable(context)) {
            context.startService(service);
        } else {
            context.stopService(service);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.launcher_settings);

        mDefaultLauncher = (CustomSwitchPreference) findPreference(KEY_DEFAULT_LAUNCHER);
        mDefaultLauncher.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The switch shows the system's choice; it is changed there, not here.
                makeDefaultLauncherPre(LauncherSetting.this);
                return false;
            }
        });

        findPreference(KEY_DESKTOP_GRID).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int[] rowsColumns = (int[]) newValue;
                SettingData.setDesktopGridRow(LauncherSetting.this, rowsColumns[0]);
                SettingData.setDesktopGridColumn(LauncherSetting.this, rowsColumns[1]);
                reloadDesktop();
                return true;
            }
        });

        // The floating sidebar (its drag handle over every app) starts or stops with its switch.
        findPreference("drag_handle_enable").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                PreferenceManager.getDefaultSharedPreferences(LauncherSetting.this).edit()
                        .putBoolean("drag_handle_enable", (Boolean) newValue).commit();
                updateSideBarEverywhere(LauncherSetting.this);
                return true;
            }
        });

        // The apps whose icons show notification badges (SettingData's show-badge list).
        findPreference(KEY_BADGE_APPS).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DefaultBadgeAppsActivity.startActivity(LauncherSetting.this);
                return true;
            }
        });

        final FontListPreference font = (FontListPreference) findPreference(KEY_FONT);
        font.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SettingData.setThemeSelectFont(LauncherSetting.this, (String) newValue);
                reloadDesktop();
                return true;
            }
        });
        // The fonts of installed apps and of the fonts folders are looked for once the screen opens;
        // the font list is made again from what was found.
        UserFonts.setTypefaceFromSelectFromAllIconFontString(this);
        UserFonts.GetInstance().ScanAvailablePkg(getApplicationContext(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 3) {
                    font.resetArrayList();
                }
            }
        });

        // The desktop's folders are made again in the preview style now set.
        findPreference("pref_key_folder_preview_style").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                reloadDesktop();
                return true;
            }
        });

        findPreference(KEY_ICON_THEME).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showIconThemes();
                return true;
            }
        });
        findPreference(KEY_DIY_THEME).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(LauncherSetting.this, DIYThemeActivity.class));
                return true;
            }
        });
        findPreference(KEY_THEME_STORE).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                KKStoreTabHostActivity.launch(LauncherSetting.this, false);
                return true;
            }
        });
        findPreference(KEY_PREMIUM).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showPremium();
                return true;
            }
        });
        findPreference(KEY_IMPORT_DESKTOP).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showImportDesktop();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDefaultLauncher.setChecked(Utilities.isDefaultLauncher(this));
    }

    @Override
    protected void onDestroy() {
        UserFonts.GetInstance().StopScaning();
        super.onDestroy();
    }

    /** The desktop is made again with the grid and the label font now set. */
    private void reloadDesktop() {
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        if (app != null) {
            app.initDynamicGrid(this, getResources().getDisplayMetrics());
            app.getIconCache().flush();
            app.getModel().forceReload();
        }
    }

    /** The installed icon packs; the one picked is applied by IconThemeApplyActivity. */
    private void showIconThemes() {
        ThemePickerDialog picker = new ThemePickerDialog();
        picker.enable();
        picker.show(this, new ThemePickerDialog.OnThemeSelectedListener() {
            @Override
            public void onThemeSelected(Object item) {
                ThemePickerDialog.ThemeItem theme = (ThemePickerDialog.ThemeItem) item;
                Intent apply = new Intent(LauncherSetting.this, IconThemeApplyActivity.class);
                apply.putExtra("com.nl.launcher.theme.EXTRA_PKG", theme.getPackageName());
                apply.putExtra("com.nl.launcher.theme.EXTRA_NAME", theme.getLabel());
                startActivity(apply);
            }
        });
    }

    /** The launchers whose desktop can be copied into this one; the list asks before it imports. */
    private void showImportDesktop() {
        final MaterialDialog dialog = new MaterialDialog(this);
        ImportListView list = new ImportListView(this, Arrays.<ImportDesktopDb>asList(new NativeDesktopDb(),
                new AdwDesktopDb(), new ApexDesktopDb(), new NovaDesktopDb(), new SecDesktopDb()),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                    }
                });
        dialog.setTitle(R.string.settings_import_desktop).setContentView(list)
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * The premium features, page by page. Buying goes to the billing, which unlocks nothing here:
     * the features stay locked.
     */
    private void showPremium() {
        View preview = getLayoutInflater().inflate(R.layout.settings_premium, null);
        mPremiumDialog = new MaterialDialog(this);
        mPremiumDialog.setTitle(R.string.settings_premium)
                .setContentView(preview)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.settings_get_premium, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPremiumDialog.dismiss();
                        AdItem.showPrimeDialog(LauncherSetting.this, null);
                    }
                });
        mPremiumDialog.show();
    }
}
