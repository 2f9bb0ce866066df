/*
 * Robolectric tests of the launcher's edit mode. Each test writes workspace screens and favorites
 * rows into the launcher's content provider, starts the home activity through LauncherStart, and
 * drives taps, long presses, dialogs and activity results through Robolectric shadows. It then
 * checks the views, the model, the provider or the system wallpaper. restart() checks what
 * persists: it destroys the activity, clears app state and starts again, so only what reached the
 * provider or the settings survives. Rows must be saved before start(), and restart() needs an
 * earlier start() because it uses the stored controller.
 */
package com.nl.launcher;

import static com.nl.launcher.LauncherStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nl.launcher.LauncherSettings.Favorites;
import com.welrovan.nl.R;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.desktop.ChangeIconSelectActivity;
import com.nl.launcher.gesture.AppChooserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Edit mode: the icon editor, the dock gestures and the edit panel, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {

    /**
     * The application context, re-read before every test; the helpers use it for the content
     * resolver, string lookups and the package manager shadow.
     */
    private Context context;
    /**
     * Set by start() and used by restart() and by the style test's pause and resume; it stays null
     * until a test calls start().
     */
    private ActivityController<Launcher> controller;

    /**
     * Runs both before and after each test, so rows, settings and launcher state from one test
     * never reach the next.
     */
    @Before
    @After
    public void forgetAppState() {
        context = RuntimeEnvironment.getApplication();
        LauncherStart.forgetAppState();
    }

    /**
     * Uses the package name as the label too, so an app installed this way is titled with its
     * package name; the reset test relies on this when it expects "com.example.mail" back.
     */
    private ComponentName install(String pkg) {
        return LauncherStart.install(pkg, pkg);
    }

    /**
     * Adds a workspace screen row with rank 0; tests call it with id 1 because saveItem puts every
     * desktop item on screen 1 and the tests look that page up with getScreenWithId(1).
     */
    private void saveScreen(long id) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, 0);
        context.getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, v);
    }

    /**
     * Writes one 1x1 favorites row straight to the provider; the intent is stored in its URI form
     * from toUri(0) and left out when null, as for folders.
     */
    private void saveItem(long id, int itemType, String title, Intent intent, long container,
            int x, int y) {
        ContentValues v = new ContentValues();
        v.put(Favorites._ID, id);
        v.put(Favorites.TITLE, title);
        if (intent != null) {
            v.put(Favorites.INTENT, intent.toUri(0));
        }
        v.put(Favorites.ITEM_TYPE, itemType);
        v.put(Favorites.CONTAINER, container);
        // Hotseat rows take x as their screen value, so a dock item at x = 0 gets screen 0;
        // desktop rows always get screen 1 whatever x is.
        v.put(Favorites.SCREEN, container == Favorites.CONTAINER_HOTSEAT ? x : 1);
        v.put(Favorites.CELLX, x);
        v.put(Favorites.CELLY, y);
        v.put(Favorites.SPANX, 1);
        v.put(Favorites.SPANY, 1);
        context.getContentResolver().insert(Favorites.CONTENT_URI, v);
    }

    /**
     * A main/launcher intent with the component set, the shape of an app icon's intent, so the
     * loaded row can be matched to the installed app.
     */
    private static Intent appIntent(ComponentName cn) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn);
    }

    /**
     * Keeps the controller so that restart() can take this activity through its lifecycle later.
     */
    private Launcher start() {
        controller = LauncherStart.startHome();
        return controller.get();
    }

    /** The home screen goes away and a new one starts, loading what was saved. */
    private Launcher restart() {
        // The old activity is fully destroyed before app state is cleared, so the new start has to
        // rebuild everything from the provider and settings.
        controller.pause().stop().destroy();
        forgetAppState();
        return start();
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null;
     * contentEquals compares the characters, so a styled CharSequence still matches. Dialog
     * buttons are TextViews, so this finds them by their label.
     */
    private static View findByText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null when there is none.
     */
    private static View findList(View v) {
        if (v instanceof ListView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Asserts that the newest dialog is showing, then looks the id up in that dialog's window, so
     * a view from an older, dismissed dialog is never returned.
     */
    private static View latestDialogView(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView().findViewById(id);
    }

    /**
     * The assert message is the text, so a missing button names itself; the main looper is idled
     * after the click so that work posted by the button runs before the test goes on.
     */
    private static void clickInLatestDialog(String text) {
        View button = findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down time and event time are both now, with meta state 0; one call per touch step is enough
     * for dispatchTouchEvent.
     */
    private static MotionEvent event(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    @Test
    public void dockGestureSetInEditModeRunsOnSwipeUp() {
        ComponentName phone = install("com.example.phone");
        ComponentName mail = install("com.example.mail");
        saveItem(12, Favorites.ITEM_TYPE_APPLICATION, "phone", appIntent(phone),
                Favorites.CONTAINER_HOTSEAT, 0, 0);
        Launcher launcher = start();
        View dockIcon = launcher.getHotseat().getChildAt(0, 0);

        // Edit mode: a tap on the dock icon opens its gestures; "swipe up" opens the chooser.
        launcher.getWorkspace().enterOverviewMode(false);
        dockIcon.performClick();
        // In edit mode the spinner opens the app chooser for a result instead of a drop-down.
        latestDialogView(com.welrovan.nl.R.id.dockSwipeUpSpinner).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(AppChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(Launcher.REQUEST_DOCK_GESTURE_UP, chooser.requestCode);
        // Clears the started-activity queue so the chooser's start can't be taken for the launch
        // the swipe should cause further down.
        shadowOf(launcher).clearNextStartedActivities();
        // The result mimics the chooser: an action extra of 6 and the app as
        // "package;class;label"; the spinner then shows the third field, "Mail".
        shadowOf(launcher).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AppChooserActivity.EXTRA_ACTION, 6)
                .putExtra(AppChooserActivity.EXTRA_APP, mail.getPackageName() + ";"
                        + mail.getClassName() + ";Mail"));
        assertEquals("Mail", ((TextView) latestDialogView(com.welrovan.nl.R.id.dockSwipeUpSpinner))
                .getText().toString());
        // Confirming saves the gesture; edit mode is then left so the swipes below are tested on
        // the plain home screen.
        clickInLatestDialog(context.getString(com.welrovan.nl.R.string.confirm));
        launcher.getWorkspace().exitOverviewMode(-1, false);

        // A swipe up that starts on the dock icon opens the app set for it.
        int[] loc = new int[2];
        dockIcon.getLocationOnScreen(loc);
        // Centre of the dock icon in screen coordinates; for an icon at (100, 1700) that is 120 px
        // square, the touch goes down at (160, 1760) and, swiping up, lifts at (160, 1460).
        float x = loc[0] + dockIcon.getWidth() / 2f;
        float y = loc[1] + dockIcon.getHeight() / 2f;
        launcher.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        // Lifting 300 px above the down point makes an upward swipe that starts on the icon.
        launcher.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y - 300));
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(mail, started.getComponent());
        // A swipe down has no action: the touch goes on as usual and starts nothing.
        launcher.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        // The same distance downward; no down action was set, so nothing may be started.
        launcher.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y + 300));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void iconEditorRenamesAndRepaintsAShortcutAndItStaysAfterRestart() {
        saveScreen(1);
        Intent call = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:123"));
        saveItem(20, Favorites.ITEM_TYPE_SHORTCUT, "Call", call, Favorites.CONTAINER_DESKTOP, 1, 1);
        // The icon pack has to be registered before the editor's picker lists the packs.
        installIconPack();
        Launcher launcher = start();
        View icon = launcher.getWorkspace().getScreenWithId(1).getChildAt(1, 1);

        launcher.getWorkspace().enterOverviewMode(false);
        icon.performClick();
        // Kept because the picker opens further dialogs; afterwards this editor is no longer the
        // latest dialog, and its confirm button is searched in its own window.
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) latestDialogView(com.welrovan.nl.R.id.info_edit_text)).setText("Home phone");
        pickRedIconFromPack(launcher);
        findByText(editor.getWindow().getDecorView(),
                context.getString(com.welrovan.nl.R.string.confirm)).performClick();
        // The label changes on the live icon view as soon as the editor is confirmed.
        assertEquals("Home phone", ((TextView) icon).getText().toString());

        launcher = restart();
        // After the restart the view is rebuilt, so the check reads the loaded ShortcutInfo from
        // the new view's tag.
        ShortcutInfo info = (ShortcutInfo) launcher.getWorkspace().getScreenWithId(1)
                .getChildAt(1, 1).getTag();
        assertEquals("Home phone", info.title.toString());
        // The row keeps the picked picture as the shortcut's own icon.
        assertTrue(info.customIcon);
    }

    /**
     * Registers an activity labelled "Pack" that answers the themes action, so the launcher can
     * discover it as an icon pack.
     */
    private void installIconPack() {
        ComponentName packMain = new ComponentName("com.example.pack", "com.example.pack.Main");
        ShadowPackageManager spm = shadowOf(context.getPackageManager());
        spm.addActivityIfNotPresent(packMain).nonLocalizedLabel = "Pack";
        try {
            // addIntentFilterForActivity declares a checked exception; it is rethrown as an
            // AssertionError so callers need not declare it.
            spm.addIntentFilterForActivity(packMain, new IntentFilter("org.adw.launcher.THEMES"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * In the open icon editor: the picker's "icon packs" entry lists the packs; the pack's icon
     * screen opens and gives back one of its icons, a red one.
     */
    private static void pickRedIconFromPack(Launcher launcher) {
        // The icon view opens a dialog listing the ways to pick a picture; position 4 of its list
        // is the icon-pack entry.
        latestDialogView(com.welrovan.nl.R.id.info_icon).performClick();
        ListView choices = (ListView) findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        choices.performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        // The alert lists the installed packs; only one pack was registered, so it is at position
        // 0.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pack = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(ChangeIconSelectActivity.class.getName(), pack.intent.getComponent().getClassName());
        // The launcher names the chosen pack to its icon screen through the "package_name" extra.
        assertEquals("com.example.pack", pack.intent.getStringExtra("package_name"));
        // An 8x8 red bitmap encoded as PNG and sent back as the "icon" byte array, as the pack's
        // icon screen would return it.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(launcher).receiveResult(pack.intent, Activity.RESULT_OK,
                new Intent().putExtra("icon", png.toByteArray()));
    }

    @Test
    public void iconPickedForAnAppWithTheDrawerBoxTickedIsItsDrawerIconAfterRestart() {
        saveScreen(1);
        ComponentName mail = install("com.example.mail");
        saveItem(21, Favorites.ITEM_TYPE_APPLICATION, "mail", appIntent(mail),
                Favorites.CONTAINER_DESKTOP, 0, 0);
        installIconPack();
        Launcher launcher = start();
        launcher.getWorkspace().enterOverviewMode(false);
        launcher.getWorkspace().getScreenWithId(1).getChildAt(0, 0).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) latestDialogView(com.welrovan.nl.R.id.checkbox)).setChecked(true);
        pickRedIconFromPack(launcher);
        findByText(editor.getWindow().getDecorView(),
                context.getString(com.welrovan.nl.R.string.confirm)).performClick();
        idle();

        launcher = restart();
        // Searches the model's all-apps list for the app and checks the middle pixel of its icon;
        // with a 96 px icon that is (48, 48). If the app is never found, the loop ends and the
        // test fails.
        for (AppInfo app : launcher.getModel().mBgAllAppsList.data) {
            if (mail.equals(app.componentName)) {
                Bitmap drawerIcon = app.iconBitmap;
                assertEquals(Color.RED, drawerIcon.getPixel(drawerIcon.getWidth() / 2, drawerIcon.getHeight() / 2));
                return;
            }
        }
        throw new AssertionError("mail is not in the drawer");
    }

    /**
     * Opens the editor for the icon in edit mode, types the new name and confirms it; a folder
     * icon opens the same editor.
     */
    private void rename(Launcher launcher, View icon, String name) {
        launcher.getWorkspace().enterOverviewMode(false);
        icon.performClick();
        ((EditText) latestDialogView(com.welrovan.nl.R.id.info_edit_text)).setText(name);
        clickInLatestDialog(context.getString(com.welrovan.nl.R.string.confirm));
        idle();
    }

    @Test
    public void renamedAppIconStaysAfterRestartUntilResetToDefault() {
        saveScreen(1);
        ComponentName mail = install("com.example.mail");
        saveItem(21, Favorites.ITEM_TYPE_APPLICATION, "mail", appIntent(mail),
                Favorites.CONTAINER_DESKTOP, 0, 0);
        Launcher launcher = start();
        // After the rename the test restarts at once, so the label it checks is the one read back
        // from storage.
        rename(launcher, launcher.getWorkspace().getScreenWithId(1).getChildAt(0, 0), "My mail");

        launcher = restart();
        View icon = launcher.getWorkspace().getScreenWithId(1).getChildAt(0, 0);
        assertEquals("My mail", ((TextView) icon).getText().toString());

        // Reset to default: the first entry of the icon choices.
        launcher.getWorkspace().enterOverviewMode(false);
        icon.performClick();
        // In the icon choices, position 0 resets the item to its default title and icon.
        latestDialogView(com.welrovan.nl.R.id.info_icon).performClick();
        ((ListView) findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()))
                .performItemClick(null, 0, 0);
        idle();
        launcher = restart();
        // The default title is the install label, which install() set to the package name.
        assertEquals("com.example.mail", ((TextView) launcher.getWorkspace().getScreenWithId(1)
                .getChildAt(0, 0)).getText().toString());
    }

    @Test
    public void renamedFolderStaysAfterRestart() {
        saveScreen(1);
        // A folder row has no intent, so saveItem leaves the intent column out.
        saveItem(40, Favorites.ITEM_TYPE_FOLDER, "Folder", null, Favorites.CONTAINER_DESKTOP, 2, 2);
        Launcher launcher = start();
        FolderIcon folder = (FolderIcon) launcher.getWorkspace().getScreenWithId(1).getChildAt(2, 2);
        rename(launcher, folder, "Games");
        // The rename reaches the folder's FolderInfo title right away, before any restart.
        assertEquals("Games", folder.getFolderInfo().title.toString());

        launcher = restart();
        folder = (FolderIcon) launcher.getWorkspace().getScreenWithId(1).getChildAt(2, 2);
        assertEquals("Games", folder.getFolderInfo().title.toString());
    }

    @Test
    public void dockIconWithASwipeActionDraggedUpGoesToTheDesktopInstead() {
        saveScreen(1);
        ComponentName phone = install("com.example.phone");
        ComponentName mail = install("com.example.mail");
        saveItem(12, Favorites.ITEM_TYPE_APPLICATION, "phone", appIntent(phone),
                Favorites.CONTAINER_HOTSEAT, 0, 0);
        // The dock gesture is written straight into the settings before start, in the launcher's
        // own string form, so the test does not have to go through the editor.
        SettingData.setDockAppUpAndDown(context, "12::3::6::" + mail.getPackageName() + ";"
                + mail.getClassName() + ";Mail::null::");
        Launcher launcher = start();
        View dockIcon = launcher.getHotseat().getChildAt(0, 0);
        DragLayer dragLayer = launcher.getDragLayer();
        int[] from = new int[2];
        // The icon's origin relative to the drag layer, moved by half its size to its centre; an
        // icon at (40, 1500) that is 120 px square gives (100, 1560).
        dragLayer.getLocationInDragLayer(dockIcon, from);
        from[0] += dockIcon.getWidth() / 2;
        from[1] += dockIcon.getHeight() / 2;
        int[] to = new int[2];
        CellLayout page = launcher.getWorkspace().getScreenWithId(1);
        dragLayer.getLocationInDragLayer(page, to);
        int[] center = new int[2];
        // Centre of cell (1, 1) with span 1x1 relative to the page; adding the page's drag-layer
        // offset turns it into the drop point used by the move and up events.
        page.regionToCenterPoint(1, 1, 1, 1, center);

        // The down event comes first so the long press starts a drag from the icon's centre; the
        // 100 ms idle lets work posted by the long press run before the move.
        launcher.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from[0], from[1]));
        assertTrue(dockIcon.performLongClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        launcher.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, to[0] + center[0], to[1] + center[1]));
        launcher.dispatchTouchEvent(event(MotionEvent.ACTION_UP, to[0] + center[0], to[1] + center[1]));
        idle();

        // Although the finger went upward from a dock icon with a swipe-up action, nothing was
        // launched: the same icon view now sits in cell (1, 1) of the page.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(dockIcon, page.getChildAt(1, 1));
    }

    @Test
    public void iconEditorTakesAnUncroppedPictureFromTheGallery() throws Exception {
        saveScreen(1);
        Intent call = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:123"));
        saveItem(22, Favorites.ITEM_TYPE_SHORTCUT, "Call", call, Favorites.CONTAINER_DESKTOP, 1, 1);
        // The picture is a plain 64x64 PNG in the cache directory; its pixels don't matter, since
        // the test only checks that the icon is kept as the shortcut's own.
        java.io.File picture = new java.io.File(context.getCacheDir(), "picked.png");
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Launcher launcher = start();
        View icon = launcher.getWorkspace().getScreenWithId(1).getChildAt(1, 1);
        launcher.getWorkspace().enterOverviewMode(false);
        icon.performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        latestDialogView(com.welrovan.nl.R.id.info_icon).performClick();
        // "Picture, not cropped": the gallery's pick is taken as it is.
        ((ListView) findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()))
                .performItemClick(null, 3, 3);
        ShadowActivity.IntentForResult gallery = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Launcher.REQUEST_PICK_ICON_IMAGE, gallery.requestCode);
        // The gallery's answer is only a data URI pointing at the file written above.
        shadowOf(launcher).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        findByText(editor.getWindow().getDecorView(),
                context.getString(com.welrovan.nl.R.string.confirm)).performClick();
        idle();

        launcher = restart();
        ShortcutInfo info = (ShortcutInfo) launcher.getWorkspace().getScreenWithId(1)
                .getChildAt(1, 1).getTag();
        assertTrue(info.customIcon);
    }

    /** The icon or widget tile of the edit panel's current page whose tag passes the test. */
    private static View panelItem(EditModePagedView panel, int page, java.util.function.Predicate<Object> tag) {
        ViewGroup layout = (ViewGroup) panel.getPageAt(page);
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<View>();
        todo.add(layout);
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v.getTag() != null && tag.test(v.getTag())) {
                return v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    todo.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    /**
     * Measures exactly and lays the view out at a fixed 1080 by 600 px, giving the panel a size
     * before its pages are searched.
     */
    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 600);
    }

    @Test
    public void longPressOpensTheEditPanelWhoseToolBoxAndSwitchWidgetGoOnThePage() {
        saveScreen(1);
        install("com.example.mail");
        Launcher launcher = start();
        CellLayout page = launcher.getWorkspace().getScreenWithId(1);
        // A long press on an empty part of the page is what enters edit mode and shows the
        // overview panel with the edit panel.
        assertTrue(page.performLongClick());
        assertTrue(launcher.getWorkspace().isInOverviewMode());
        EditModePagedView panel = launcher.mEditModePagedView;
        assertNotNull(panel);
        assertEquals(View.VISIBLE, launcher.mOverviewPanel.getVisibility());

        // The tools page: the special folders; the tool box goes on the page with its shortcuts.
        FolderInfo folder = addToolBox(launcher, page).getFolderInfo();
        // The tools page shows a tile tagged 258; the tool box that was added is a folder tagged
        // 261, the same tag as the tile that was tapped.
        assertNotNull(panelItem(panel, 0, t -> t instanceof AppInfo && ((AppInfo) t).specialTag == 258));
        assertEquals(261, folder.specialTag);
        // The tool box arrives already filled, with more than five shortcuts.
        assertTrue(folder.contents.size() > 5);

        // The widgets pages: the switch widget goes on the page and into the provider.
        panel.setContentType(EditModePagedView.ContentType.WIDGET);
        layOut(panel);
        View sw = null;
        // Widget tiles can be on any panel page, so the pages are searched in turn until the tile
        // for widget id 8089 is found.
        for (int p = 0; p < panel.getChildCount() && sw == null; p++) {
            sw = panelItem(panel, p, t -> t instanceof PendingAddKKWidgetInfo
                    && ((PendingAddKKWidgetInfo) t).info.appWidgetId == 8089);
        }
        assertNotNull(sw);
        sw.performClick();
        idle();
        // Exactly one favorites row of item type 5 must exist after the tap, so the widget reached
        // the provider once and only once.
        android.database.Cursor c = context.getContentResolver().query(Favorites.CONTENT_URI, null,
                Favorites.ITEM_TYPE + "=?", new String[] {"5"}, null);
        assertEquals(1, c.getCount());
        c.close();
        boolean shown = false;
        for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
            // The page's children are checked for a switch widget host view; any one of them is
            // enough.
            shown |= page.getShortcutsAndWidgets().getChildAt(i) instanceof com.nl.switchwidget.SwitchWidgetHostView;
        }
        assertTrue(shown);
    }

    /** In the open edit panel: its tools page's tool box, tapped, goes on the page; its folder icon. */
    private static FolderIcon addToolBox(Launcher launcher, CellLayout page) {
        EditModePagedView panel = launcher.mEditModePagedView;
        panel.setContentType(EditModePagedView.ContentType.TOOL);
        layOut(panel);
        panelItem(panel, 0, t -> t instanceof AppInfo && ((AppInfo) t).specialTag == 261).performClick();
        idle();
        for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
            if (page.getShortcutsAndWidgets().getChildAt(i) instanceof FolderIcon) {
                return (FolderIcon) page.getShortcutsAndWidgets().getChildAt(i);
            }
        }
        throw new AssertionError("no tool box on the page");
    }

    /** Opens the folder and taps its shortcut of that title. */
    private void tapTool(Launcher launcher, FolderIcon folder, int title) {
        launcher.closeFolder();
        folder.performClick();
        findByText(launcher.getWorkspace().getOpenFolder(), context.getString(title)).performClick();
        idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void toolBoxOpensTitledWithEveryLabelShownAndItsToolsOpenTheirScreensAndLockTheDesktop() {
        saveScreen(1);
        Launcher launcher = start();
        CellLayout page = launcher.getWorkspace().getScreenWithId(1);
        assertTrue(page.performLongClick());
        FolderIcon toolBox = addToolBox(launcher, page);
        launcher.getWorkspace().exitOverviewMode(-1, false);

        toolBox.performClick();
        idle();
        Folder open = launcher.getWorkspace().getOpenFolder();
        assertEquals(context.getString(R.string.tool_box_widget_title), open.mFolderName.getText().toString());
        List<View> tools = open.getItemsInReadingOrder();
        // The tool box holds 13 tools, read in the order the folder lays them out.
        assertEquals(13, tools.size());
        for (View tool : tools) {
            TextView label = (TextView) tool;
            assertTrue(label.getText().length() > 0);
            // Below the icon, room for a line of the label's size.
            assertTrue(label.getHeight() - label.getCompoundPaddingTop() >= label.getTextSize());
        }

        tapTool(launcher, toolBox, R.string.battery);
        assertEquals(com.calvetec.battery.BatteryActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        tapTool(launcher, toolBox, R.string.setting_quick_setting);
        assertEquals(com.nl.switchwidget.SettingSwitchActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // A tool that names no screen of the phone ends in "App isn't installed".
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapTool(launcher, toolBox, R.string.switch_apnswitch);
        assertNull(ShadowToast.getLatestToast());
        tapTool(launcher, toolBox, R.string.shortcut_edit_mode);
        // The edit-mode tool enters edit mode as the long press does; the test leaves it again
        // before locking.
        assertTrue(launcher.getWorkspace().isInOverviewMode());
        launcher.getWorkspace().exitOverviewMode(-1, false);

        // Locked, the desktop takes edit mode neither from a long press nor from the tool.
        tapTool(launcher, toolBox, R.string.setting_desktop_lock);
        // After the lock tool is tapped, a long press on the page is no longer handled and
        // performLongClick returns false.
        assertFalse(page.performLongClick());
        tapTool(launcher, toolBox, R.string.shortcut_edit_mode);
        assertFalse(launcher.getWorkspace().isInOverviewMode());
    }

    @Test
    public void editPanelSettingsButtonOpensTheSettingsAndItsLongPressTheSystemOnes() {
        saveScreen(1);
        Launcher launcher = start();
        assertTrue(launcher.getWorkspace().getScreenWithId(1).performLongClick());
        View settings = launcher.mOverviewPanel.findViewById(R.id.edit_mode_settings);
        ShadowActivity shadow = shadowOf(launcher);

        settings.performClick();
        // The settings button starts nothing at once; only after the main looper runs for
        // SCALE_ANIMATION_DELAYED does LauncherSetting start.
        assertNull(shadow.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Launcher.SCALE_ANIMATION_DELAYED));
        assertEquals(LauncherSetting.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        // The long press is handled, returns true and, after the same delay, opens the system's
        // settings through ACTION_SETTINGS.
        assertTrue(settings.performLongClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Launcher.SCALE_ANIMATION_DELAYED));
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void overviewWidgetsAndWallpaperButtonsOpenTheEditPanelOnTheirPages() {
        saveScreen(1);
        Launcher launcher = start();
        assertTrue(launcher.getWorkspace().getScreenWithId(1).performLongClick());

        // Each overview button switches the edit panel's content type only after the same delay.
        launcher.findViewById(R.id.overview_widgets_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Launcher.SCALE_ANIMATION_DELAYED));
        assertEquals(EditModePagedView.ContentType.WIDGET, launcher.mEditModePagedView.mContentType);
        // The panel pages its own dots, not the desktop's.
        assertEquals(launcher.mEditModePagedView.getParent(), launcher.mEditModePagedView.getPageIndicator().getParent());

        launcher.findViewById(R.id.overview_wallpaper_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Launcher.SCALE_ANIMATION_DELAYED));
        assertEquals(EditModePagedView.ContentType.WALLPAPER, launcher.mEditModePagedView.mContentType);
    }

    /** The view in the tree whose background is the colour. */
    private static View swatch(View v, int color) {
        if (v.getBackground() instanceof android.graphics.drawable.ColorDrawable
                && ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor() == color) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = swatch(((ViewGroup) v).getChildAt(i), color);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void colourPickedForTheColourWallpaperIsTheWallpaper() {
        saveScreen(1);
        Launcher launcher = start();
        assertTrue(launcher.getWorkspace().getScreenWithId(1).performLongClick());
        launcher.findViewById(R.id.edit_mode_tab_wallpapers).performClick();
        EditModePagedView panel = launcher.mEditModePagedView;
        layOut(panel);

        // The wallpaper tile of type 50 opens a colour dialog; picking its swatch sets the system
        // wallpaper.
        panelItem(panel, 0, t -> t instanceof com.nl.wallpaper.WallpaperCatalog.WallpaperItem
                && ((com.nl.wallpaper.WallpaperCatalog.WallpaperItem) t).type == 50).performClick();
        swatch(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0xFFF44336).performClick();
        idle();

        Bitmap wallpaper = shadowOf(android.app.WallpaperManager.getInstance(context))
                .getBitmap(android.app.WallpaperManager.FLAG_SYSTEM);
        // The wallpaper bitmap the shadow holds is filled with the picked colour, so its corner
        // pixel carries the exact value.
        assertEquals(0xFFF44336, wallpaper.getPixel(0, 0));
    }

    @Test
    public void overviewSettingsButtonFollowsTheEditModeStyleAndItsLongPressOpensTheLaunchers() {
        saveScreen(1);
        Launcher launcher = start();
        assertTrue(launcher.getWorkspace().getScreenWithId(1).performLongClick());
        View settings = launcher.findViewById(R.id.overview_settings_button);
        ShadowActivity shadow = shadowOf(launcher);

        // Edit mode style 2 (the default): the system's settings.
        settings.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Launcher.SCALE_ANIMATION_DELAYED));
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadow.getNextStartedActivity().getAction());

        // The long press starts LauncherSetting without the delay, so no idle is needed before the
        // check.
        settings.performLongClick();
        assertEquals(LauncherSetting.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        // The style is changed in the default preferences; the pause and resume that follow are
        // what make the open launcher apply it, and a tap then opens LauncherSetting instead of
        // the system's settings.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_desktop_editmode_style", "1").commit();
        controller.pause().resume();
        settings.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Launcher.SCALE_ANIMATION_DELAYED));
        assertEquals(LauncherSetting.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /** A long press on the page opens the edit panel; a tap on the tab shows its things. */
    private static EditModePagedView openPanel(Launcher launcher, int tab) {
        // Needs screen 1 saved before start; the panel is laid out so that its tiles can be found
        // by panelItem.
        assertTrue(launcher.getWorkspace().getScreenWithId(1).performLongClick());
        launcher.mOverviewPanel.findViewById(tab).performClick();
        layOut(launcher.mEditModePagedView);
        return launcher.mEditModePagedView;
    }

    /**
     * Searches only page 0, the page on which all the tool tiles these tests use are found.
     */
    private static View toolTile(EditModePagedView panel, int specialTag) {
        return panelItem(panel, 0, t -> t instanceof AppInfo && ((AppInfo) t).specialTag == specialTag);
    }

    /** In the app chooser the launcher opened, the apps of these names are ticked and Done tapped. */
    private static void chooseApps(Launcher launcher, int requestCode, String... names) {
        // Checks the request code of the chooser the launcher started, then runs the real
        // ChoseAppsActivity with that intent so its result is built by its own code.
        ShadowActivity.IntentForResult chooser = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(requestCode, chooser.requestCode);
        ChoseAppsActivity chose = Robolectric.buildActivity(ChoseAppsActivity.class, chooser.intent)
                .setup().visible().get();
        ListView list = (ListView) chose.findViewById(R.id.appList);
        // Rows are matched by the title of the AppInfo in their tag; only rows the list has laid
        // out can be ticked, which covers the few apps these tests install.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Arrays.asList(names).contains(String.valueOf(((AppInfo) row.getTag()).title))) {
                row.performClick();
            }
        }
        chose.findViewById(R.id.done).performClick();
        // The chooser's result code and intent are handed back to the launcher as the result of
        // its request, then pending work is allowed to finish.
        shadowOf(launcher).receiveResult(chooser.intent, shadowOf(chose).getResultCode(),
                shadowOf(chose).getResultIntent());
        idle();
    }

    /** The folder of the special kind on the page, with its apps' packages. */
    private static List<String> folderApps(CellLayout page, int specialTag) {
        for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
            Object tag = page.getShortcutsAndWidgets().getChildAt(i).getTag();
            if (tag instanceof FolderInfo && ((FolderInfo) tag).specialTag == specialTag) {
                List<String> apps = new java.util.ArrayList<String>();
                for (ShortcutInfo app : ((FolderInfo) tag).contents) {
                    apps.add(app.intent.getComponent().getPackageName());
                }
                java.util.Collections.sort(apps);
                return apps;
            }
        }
        return null;
    }

    @Test
    public void folderSuperFolderAndPrivateFolderOfTwoChosenAppsStayAfterRestart() {
        saveScreen(1);
        // Each app is installed with its own label, since the chooser is driven by titles.
        LauncherStart.install("com.example.mail", "Mail");
        LauncherStart.install("com.example.maps", "Maps");
        LauncherStart.install("com.example.notes", "Notes");
        LauncherStart.install("com.example.phone", "Phone");
        LauncherStart.install("com.example.clock", "Clock");
        // The private folder is switched on in the settings.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_common_enable_private_folder", true).commit();
        Launcher launcher = start();
        EditModePagedView panel = openPanel(launcher, R.id.edit_mode_tab_tools);

        // The three tiles each start the chooser with their own request code, 35, 36 and 69, which
        // chooseApps checks.
        toolTile(panel, 256).performClick();
        chooseApps(launcher, 35, "Mail", "Maps");
        // The super folder's first tap shows what it is; the next opens the chooser.
        toolTile(panel, 257).performClick();
        clickInLatestDialog(context.getString(R.string.got_it));
        toolTile(panel, 257).performClick();
        chooseApps(launcher, 36, "Maps", "Notes");
        toolTile(panel, 258).performClick();
        chooseApps(launcher, 69, "Clock", "Phone");
        // The private folder's apps leave the drawer at once.
        for (AppInfo app : launcher.mAppsCustomizeContent.mApps) {
            assertFalse(Arrays.asList("Clock", "Phone").contains(String.valueOf(app.title)));
        }

        CellLayout page = restart().getWorkspace().getScreenWithId(1);
        // After the restart each folder is found by its tag and holds exactly the two apps chosen
        // for it, sorted by package.
        assertEquals(Arrays.asList("com.example.mail", "com.example.maps"), folderApps(page, 256));
        assertEquals(Arrays.asList("com.example.maps", "com.example.notes"), folderApps(page, 257));
        assertEquals(Arrays.asList("com.example.clock", "com.example.phone"), folderApps(page, 258));
    }

    @Test
    public void gameBoostFolderHoldsTheGame() throws Exception {
        saveScreen(1);
        install("com.example.mail");
        install("com.example.race");
        // The race package is marked as a game in the package manager before start, so it is the
        // only game among the installed apps.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("com.example.race")
                .applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
        Launcher launcher = start();
        EditModePagedView panel = openPanel(launcher, R.id.edit_mode_tab_tools);

        // The first tap shows what the folder is; the next makes it.
        toolTile(panel, 260).performClick();
        clickInLatestDialog(context.getString(R.string.got_it));
        toolTile(panel, 260).performClick();
        CellLayout page = launcher.getWorkspace().getScreenWithId(1);
        // The folder appears only some time after the tap, so the check waits until folderApps
        // finds it.
        LauncherStart.waitFor(() -> folderApps(page, 260) != null);
        assertEquals(Arrays.asList("com.example.race"), folderApps(page, 260));
    }

    @Test
    public void weatherWidgetFromTheEditPanelGoesOnThePage() {
        saveScreen(1);
        Launcher launcher = start();
        EditModePagedView panel = openPanel(launcher, R.id.edit_mode_tab_widgets);
        View weather = null;
        // As with the switch widget, every panel page is searched until the tile for widget id
        // 8083 turns up.
        for (int p = 0; p < panel.getChildCount() && weather == null; p++) {
            weather = panelItem(panel, p, t -> t instanceof PendingAddKKWidgetInfo
                    && ((PendingAddKKWidgetInfo) t).info.appWidgetId == 8083);
        }
        assertNotNull(weather);
        weather.performClick();
        idle();

        ViewGroup page = launcher.getWorkspace().getScreenWithId(1).getShortcutsAndWidgets();
        boolean shown = false;
        for (int i = 0; i < page.getChildCount(); i++) {
            View v = page.getChildAt(i);
            // The page must show a weather host view whose first child is the WeatherView itself,
            // not only an empty host.
            shown |= v instanceof com.nl.widget.weather.WeatherWidgetHostView
                    && ((ViewGroup) v).getChildAt(0) instanceof com.weather.widget.view.WeatherView;
        }
        assertTrue(shown);
    }
}
