/*
 * Lays out drawer items as list rows of up to grid.allAppsNumCols icons, grouped under category
 * headers. The addCategory overloads split items into rows in mData and record in indexList the
 * row where each category starts. makeSections then copies the names and start rows into the
 * arrays the section lookups read. setCellDimensions must run before getView and before any
 * addCategory call that reaches grid.
 */
package com.nl.launcher;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.nl.R;
import com.nl.launcher.list.IndexedPinnedHeaderListViewAdapter;
import com.nl.launcher.setting.data.SettingData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drawer list adapter that groups items into rows of icons under category section headers.
 */
public final class CategoryAdapter extends IndexedPinnedHeaderListViewAdapter{
	
	    private Launcher mLauncher;
	    private ViewGroup mShortcutsAndWidgets;
		int mHeightGap;
	    int mWidthGap;
	    DeviceProfile grid;
	    
	    private List<String> categories = new ArrayList<String>();
	    /**
	     * Start row in mData of each category, paired with categories by index; ascending because
	     * rows are only ever appended.
	     */
	    private List<Integer> indexList = new ArrayList<Integer>();
	    
	    private String[] sections;
	    private Integer[] indexs;
	    private Map<String, Object> mMap = new HashMap<String, Object>();
	    /**
	     * List rows, each holding at most grid.allAppsNumCols items; getCount and getView work per
	     * row, not per item.
	     */
	    private ArrayList<ArrayList<ItemInfo>> mData = new ArrayList<ArrayList<ItemInfo>>();
	    
	    private int mChildWidth;
	    private int mChildheight;
	    private boolean isTowLine = false;
	    private int rightMargin = 0;
	    
	    private AppsCustomizePagedView mParent;
	    
		public CategoryAdapter(Launcher launcher, ViewGroup container) {
			this.mLauncher = launcher;
			this.mShortcutsAndWidgets = container;
			mParent = mLauncher.mAppsCustomizeContent;
			isTowLine = SettingData.getDrawerDisplayLabelAsTwoLines(mLauncher);
		}
		
		/**
		 * A new category, or the very first item, opens a fresh row and records where it starts.
		 * Otherwise the item goes into the last row, or into a new row once that row is full,
		 * whatever category was passed.
		 */
		public final void addCategory(String category, ItemInfo appinfo){
			if (mData.size() == 0 || !categories.contains(category)) {
				categories.add(category);
				ArrayList<ItemInfo> data = new ArrayList<ItemInfo>();
				data.add(appinfo);
				
                mData.add(data);
                indexList.add(mData.size() - 1);
			}else {
				ArrayList<ItemInfo> data = mData.get(mData.size() - 1);
				if (data.size() < grid.allAppsNumCols) {
					data.add(appinfo);
				}else {
					ArrayList<ItemInfo> data2 = new ArrayList<ItemInfo>();
					
					data2.add(appinfo);
					mData.add(data2);
					
				}
            }
		}
		
		public final void addCategory(String category, ArrayList<ItemInfo> appinfos){
			if (appinfos.size() > 0) {
				if (mData.size() == 0 || !categories.contains(category)) {
					categories.add(category);
					indexList.add(mData.size());
					// One row beyond the full ones is planned: with 4 columns, 5 items give max 2
					// (rows of 4 and 1), while 8 items give max 3 and the empty third row is
					// dropped below.
					int max = appinfos.size() / grid.allAppsNumCols + 1;
					for (int i = 0; i < max; i++) {
						ArrayList<ItemInfo> data = new ArrayList<ItemInfo>();
						
						for (int j = 0; j < grid.allAppsNumCols; j++) {
							if (grid.allAppsNumCols * i + j < appinfos.size()) {
								data.add(appinfos.get(grid.allAppsNumCols * i + j));
							}
						}
						if (data.size() > 0) {
							mData.add(data);
						}
					}
				}else {
					// For a known category, items fill the last row and spill into new rows, as in
					// the single-item overload.
					for (int i = 0; i < appinfos.size(); i++) {
						ItemInfo appinfo = appinfos.get(i);
						ArrayList<ItemInfo> data = mData.get(mData.size() - 1);
						if (data.size() < grid.allAppsNumCols) {
							data.add(appinfo);
						}else {
							ArrayList<ItemInfo> data2 = new ArrayList<ItemInfo>();
							
							data2.add(appinfo);
							mData.add(data2);
						}
					}
				}
			}
		}
		
		/**
		 * Slot width is the larger cell side, and height is 1.3 times cell height plus the
		 * drawer_vertical_cate_padding integer. Cells 100 wide and 120 tall with padding 10 give
		 * slots 120 by 166.
		 */
		public final void setCellDimensions(int widthGap, int heightGap, DeviceProfile grid) {
	        mWidthGap = widthGap;
	        mHeightGap = heightGap;
	        this.grid = grid;
	        
	        int width = Math.max(grid.cellHeightPx, grid.cellWidthPx);
	        
	        mChildWidth = width;
	        mChildheight = (int) (grid.cellHeightPx * 1.3
	                + mLauncher.getResources().getInteger(R.integer.drawer_vertical_cate_padding));
	        
	        // The margin is the gap between a created icon drawable's right bound and the slot
	        // width. A right bound of 96 in a 120 px slot gives 24, which is halved to 12 when
	        // config_desktop_grid_row is 4.
	        Drawable object = Utilities.createIconDrawable(mLauncher, null, 2);
	        rightMargin = Math.abs(object.getBounds().right - mChildWidth);
	        if (mLauncher.getResources().getInteger(R.integer.config_desktop_grid_row) == 4)
	            rightMargin /= 2;
	    }

		@Override
		public final int getCount() {
			return mData.size();
		}

		@Override
		public final Object getItem(int pos) {
			return mData.get(pos);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int pos, View convertView, ViewGroup parent) {
			View view;
			
			if(null == convertView){
				view = mLauncher.getLayoutInflater().inflate(R.layout.category_list_item, null);
				LinearLayout.LayoutParams fLayoutParams = new LinearLayout.LayoutParams(mChildWidth, mChildheight);
				fLayoutParams.weight = 1;
				fLayoutParams.rightMargin = rightMargin;
				ViewGroup linear = (ViewGroup) view;

				PagedViewIcon icon = null;
				for (int i = 0; i < grid.allAppsNumCols; i++) {
					icon = (PagedViewIcon) mLauncher.getLayoutInflater().inflate(R.layout.apps_customize_application, null);
					icon.setId(1000 + i);
					linear.addView(icon, fLayoutParams);
				}
			}else {
				view = convertView;
			}
			
			ArrayList<ItemInfo> datas = mData.get(pos);
			for (int i = 0; i < grid.allAppsNumCols; i++) {
				boolean hasApp = i < datas.size();
				
				View v = view.findViewById(1000 + i);
				if(hasApp) {
                    ItemInfo item = datas.get(i);
                    // A child that is not a PagedViewIcon, such as an earlier folder view, is
                    // swapped for a fresh one with the same id, so lookups by 1000 + i still find
                    // it.
                    if (item instanceof AppInfo) {
                    	if (!(v instanceof PagedViewIcon)) {
                    		((ViewGroup)view).removeView(v);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mChildWidth, mChildheight);
							layoutParams.weight = 1;
							layoutParams.rightMargin = rightMargin;
							v = mLauncher.getLayoutInflater().inflate(R.layout.apps_customize_application, null);
							v.setId(1000 + i);
							((ViewGroup)view).addView(v, i+1, layoutParams);
						}
                        ((PagedViewIcon) v).applyFromApplicationInfo((AppInfo) item, mParent);
                        v.setOnClickListener(mParent);
                    } else {
                    	((ViewGroup)view).removeView(v);
						// Folders always get a freshly built FolderIcon, even if the slot already
						// held one.
						v = FolderIcon.fromXml(R.layout.folder_icon, mLauncher, null,
	    	                    (FolderInfo) item);
	    	            ((FolderIcon)v).setTextVisible(true);
	    	            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mChildWidth, mChildheight);
	    	            layoutParams.weight = 1;
	    	            layoutParams.rightMargin = rightMargin;
	    	            v.setId(1000 + i);
	    	            ((FolderIcon)v).setFolderIconNameColor(SettingData.getDrawerIconLabelColor(mLauncher));
	    	            ((ViewGroup)view).addView(v, i+1, layoutParams);
                    }
                    v.setOnLongClickListener(mParent);
                    v.setOnTouchListener(mParent);
                    v.setOnKeyListener(mParent);
				}else {
					// Empty columns keep a PagedViewIcon bound to a blank AppInfo, with all
					// listeners cleared so the slot reacts to nothing.
					if (!(v instanceof PagedViewIcon)) {
						((ViewGroup)view).removeView(v);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mChildWidth, mChildheight);
						layoutParams.weight = 1;
						layoutParams.rightMargin = rightMargin;
						v = mLauncher.getLayoutInflater().inflate(R.layout.apps_customize_application, null);
						v.setId(1000 + i);
						((ViewGroup)view).addView(v, i+1, layoutParams);
					}
					((PagedViewIcon)v).applyFromApplicationInfo(new AppInfo(), mParent);
					v.setOnClickListener(null);
					v.setOnLongClickListener(null);
					v.setOnTouchListener(null);
					v.setOnKeyListener(null);
				}
			}
			// The title is sized to one cell and handed, with the row position, to the base
			// adapter's bindSectionHeader.
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setWidth(grid.cellWidthPx);
			title.setHeight(grid.cellHeightPx);
			if(Launcher.DRAWER_NIGHT_MODE){
				title.setTextColor(Color.WHITE);
			}
			bindSectionHeader(title, pos);
			return view;
		}
		
		@Override
		public final Object[] getSections() {
	        return sections;
	    }
		
		@Override
		public final int getPositionForSection(final int section) {
            if (section < 0 || section >= indexs.length) {
                    return 1;
            }
            return indexs[section];
        }

        @Override
        public final int getSectionForPosition(final int position) {
            if (position < 0 || position >= mData.size()) {
                    return -1;
            }
            
            int index = Arrays.binarySearch(indexs, position);
            
            return index >= 0 ? index : (-index) -2;
        }
        
        /**
         * Call this after the last addCategory; later additions reach the lookups only when it
         * runs again.
         */
        public final void makeSections() {
            int size = categories.size();
            sections = new String[size];
            for (int i = 0; i < size; i++) {
                    sections[i] = categories.get(i);
            }
            
            indexs = new Integer[indexList.size()];
            for (int i = 0; i < indexList.size(); i++) {
				indexs[i] = indexList.get(i);
			}
            setSectionIndexer(this);
        }
        
        /**
         * Yields the named category's start row, not its section number, or -1 if the name is
         * unknown.
         */
        public final int getSectionForString(String s){
        	return categories != null ? (categories.indexOf(s) >= 0 && categories.indexOf(s) < indexs.length) ? indexs[categories.indexOf(s)] : -1 : -1;
        }
		
		
		/**
		 * Counts items in flat order across the rows and returns the row holding the item at this
		 * position, so rows of 4, 4 and 2 put position 5 in row 1. A position past the end returns
		 * the item total, 10 here.
		 */
		public final int getSectionForChild(final int position) {	
			int count = 0;
			
			if(mData.size() <= 0){
				count = 0;
			}else{
				for(int i = 0; i < mData.size(); i++){
					ArrayList<ItemInfo> arrayList = mData.get(i);
					for (int j = 0; j < arrayList.size(); j++) {
						if(position == count){
							return i;
						}
						count++;
					}
				}
			}
			return count;
		}


}
