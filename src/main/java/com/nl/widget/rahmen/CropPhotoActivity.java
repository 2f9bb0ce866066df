/*
 * Lets the user place a photo inside a photo frame and saves the framed result for a frame widget.
 * onCreate loads the widget's FrameConfig, picks the frame and mask drawables by its title, and
 * loads the photo from the intent's data URI into the panel. The action button renders the panel,
 * crops a mask-sized piece from its centre, cuts it with the mask and lays the frame over it. It
 * then saves the image, records the file as the config's first file and broadcasts an update.
 * Either button ends the activity.
 */
package com.nl.widget.rahmen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.welrovan.nl.R;
import com.nl.widget.rahmen.util.BitmapFileUtil;
import com.nl.widget.rahmen.util.FrameConfig;
import com.nl.widget.rahmen.util.FrameConfigStore;
import com.nl.widget.rahmen.util.MySurfaceView;

import java.util.List;

public class CropPhotoActivity extends Activity {
    
	private MySurfaceView photoPanel;
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			// Only the action button saves; cancel skips straight to finish.
			if (view.getId() == R.id.action){
				Bitmap mask = BitmapFactory.decodeResource(getResources(), maskRes);
				MySurfaceView panel = photoPanel;
				int paintWidth = panel.getWidth();
				int paintHeight = panel.getHeight();
				// Renders the panel's current content into an offscreen bitmap of the panel's
				// size.
				Bitmap bitmap = Bitmap.createBitmap(paintWidth, paintHeight, Bitmap.Config.ARGB_8888);
		        Canvas canvas = new Canvas(bitmap);
		        panel.draw(canvas);
		        
		        // Centre crop the size of the mask: a 1000x800 panel with a 600x400 mask gives
		        // origin (200, 200). The panel must be at least mask-sized, or the origin goes
		        // negative and createBitmap throws.
		        int x = (bitmap.getWidth() - mask.getWidth()) / 2;
		        int y = (bitmap.getHeight() - mask.getHeight()) / 2;
		        Bitmap resovePhoto = Bitmap.createBitmap(bitmap, x, y, mask.getWidth(), mask.getHeight());

		        resovePhoto = pressBitmap(resovePhoto, mask, new Rect(0, 0, mask.getWidth(), mask.getHeight()));// 缩放照片并用遮罩去掉相框外的部分
                int resId2 = frameRes;
                Bitmap front = BitmapFactory.decodeResource(getResources(), resId2);
                // The result is sized like the frame. The photo is drawn first at the origin and
                // the frame on top, so the photo shows only where the frame is transparent.
                Bitmap resultA = Bitmap.createBitmap(front.getWidth(), front.getHeight(), Bitmap.Config.ARGB_8888);
                
                Canvas canvasA = new Canvas(resultA);  
                Matrix matrixA = new Matrix();   
                canvasA.drawBitmap(resovePhoto, matrixA, null);
                canvasA.drawBitmap(front, matrixA, null);
                
                //保存文件
                String fileName = BitmapFileUtil.saveBitmapToFile(CropPhotoActivity.this, resultA);
                // Only the first file slot is used: an existing image file is deleted from app
                // storage and replaced, otherwise the new name is added.
                List<String> files = rahmenSetting.getFiles();
                if (files.size() > 0){
                    String oldFile = files.get(0);
                    deleteFile(oldFile);
                    files.set(0, fileName);
                }else{
                    files.add(fileName);
                }
                rahmenSetting.setFiles(files);
                store.saveFrame(rahmenSetting);
                
                // RahmenHostView reloads its frame from the store when it gets this, so the config
                // has to be saved before sending.
                Intent i = new Intent(RahmenHostView.ACTION_SHOW_RAHMEN_UPDATE_EVENT);
                sendBroadcast(i);

                // Bitmaps are recycled only after the file has been written.
                if (mask != null && !mask.isRecycled()) {
                    mask.recycle();
                }
                if (resovePhoto != null && !resovePhoto.isRecycled()) {
                    resovePhoto.recycle();
                }
                
                if (front != null && !front.isRecycled()) {
                    front.recycle();
                }
                
                if (resultA != null && !resultA.isRecycled()) {
                    resultA.recycle();
                }
			}
			finish();
		}
	};
	
	private FrameConfigStore store;
	private FrameConfig rahmenSetting;
	private int widgetId;
	private int frameRes;
	private int maskRes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rahmen_crop_photo);
        uri = this.getIntent().getData();
        widgetId = this.getIntent().getIntExtra(RahmenHostView.EXTRA_WIDGET_ID, 0);
        store = new FrameConfigStore(this);
        rahmenSetting = store.getFrame(widgetId);
        // No frame has been chosen for this widget, so there is nothing to crop onto.
        if (rahmenSetting == null){
        	this.finish();
        	return;
        }
        
        // An unknown title gives 0 for both drawables.
        int[] resources = getFrameResources(rahmenSetting.getTitle());
        frameRes = resources[0];
        maskRes = resources[1];
        
        photoPanel = (MySurfaceView)findViewById(R.id.rahmen_panel);
        ImageView rahmenBg = (ImageView)findViewById(R.id.rahmen);
        rahmenBg.setImageResource(frameRes);
        Button action = (Button)findViewById(R.id.action);
        action.setOnClickListener(clickListener);
        Button cancel = (Button)findViewById(R.id.cancel);
        cancel.setOnClickListener(clickListener);
        //极限状态去掉，图片大小小于控件不支持
        photoPanel.clearMinScale();
        
        photoPanel.loadWallpaper(uri);
    }
    
    /**
     * Draws the photo into rect on a new bitmap of the photo's size, then draws the mask stretched
     * over it with DST_OUT, which keeps the photo only where the mask is transparent. The input
     * photo is recycled and the new bitmap returned. With a null photo, a null mask or a recycled
     * mask, the input comes back unchanged.
     */
    private static Bitmap pressBitmap(Bitmap resovePhoto, Bitmap mask, Rect rect) {
    	if (null != resovePhoto && null != mask && !mask.isRecycled()){
    		int oldW = resovePhoto.getWidth();
    		int oldH = resovePhoto.getHeight();
    		//把原图画到新的里面
    		Bitmap temp = Bitmap.createBitmap(oldW, oldH, Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(temp); 
    		Paint paint = new Paint();
    		int w = mask.getWidth();
    		int h = mask.getHeight();
    		canvas.drawBitmap(resovePhoto, new Rect(0, 0, oldW, oldH), rect, paint);
    		
    		//需要使用mask绘制遮罩层
    		Rect maskRect = new Rect(0, 0, w, h);
    		temp.setHasAlpha(true);
    		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    		canvas.drawBitmap(mask, maskRect, new Rect(0, 0, oldW, oldH), paint);
    		if (!resovePhoto.isRecycled()){
    			resovePhoto.recycle();
    		}
    		resovePhoto = temp;
    	}
    	return resovePhoto;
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
    
    private Uri uri;
	
	/**
	 * Maps a frame title to {front drawable, mask drawable}; the titles must match the names
	 * SelectRahmenActivity stores.
	 */
	public static int[] getFrameResources(String frameTitle){
		int[] resouces = new int[2];
		if (frameTitle.equals("Love")){
			resouces[0] = R.drawable.photo_frame_heart_front;
			resouces[1] = R.drawable.photo_frame_heart_mask;
		}else if (frameTitle.equals("Frame")){
			resouces[0] = R.drawable.photo_frame_rectangle_front;
			resouces[1] = R.drawable.photo_frame_rectangle_mask;
		}
		return resouces;
	}
}
