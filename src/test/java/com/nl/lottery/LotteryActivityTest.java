package com.nl.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherStart;
import com.standin.server.StandInServer;
import com.welrovan.theme.store.config.ThemeConfigService;
import com.welrovan.theme.store.util.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {

    /**
     * The same preferences file the activity reads and writes its spin count and date in.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("lottery_spin", Context.MODE_PRIVATE);
    }

    /** Presses GO and lets the wheel run out. */
    private static void spin(LotteryActivity activity) {
        activity.goButton.performClick();
        // Ten seconds of looper time is taken as enough for the wheel to stop and the result
        // dialog to show.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
    }

    /** No theme or wallpaper list kept from a store test before: the store's folder starts empty. */
    @Before
    public void noStoreListsYet() {
        com.welrovan.theme.store.util.ThemeFiles.delete(com.welrovan.theme.store.util.FileUtils.rootPath);
    }

    @After
    public void forgetAppState() {
        LauncherStart.forgetAppState();
    }

    @Test
    public void spinThatDrawsAThemeShowsItsNameAndPreviewThoughAnotherThemeHasNoPreview() throws Exception {
        // Started inside the test and stopped in finally, since only this test needs theme lists
        // from the server.
        StandInServer server = StandInServer.start(new File("stubs/server-data"), 0);
        try {
            // The theme list, as the store fetched it when it was opened; its first theme has no previews.
            ThemeConfigService.requestConfig(RuntimeEnvironment.getApplication());
            File list = new File(FileUtils.rootPath, "theme_config.txt");
            LauncherStart.waitFor(() -> list.isFile());
            JSONObject config = new JSONObject(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
            // The first theme's name is kept so it can be left out of the names the dialog may
            // show.
            String noPreview = config.getJSONArray("themes").getJSONObject(0).getString("theme_name_en");
            config.getJSONArray("themes").getJSONObject(0).remove("theme_preview");
            // The edited list is written back, so the wheel reads a list whose first theme has no
            // previews.
            Files.write(list.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
            // 100 spins dated now, so the count is not reset and the loop of up to 100 tries
            // cannot run out.
            prefs().edit().putInt("spin_num", 100).putLong("spin_time", System.currentTimeMillis()).commit();
            Launcher home = LauncherStart.startHome().get();
            // Opens the drawer first, because the gift box that starts the wheel is inside it.
            home.findViewById(com.welrovan.nl.R.id.all_apps_button).performClick();
            home.findViewById(com.welrovan.nl.R.id.iv_gift_box).performClick();
            final LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();

            // The wheel draws its outcome by chance: spin until the dialog, once the wheel has stopped, shows a theme.
            for (int i = 0; i < 100; i++) {
                activity.goButton.performClick();
                // Read straight after the tap, before the looper moves, so this sees the outcome
                // drawn at the tap; type 2 with the container shown is a theme.
                if (activity.resultType == 2 && activity.themeOrWallpaperContainer.getVisibility() == View.VISIBLE) {
                    // A theme with previews: its preview loads over the server while the wheel turns.
                    LauncherStart.waitFor(() -> activity.resultDialog.isShowing());
                    // The container's visibility can change while the preview loads, so it is read
                    // again once the dialog shows.
                    if (activity.themeOrWallpaperContainer.getVisibility() == View.VISIBLE) {
                        break;
                    }
                } else {
                    // Any other outcome just lets the wheel run out before the dialog is
                    // dismissed.
                    shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
                }
                // Dismissed before the next try; a break leaves the theme's dialog up for the
                // checks.
                activity.resultDialog.dismiss();
            }

            assertEquals(View.VISIBLE, activity.themeOrWallpaperContainer.getVisibility());
            // The three theme names in the server data, minus the one whose previews were removed.
            List<String> others = new ArrayList<String>(Arrays.asList("Kitty", "Neon", "Ocean"));
            others.remove(noPreview);
            assertTrue(others.contains(activity.themeName.getText().toString()));
            // The loaded preview, blurred behind it.
            assertEquals(View.VISIBLE, activity.wallpaperPreview.getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void spinUsesOneOfTodaysSpinsAndShowsItsOutcome() {
        LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        // With no stored count, the wheel starts with ten spins.
        assertEquals(10, activity.spinsLeft);

        // A second tap while GO's press animation runs, before the wheel turns, spends no second spin.
        activity.goButton.performClick();
        // spin() taps GO once more during the first tap's press animation, then lets the wheel run
        // out; only one spin may be spent.
        spin(activity);

        assertTrue(activity.resultType >= 1 && activity.resultType <= 5);
        // Outcome 4 gives spins back; for example, an extra count of 2 leaves 9 + 2 = 11.
        int bonus = activity.resultType == 4 ? activity.extraSpinCount : 0;
        assertEquals(9 + bonus, activity.spinsLeft);
        // The stored count matches the one shown.
        assertEquals(9 + bonus, prefs().getInt("spin_num", -1));
        assertTrue(activity.resultDialog.isShowing());
        // No ad from the stand-ins and no theme or wallpaper list: the result is bonus spins or nothing.
        assertSame(activity.turntableResultContainer, activity.dialogContainer.getChildAt(0));
        assertEquals(View.VISIBLE, activity.spinsOrNothingContainer.getVisibility());
    }

    @Test
    public void usedUpSpinsStayUsedTodayAndComeBackAnotherDay() {
        long now = System.currentTimeMillis();
        prefs().edit().putInt("spin_num", 0).putLong("spin_time", now).commit();
        LotteryActivity today = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        // A tap with no spins left changes neither the shown nor the stored count.
        today.goButton.performClick();
        assertEquals(0, today.spinsLeft);
        assertEquals(0, prefs().getInt("spin_num", -1));

        // The same day of the month, a month back, is another day.
        java.util.Calendar monthAgo = java.util.Calendar.getInstance();
        monthAgo.add(java.util.Calendar.MONTH, -1);
        prefs().edit().putInt("spin_num", 0).putLong("spin_time", monthAgo.getTimeInMillis()).commit();
        LotteryActivity later = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        // The count is back to ten when the activity is created, with no tap needed.
        assertEquals(10, later.spinsLeft);
    }
}
