/*
 * Shows a ListPreference's choices in a MaterialDialog as a single-choice list and turns a row tap
 * into a saved value. showDialog builds the adapter and ListView, then wires each row click to do
 * three things in order: record a positive click through onClick, write the tapped position into
 * ListPreference's private mClickedDialogEntryIndex field by reflection, and dismiss the dialog.
 * When a PreferenceManager is attached, the dismissal goes to the preference's own inherited
 * dismiss handling. Otherwise a local listener reads that field back and applies the value itself.
 * Cancel dismisses without a click, so nothing is saved.
 */
package com.nl.launcher.setting.sub;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovan.nl.R;
import com.nl.launcher.dialog.MaterialDialog;

import java.lang.reflect.Field;

public class MaterialListPreference extends ListPreference {

    /**
     * Built anew on each showDialog call; the row-click and cancel handlers dismiss it through
     * this field.
     */
    private MaterialDialog mDialog;
    
    private Context mContext;
    
    /**
     * Record clicking button 
     */
    private int mWhich = DialogInterface.BUTTON_NEGATIVE;

    public MaterialListPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mContext = context;
    }
    
    public MaterialListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    public MaterialListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    
    public MaterialListPreference(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void showDialog(Bundle state) {
        // Both arrays are required because the adapter reads labels from entries, while the saved
        // value comes from entryValues at the same index.
        if(getEntries() == null || getEntryValues() == null) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array.");
        }
        mDialog = new MaterialDialog(mContext);
        // findIndexOfValue gives -1 when the current value is null or not among entryValues, and
        // then no row is drawn checked.
        final int preselect = findIndexOfValue(getValue());
        final BaseAdapter adapter = new BaseAdapter() {

            @Override
            public final int getCount() {
                return getEntries().length;
            }

            @Override
            public final Object getItem(int position) {
                return getEntry(position);
            }

            @Override
            public final long getItemId(int position) {
                return position;
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are, so the title and the check state must both
                // be reset for every position.
                if(convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.md_listitem_singlechoice, parent, false);
                }
                ((TextView)convertView.findViewById(R.id.title)).setText(getEntry(position));
                // The check mark is set only if the control view in the row layout is a
                // CheckedTextView.
                if(convertView.findViewById(R.id.control) instanceof CheckedTextView) {
                    ((CheckedTextView)convertView.findViewById(R.id.control)).setChecked(preselect == position ? true : false);
                }
                return convertView;
            }
            
            private CharSequence getEntry(int position) {
                return getEntries()[position];
            }
        };
        
        ListView view = new ListView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAdapter(adapter);
        view.setDividerHeight(0);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Reports a positive click first, so mWhich and the superclass's button state
                // already say BUTTON_POSITIVE when the dismiss below fires the listener.
                MaterialListPreference.this.onClick(null, DialogInterface.BUTTON_POSITIVE);
                
                if(position >= 0 && getEntryValues() != null) {
                    try {
                        // Writes the tapped position into ListPreference's private field, so the
                        // inherited closing code or the fallback listener below picks that entry;
                        // e.g. tapping the third row stores 2. If reflection fails, the trace is
                        // printed and the old index stays.
                        Field f = ListPreference.class.getDeclaredField("mClickedDialogEntryIndex");
                        f.setAccessible(true);
                        f.set(MaterialListPreference.this, position);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                
                // Must come after the two steps above, because the dismiss listener reads both the
                // recorded click and the index.
                mDialog.dismiss();
            }
        });
        
        // With a PreferenceManager attached, the preference itself is the dismiss listener, so the
        // inherited close handling saves the choice.
        if (getPreferenceManager() != null) {
            mDialog.setOnDismissListener(this);
        } else {
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only a dismissal that followed a row tap applies a value; cancel never
                    // changes mWhich.
                    if (mWhich == DialogInterface.BUTTON_POSITIVE) {
                        // Stays 0 if reading the field fails, so the first entry is then used.
                        int clickedIndex = 0;
                        try {
                            Field f = ListPreference.class.getDeclaredField("mClickedDialogEntryIndex");
                            f.setAccessible(true);
                            clickedIndex = (Integer) f.get(MaterialListPreference.this);
                        } catch (Exception e) {
                        }

                        if (clickedIndex >= 0 && getEntryValues() != null) {
                            String value = getEntryValues()[clickedIndex].toString();
                            // The value is stored only if the change listener accepts it.
                            if (callChangeListener(value)) {
                                setValue(value);
                            }
                        }
                    }
                }
            });
        }

        mDialog
               .setTitle(getDialogTitle())
               .setMessage(getDialogMessage())
               .setContentView(view)
               .setNegativeButton(R.string.cancel, new View.OnClickListener() {

                   @Override
                   public final void onClick(View view) {
                       // Only dismisses; no click is reported, so no value is applied.
                       mDialog.dismiss();
               }})
               .show();
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Keeps the superclass's button bookkeeping and also records the button for the fallback
        // dismiss listener.
        super.onClick(dialog, which);
        mWhich = which;
    }
    
}
