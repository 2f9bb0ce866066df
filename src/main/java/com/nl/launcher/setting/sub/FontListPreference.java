/*
 * Dialog preference that lists every font of every available font package in several styles, draws
 * each row in its own typeface, and persists the chosen entry as a string. onPrepareDialogBuilder
 * builds the SelfFontBean list on first use or after resetArrayList, starts a background task that
 * caches one typeface per entry, and installs a single-choice adapter. Tapping a row closes the
 * dialog as a positive result. onDialogClosed then turns the picked index into the entry's save
 * string, which setValue persists and shows in the summary. Rows look up cached typefaces by
 * position, so the cache and the entry list must stay index-aligned.
 */
package com.nl.launcher.setting.sub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welrovan.nl.R;
import com.nl.launcher.data.SelfFontBean;
import com.nl.launcher.data.UserFonts;
import com.nl.launcher.setting.data.SettingData;

import java.util.ArrayList;
import java.util.List;

public class FontListPreference extends DialogPreference {

    /**
     * Adapter of the current dialog; the background task notifies it once the typefaces are
     * cached.
     */
    private ListAdapter adapter;

    /**
     * Index of the checked row; -1 when the stored value matches no entry.
     */
    private int mClickedDialogEntryIndex;

    /**
     * Entries shown in the dialog, one per font and style.
     */
    private ArrayList<SelfFontBean> mArrayList;
    /**
     * Persisted save string of the chosen entry.
     */
    private String mValue;

    /**
     * Typeface cache filled by ProgressBarAsyncTask, holding one slot per entry of mArrayList and
     * null where the typeface failed to load.
     */
    private List<TypeInfo> mTypeInfoList;

    /**
     * Stays null in this class and is passed as is to every typeface lookup.
     */
    private PackageManager packageManager = null;

    private Context mContext;

    private ProgressBarAsyncTask mAsyncTask;

    /**
     * Forces the next dialog to rebuild both the entry list and the typeface cache; it is cleared
     * once the dialog is prepared.
     */
    private boolean isReset = false;

    public final void resetArrayList() {
        this.isReset = true;
        new StringBuilder("resetArrayList: ").append(this.isReset);
    }

    public FontListPreference(Context context) {
        this(context, null);
    }

    public FontListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        // The stored selection is split on semicolons. With at least five fields, the summary
        // becomes the first field followed by the second and third in brackets, so a;b;c;d;e gives
        // a[b][c]. Fewer fields leave the summary unset.
        String val = SettingData.getThemeSelectFont(this.mContext);
        if ((val == null) || (val.isEmpty())) {
            return;
        }
		String[] tmpStr = val.split(";");
		if (tmpStr != null && tmpStr.length >= 5) {
			StringBuffer tmpBuffer = new StringBuffer();
			if (tmpStr[0] != null) {
				tmpBuffer.append(tmpStr[0]);
			}
			if (tmpStr[1] != null) {
				tmpBuffer.append("[");
				tmpBuffer.append(tmpStr[1]);
				tmpBuffer.append("]");
			}
			if (tmpStr[2] != null) {
				tmpBuffer.append("[");
				tmpBuffer.append(tmpStr[2]);
				tmpBuffer.append("]");
			}
			setSummary(tmpBuffer.toString());
		}
    }

    /**
     * The value is persisted even when it matches no entry; the summary changes only on a match,
     * and then to that entry's display text.
     */
    private void setValue(String value) {

        this.mValue = value;

        persistString(this.mValue);

        int index = getValueIndex();
        if (index >= 0) {
            if ((mArrayList == null) || (mArrayList.isEmpty()) || (mArrayList.size() == 0)) {
                setSummary(null);
            } else {
                setSummary(mArrayList.get(index).mShowStr);
            }
        }
    }

    private int getValueIndex() {
        String value = this.mValue;
        if ((value == null) || (mArrayList == null) || (mArrayList.isEmpty()) || (mArrayList.size() == 0)) {
            return -1;
        }
        // Scanning runs from the end, so if several entries share a save string the last one wins.
        for (int i = mArrayList.size() - 1; i >= 0; i--) {
            if (mArrayList.get(i).getSavePrefStr().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

		// The list is rebuilt from UserFonts on first open or after a reset. Each font adds four
		// entries for the basic styles, and a font named SANS_SERIF adds three more on API 16 and
		// up, so a package with two fonts, one of them SANS_SERIF, yields 4 + 4 + 3 = 11 entries.
		if ((isReset) || (mArrayList == null) || (mArrayList.isEmpty())) {
			UserFonts.GetInstance();
			ArrayList<SelfFontBean> showList = new ArrayList<SelfFontBean>();
			String[][] pkgs = UserFonts.GetAvailablePkg(mContext);
			if (pkgs != null && pkgs.length > 0) {
				String[] styles = {"NORMAL", "BOLD", "ITALIC", "BOLD_ITALIC"};
				// extra sans serif variants, only offered from Jelly Bean on
				String[] sansSerifStyles = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					sansSerifStyles = new String[]{"Light", "Condensed", "Thin"};
				}
				for (int i = 0; i < pkgs.length; i++) {
					// Each package row gives the package name at index 0 and its title at index 1;
					// rows with a null name are skipped.
					String pkgName = pkgs[i][0];
					String pkgTitle = pkgs[i][1];
					if (pkgName != null) {
						String[][] fonts = UserFonts.GetFontsOfPkg(mContext, pkgName);
						if (fonts != null && fonts.length > 0) {
							for (int j = 0; j < fonts.length; j++) {
								String fontName = fonts[j][0];
								String fontPath = fonts[j][1];
								for (int k = 0; k < 4; k++) {
									showList.add(new SelfFontBean(pkgTitle, pkgName, fontPath, fontName, styles[k]));
								}
								if (fontName.equals("SANS_SERIF") && sansSerifStyles != null) {
									for (int k = 0; k < sansSerifStyles.length; k++) {
										showList.add(new SelfFontBean(pkgTitle, pkgName, fontPath, fontName, sansSerifStyles[k]));
									}
								}
							}
						}
					}
				}
			}
			mArrayList = showList;
		}
		
        // The cache task starts only when there is no cache or after a reset; while it runs the
        // cache is empty, so rows load their typefaces directly.
        if((isReset) || (mTypeInfoList == null) || (mTypeInfoList.isEmpty()) || (mTypeInfoList.size() == 0)) {
            this.mAsyncTask = new ProgressBarAsyncTask();
            mAsyncTask.execute();
        }

        // Clearing the reset flag here lets the next open reuse both lists.
        this.isReset = false;

    	// With no font packages or fonts the list is empty, and opening the dialog throws.
    	if (mArrayList == null || mArrayList.isEmpty()) {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
        }

        // Preselects the stored entry; -1 leaves no row checked.
        mClickedDialogEntryIndex = getValueIndex();

        adapter = new BaseAdapter() {

    		@Override
    		public final View getView(int position,View convertView, ViewGroup parent){
    			TextView title = null;
    			CheckedTextView checkbox = null;

    			// A recycled CheckedTextView is returned with its text, typeface and check state
    			// unchanged, because title and checkbox stay null; any other view is ignored and a
    			// fresh row is inflated.
    			if ((convertView != null) && ((convertView instanceof CheckedTextView))) {

    				title = null;
    				checkbox = null;

    			} else {

    				convertView = LayoutInflater.from(getContext()).inflate(R.layout.font_listview_row, parent, false);

    				title = (TextView)convertView.findViewById(R.id.titleId);
    				checkbox = (CheckedTextView)convertView.findViewById(R.id.checkboxId);
    			}

    			if (title != null) {

    				title.setText(getItemLabel(position));

    		   		// The cache keeps an empty slot for each typeface that failed to load, so its
    		   		// positions match the list's. A failed cached lookup falls back to loading directly.
    		   		if ((mTypeInfoList == null) || (mTypeInfoList.isEmpty()) || (mTypeInfoList.size() == 0)) {

        				Typeface typeface = UserFonts.getTypefaceFromSelect(getContext(),
        						                                            mArrayList.get(position).mFontName,
        						                                            mArrayList.get(position).mStyle,
        						                                            mArrayList.get(position).mPackageName,
        						                                            mArrayList.get(position).mPackagePath,
        						                                            mArrayList.get(position).mFontPath,
        						                                            packageManager);
            			if (typeface != null) {
            				title.setTypeface(typeface, UserFonts.getFontStyleInte(mArrayList.get(position).mStyle));
            			}
    		   		} else {

    		   			try {
        		   			// A null slot for a failed load, or a position past the end of the
        		   			// cache, throws here, and the catch loads the typeface directly
        		   			// instead.
        		   			title.setTypeface(mTypeInfoList.get(position).typeface, mTypeInfoList.get(position).typefaceStyle);
    		   			} catch (Exception e) {

            				Typeface typeface = UserFonts.getTypefaceFromSelect(getContext(),
            						                                            mArrayList.get(position).mFontName,
            						                                            mArrayList.get(position).mStyle,
            						                                            mArrayList.get(position).mPackageName,
            						                                            mArrayList.get(position).mPackagePath,
            						                                            mArrayList.get(position).mFontPath,
            						                                            packageManager);
                			if (typeface != null) {
                				title.setTypeface(typeface, UserFonts.getFontStyleInte(mArrayList.get(position).mStyle));
                			}
        				}
    		   		}

    				// Only the row at mClickedDialogEntryIndex is checked; this line assumes the
    				// inflated row holds a checkbox whenever it holds a title.
    				checkbox.setChecked(mClickedDialogEntryIndex == position);
    			}

    			return convertView;
    		}

    	    public long getItemId(int position) {
    	        return position;
    	      }

    	    private CharSequence getItemLabel(int position) {
    	    	return mArrayList.get(position).mShowStr;
    	      }

    	    public int getCount() {
    	        return mArrayList.size();
    	      }

    		public Object getItem(int position) {
    	        return getItemLabel(position);
    	      }
        };

        // A tap records the row and reports a positive click to the preference before dismissing,
        // so the framework calls onDialogClosed(true) and the choice is saved without an OK
        // button.
        builder.setSingleChoiceItems(adapter, mClickedDialogEntryIndex,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mClickedDialogEntryIndex = which;

                FontListPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

        // Null text leaves the dialog with no positive button, since the choice is committed on
        // tap.
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

    	super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // An index of -1 skips saving, and callChangeListener can still veto the new value.
            if (mClickedDialogEntryIndex >= 0 &&
                    (mArrayList != null && !mArrayList.isEmpty() && mArrayList.size() != 0)) {
            	String value = mArrayList.get(mClickedDialogEntryIndex).getSavePrefStr();
                if (callChangeListener(value) && value != null) {
                    setValue(value);
                }
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // mValue is the fallback for a missing persisted string; before any setValue call it is
        // null.
        setValue(restoreValue ? getPersistedString(mValue) : (String) defaultValue);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.value = mValue;
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a SavedState from this class carries the value; any other state goes to the
        // superclass unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setValue(myState.value);
    }


    /**
     * Carries the value across instance-state saves only when the preference is not persistent,
     * writing it after the superclass state.
     */
    private static class SavedState extends BaseSavedState {
        String value;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(value);
        }
    }

    private final class ProgressBarAsyncTask extends AsyncTask {

        private ProgressBarAsyncTask() {
        	 }

        /**
         * Runs on a worker thread, reading mArrayList and writing the mTypeInfoList that rows read
         * on the UI thread. Results are gathered in a temporary list and added in one step, so the
         * cache stays empty until every lookup has finished.
         */
        protected final Object doInBackground(Object[] params) {
            int i = 0;

            if ((mArrayList == null) || (mArrayList.isEmpty())) {

            } else {

    			if (mTypeInfoList == null) {
    				mTypeInfoList = new ArrayList<TypeInfo>();
    			}

    			mTypeInfoList.clear();

    			List<TypeInfo> tmpList = new ArrayList<TypeInfo>();

    			for (i = 0; i < mArrayList.size(); i++) {
    				Typeface typeface = UserFonts.getTypefaceFromSelect(getContext(),
                                                                        mArrayList.get(i).mFontName,
                                                                        mArrayList.get(i).mStyle,
                                                                        mArrayList.get(i).mPackageName,
                                                                        mArrayList.get(i).mPackagePath,
                                                                        mArrayList.get(i).mFontPath,
                                                                        packageManager);
    		   		if (typeface != null) {
    		   			int style = UserFonts.getFontStyleInte(mArrayList.get(i).mStyle);
    		   			TypeInfo info = new TypeInfo(typeface, style);
    		   			tmpList.add(info);
    		   		} else {
    		   			// A null slot keeps each later entry at the same index as its list
    		   			// position.
    		   			tmpList.add(null);
    		   		}
    			}

    			mTypeInfoList.addAll(tmpList);
            }

            return mTypeInfoList;
         }

        /**
         * Back on the UI thread, redraws the rows so they pick up the cached typefaces.
         */
        protected final void onPostExecute(Object result) {

            if (adapter != null) {
            	((BaseAdapter) adapter).notifyDataSetChanged();
            }

            super.onPostExecute(result);
          }
      }

    /**
     * A typeface plus the style flag passed with it to setTypeface.
     */
    private final class TypeInfo {

         private Typeface typeface = null;
         private int typefaceStyle = Typeface.NORMAL;

         public TypeInfo(Typeface typeface , int typefaceStyle) {
             this.typeface = typeface;
             this.typefaceStyle = typefaceStyle;
         }

    }
}
