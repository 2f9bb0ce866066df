/*
 * Lets the user pick a frame style for a frame widget from a grid of two choices. Picking one
 * saves a new FrameConfig holding the widget id and the chosen title. It then broadcasts
 * ACTION_SELECT_RAHMEN_TO_PHOTO with the widget id and drop flag taken from the launching intent,
 * and closes. launch starts it with those two extras.
 */
package com.nl.widget.rahmen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.nl.R;
import com.nl.widget.rahmen.util.FrameConfig;
import com.nl.widget.rahmen.util.FrameConfigStore;

import java.util.ArrayList;
import java.util.List;

public class SelectRahmenActivity extends Activity {

    private GridView gridView;
    private List<RahmenItem> rahmenItems = new ArrayList<RahmenItem>();
    private RahmenGridAdapter gridAdapter;
    private float density;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rahemn_selelct_activity);
        
        // These names are the titles getFrameResources matches, so renaming one here leaves that
        // frame with no drawables.
        RahmenItem rahmenItem = new RahmenItem();
        rahmenItem.setName("Love");
        rahmenItem.setImageRes(R.drawable.photo_frame_heart_front);
        rahmenItem.setSizeLabel("4X3");
        rahmenItems.add(rahmenItem);
        
        rahmenItem = new RahmenItem();
        rahmenItem.setName("Frame");
        rahmenItem.setImageRes(R.drawable.photo_frame_rectangle_front);
        rahmenItem.setSizeLabel("4X3");
        rahmenItems.add(rahmenItem);
        
        gridView = (GridView)findViewById(R.id.rahmen_grid);
        // Kept for the item height set in the adapter.
        density = getResources().getDisplayMetrics().density;
        gridAdapter = new RahmenGridAdapter();
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(itemClickListener);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	com.nl.analytics.EventLogger.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	com.nl.analytics.EventLogger.onPause(this);
    }
    
    private final class RahmenGridAdapter extends BaseAdapter{
        
        @Override
        public int getCount() {
            return rahmenItems.size();
        }

        @Override
        public Object getItem(int position) {
            return rahmenItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are reused; only a new one gets layout params, with a fixed height of 100 dp,
            // for example 200 px at density 2.
            if (convertView == null){
                LayoutInflater inflater = LayoutInflater.from(SelectRahmenActivity.this);
                convertView = inflater.inflate(R.layout.rahmen_item, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                convertView.getLayoutParams().height = (int)(100 * density);
            }
            
            RahmenItem rahmenItem = rahmenItems.get(position);
            ImageView rahmenType = (ImageView)convertView.findViewById(R.id.rahmen_type);
            rahmenType.setImageResource(rahmenItem.getImageRes());
            TextView size = (TextView)convertView.findViewById(R.id.size);
            size.setText(rahmenItem.getSizeLabel());
            
            // The click listener reads the item back from this tag rather than by position.
            convertView.setTag(rahmenItem);
            return convertView;
        }
        
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RahmenItem info = (RahmenItem) view.getTag();
            String rahmen = info.getName();
            // Missing extras default to widget id 0 and a non-drop.
            int widgetId = SelectRahmenActivity.this.getIntent().getIntExtra(RahmenHostView.EXTRA_WIDGET_ID, 0);
            boolean isDropWidget = SelectRahmenActivity.this.getIntent().getBooleanExtra(RahmenHostView.EXTRA_IS_DROP_WIDGET, false);
        	Context context = SelectRahmenActivity.this;
            FrameConfigStore store = new FrameConfigStore(context);
            // A new config with only id and title; CropPhotoActivity later adds the image file to
            // it.
            FrameConfig setting = new FrameConfig();
            setting.setId(widgetId);
            setting.setTitle(rahmen);
            store.saveFrame(setting);
            
            Intent intent = new Intent(RahmenHostView.ACTION_SELECT_RAHMEN_TO_PHOTO);
            intent.putExtra(RahmenHostView.EXTRA_WIDGET_ID, widgetId);
            intent.putExtra(RahmenHostView.EXTRA_IS_DROP_WIDGET, isDropWidget);
            sendBroadcast(intent);
            
            SelectRahmenActivity.this.finish();
        }
    };
    
    /**
     * Plain holder for one grid entry: its title, the drawable shown in the grid and a size label.
     */
    public final class RahmenItem{
        private String name;
        private int imageRes;
        private String sizeLabel;
        
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public int getImageRes() {
            return imageRes;
        }
        public void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }
        public String getSizeLabel() {
            return sizeLabel;
        }
        public void setSizeLabel(String sizeLabel) {
            this.sizeLabel = sizeLabel;
        }
    }
    
    /**
     * Opens the picker for a widget; isDropWidget is only passed through to the broadcast sent
     * after a pick.
     */
    public static void launch(Activity activity, int widgetId, boolean isDropWidget){
    	Intent intent = new Intent(activity, SelectRahmenActivity.class);
    	intent.putExtra(RahmenHostView.EXTRA_WIDGET_ID, widgetId);
    	intent.putExtra(RahmenHostView.EXTRA_IS_DROP_WIDGET, isDropWidget);
    	activity.startActivity(intent);
    }
}
