/*
 * Shows a photo frame widget: the saved framed image for its widget id, or the bare frame drawable
 * until a photo is set. Tapping it opens photo selection for that id. While attached to a window
 * it listens for the update broadcast sent after a crop is saved and rebinds from the store.
 */
package com.nl.widget.rahmen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.welrovan.nl.R;
import com.nl.launcher.LauncherKKWidgetHostView;
import com.nl.widget.rahmen.util.BitmapFileUtil;
import com.nl.widget.rahmen.util.FrameConfig;
import com.nl.widget.rahmen.util.FrameConfigStore;

public final class RahmenHostView extends LauncherKKWidgetHostView {
    
    public static String ACTION_SHOW_RAHMEN_UPDATE_EVENT = "com.nl.rahmen.ACTION_SHOW_RAHMEN_UPDATE_EVENT";
    public static String ACTION_SELECT_RAHMEN_TO_PHOTO = "com.nl.rahmen.ACTION_SELECT_RAHMEN_TO_PHOTO";
    public static String EXTRA_WIDGET_ID = "widget_id";
    public static String EXTRA_IS_DROP_WIDGET = "is_drop_widget";
    public static int INVALID_ID = -1;
    public static int REQUEST_CODE = 1201;
    /**
     * Set from the constructor argument; it is both the store key and the extra passed to photo
     * selection.
     */
    private int widgetId = INVALID_ID;
    private FrameConfigStore rahmenStore;
    private View frameView;

    public RahmenHostView(Context context, int id) {
        super(context);
        widgetId = id;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        frameView = inflater.inflate(R.layout.rahmen_photo_widget, this);
        frameView.findViewById(R.id.frame_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	startSelectPhoto(RahmenHostView.this.getContext(), widgetId);
            }
        });
        rahmenStore = new FrameConfigStore(context);
        
        FrameConfig setting = rahmenStore.getFrame(widgetId);
        if (setting != null){
        	bindRahmen(setting);
        }
    }
    
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
			    return;
			}
			
			String action = intent.getAction(); 
			// The broadcast carries no widget id, so every attached host reloads its own config.
			if (TextUtils.equals(action, ACTION_SHOW_RAHMEN_UPDATE_EVENT)){
				FrameConfig setting = rahmenStore.getFrame(widgetId);
				if (setting != null){
					bindRahmen(setting);
				}
			}
		}
    };
    
    public static void startSelectPhoto(Context context, int widgetId){
    	Intent intent = new Intent(context, SelectPhotoHideActivity.class);
    	intent.putExtra(EXTRA_WIDGET_ID, widgetId);
    	context.startActivity(intent);
    }
    
    
    /**
     * Shows the first stored file when there is one. An empty file list throws
     * IndexOutOfBoundsException, which is caught and leaves bg null, so the frame's front drawable
     * is shown instead, just as for an empty path.
     */
    protected void bindRahmen(FrameConfig setting) {
        String bg = null;
        try{
        	bg = setting.getFiles().get(0);
        }catch(IndexOutOfBoundsException e){
        	
        }
    	ImageView rahmen = (ImageView)frameView.findViewById(R.id.rahmen);
    	if (bg == null || bg.equals("")){
            int[] resources = CropPhotoActivity.getFrameResources(setting.getTitle());
    	    rahmen.setImageResource(resources[0]);
    	}else{
            Bitmap bitmap = BitmapFileUtil.loadBitmap(getContext(), bg);
    	    rahmen.setImageBitmap(bitmap);
    	}
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on every attach, as it is unregistered when detached from the window.
        IntentFilter filter = new IntentFilter(ACTION_SHOW_RAHMEN_UPDATE_EVENT);
        getContext().registerReceiver(updateReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Unregistering a receiver that was never registered throws, and that is swallowed here.
    	try{
    		getContext().unregisterReceiver(updateReceiver);
    	}catch (Exception e){
    		
    	}
    }
}
