/*
 * Orders AppInfo objects ascending by the sIndex stored for their flattened component name in the
 * host's appsByComponent map; the activity uses it to sort appList. An app with no row gets a new
 * SortApps that is queued in host.newApps, so the sort itself fills that list.
 */
package com.nl.draggablegridviewpager;

import com.nl.launcher.AppInfo;
import com.nl.launcher.data.DrawerResortManager.SortApps;

import java.util.Comparator;

final class SortIndexComparator implements Comparator{
	
	final DraggableGridViewPagerTestActivity host;
	
	SortIndexComparator(DraggableGridViewPagerTestActivity host){
		this.host = host;
	}

	@Override
	public final int compare(Object obj1, Object obj2) {
		// The Comparator is raw, so both arguments are cast to AppInfo.
		return compareSortIndex((AppInfo) obj1, (AppInfo) obj2);

	}
	
	private int compareSortIndex(AppInfo a, AppInfo b){
		
		int result = 0;
		// If a lookup or building an entry throws, result stays 0 and the pair compares as equal.
		try{
			String aFlattenToString = a.componentName.flattenToString();
			String bFlattenToString = b.componentName.flattenToString();
			
			SortApps aSort = host.appsByComponent.get(aFlattenToString);
			SortApps bSort = host.appsByComponent.get(bFlattenToString);
			
			if(aSort == null){
				aSort = new SortApps();
				aSort.sAppName = a.title.toString();
				aSort.sComponentName = a.componentName.flattenToString();
				// A missing app goes after all stored ones: with maxSortIndex 30 and two apps
				// already queued it gets 33. The loop swaps in an entry already queued for the
				// same component, so each such app is added to newApps once.
				aSort.sIndex = host.maxSortIndex + host.newApps.size() + 1;
				for(SortApps app : host.newApps){
					if(app.sComponentName.equals(aSort.sComponentName)) aSort = app;
				}
				if(!host.newApps.contains(aSort)) host.newApps.add(aSort);
				// An unknown app keeps the index it got first, after every stored one, and is
				// compared by it like a known app.
			}
			
			// Same handling as for the first argument.
			if(bSort == null){
				bSort = new SortApps();
				bSort.sAppName = b.title.toString();
				bSort.sComponentName = b.componentName.flattenToString();
				bSort.sIndex = host.maxSortIndex + host.newApps.size() + 1;
				for(SortApps app : host.newApps){
					if(app.sComponentName.equals(bSort.sComponentName)) bSort = app;
				}
				if(!host.newApps.contains(bSort)) host.newApps.add(bSort);
			}
			
			// Equal indexes return 0, so this ordering is symmetric for duplicate
			// indexes.
			result = aSort.sIndex > bSort.sIndex ? 1 : (aSort.sIndex < bSort.sIndex ? -1 : 0);
			
		}catch(Exception ex){}
		

		return result;
	}

}
