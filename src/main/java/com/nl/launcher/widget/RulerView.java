/*
 * Draws a vertical strip of index characters and turns a finger's vertical position on it into one
 * of those characters for an OnRulerChangeListener. The character set comes from the default
 * locale at construction and can be replaced through changeValue, where a leading "1" stands for a
 * recent-history icon. onSizeChanged and changeValue work out the row gap and content height from
 * the padded view height. onDraw lays the rows out with those values, and onTouchEvent uses the
 * same row pitch and a clamped scroll offset to map a touch to an index. lightRuler marks an index
 * range that is drawn opaque in the highlight color.
 */
package com.nl.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welrovan.nl.R;
import com.nl.launcher.Launcher;
import com.nl.launcher.setting.data.SettingData;

import java.util.Locale;

public class RulerView extends View {

	private float mUsableHeight;
	private float mStartY = 0;
	private float mEndY = 0;
	/**
	 * Vertical scroll offset applied when drawing; onTouchEvent keeps it between mUsableHeight -
	 * mValuesHeight and 0, so it stays 0 whenever all rows fit.
	 */
	private float mTranslateY = 0;
	private float mValuesHeight;
	private float mFontSize;
	private float mPositionY = 0;
	/**
	 * Extra space added under each row so the rows fill the usable height; 0 when they do not fit.
	 */
	private float mGap = 0;
	private String mValues;
	private Paint mTextPaint;
	private OnRulerChangeListener mListener;
	/**
	 * Shared by every instance; when true, a lightRuler call with single set highlights only the
	 * start index.
	 */
	public static boolean sSingleLetter = true;
	/**
	 * -1 in both bounds matches no row, since every row index is at least 0, so nothing is
	 * highlighted until lightRuler runs.
	 */
	private int mLightStart = -1;
	private int mLightEnd = -1;
	int mDefaultColor = 0;
	int mLightColor = 0;
	private PorterDuffColorFilter mBitmapFilter;
	private Bitmap mSuggestHistroyBitmap;
	private PorterDuffColorFilter mDefalutBitmapFilter;
	DrawFilter mDrawFilter = new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG);

	public RulerView(Context context) {
		super(context);
		initLabelView(context);
		initValues();
	}

	public RulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLabelView(context);
		initValues();
	}

	private final void initLabelView(Context context) {
	    mSuggestHistroyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_menu_recent_history);
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		// Highlight color: night mode forces white, and black falls back to the label color.
		mLightColor =  context.getResources().getColor(R.color.color_ruler);
		mDefaultColor = SettingData.getDrawerIconLabelColor(context);
		if(Launcher.DRAWER_NIGHT_MODE){
	         mLightColor = Color.WHITE;
	    }
		if(mLightColor == Color.BLACK){
		    mLightColor = mDefaultColor;
		}
		// The highlighted icon is tinted with the highlight color, the others with the label color
		// at alpha 100 of 255, matching the paint alpha used for plain letters.
		mBitmapFilter = new PorterDuffColorFilter(mLightColor, PorterDuff.Mode.SRC_IN);
		int color = Color.argb(100, Color.red(mDefaultColor), Color.green(mDefaultColor), Color.blue(mDefaultColor));
		mDefalutBitmapFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
		mTextPaint.setColor(mDefaultColor);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setAlpha(100);
	}

	private void initValues() {
		String language = Locale.getDefault().getLanguage();
		if (language.equals(Locale.KOREA.getLanguage())) {
			mValues = "@#ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
		} else if (language.equals("ru")) {
			mValues = "@#АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
		} else {
			 mValues = "@#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		}
		// Only the unpadded content height is known here; mGap stays 0 until onSizeChanged has a
		// measured height.
		mFontSize = getContext().getResources().getDimensionPixelSize(
				R.dimen.ruler_font_size);
		mValuesHeight = mValues.length() * mFontSize;
		mTextPaint.setTextSize(mFontSize);
	}

	/**
	 * Returns the view width and the last touch position in content coordinates, as set by
	 * onTouchEvent.
	 */
	public final int[] getPosition() {
		return new int[] { getWidth(), (int) mPositionY };
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
	}

	public final void changeValue(String string) {
		mValues = string;
		mTextPaint.setAlpha(100);
		// Clears the highlight, since old indexes would point at different characters in the new
		// set.
		mLightStart = -1;
		mLightEnd = -1;
		
		StringBuilder builder = new StringBuilder();
		// The "1" prefix puts the history icon at index 0 and shifts every letter down by one.
		if (SettingData.getDrawerRecentHistoryEnable(getContext()))
		{
		    builder.append("1");
		}
		builder.append(mValues);
		mValues = new String(builder);
		
		// Example: a usable height of 560 and 28 characters at font size 16 give 448, so gap = 112
		// / 28 = 4 and each 20 pixel row fills 560 exactly. Before layout the height is 0, so the
		// gap stays 0 until onSizeChanged recomputes it.
		mUsableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		mValuesHeight = mValues.length() * mFontSize;
		if (mValuesHeight < mUsableHeight && mValues.length() > 0) {
			mGap = (mUsableHeight - mValuesHeight) / mValues.length();
			mValuesHeight = mUsableHeight;
		} else {
			mGap = 0;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
	    
		float x = getWidth() / 2;
		float y = getPaddingTop();
		int l = 0;
		int t = (int) y;
		int r =  getWidth();
		int b = getHeight() - getPaddingBottom();

		// Clipping to the padded area and translating by the scroll offset make the rows scroll
		// with mTranslateY; the matching restore comes after the loop.
		canvas.save();
		canvas.clipRect(l, t, r, b);
		canvas.translate(0, mTranslateY);
		// Moves from the top edge to the first baseline, since drawText takes a baseline y.
		y += -mTextPaint.ascent();
		for (int i = 0; i < mValues.length(); i++) {
			String letter = mValues.substring(i, i + 1);
			// "1" marks the recent history entry, drawn as an icon
			if (TextUtils.equals("1", letter))
			{
			    int count = canvas.save();
			    float dstx = getWidth()/2, dsty = 0;
			    // Shrinks the icon to 80 percent around the horizontal center and top edge; the
			    // bitmap-filtering draw filter smooths the scaled bitmap, and the previous filter
			    // and canvas state are put back after the row.
			    canvas.scale(0.8f, 0.8f, dstx, dsty);
			    DrawFilter filter = canvas.getDrawFilter();
	            canvas.setDrawFilter(mDrawFilter);
			    if (i >= mLightStart && i <= mLightEnd)
                {
			        mTextPaint.setColorFilter(mBitmapFilter);
                    mTextPaint.setAlpha(255);
                    canvas.drawBitmap(mSuggestHistroyBitmap, (getWidth() - mSuggestHistroyBitmap.getWidth()) / 2, y - mSuggestHistroyBitmap.getHeight() / 2, mTextPaint);
                    mTextPaint.setColor(mDefaultColor);
                    mTextPaint.setAlpha(100);
                    mTextPaint.setColorFilter(null);
                }
                else
                {
                    mTextPaint.setColorFilter(mDefalutBitmapFilter);
                    canvas.drawBitmap(mSuggestHistroyBitmap, (getWidth() - mSuggestHistroyBitmap.getWidth()) / 2, y - mSuggestHistroyBitmap.getHeight() / 2, mTextPaint);
                    mTextPaint.setColorFilter(null);
                }
			    canvas.setDrawFilter(filter);
			    canvas.restoreToCount(count);
			    
			    // The icon row advances by the font size, like the letter rows, so touch indexes
			    // computed from the font size stay aligned.
			    y += mGap + mFontSize;
			}
			else
            {
			    if (i >= mLightStart && i <= mLightEnd)
                {
                    // The paint goes back to the label color and alpha 100 right after, so the
                    // following rows draw unhighlighted.
                    mTextPaint.setColor(mLightColor);
                    mTextPaint.setAlpha(255);
                    canvas.drawText(letter, x, y, mTextPaint);
                    mTextPaint.setColor(mDefaultColor);
                    mTextPaint.setAlpha(100);
                }
                else
                {
                    canvas.drawText(letter, x, y, mTextPaint);
                }
			    y += mGap + mFontSize;
            }
		}
		
		try {
			canvas.restore();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Same gap calculation as changeValue, run whenever the view is resized.
		mUsableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		mValuesHeight = mValues.length() * mFontSize;
		if (mValuesHeight < mUsableHeight && mValues.length() > 0) {
			mGap = (mUsableHeight - mValuesHeight) / mValues.length();
			mValuesHeight = mUsableHeight;
		} else {
			mGap = 0;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			int index = -1;
			invalidate();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = event.getY();
				mEndY = event.getY();
				setPressed(true);
				if(getAlpha() == 0)
					setAlpha(1);
				break;
			// Lift or cancel tells the listener to clear, then sends "cancel_ruler", and returns
			// before any index is computed.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if(mListener != null){
					mListener.removeRulerChange();
					mListener.onRulerChange("cancel_ruler");
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				mEndY = event.getY();
				setPressed(true);
				
				break;
			// Any other action resets the drag and sends "cancel_ruler" without calling
			// removeRulerChange.
			default:
				mStartY = 0;
				mEndY = 0;
				setPressed(false);
				if(mListener !=null){
					mListener.onRulerChange("cancel_ruler");
				}
				return true;
			}

			// The offset moves opposite to the finger: dragging down by 10 pixels lowers
			// mTranslateY by 10, and the clamp below keeps it in range.
			float delta = mEndY - mStartY;
			mTranslateY = mTranslateY - delta;
			mStartY = mEndY;

			if (mTranslateY > 0) {
				mTranslateY = 0;
			} else if (mTranslateY < mUsableHeight - mValuesHeight) {
				mTranslateY = mUsableHeight - mValuesHeight;
			}

			// The touch y is clamped to the padded area, then the scroll offset is removed to get
			// a content position.
			float needDrawY = event.getY() - getPaddingTop();
			if (needDrawY <= 0) {
				needDrawY = 0;
			} else if (needDrawY >= mUsableHeight) {
				needDrawY = mUsableHeight;
			}

			mPositionY = needDrawY - mTranslateY;
			// Example: with a 20 pixel row pitch, a touch 105 pixels below the top padding and an
			// offset of -40 give 145 / 20 = row 7; the result is then clamped to a valid index.
			index = (int) (mPositionY / (mFontSize + mGap));
			if (index < 0) {
				index = 0;
			} else if (index >= mValues.length()) {
				index = mValues.length() - 1;
			}

			if(mListener != null){
				mListener.onRulerChange(index >= 0 && index + 1 <= mValues.length() ? mValues.substring(index, index + 1) : "");
			}
		}
		return true;
	}

	public final void setOnRulerChangeListener(OnRulerChangeListener l) {
		mListener = l;
	}

	public final void lightRuler(String from, String to, boolean single) {
		// Matching uses the upper-cased arguments, so lower-case input finds upper-case entries; a
		// character absent from the set gives -1.
		int start = mValues.indexOf(from.toUpperCase());
		int end = mValues.indexOf(to.toUpperCase());
		// Compares the raw indexes with the stored adjusted ones and redraws only when they
		// differ.
		if (start != mLightStart || end != mLightEnd) {
			// Missing bounds fall back to index 0, and a start past the end resets the start to 0.
			// Example with the default set and no history prefix: from "b" to "d" gives start 3
			// and end 5.
			mLightStart = (start == -1 ? 0 : start);
			mLightEnd = (end != -1 ? end : 0);
			if (mLightStart > mLightEnd) {
				mLightStart = 0;
			}
			if (sSingleLetter && single) {
				mLightEnd = mLightStart;
			}
			invalidate();
		}
	}

	/**
	 * Receives the touched character, or "cancel_ruler" when a drag ends; on lift or cancel,
	 * removeRulerChange is called before that.
	 */
	public interface OnRulerChangeListener {
		public void onRulerChange(String value);
		public void removeRulerChange();
	}
}
