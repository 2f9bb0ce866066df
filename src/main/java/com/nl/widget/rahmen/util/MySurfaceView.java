/*
 * Shows one bitmap on a surface and lets the user move it with one finger, or scale and rotate it
 * with two. Touch events update the scale, rotation and offset fields and then call redraw, which
 * locks the surface canvas and paints through draw. surfaceCreated sets the starting scale to fit
 * the bitmap in the view, and that fit also sets how fast pinching scales and the upper scale
 * limit. loadWallpaper replaces the bitmap and resets the transform.
 */
package com.nl.widget.rahmen.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.nl.launcher.theme.store.util.WallpaperUtil;
import com.nl.launcher.util.IOUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
  // bitmap to track
  private Bitmap bitmap;
  private Paint paint;

  private float scale = 1.0f;
  /**
   * The scale that fits the bitmap in the view; pinch sensitivity is divided by it so zooming
   * feels the same for any image size.
   */
  private float fitScale = 1.0f;
  private float rotation = 0.0f;
  private float bitmapWidth;
  private float bitmapHeight;

  private float offsetX;
  private float offsetY;

  // map to store all the active touch points
  private HashMap<Integer, TouchPoint> pointers = new HashMap<Integer, TouchPoint>();

  // distance between pointers
  private float pinchDistance = 0;
  /**
   * Limits on scale. The maximum is reset to twice the fit scale when the surface is created, and
   * clearMinScale drops the minimum to zero.
   */
  private float minScale = 0.5f;
  private float maxScale = 2.0f;

  public MySurfaceView(Context context) {
    super(context);
    getHolder().addCallback(this);

    paint = new Paint();
    paint.setAntiAlias(true);
    // A blank 1000x2000 placeholder, so draw has dimensions to work with before any wallpaper is
    // loaded.
    bitmap = Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888);
    resetTransform();
  }

  public MySurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    getHolder().addCallback(this);

    paint = new Paint();
    paint.setAntiAlias(true);
    bitmap = Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888);
    resetTransform();
  }

  public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    getHolder().addCallback(this);

    paint = new Paint();
    paint.setAntiAlias(true);
    bitmap = Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888);
    resetTransform();
  }

  public final void clearMinScale(){
    this.minScale = 0;
  }

  /**
   * Decodes the image from the stream and connection that WallpaperUtil provides; the finally
   * block closes the stream and disconnects whatever was opened.
   */
  public final void loadWallpaper(Uri uri) {
    InputStream is = null;
    HttpURLConnection conn = null;
    try {
      Pair pair = WallpaperUtil.readWallpaper(getContext(), uri);
      is = (InputStream) pair.first;
      conn = (HttpURLConnection) pair.second;

      bitmap = BitmapFactory.decodeStream(is);
      // An undecodable image is reported with a toast and swapped for a blank placeholder; the
      // transform fields are left as they were.
      if (bitmap == null) {
          Toast.makeText(getContext(), "Invalid Photo", Toast.LENGTH_LONG).show();
          bitmap = Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888);
      } else {
          resetTransform();
      }
    } finally {
      IOUtil.close(is);
      if(conn != null) {
        conn.disconnect();
      }
    }
  }

  /**
   * Also records the bitmap's size, which draw and surfaceCreated use to center and fit it.
   */
  private void resetTransform() {
    scale = 1.0f;
    rotation = 0;
    pinchDistance = 0;
    offsetX = 0;
    offsetY = 0;
    bitmapHeight = bitmap.getHeight();
    bitmapWidth = bitmap.getWidth();
  }

  @Override
  public void draw(Canvas canvas) {
    paint.setColor(Color.BLACK);
    canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);

    float width = bitmapWidth * scale;
    float height = bitmapHeight * scale;

    // For example, a 1000-wide bitmap at scale 0.96 is 960 wide, so in a 1080-wide view left is
    // (1080-960)/2 = 60.
    float left = (this.getWidth() - width) / 2;
    float top = (this.getHeight() - height) / 2;

    Matrix mat0 = new Matrix();
    mat0.setTranslate(left, top);

    Matrix mat1 = new Matrix();
    mat1.setScale(scale, scale);

    Matrix mat2 = new Matrix();
    mat2.setRotate(rotation, this.getWidth() / 2, this.getHeight() / 2);

    Matrix mat3 = new Matrix();
    mat3.setTranslate(this.offsetX, this.offsetY);

    Matrix concat1 = new Matrix();
    // setConcat(a, b) applies b first, so the scale takes effect before the centering translate.
    concat1.setConcat(mat0, mat1);

    Matrix concat2 = new Matrix();
    concat2.setConcat(mat2, concat1);

    Matrix concat3 = new Matrix();
    // The offset is applied last, so panning moves the image in screen space no matter how it is
    // rotated.
    concat3.setConcat(mat3, concat2);

    canvas.drawBitmap(bitmap, concat3, paint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    final int action = ev.getAction();
    int actionCode = action & MotionEvent.ACTION_MASK;
    // The action's index bits give the pointer index; the map is keyed by the pointer id, which
    // stays the same while other fingers come and go.
    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    int pointerId = ev.getPointerId(pointerIndex);

    switch(actionCode) {
    case MotionEvent.ACTION_DOWN:
    case MotionEvent.ACTION_POINTER_DOWN: {
      pointers.put(pointerId, new TouchPoint(ev.getX(pointerIndex), ev.getY(pointerIndex)));
      // A third finger makes the size 3, and moves are then ignored until fingers are lifted back
      // to two or one.
      if(pointers.size() == 2){
          // Distance between the two tracked pointers is the baseline for the pinch; later moves
          // compare against it.
          TouchPoint[] points = pointers.values().toArray(new TouchPoint[2]);
          this.pinchDistance = TouchPoint.distance(points[0], points[1]);
      }
      break;
    }

    case MotionEvent.ACTION_UP:
      // The last finger lifting ends the gesture, so every tracked point is dropped.
      pointers.clear();
      break;

    case MotionEvent.ACTION_POINTER_UP: {
      pointers.remove(Integer.valueOf(pointerId));
      break;
    }

    case MotionEvent.ACTION_MOVE: {
      // Copies the current position into prev and stores the new one, so each move compares
      // against the position from the previous event.
      for (int id : pointers.keySet()) {

        try {
          TouchPoint point = pointers.get(id);
          float x = ev.getX(ev.findPointerIndex(id));
          float y = ev.getY(ev.findPointerIndex(id));
          point.prevX = point.x;
          point.prevY = point.y;
          point.moved = true;
          point.x = x;
          point.y = y;
        }
        catch (Exception e) {
          // If a tracked id is missing from this event, updating stops here and the remaining
          // points keep their old positions.
          break;
        }
      }

      // With a single pointer the array has length 2 and points[1] is null, which is why the null
      // checks follow.
      TouchPoint[] points = pointers.values().toArray(new TouchPoint[2]);
      if(pointers.size() == 2){
        TouchPoint t1 = points[0];
        TouchPoint t2 = points[1];
        if ((t1 != null) && (t2 != null)){
          float l = TouchPoint.distance(t1, t2);

          // The change in finger spread is divided by 500/fitScale; with fitScale 0.5, spreading
          // the fingers by 100 px adds 0.1 to the scale.
          scale += ((l - pinchDistance) / (500.0f / fitScale));
          // A step that would go past minScale or maxScale is undone, so the scale stays where it
          // was.
          if(scale > maxScale || scale < minScale) scale -= ((l - pinchDistance) / (500.0f / fitScale));

          pinchDistance = l;

          float r = 0;
          if(t1.moved || t2.moved){
            // The angle of the line between the two fingers, before and after the move; the
            // difference in degrees is added to the rotation.
            double rn = Math.atan2(t1.prevY - t2.prevY, t1.prevX - t2.prevX);
            double rp = Math.atan2(t1.y - t2.y, t1.x - t2.x);
            r = (float) Math.toDegrees(rp - rn);
            float newRotation = rotation + r;
            // A new total within half a degree of zero is discarded, and the previous rotation is
            // kept.
            if(Math.abs(newRotation) > 0.5){
                rotation = newRotation;
            }
          }
          redraw();
        }
      }
      else if(pointers.size() == 1){
        TouchPoint t1 = points[0];

        if ((t1 != null) && t1.moved) {
          // One finger pans the image by how far it moved since the last event.
          offsetX += t1.x - t1.prevX;
          offsetY += t1.y - t1.prevY;
        }
        redraw();
      }

      break;
    }
    }

    return true;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      // Repaints whenever the surface size or format changes, including right after it is created.
      redraw();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
	  // The view size is known here; for a 1080x1920 view and a 1000x2000 bitmap the scale is
	  // min(0.96, 1.08) = 0.96, and maxScale becomes 1.92.
	  scale = Math.min(this.getHeight() / bitmapHeight, this.getWidth() / bitmapWidth);
	  fitScale = scale;
	  maxScale = scale *2;
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Frees the bitmap's pixel memory once the view leaves the window.
    if (bitmap != null) {
      if (!bitmap.isRecycled()) {
        bitmap.recycle();
      }
      bitmap = null;
    }
  }

  private void redraw() {
    SurfaceHolder holder = getHolder();
    // If no surface exists, lockCanvas gives null, draw then throws inside the try, and posting is
    // skipped.
    Canvas c = holder.lockCanvas();
    try {
      synchronized (holder) {
          draw(c);
      }
    } catch(Exception e){
    	e.printStackTrace();
    } finally {
      if (c != null) {
        holder.unlockCanvasAndPost(c);
      }
    }
  }

}
