/*
 * Assembles a dialog card in code: a vertical LinearLayout on a white rounded background that
 * holds the title, the message, a content frame and a button bar. Each part stays hidden until its
 * setter gives it something to show. The Dialog's window is made titleless and transparent, so
 * only the card is seen. The setters change the views in place, so they work before or after show.
 * setView swaps the card out for another view, after which the title, message, content and buttons
 * are no longer displayed.
 */
package com.nl.launcher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A card-style dialog: a title, a message, a content view and a row of text buttons, built on a
 * plain {@link Dialog}. setView replaces the whole card with the given view; setContentView puts a
 * view under the message. The setters return the dialog, so calls can be chained.
 */
public class MaterialDialog {

    private final Context mContext;
    private final Dialog mDialog;
    private final LinearLayout mCard;
    private final TextView mTitleView;
    private final TextView mMessageView;
    private final FrameLayout mContentFrame;
    private final LinearLayout mButtonBar;
    private Button mPositiveButton;
    private Button mNegativeButton;

    public MaterialDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(context);
        // The feature must be requested before setContentView runs below, because Android refuses
        // feature requests once content is set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int pad = dp(24);
        mCard = new LinearLayout(context);
        mCard.setOrientation(LinearLayout.VERTICAL);
        // The card has 24dp on three sides but only 8dp at the bottom, where the button bar adds
        // its own 16dp top padding.
        mCard.setPadding(pad, pad, pad, dp(8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(2));
        mCard.setBackground(bg);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(0xDE000000);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setPadding(0, 0, 0, dp(16));
        mTitleView.setVisibility(View.GONE);
        mCard.addView(mTitleView);

        mMessageView = new TextView(context);
        mMessageView.setTextColor(0x8A000000);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMessageView.setVisibility(View.GONE);
        mCard.addView(mMessageView);

        mContentFrame = new FrameLayout(context);
        mContentFrame.setVisibility(View.GONE);
        // A height of 0 with weight 1 gives the content frame whatever height the card has left
        // after the title, message and buttons.
        mCard.addView(mContentFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mButtonBar = new LinearLayout(context);
        mButtonBar.setOrientation(LinearLayout.HORIZONTAL);
        mButtonBar.setGravity(Gravity.END);
        mButtonBar.setPadding(0, dp(16), 0, 0);
        mButtonBar.setVisibility(View.GONE);
        mCard.addView(mButtonBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mDialog.setContentView(mCard);
        Window window = mDialog.getWindow();
        if (window != null) {
            // The window's own background is cleared so that only the card, with its rounded
            // corners, is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private int dp(int v) {
        // applyDimension returns a float that the cast truncates. At a density of 2.75, dp(2) is
        // 5.5 and becomes 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                mContext.getResources().getDisplayMetrics());
    }

    public MaterialDialog setTitle(int resId) {
        return setTitle(mContext.getText(resId));
    }

    public MaterialDialog setTitle(CharSequence title) {
        mTitleView.setText(title);
        // A null title hides the view again, so setTitle(null) removes a title set earlier.
        mTitleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public MaterialDialog setMessage(int resId) {
        return setMessage(mContext.getText(resId));
    }

    public MaterialDialog setMessage(CharSequence message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /** A view shown under the message, inside the card. */
    public MaterialDialog setContentView(View view) {
        mContentFrame.removeAllViews();
        // addView throws if the view is still attached elsewhere, so the view is first taken off
        // its old parent.
        detach(view);
        mContentFrame.addView(view);
        mContentFrame.setVisibility(View.VISIBLE);
        return this;
    }

    /** A view shown in place of the whole card. */
    public MaterialDialog setView(View view) {
        detach(view);
        // After this call the card is no longer the dialog's content, and later calls to the other
        // setters change views that are not shown.
        mDialog.setContentView(view);
        return this;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The button runs the listener; with no listener it closes the dialog. */
    public MaterialDialog setPositiveButton(int textId, View.OnClickListener listener) {
        mPositiveButton = button(mPositiveButton, textId, listener, true);
        return this;
    }

    public MaterialDialog setNegativeButton(int textId, View.OnClickListener listener) {
        mNegativeButton = button(mNegativeButton, textId, listener, false);
        return this;
    }

    private Button button(Button button, int textId, final View.OnClickListener listener,
            boolean positive) {
        // A button is made only on the first call for its side. Later calls reuse it and just
        // replace its text and click handler.
        if (button == null) {
            button = new Button(mContext);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setTextColor(positive ? 0xFF009688 : 0x8A000000);
            button.setAllCaps(true);
            // The positive button sits at the end of the row, the negative one before it.
            if (positive) {
                mButtonBar.addView(button);
            } else {
                mButtonBar.addView(button, 0);
            }
        }
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A given listener runs instead of dismissing, so it must call dismiss itself if
                // the dialog should close.
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        // The bar stays hidden until at least one button exists.
        mButtonBar.setVisibility(View.VISIBLE);
        return button;
    }

    public MaterialDialog setBackground(Drawable drawable) {
        // The same drawable goes on both the card and the window, replacing the white card and the
        // transparent window set in the constructor.
        mCard.setBackground(drawable);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(drawable);
        }
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MaterialDialog setCancel(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
        return this;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
