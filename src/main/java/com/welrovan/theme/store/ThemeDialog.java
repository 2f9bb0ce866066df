/*
 * A dialog centered in its window, built from one fixed theme and layout. setInnerView places a
 * caller's view into the layout's frame, and the dialog dismisses itself as soon as its window
 * loses focus.
 */
package com.welrovan.theme.store;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welrovan.theme.R;

public final class ThemeDialog extends Dialog {
    private View contentView;
    Context context;

    public ThemeDialog(Context context) {
        this(context, R.style.a);
    }

    private ThemeDialog(Context ctx, int theme) {
        super(ctx, theme);
        context = ctx;
        setContentView(R.layout.b);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
    }

    public final void setInnerView(View v) {
        // The frame becomes visible only once content is added. A second call adds another child
        // beside the first instead of replacing it.
        FrameLayout layout = (FrameLayout) findViewById(R.id.h);
        layout.setVisibility(View.VISIBLE);
        layout.addView(v);
        contentView = v;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }
}
