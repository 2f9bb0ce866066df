/*
 * Turns vertical swipes on dock icons into the actions stored in the settings for that icon and
 * direction. ACTION_DOWN records the icon under the finger and the start point, and ACTION_UP
 * decides, so a swipe only counts when its down was seen here. mDownIcon is cleared on up and
 * cancel so an old icon never carries into the next gesture. run parses the saved record string
 * again on every swipe, and runAction maps the action number to a launcher call or an activity
 * start.
 */
package com.nl.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.GestureActionUtil;

import java.net.URISyntaxException;

/**
 * Runs the swipe-up/down actions set on dock icons with DockGesturesInfo: the Launcher passes its
 * touches here, and a vertical swipe that starts on a dock icon with an action runs it.
 */
final class DockGestures {
    private final Launcher mLauncher;
    private final int mSlop;
    private View mDownIcon;
    private float mDownX, mDownY;

    DockGestures(Launcher launcher) {
        mLauncher = launcher;
        // Three times the system touch slop, so small finger movement during a tap is not taken as
        // a swipe.
        mSlop = ViewConfiguration.get(launcher).getScaledTouchSlop() * 3;
    }

    /** True when the touch ended a swipe whose action ran (the touch is then used up). */
    boolean onTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, the same space as getLocationOnScreen in iconAt, so the
                // offsets of the views this event passed through do not matter.
                mDownIcon = iconAt(ev.getRawX(), ev.getRawY());
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                return false;
            case MotionEvent.ACTION_UP:
                View icon = mDownIcon;
                mDownIcon = null;
                float dx = ev.getRawX() - mDownX;
                float dy = ev.getRawY() - mDownY;
                // A dock icon being dragged (to the desktop) is a drag, not a swipe.
                if (icon == null || mLauncher.getDragController().isDragging()
                        || Math.abs(dy) < mSlop || Math.abs(dy) < 2 * Math.abs(dx)) {
                    return false;
                }
                // Reached only when the vertical distance is at least mSlop and at least twice the
                // horizontal one. With a slop of 72 px, dy -100 and dx 40 run the up action, but
                // dx 60 does not. A negative dy means the finger moved up.
                return run((ItemInfo) icon.getTag(), dy < 0);
            case MotionEvent.ACTION_CANCEL:
                mDownIcon = null;
                return false;
            default:
                return false;
        }
    }

    private View iconAt(float rawX, float rawY) {
        ShortcutAndWidgetContainer c = mLauncher.getHotseat().getShortcutsAndWidgets();
        int[] loc = new int[2];
        for (int i = 0; i < c.getChildCount(); i++) {
            View v = c.getChildAt(i);
            v.getLocationOnScreen(loc);
            // Views whose tag is not an ItemInfo are skipped, which is what lets onTouch cast the
            // tag. The first child whose screen bounds hold the point wins.
            if (v.getTag() instanceof ItemInfo && rawX >= loc[0] && rawX < loc[0] + v.getWidth()
                    && rawY >= loc[1] && rawY < loc[1] + v.getHeight()) {
                return v;
            }
        }
        return null;
    }

    /**
     * Runs the action saved for the item and direction (records "id::3|4::action::app::shortcut",
     * 3 up and 4 down); false when it has none.
     */
    boolean run(ItemInfo info, boolean up) {
        // The saved records come back as one flat array of fields, or null when nothing is saved.
        String[] data = GestureActionUtil.initStringDataFirst(SettingData.getDockAppUpAndDown(mLauncher));
        if (data == null) {
            return false;
        }
        // The item id is compared as its decimal string, for example "12".
        String id = "" + info.id;
        String direction = up ? "3" : "4";
        // Steps five fields at a time, and the i + 4 bound skips an incomplete last record. The
        // first record matching both id and direction wins, so "12","3",… runs for item 12 swiped
        // up.
        for (int i = 0; i + 4 < data.length; i += 5) {
            if (data[i].equals(id) && data[i + 1].equals(direction)) {
                return runAction(GestureActionUtil.switchGuestureStringToInt(data[i + 2]),
                        data[i + 3], data[i + 4]);
            }
        }
        return false;
    }

    /** The actions in the order of R.array.pref_guesture_action_entries. */
    boolean runAction(int action, String app, String shortcut) {
        // Actions 2 and 3 always report true. 4 to 7 return whether the start or search succeeded,
        // and unknown numbers return false.
        switch (action) {
            case 1:
                mLauncher.showAllApps(true, false);
                return true;
            case 2:
                expandNotifications();
                return true;
            case 3:
                mLauncher.mWorkspace.enterOverviewMode(true);
                return true;
            case 4:
                return mLauncher.startActivitySafely(null, new Intent(Settings.ACTION_SETTINGS), null);
            case 5:
                return mLauncher.onSearchRequested();
            case 6: {
                // The first two fields are used as the package and class name; with fewer there is
                // no component to launch.
                String[] fields = GestureActionUtil.initStringData(app);
                if (fields.length < 2) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(new ComponentName(fields[0], fields[1]));
                return mLauncher.startActivitySafely(null, intent, null);
            }
            case 7:
                try {
                    // The shortcut is stored as an intent URI string, and one that cannot be
                    // parsed counts as no action.
                    return mLauncher.startActivitySafely(null, Intent.parseUri(shortcut, 0), null);
                } catch (URISyntaxException e) {
                    return false;
                }
            default:
                return false;
        }
    }

    private void expandNotifications() {
        try {
            // Reaches the status bar service by reflection. Any failure, including a null service,
            // is swallowed, and the caller still reports the swipe as handled.
            Object service = mLauncher.getSystemService("statusbar");
            service.getClass().getMethod("expandNotificationsPanel").invoke(service);
        } catch (Exception e) {
            // The status bar service is not reachable here.
        }
    }
}
