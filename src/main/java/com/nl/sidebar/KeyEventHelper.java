/*
 * Posts two empty runnables to the given handler, one at once and one 20 ms later, after building
 * a back key-up event that is thrown away.
 */
package com.nl.sidebar;

import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;

public final class KeyEventHelper {
	public static void pingHandler(final Handler handler) {
        long now = SystemClock.uptimeMillis();
        // builds a back key-up event; the event itself is not used
        KeyEvent.changeAction(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, -1, 0, 72, 1), KeyEvent.ACTION_UP);
		Runnable keyDown = new Runnable() {
			public final void run() {
			}
		};

		Runnable keyUp = new Runnable() {
			public final void run() {
			}
		};

		handler.post(keyDown);
		handler.postDelayed(keyUp, 20L);
	}
}
