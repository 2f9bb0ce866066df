/*
 * Lets the user pick two bounded integers on two NumberPickers in a dialog and stores them as one
 * string such as "4 x 5". The constructor reads each picker's min/max range, the optional defaults
 * and the titles from XML attributes. onSetInitialValue loads the stored or default string, and
 * onBindDialogView seeds the pickers from the parsed values. On a positive close the picked pair
 * goes to the change listener, then setValue clamps it, persists it and shows it as the summary.
 * Non-persistent instances carry the value string across recreation in SavedState.
 */
package com.nl.launcher.setting.sub;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welrovan.nl.R;

public class TwoNumberPickerPreference extends DialogPreference {

    private NumberPicker mPicker1;
    private NumberPicker mPicker2;
    private TextView     mTitle1View;
    private TextView     mTitle2View;
    private String       mTitle1;
    private String       mTitle2;

    private int          mValue1, mValue2;
    private int          mMinValue1, mMaxValue1, mMinValue2, mMaxValue2;
    private int          mDefaultValue1, mDefaultValue2;

    public TwoNumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setDialogLayoutResource(R.layout.two_number_picker_preference_layout);

        // Attributes are read by position. Indexes 0 and 1 point at int arrays holding {min, max}
        // for each picker, 2 and 3 are the titles, and 4 optionally points at a {value1, value2}
        // defaults array.
        TypedArray a = context.obtainStyledAttributes(attrs, com.nl.launcher.R.styleable.TwoNumberPickerPreference,
                0, 0);

        int v1 = a.getResourceId(0, 0);
        int[] t1 = a.getResources().getIntArray(v1);
        // E.g. an array {1, 10} lets the first picker range from 1 to 10.
        mMinValue1 = t1[0];
        mMaxValue1 = t1[1];

        int v2 = a.getResourceId(1, 0);
        int[] t2 = a.getResources().getIntArray(v2);
        mMinValue2 = t2[0];
        mMaxValue2 = t2[1];

        int d = a.getResourceId(4, -1);
        // Without a defaults array, each value defaults to its range minimum.
        if (d != -1){
            int[] t3 = a.getResources().getIntArray(d);
            mDefaultValue1 = t3[0];
            mDefaultValue2 = t3[1];
        }else{
            mDefaultValue1 = mMinValue1;
            mDefaultValue2 = mMinValue2;
        }


        mTitle1 = a.getString(2);
        mTitle2 = a.getString(3);

        a.recycle();
    }

    /**
     * Clamps both values to their ranges, persists them and shows them as summary.
     */
    private void setValue(int value1, int value2) {
        // E.g. with a range of 2 to 6, 8 becomes 6 and 0 becomes 2.
        if (value1 < mMinValue1){
            value1 = mMinValue1;
        }else if (value1 > mMaxValue1){
            value1 = mMaxValue1;
        }

        if (value2 < mMinValue2){
            value2 = mMinValue2;
        }else if (value2 > mMaxValue2){
            value2 = mMaxValue2;
        }
        mValue1 = value1;
        mValue2 = value2;
        String value = getValueString(mValue1, mValue2);
        // Every accepted value is written back at once, so the stored string and the summary
        // always match the clamped fields.
        persistString(value);
        setSummary(value);
    }

    private static String getValueString(int value1, int value2){
        return "" + value1 + " x " + value2;
    }

    /**
     *set value from string
     */
    private void setValueFromStr(String v) {
        // E.g. for "4 x 5" the separator is found at 1: the text before it gives 4, and the text
        // from index 4 (1 plus the separator's three characters) gives 5. A non-numeric part makes
        // parseInt throw NumberFormatException.
        int indexOfTagString = v.indexOf(" x ");
        int[] value = new int[2];
        if (indexOfTagString == -1){
            value = null;
        }else{
            int v1 = Integer.parseInt(v.substring(0,indexOfTagString));
            int v2 = Integer.parseInt(v.substring(indexOfTagString + 3));
            value[0] = v1;
            value[1] = v2;
        }
        setValue(value[0], value[1]);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mPicker1 = (NumberPicker) view.findViewById(R.id.picker1);
        // The range is set before the value so NumberPicker does not clamp mValue1 to its previous
        // range.
        mPicker1.setWrapSelectorWheel(true);
        mPicker1.setMinValue(mMinValue1);
        mPicker1.setMaxValue(mMaxValue1);
        mPicker1.setValue(mValue1);

        mPicker2 = (NumberPicker) view.findViewById(R.id.picker2);
        mPicker2.setWrapSelectorWheel(true);
        mPicker2.setMinValue(mMinValue2);
        mPicker2.setMaxValue(mMaxValue2);
        mPicker2.setValue(mValue2);

        mTitle1View = (TextView) view.findViewById(R.id.title1);
        mTitle1View.setText(mTitle1);
        mTitle2View = (TextView) view.findViewById(R.id.title2);
        mTitle2View.setText(mTitle2);

    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int value1 = mPicker1.getValue();
            int value2 = mPicker2.getValue();
            int[] value = new int[] {value1,value2};
            // The listener receives an int[] of the two raw picker values, not the stored string.
            if (callChangeListener(value)) {
                setValue(value1, value2);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index){

        // Ignores the XML default attribute at index; the default comes from the defaults array
        // read in the constructor.
        String value = mDefaultValue1 + " x "+ mDefaultValue2;
        return value;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String def = getValueString(mDefaultValue1,mDefaultValue2);
        // Both branches go through setValueFromStr, so the loaded value is clamped and
        // re-persisted and the summary is set.
        if (restoreValue) {
            setValueFromStr(getPersistedString(def));
        } else {
            setValueFromStr(def);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        // Keeps the value in the same "a x b" text form that setValueFromStr parses back on
        // restore.
        final SavedState myState = new SavedState(superState);
        myState.valueStr = getValueString(mValue1, mValue2);
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState carries this preference's value; any other state goes straight
        // to the superclass.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setValueFromStr(myState.valueStr);
    }

    private static class SavedState extends Preference.BaseSavedState {
        String valueStr;

        public SavedState(Parcel source) {
            super(source);
            // Reads in the same order writeToParcel wrote: superclass data first, then the value
            // string.
            valueStr = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(valueStr);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Parcelable requires this so the system can rebuild a SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }
}
