/*
 * Coordinates the sidebar overlay with its edge handle: the handle is hidden while the overlay
 * shows and made visible again when the overlay hides. The constructor wires both views back to
 * this controller. Each show or hide call first checks the overlay's state, so repeated calls do
 * nothing, and refreshSidebar relays out only the parts that are currently shown or attached.
 */
package com.nl.sidebar;

import android.content.Context;
import android.content.Intent;

import com.nl.sidebar.ui.SidebarHandle;
import com.nl.sidebar.ui.SidebarOverlay;

public final class SidebarController {
	private Context context;
	private SidebarHandle handle;

	private SidebarConfig config;
	private SidebarOverlay overlay;

	public SidebarController(Context context) {
		this.context = context;
		config = SidebarConfig.getInstance(context);
		overlay = new SidebarOverlay(context);
		overlay.setListener(this);
		handle = new SidebarHandle(context);
		handle.setController(this);
	}
	
	public final void hideSidebar() {
		if (overlay.isShown()) {
			handle.setVisible(true);
			overlay.hide();
		}
	}

	public final void showSidebar() {
		if (!overlay.isShown()) {
			handle.setVisible(false);
			overlay.show();
		}
	}
	
	public final boolean isSidebarVisible() {
		return overlay.isShown();
	}

	/**
	 * Hides the handle; it is used when the owning service is torn down.
	 */
	public final void releaseHandle() {
		handle.hide();
	}
	
	public final SidebarHandle getHandle() {
		return handle;
	}

	public final void setHandleStyle(String style) {
		// The style key is passed straight to the handle, which decides what to update from it.
		handle.updatePreference(style);
	}

	public final void refreshSidebar() {
		if (overlay.isShown()) {
			overlay.updateLayout();
		}
		if (handle.isAttached()) {
			handle.relayout();
		}
	}
	
	public final void sendHideBroadcast() {
		Intent i = new Intent("com.nl.launcher.toucher.ACTION_HIDE_OVERLAY");
		context.sendBroadcast(i);
	}
}
