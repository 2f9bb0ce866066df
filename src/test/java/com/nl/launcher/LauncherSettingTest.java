package com.nl.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.nl.launcher.LauncherSettings.Favorites;
import com.nl.launcher.config.PremiumPreview;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.theme.IconThemeApplyActivity;
import com.nl.launcher.util.AppUtil;
import com.welrovan.nl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherSettingTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        forgetAppState();
    }

    /** LauncherAppState is a process singleton: each test makes its own. */
    @After
    public void forgetAppState() {
        try {
            java.lang.reflect.Field instance = LauncherAppState.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static ComponentName install(Context context, String pkg, String cls, String action, String category) {
        ComponentName cn = new ComponentName(pkg, cls);
        ShadowPackageManager spm = shadowOf(context.getPackageManager());
        spm.addActivityIfNotPresent(cn).nonLocalizedLabel = pkg;
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        try {
            spm.addIntentFilterForActivity(cn, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return cn;
    }

    static void idle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(LauncherModel.getWorkerLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private void saveShortcutOnFirstPage(ComponentName cn) {
        ContentValues screen = new ContentValues();
        screen.put("_id", 1L);
        screen.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, 0);
        context.getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, screen);
        ContentValues v = new ContentValues();
        v.put(Favorites._ID, 10L);
        v.put(Favorites.TITLE, cn.getPackageName());
        v.put(Favorites.INTENT, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(cn).toUri(0));
        v.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
        v.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        v.put(Favorites.SCREEN, 1L);
        v.put(Favorites.CELLX, 0);
        v.put(Favorites.CELLY, 0);
        v.put(Favorites.SPANX, 1);
        v.put(Favorites.SPANY, 1);
        context.getContentResolver().insert(Favorites.CONTENT_URI, v);
    }

    /** The home screen is left for the settings screen (as its settings button does). */
    private LauncherSetting openSettings(ActivityController<Launcher> home) {
        home.pause().stop();
        LauncherSetting settings = Robolectric.buildActivity(LauncherSetting.class).setup().get();
        idle();
        return settings;
    }

    private static void click(LauncherSetting settings, String key) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        Preference pref = settings.findPreference(key);
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == pref) {
                screen.onItemClick(null, null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    static View findText(View root, String text) {
        if (root instanceof TextView && text.equalsIgnoreCase(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void gridSizeChosenInSettingsIsUsedByTheWorkspace() {
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        idle();
        LauncherSetting settings = openSettings(home);

        click(settings, "pref_desktop_grid_size");
        Dialog dialog = ((DialogPreference) settings.findPreference("pref_desktop_grid_size")).getDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker1)).setValue(6);
        ((NumberPicker) dialog.findViewById(R.id.picker2)).setValue(5);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        settings.finish();
        home.start().resume();
        idle();

        assertEquals(6, SettingData.getDesktopGridRow(context));
        CellLayout page = (CellLayout) home.get().getWorkspace().getChildAt(0);
        assertEquals(5, page.getCountX());
        assertEquals(6, page.getCountY());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fontChosenInSettingsIsUsedByTheLabels() {
        saveShortcutOnFirstPage(install(context, "com.example.mail", "com.example.mail.Main",
                Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        idle();
        TextView label = (TextView) home.get().getWorkspace().getScreenWithId(1).getChildAt(0, 0);
        assertFalse(label.getTypeface() != null && label.getTypeface().isBold());
        LauncherSetting settings = openSettings(home);

        click(settings, "pref_theme_select_font");
        AlertDialog dialog = (AlertDialog) ((DialogPreference) settings.findPreference("pref_theme_select_font")).getDialog();
        ListView fonts = dialog.getListView();
        int serifBold = -1;
        for (int i = 0; i < fonts.getAdapter().getCount(); i++) {
            if ("SERIF[BOLD][system]".equals(fonts.getAdapter().getItem(i).toString())) {
                serifBold = i;
            }
        }
        fonts.performItemClick(null, serifBold, serifBold);
        idle();
        settings.finish();
        home.start().resume();
        idle();

        assertEquals("SERIF;BOLD;system;null;null;", SettingData.getThemeSelectFont(context));
        label = (TextView) home.get().getWorkspace().getScreenWithId(1).getChildAt(0, 0);
        assertTrue(label.getTypeface().isBold());
    }

    @Test
    public void iconThemePickerListsInstalledPacksAndAsksToApplyThePickedOne() {
        install(context, "com.example.iconpack", "com.example.iconpack.Themes", "org.adw.launcher.THEMES",
                Intent.CATEGORY_DEFAULT);
        LauncherSetting settings = Robolectric.buildActivity(LauncherSetting.class).setup().get();

        click(settings, "pref_icon_theme");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, picker.getListView().getAdapter().getCount());
        picker.getListView().performItemClick(null, 0, 0);

        Intent apply = shadowOf(settings).getNextStartedActivity();
        assertEquals(IconThemeApplyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("com.example.iconpack", apply.getStringExtra("com.nl.launcher.theme.EXTRA_PKG"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appliedIconThemeChangesAnAppsIcon() {
        ComponentName settingsApp = install(context, "com.android.settings", "com.android.settings.Settings",
                Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        Bitmap before = LauncherAppState.getInstance().getIconCache().getIcon(settingsApp);

        Intent ask = new Intent(context, IconThemeApplyActivity.class)
                .putExtra("com.nl.launcher.theme.EXTRA_PKG", "com.nl.launcher.ios")
                .putExtra("com.nl.launcher.theme.EXTRA_NAME", "iOS");
        ActivityController<IconThemeApplyActivity> apply = Robolectric.buildActivity(IconThemeApplyActivity.class, ask).setup();
        Dialog confirm = ShadowDialog.getLatestDialog();
        findText(confirm.getWindow().getDecorView(), context.getString(R.string.ok)).performClick();
        idle();
        assertTrue(apply.get().isFinishing());
        assertEquals("com.nl.launcher.ios", SettingData.getThemePackageName(context));

        // The launcher's process ends with the screen and starts again with the theme.
        forgetAppState();
        Bitmap after = LauncherAppState.getInstance().getIconCache().getIcon(settingsApp);
        assertFalse(before.sameAs(after));
    }

    @Test
    public void askingForPremiumShowsThePreviewPagesButUnlocksNothing() {
        LauncherSetting settings = Robolectric.buildActivity(LauncherSetting.class).setup().get();

        click(settings, "pref_premium");
        Dialog premium = ShadowDialog.getLatestDialog();
        View root = premium.getWindow().getDecorView();
        assertNotNull(findViewOf(root, PremiumPreview.class));
        assertEquals(4, ((ViewPager) root.findViewById(R.id.viewpage)).getAdapter().getCount());
        findText(root, context.getString(R.string.settings_get_premium)).performClick();
        idle();

        assertTrue(ShadowDialog.getLatestDialog() != premium);
        assertFalse(AppUtil.isPrimeUser(context));
    }

    private static View findViewOf(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findViewOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
