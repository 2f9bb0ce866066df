/*
 * Button that shows one of three states, idle, downloading with a progress bar, or downloaded, by
 * drawing its own centered label and background. The three drawables and the label color come from
 * XML attributes when they are set, and from resource defaults otherwise. Callers move it between
 * states with setState and setProgress, which schedule a redraw, and a click reports the current
 * state to the OnStateClickListener. Its wrap-content size comes from the width of the downloaded
 * label's text.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.welrovan.theme.R;

public class DownLoadButton extends AppCompatButton {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DONE_DOWNLOADED = 2;

    /**
     * Expected to be one of the STATE_ constants; any other value draws an empty label.
     */
    private int state;

    /**
     * Treated as a percentage (0 to 100) of the measured width in the downloading state.
     */
    private int progress;
    private Paint textPaint;
    private int textColor;
    private Drawable idleDrawable, progressDrawable, doneDrawable;

    private OnStateClickListener listener;

    public DownLoadButton(Context context) {
        this(context, null);
    }

    public DownLoadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownLoadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        state = STATE_IDLE;
        progress = 0;

        // Reads the custom attributes; only indices that are actually present come back from
        // getIndexCount/getIndex.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.theme_r, defStyle, 0);

        idleDrawable = getResources().getDrawable(R.drawable.h);
        progressDrawable = getResources().getDrawable(R.drawable.g);
        doneDrawable = getResources().getDrawable(R.drawable.f);

        // Each attribute present in XML replaces the default drawable set just above; absent ones
        // keep the resource defaults.
        int indexCount = a.getIndexCount();
        int index;
        for (int i = 0; i < indexCount; i++) {
            index = a.getIndex(i);
            if (index == R.styleable.theme_r_dlbIdle) {
                idleDrawable = a.getDrawable(index);
            } else if (index == R.styleable.theme_r_dlbProgress) {
                progressDrawable = a.getDrawable(index);
            } else if (index == R.styleable.theme_r_dlbDone) {
                doneDrawable = a.getDrawable(index);
            } else if (index == R.styleable.theme_r_dlbTextColor) {
                textColor = a.getColor(index,
                        getResources().getColor(R.color.c));
            }
        }
        setTextColor(getResources().getColor(R.color.b));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // The text size is copied once here, so a later setTextSize on the button does not change
        // the drawn label.
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(textColor);

        state = STATE_IDLE;

        setGravity(Gravity.CENTER);
        // The click passes along whatever state is current at that moment, leaving the caller to
        // decide what a click means for it.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onStateClick(state);
            }
        });
    }

    /**
     * postInvalidate schedules the redraw, so this can be called from a background thread as well
     * as the UI thread.
     */
    public void setState(int state) {
        this.state = state;
        postInvalidate();
    }

    /**
     * Takes effect on the next draw and is only visible while the state is STATE_DOWNLOADING.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        final Rect bounds = new Rect();
        // The downloaded label's text bounds set the natural size whenever a dimension is not
        // EXACTLY.
        final String maxText = getResources().getString(R.string.g);
        textPaint.getTextBounds(maxText, 0, maxText.length(), bounds);

        int newWidth = 0, newHeight = 0;

        // With an exact spec, the given size is used as is.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            newWidth = widthSpecSize;
        } else {
            // AT_MOST and UNSPECIFIED both give text width plus horizontal padding, with no
            // clamping to the spec size.
            newWidth = bounds.width() + getPaddingLeft() + getPaddingRight();
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            newHeight = heightSpecSize;
        } else {
            newHeight = bounds.height() + getPaddingTop() + getPaddingBottom();
        }

        setMeasuredDimension(newWidth, newHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String text = "";
        int themePrgWidth;
        Rect rect;

        switch (state) {
            case STATE_IDLE:
                text = getResources().getString(R.string.f);
                // Returning to idle also zeroes progress, so a later download starts its bar from
                // empty.
                progress = 0;
                setBackgroundDrawable(idleDrawable);
                break;
            case STATE_DOWNLOADING:
                text = "Downloading...";
                // Bar width grows with progress; for example, a 200 px wide button at progress 45
                // gets a 90 px bar.
                themePrgWidth = (int) (getMeasuredWidth() * ((double) progress / 100.0));
                rect = new Rect(0, 0, themePrgWidth, getMeasuredHeight());
                progressDrawable.setBounds(rect);
                progressDrawable.draw(canvas);
                break;
            case STATE_DONE_DOWNLOADED:
                text = getResources().getString(R.string.g);
                setBackgroundDrawable(doneDrawable);
                break;
        }

        rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centers the text box vertically; with height 100, top -30 and bottom 8 the baseline is
        // (100 - 8 - 30) / 2 + 30 = 61, so the glyphs span 31 to 69 around 50.
        int baseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top;
        // Horizontal start is half the leftover width, e.g. (200 - 80) / 2 = 60 for 80 px of text.
        canvas.drawText(text, (getMeasuredWidth() - rect.width()) / 2, baseline,
                textPaint);
    }

    public void setListener(OnStateClickListener listener) {
        this.listener = listener;
    }

    public interface OnStateClickListener {
        public void onStateClick(int state);
    }
}
