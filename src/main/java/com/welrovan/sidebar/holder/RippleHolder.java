/*
 * Finds the RippleView and, for background styles 3 and 4 only, gives it its own background
 * drawable and margins.
 */
package com.welrovan.sidebar.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.sidebar.R;
import com.welrovan.sidebar.SiderBarConfigActivity;
import com.nl.ripple.layout.RippleView;

public final class RippleHolder extends RecyclerView.ViewHolder {
    public RippleView ripple;

    public RippleHolder(Context context,View view) {
        super(view);
        int style = SiderBarConfigActivity.getBackgroundStyle(context);
        this.ripple = (RippleView)view.findViewById(R.id.aa);
        // Styles 3 and 4 differ only in the drawable, C or A; both set 20 raw pixels on the left,
        // right and bottom, and other styles leave the view as inflated.
        if(style == 3){
            this.ripple.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.C));
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.ripple.getLayoutParams();
            layoutParams.leftMargin = 20;
            layoutParams.rightMargin = 20;
            layoutParams.bottomMargin = 20;
        }else if(style == 4){
            this.ripple.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.A));
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.ripple.getLayoutParams();
            layoutParams.leftMargin = 20;
            layoutParams.rightMargin = 20;
            layoutParams.bottomMargin = 20;
        }
    }
}
