/*
 * Turns an ImageView into a button that opens a drop-down list and reports the picked item. A
 * click goes to the listener set by setOnClickListener when the view is not selected and one is
 * set; otherwise it opens or closes the popup. Picking a row stores the position as the selection,
 * passes the adapter item to the OnDropDownListener and dismisses the popup, and the next show
 * restores that selection. Popup width, list style and allowed menu entries come from the
 * SpinnerPopup attributes, and checkItems filters an item list against those entries.
 */
package com.nl.launcher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.nl.analytics.EventLogger;
import com.nl.launcher.R;
import com.nl.launcher.setting.data.SettingData;

import java.util.ArrayList;
import java.util.Arrays;

public class SimpleSpinner extends ImageView implements View.OnClickListener {

    private DropdownPopup mPopup;
    /**
     * -1 until a row is picked or setSelection is called; measureContentWidth treats it as 0.
     */
    private int mNextSelectedPosition = -1;
    private int mDropDownWidth;
    private ListAdapter mTempAdapter;
    private int mListViewStyle;
    private ViewGroup mMeasureParent;
    private Rect mTempRect = new Rect();
    private CharSequence[] mMenuItem;
    private OnClickListener mClickListener = null;
    private OnDropDownListener mDropDownListener = null;
    
    public SimpleSpinner(Context context)
    {
        this(context, null);
    }
    
    public SimpleSpinner(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SimpleSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The view registers itself as its own click listener; the overridden setOnClickListener
        // only stores the caller's listener, so onClick always decides first.
        super.setOnClickListener(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpinnerPopup, defStyle, 0);
        // Attribute index 3 is read as the popup width, index 0 as a list style resource and index
        // 4 as the allowed menu entries.
        mDropDownWidth = a.getLayoutDimension(3,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mListViewStyle = a.getResourceId(0, 0);
        // A non-zero style wraps the context in that theme, for the popup only.
        Context popupContext = (mListViewStyle != 0) ? new ContextThemeWrapper(context,
                mListViewStyle) : context;
        mMenuItem = a.getTextArray(4);
        final DropdownPopup popup = new DropdownPopup(popupContext, attrs, defStyle);
        popup.setBackgroundDrawable(getResources().getDrawable(
                com.welrovan.nl.R.drawable.popup_window_bg));
        a.recycle();
        mPopup = popup;
    }
    
    @Override
    public void onClick(View v)
    {
        if (!v.isSelected() && mClickListener != null)
        {
            mClickListener.onClick(v);
            
        }
        else
        {
            toggleDropDownList(v);
            // Logging runs in a try, so a failure there cannot affect the toggle that already
            // happened.
            try {
            	EventLogger.logEvent(getContext(), "Drawer", "userClick3dropToOpenDrawerMenu");
            } catch (Exception ex) {
			}
        }
    }
    
    public final void toggleDropDownList(View anchor)
    {
        if (!mPopup.isShowing())
        {
            // On API levels below 16 with the notification bar hidden, the popup is anchored to
            // the parent view instead.
            if (Build.VERSION.SDK_INT < 16 && SettingData.getDesktopHideNotificationBar(getContext()))
            {
                anchor = (View) anchor.getParent();
            }
            mPopup.setAnchorView(anchor);
            mPopup.show();
        }
        else
        {
            mPopup.dismiss();
        }
    }
    
    public final boolean isShowing()
    {
        return mPopup != null && mPopup.isShowing();
    }
    
    public final void closeDropDownList()
    {
        if (mPopup != null && mPopup.isShowing())
        {
            mPopup.dismiss();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l)
    {
        mClickListener = l;
    }
    
    public final void setOnDropDownListener(OnDropDownListener l)
    {
        mDropDownListener = l;
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Dismissing here keeps the popup from staying open after its anchor has left the window.
        if (mPopup != null && mPopup.isShowing())
        {
            mPopup.dismiss();
        }
    }
    
    public final void setSpinnerAdapter(SimpleDropDownAdapter adapter)
    {
        // The adapter is also kept for width measurement and for looking up the clicked item.
        mTempAdapter = adapter;
        mPopup.setAdapter(adapter);
    }
    
    public final void setSelection(int position)
    {
        // Only stores the position; the popup shows it the next time it opens.
        mNextSelectedPosition = position;
        requestLayout();
        invalidate();
    }
    
    public final int getSelectedItemPosition()
    {
        return mNextSelectedPosition;
    }
    
    final int measureContentWidth(ListAdapter adapter, Drawable background) {
        if (adapter == null) {
            return 0;
        }

        int width = 0;
        View itemView = null;
        int itemType = 0;
        final int widthMeasureSpec =
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Measures a window of at most 15 items starting at the selection, moved back when it
        // would run past the end. Example: 20 items and selection 10 give start 10, end 20, count
        // 10 and realStart 5, so items 5 to 19 are measured.
        final int start = Math.max(0, mNextSelectedPosition);
        final int end = Math.min(adapter.getCount(), start + 15);
        final int count = end - start;
        final int realStart = Math.max(0, start - (15 - count));
        for (int i = realStart; i < end; i++) {
            final int positionType = adapter.getItemViewType(i);
            // A view is reused as the convert view only while the view type stays the same; a new
            // type starts again from null.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            // Created once, lazily, and reused as the parent for every measured item.
            if (mMeasureParent == null) {
                mMeasureParent = new FrameLayout(getContext());
            }

            itemView = adapter.getView(i, itemView, mMeasureParent);
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, itemView.getMeasuredWidth());
        }

        // Add background padding to measured width
        if (background != null) {
            background.getPadding(mTempRect);
            width += mTempRect.left + mTempRect.right;
        }

        return width;
    }
    
    public final void checkItems(ArrayList<SimpleDropDownAdapter.DropDownItem> items)
    {
        if (mMenuItem != null)
        {
            // Arrays.toString joins the entries into one string such as "[3, 7]", and an item
            // stays when its id as text appears anywhere in it, so matching is by substring.
            String temp = Arrays.toString(mMenuItem);
            
            // Walking backward lets items be removed without skipping the next element.
            for (int i = items.size() - 1; i >= 0; i--)
            {
                SimpleDropDownAdapter.DropDownItem item = items.get(i);
                if (!temp.contains("" + item.id))
                {
                    items.remove(item);
                }
            }
        }
    }
    
    private final class DropdownPopup extends ListPopupWindow
    {
        public DropdownPopup(Context context, AttributeSet attrs, int defStyleRes)
        {
            super(context, attrs, 0, defStyleRes);
            setModal(true);
            setPromptPosition(POSITION_PROMPT_ABOVE);

            super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The selection is stored before the listener runs, so the listener sees the
                    // new position through getSelectedItemPosition.
                    SimpleSpinner.this.setSelection(position);
                    if (mDropDownListener != null && mTempAdapter != null)
                    {
                        mDropDownListener.onDropDownItemClick((SimpleDropDownAdapter.DropDownItem) mTempAdapter.getItem(position));
                    }
                    dismiss();
                }
            });
        }

        @Override
        public void show() {
            // getPaddingLeft and getPaddingRight here resolve to the spinner's own padding.
            final int hPadding = getPaddingLeft();
            
            // Wrap content takes the widest measured row plus the popup background padding, but
            // never less than the spinner's inner width; match parent uses that inner width; any
            // other value is a fixed width in pixels.
            if (mDropDownWidth == ViewGroup.LayoutParams.WRAP_CONTENT)
            {
                final int contentWidth = measureContentWidth(mTempAdapter,
                        getBackground());
                final int hPaddingValue = SimpleSpinner.this.getWidth() - hPadding - getPaddingRight();
                setContentWidth(Math.max(contentWidth, hPaddingValue));
            }
            else if (mDropDownWidth == ViewGroup.LayoutParams.MATCH_PARENT)
            {
                setContentWidth(SimpleSpinner.this.getWidth() - hPadding - getPaddingRight());
            }
            else
            {
                setContentWidth(mDropDownWidth);
            }

            setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
            super.show();
            // These calls come after super.show because the list view exists only once the popup
            // is showing.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            setSelection(SimpleSpinner.this.getSelectedItemPosition());
        }
    }
    
    public interface OnDropDownListener
    {
        void onDropDownItemClick(SimpleDropDownAdapter.DropDownItem item);
    }
}
