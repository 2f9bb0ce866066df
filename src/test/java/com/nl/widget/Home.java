/*
 * A JUnit rule that starts the launcher for the widget tests and places widgets the way a user or
 * a saved layout would. Its before and after steps both forget the launcher's app state.
 * saveWidget writes a favorites row and start writes a matching screen row for page 1, so
 * saveWidget must be called before start for the loader to find the row. page, addFromEditPanel
 * and widget all read the launcher field, so they work only after start.
 */
package com.nl.widget;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nl.launcher.CellLayout;
import com.nl.launcher.EditModePagedView;
import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherSettings;
import com.nl.launcher.LauncherSettings.Favorites;
import com.nl.launcher.LauncherStart;
import com.nl.launcher.PendingAddKKWidgetInfo;
import com.welrovan.nl.R;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayDeque;

/**
 * The home screen as the widget tests start it (page 1), and the user's ways to the own widgets:
 * the edit panel's widget list, or a widget saved in the provider. As a rule it forgets the process
 * singleton LauncherAppState before and after each test, as the launcher's tests do.
 */
public final class Home extends ExternalResource {
    public final Context context = RuntimeEnvironment.getApplication();
    /**
     * Null until start sets it.
     */
    public Launcher launcher;

    @Override
    protected void before() {
        LauncherStart.forgetAppState();
    }

    @Override
    protected void after() {
        LauncherStart.forgetAppState();
    }

    /** Saves the own widget of the kind (8081...8093) on page 1 at the cell. */
    public void saveWidget(long id, int kind, int x, int y, int spanX, int spanY) {
        ContentValues v = new ContentValues();
        v.put(Favorites._ID, id);
        // The row is typed as a KK widget, and the APPWIDGET_ID column holds the widget kind
        // passed in, not an id from AppWidgetManager.
        v.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_KK_WIDGET);
        v.put(Favorites.APPWIDGET_ID, kind);
        v.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
        // Screen 1 is the screen id that start inserts, so the row is placed on that page.
        v.put(Favorites.SCREEN, 1);
        v.put(Favorites.CELLX, x);
        v.put(Favorites.CELLY, y);
        v.put(Favorites.SPANX, spanX);
        v.put(Favorites.SPANY, spanY);
        context.getContentResolver().insert(Favorites.CONTENT_URI, v);
    }

    /** Starts the home screen with page 1 (not the first start, so no tutorial). */
    public Launcher start() {
        ContentValues screen = new ContentValues();
        // The screen row gets id 1 and rank 0, which makes page 1 the first workspace page.
        screen.put("_id", 1L);
        screen.put(LauncherSettings.WorkspaceScreens.SCREEN_RANK, 0);
        context.getContentResolver().insert(LauncherSettings.WorkspaceScreens.CONTENT_URI, screen);
        launcher = LauncherStart.startHome().get();
        return launcher;
    }

    public CellLayout page() {
        // Returns the workspace page with screen id 1, the page that saveWidget fills.
        return launcher.getWorkspace().getScreenWithId(1);
    }

    /** A long press on the page, the widgets tab of the edit panel, a tap on the own widget. */
    public void addFromEditPanel(int kind) {
        // The long press must be consumed for edit mode to open; if it is not, the assert fails
        // here.
        assertTrue(page().performLongClick());
        launcher.findViewById(R.id.edit_mode_tab_widgets).performClick();
        EditModePagedView panel = (EditModePagedView) launcher.findViewById(R.id.edit_mode_content);
        // The panel is measured at exactly 1080×600 and then laid out, so its views are in place
        // before the tree is searched.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 600);
        // A breadth-first search of the panel's view tree finds the first view whose tag is a
        // PendingAddKKWidgetInfo with a matching kind. It taps that view and lets the launcher
        // idle; if no view matches, it fails.
        ArrayDeque<View> todo = new ArrayDeque<View>();
        todo.add(panel);
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v.getTag() instanceof PendingAddKKWidgetInfo
                    && ((PendingAddKKWidgetInfo) v.getTag()).info.appWidgetId == kind) {
                v.performClick();
                LauncherStart.idle();
                return;
            }
            // Only ViewGroups add children to the queue; the instanceof check stops the loop for
            // leaf views.
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                todo.add(((ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("no widget " + kind + " in the edit panel");
    }

    /** The view of the type on page 1. */
    public <T extends View> T widget(Class<T> type) {
        // The page's cell container is scanned in child order. The first child of the given type
        // is returned; if there is none, the method throws.
        ViewGroup cells = page().getShortcutsAndWidgets();
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (type.isInstance(cells.getChildAt(i))) {
                return type.cast(cells.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the page");
    }
}
