/*
 * Switch preference row that keeps its own copy of the checked state and pushes it onto the row's
 * checkbox whenever the row is bound. onBindView expects the row root to be a LinearLayout holding
 * a title and a CheckBox. It applies an optional background drawable, shows an optional point
 * icon, and shows an exclamation mark only while this launcher is not the default. setChecked
 * records the state first, so a later bind restores it.
 */
package com.nl.launcher.setting.sub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.nl.R;
import com.nl.launcher.Utilities;

@SuppressLint("NewApi")
public class CustomSwitchPreference extends SwitchPreference {

    private CheckBox block;
    /**
     * Last value passed to setChecked, starting false; onBindView applies it to the checkbox after
     * the superclass has bound its own state.
     */
    private boolean defaultValue;
    /**
     * Optional checkbox background; while it is null, the checkbox background is left unchanged.
     */
    private Drawable drawable;
    private LinearLayout layout;
    private TextView label;
    private ImageView mPointImageView;

    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitchPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Any exception, such as a ClassCastException when the root is not a LinearLayout or a
        // null checkbox, silently stops the rest of the binding, so later steps such as the
        // exclamation mark may not run.
        try{
            layout = (LinearLayout)view;
            label = (TextView)layout.findViewById(android.R.id.title);
            block = (CheckBox)layout.findViewById(android.R.id.checkbox);
            block.setChecked(defaultValue);
            if(drawable != null){
                // setBackground exists only from API 16; older releases use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    block.setBackground(drawable);
                } else {
                    block.setBackgroundDrawable(drawable);
                }
            }
            //Point Icon
            mPointImageView = (ImageView)layout.findViewById(R.id.notdefault_launcher_icon);
            if(mPointImageView != null){
                mPointImageView.setVisibility(View.VISIBLE);
            }
            ImageView sem = (ImageView)layout.findViewById(R.id.setting_exclamation_mark);
            if(sem != null) {
                if(Utilities.isDefaultLauncher(getContext())) {
                    sem.setVisibility(View.GONE);
                } else {
                    sem.setVisibility(View.VISIBLE);
                }
            }
        }catch(Exception e){
            // binding problems with an unexpected layout are ignored
        }
    }

    @Override
    public void setOnPreferenceChangeListener(OnPreferenceChangeListener onPreferenceChangeListener) {
        super.setOnPreferenceChangeListener(onPreferenceChangeListener);
    }

    @Override
    public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
        super.setOnPreferenceClickListener(onPreferenceClickListener);
    }

    @Override
    public void setChecked(boolean checked) {
        this.defaultValue = checked;
        // A bound checkbox updates at once; before the first bind block is null, and onBindView
        // applies the stored value later.
        if(this.block != null) this.block.setChecked(checked);
        super.setChecked(defaultValue);
    }

}
