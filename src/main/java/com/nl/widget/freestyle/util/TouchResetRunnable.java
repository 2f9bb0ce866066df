/*
 * Re-arms IconTouchListener's down animation by setting its pressed flag back to true.
 */
package com.nl.widget.freestyle.util;

final class TouchResetRunnable implements Runnable {
	
	final IconTouchListener listener;

	TouchResetRunnable(IconTouchListener icontouchlistener) {
		super();
		listener = icontouchlistener;
	}

	@Override
	public void run() {
		listener.pressed = true;
	}
}
