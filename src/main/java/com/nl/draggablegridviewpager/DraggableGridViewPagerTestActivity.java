/*
 * Shows the launcher's apps in a draggable paged grid so the user can set a custom drawer order,
 * and records that order as SortApps rows. onCreate copies the all-apps list and orders it by name
 * when nothing is stored, or else by each app's stored sIndex, filling appsByComponent so an app
 * can be found by its flattened component name. Each drop rewrites the sIndex of the moved app and
 * of each mapped app it passed, and queues them in updatedApps. DoneClickListener later writes
 * newApps and updatedApps through resortManager, while CancelClickListener only finishes. The
 * grid's adapter reads and edits appList directly, so appList order is the on-screen order.
 */
package com.nl.draggablegridviewpager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nl.analytics.EventLogger;
import com.welrovan.nl.R;
import com.nl.launcher.AppInfo;
import com.nl.launcher.Launcher;
import com.nl.launcher.LauncherAppState;
import com.nl.launcher.LauncherModel;
import com.nl.launcher.data.DrawerResortManager;
import com.nl.launcher.data.DrawerResortManager.SortApps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DraggableGridViewPagerTestActivity extends Activity {

	private DraggableGridViewPager gridPager;
	private AppGridAdapter adapter;
	ArrayList<AppInfo> appList;
	Drawable defaultIcon;
	
	DrawerResortManager resortManager;
	
	LauncherModel model;
	
	/**
	 * SortApps rows not yet stored; on a fresh sort they wait here for DoneClickListener,
	 * otherwise saveSortApps stores them during onCreate.
	 */
	List<DrawerResortManager.SortApps> newApps;
	/**
	 * Entries whose sIndex a drop changed; later drops can add the same entry again.
	 */
	List<DrawerResortManager.SortApps> updatedApps;
	List<DrawerResortManager.SortApps> removedApps;
	
	/**
	 * Keyed by ComponentName.flattenToString(); SortIndexComparator and onDrop both look entries
	 * up here.
	 */
	HashMap<String, DrawerResortManager.SortApps> appsByComponent;
	/**
	 * True when no rows were stored, which makes saveSortApps build every row from the name-sorted
	 * list.
	 */
	boolean freshSort = false;
	
	/**
	 * Highest stored sId; rows stored in onCreate get ids after it.
	 */
	private int maxSortId = 0;
	/**
	 * Highest stored sIndex, read by SortIndexComparator to place apps without a row after all
	 * stored ones.
	 */
	int maxSortIndex = 0;

	@Override
	protected void onCreate(Bundle bd) {
		super.onCreate(bd);
		setContentView(R.layout.draggable_grid_view_pager_test);
		
		getActionBar().setTitle(R.string.sort_style_custom);
		
		LauncherAppState app = LauncherAppState.getInstance();
		model = app.getModel();
		// Clones the model's list so sorting and drag moves reorder only this copy; the AppInfo
		// objects themselves are shared, since ArrayList.clone is shallow.
		appList = (ArrayList<AppInfo>) model.mBgAllAppsList.data.clone();
		
		Launcher.hideAndPfolderAppIfNeeds(this, appList);
		Launcher.folderAppIfNeeds(appList);
		
		newApps = new ArrayList<SortApps>();
		removedApps = new ArrayList<SortApps>();
		updatedApps = new ArrayList<SortApps>();
		
		appsByComponent = new HashMap<String, SortApps>();
		defaultIcon = app.getIconCache().getFullResDefaultActivityIcon();
		
		resortManager = DrawerResortManager.getInstance(this);
		try{
			List<DrawerResortManager.SortApps> sortedApps = resortManager.getSortApps();
			// With no stored rows, name order becomes the first custom order; with rows,
			// indexSortApps must run first so the comparator finds them in appsByComponent and
			// knows maxSortIndex.
			if(sortedApps.size() == 0){
				freshSort = true;
				Collections.sort(appList, LauncherModel.getAppNameComparator());
				saveSortApps(sortedApps);
			}else{
				freshSort = false;
				indexSortApps(sortedApps);
				// Sorting by stored index also queues apps that have no row into newApps, and
				// saveSortApps then stores them right away.
				Collections.sort(appList,new SortIndexComparator(this));
				saveSortApps(sortedApps);
			}
		}catch(Exception ex){}
		
		// 通过ID得到GridViewPager实例
		gridPager = (DraggableGridViewPager) findViewById(R.id.draggable_grid_view_pager);
		adapter = new AppGridAdapter(this);
		// 为GridViewPager设置适配器
		gridPager.setAdapter(adapter);
		// 为GridViewPager指定Drag点击类型 的Listener
		gridPager
				.setDragListener(new DraggableGridViewPager.DragListener() {
				});
		// 为GridViewPager指定View的Click的Listener
		gridPager.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		// 为GridViewPager指定View的LongClickListener
		gridPager.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return true;
			}
		});
		// 为GridViewPager指定Drop事件
		gridPager.setOnDropListener(new DraggableGridViewPager.OnDropListener() {
			@Override
			public void onDrop(int from, int dest) {
				// from and dest are positions in appList before the move, so every lookup runs
				// before removeApp and insertApp change the list.
				if(adapter!=null){
					AppInfo appInfo = adapter.getAppAt(from);
					
					String component = appInfo.componentName.flattenToString();
					SortApps sortApp = appsByComponent.get(component);
					if(sortApp!=null){
						sortApp.sIndex = dest;
						updatedApps.add(sortApp);
					}
					
					// Moving back: apps at dest..from-1 each shift one later. Example from=5,
					// dest=2: positions 4, 3 and 2 get sIndex 5, 4 and 3, and the moved app gets
					// 2.
					if(from > dest){
						for(int i = from-1;i > dest-1;i--){
							AppInfo shifted = adapter.getAppAt(i);
							
							component = shifted.componentName.flattenToString();
							sortApp = appsByComponent.get(component);
							if(sortApp!=null){
								sortApp.sIndex = i+1;
								updatedApps.add(sortApp);
							}
						}
					}else{
						// Moving forward: apps at from+1..dest each shift one earlier. Example
						// from=1, dest=3: positions 2 and 3 get sIndex 1 and 2, and the moved app
						// gets 3.
						for(int i = from+1;i < dest+1;i++){
							AppInfo shifted = adapter.getAppAt(i);
							
							component = shifted.componentName.flattenToString();
							sortApp = appsByComponent.get(component);
							if(sortApp!=null){
								sortApp.sIndex = i-1;
								updatedApps.add(sortApp);
							}
						}
					}
					
					// Auto-notify is switched off and one explicit notifyDataSetChanged redraws
					// the grid after both list edits.
					adapter.setNotifyOnChange(false);
					// remove(Object) drops the first equal entry, then the app is reinserted at
					// dest in the shortened list, which is its target position.
					adapter.removeApp(appInfo);
					adapter.insertApp(appInfo, dest);
				    adapter.notifyDataSetChanged();
				}
				
			}
		});
		Button cancel = (Button) findViewById(R.id.cancel);
		Button done = (Button) findViewById(R.id.done);
		
		cancel.setOnClickListener(new CancelClickListener(this));
		done.setOnClickListener(new DoneClickListener(this));
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Pairs the EventLogger resume and pause calls with the activity's own lifecycle.
		EventLogger.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		EventLogger.onPause(this);
	}
	
	/**
	 * On a fresh sort, builds one SortApps per appList position with sIndex equal to that position
	 * and queues it in newApps for Done; otherwise stores the entries the comparator queued and
	 * empties newApps.
	 */
	private void saveSortApps(List<SortApps> sortedApps){
		int size = appList.size();
		if(freshSort){
			for(int i = 0; i < size; i++){
				AppInfo appInfo = appList.get(i);
				SortApps app = new SortApps();
				app.sAppName = appInfo.title.toString();
				app.sComponentName = appInfo.componentName.flattenToString();
				app.sIndex = i;
				appsByComponent.put(app.sComponentName, app);
				newApps.add(app);
			}
		}else{
			
			int sortedSize = sortedApps.size();
			
			if(!newApps.isEmpty()){
				if(resortManager == null){
					resortManager = DrawerResortManager.getInstance(this);
				}
				
				if(newApps.size() > 0){
					for(int i = 0; i < newApps.size(); i++){
						SortApps newApp = newApps.get(i);
						// Ids continue after the highest stored one: with maxSortId 40 and two
						// queued apps, ids 41 and 42 are requested. A returned -1 leaves the entry
						// without an sId and out of appsByComponent.
						long sId = resortManager.insert(newApp,maxSortId+i+1);
						if(sId!=-1){
							newApp.sId = (int) sId;
							appsByComponent.put(newApp.sComponentName, newApp);
						}
					}
					// The list is emptied even for entries whose insert returned -1, so Done does
					// not insert them again.
					newApps.clear();
				}
			}
		}
	}
	
	/**
	 * Rebuilds the lookup map from stored rows and tracks the highest sIndex and sId seen; both
	 * maxima start at 0, so negative values never raise them.
	 */
	private void indexSortApps(List<SortApps> sortedApps){
		appsByComponent.clear();
		for(SortApps app : sortedApps){
			appsByComponent.put(app.sComponentName, app);
			maxSortIndex = app.sIndex > maxSortIndex ? app.sIndex : maxSortIndex;
			maxSortId = app.sId > maxSortId ? app.sId : maxSortId;
		}
	}
	
	@Override  
    protected void onDestroy() {  
       // Empties the shared collections before the activity is destroyed.
       appsByComponent.clear();
       newApps.clear();
       updatedApps.clear();
       removedApps.clear();
       super.onDestroy();
    } 

	/**
	 * Backed by the activity's appList rather than ArrayAdapter's own storage, which is given
	 * null, so count, item, insert and remove are all overridden to use appList.
	 */
	final class AppGridAdapter extends ArrayAdapter<AppInfo> {
		private int itemLayout = R.layout.draggable_grid_item;
		public AppGridAdapter(Context context) {
			super(context, R.layout.draggable_grid_item, (List<AppInfo>) null);
		}
		
		public final void insertApp(AppInfo userInfo, int index) {
			appList.add(index, userInfo);
		}

		public final void removeApp(AppInfo userInfo) {
			appList.remove(userInfo);
		}
		
		public final AppInfo getAppAt(int index) {
			return appList.get(index);
		}
		
		@Override
		public final int getCount() {
			if (appList != null) {
				return appList.size();
			}
			return 0;
		}

		@Override
		public final AppInfo getItem(int position) {
			return getAppAt(position);
		}
		
		@Override
		public final void insert(AppInfo info, int index) {
			insertApp(info, index);
		}
		
		@Override
		public final void remove(AppInfo info) {
			removeApp(info);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled cell when one is passed, and inflates the item layout only when
			// none is.
			if (view == null) {
				LayoutInflater iflater = getLayoutInflater();
				view = iflater.inflate(itemLayout, parent, false);
			}
			
			if(appList!=null){
				AppInfo appInfo = appList.get(position);
				ImageView iv = (ImageView) view.findViewById(R.id.drag_image);
				TextView tv = (TextView) view.findViewById(R.id.drag_text);
				tv.setText(appInfo.title);
				// Falls back to the default activity icon when the bitmap is missing or has been
				// recycled.
				if(appInfo.iconBitmap!=null && !appInfo.iconBitmap.isRecycled()){
					iv.setImageBitmap(appInfo.iconBitmap);	
				}else{
					iv.setImageDrawable(defaultIcon);
				}
				// The cell's tag holds its AppInfo.
				view.setTag(appInfo);
			}

			return view;
		}
	}
}
