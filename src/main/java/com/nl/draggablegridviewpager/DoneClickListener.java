/*
 * Commits the host's edits when clicked: queued SortApps entries are inserted, changed ones are
 * updated, both lists are emptied, then the sort setting is replaced and the activity finishes
 * with a result.
 */
package com.nl.draggablegridviewpager;

import android.view.View;

import com.nl.launcher.data.DrawerResortManager;
import com.nl.launcher.data.DrawerResortManager.SortApps;
import com.nl.launcher.setting.data.SettingData;

final class DoneClickListener implements View.OnClickListener {
	
	final DraggableGridViewPagerTestActivity host;

	DoneClickListener(DraggableGridViewPagerTestActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View view) {
		// Fetches the manager again if the host field is null, before any write.
		if (host.resortManager == null) {
			host.resortManager = DrawerResortManager.getInstance(host);
		}

		if (host.newApps.size() > 0) {
			for (SortApps app : host.newApps) {
				host.resortManager.insert(app);
			}
			host.newApps.clear();
		}

		if (host.updatedApps.size() > 0) {
			for (SortApps app : host.updatedApps) {
				host.resortManager.update(app);
			}
			host.updatedApps.clear();
		}
		
		SettingData.removeAppsSort(host);
		SettingData.setAppsSort(host, 3);
		// -1 is Activity.RESULT_OK.
		host.setResult(-1);
		host.finish();
	}
}
