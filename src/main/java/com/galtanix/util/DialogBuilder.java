/*
 * Collects a title, a message and a button as children of one vertical LinearLayout, in the order
 * the setters are called, while setContentView and setDialogBackground only store their argument.
 * Nothing reaches the Dialog until show, which picks the stored view over the built layout and
 * then sets the background. dismiss closes that same Dialog, so one builder drives one dialog.
 */
package com.galtanix.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain dialog built in steps: a title, a message and one button, or a view of the caller's own, on the
 * given background.
 */
public class DialogBuilder {
    private final Context context;
    private final Dialog dialog;
    private final LinearLayout content;
    /**
     * When set, show displays this view, and any title, message or button added to content is
     * never seen.
     */
    private View customView;
    private ColorDrawable background;

    public DialogBuilder(Context context) {
        this.context = context;
        this.dialog = new Dialog(context);
        // Window features must be requested before content is set, which is why this runs in the
        // constructor; it removes the window's own title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels, e.g. 32 px at a density of 2.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
    }

    public DialogBuilder setTitle(int titleId) {
        TextView title = new TextView(context);
        title.setText(titleId);
        title.setTextSize(18);
        content.addView(title);
        return this;
    }

    public DialogBuilder setMessage(int messageId) {
        TextView message = new TextView(context);
        message.setText(messageId);
        content.addView(message);
        return this;
    }

    public DialogBuilder setPositiveButton(int textId, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(textId);
        button.setOnClickListener(listener);
        content.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public DialogBuilder setContentView(View view) {
        this.customView = view;
        return this;
    }

    public DialogBuilder setDialogBackground(ColorDrawable drawable) {
        this.background = drawable;
        return this;
    }

    public DialogBuilder show() {
        dialog.setContentView(customView != null ? customView : content);
        if (background != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(background);
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
