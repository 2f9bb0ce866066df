/*
 * Builds the picker dialog in code on every showDialog call: a four-column grid of sixteen
 * swatches and, when hex input is on, a text field with an OK button. A swatch click or a
 * parseable hex entry goes to pick. pick makes the colour opaque unless alpha is on, offers it to
 * the change listener, and keeps it as the start colour only if the listener accepts it. The
 * setters take effect at the next showDialog.
 */
package com.android.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.Preference;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;

/**
 * A colour preference shown from code: showDialog() opens a palette (and, when turned on, a hex field); the chosen
 * colour goes to the preference's change listener as an Integer.
 */
public class ColorPickerPreference extends Preference {
    /**
     * Sixteen opaque colours laid out four per row, so the grid is 4 by 4.
     */
    private static final int[] PALETTE = {
            0xFF000000, 0xFF424242, 0xFF9E9E9E, 0xFFFFFFFF, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548};

    private boolean alphaEnabled;
    private boolean hexEnabled;
    /**
     * Start colour for the hex field, replaced by pick once the listener accepts a value.
     */
    private int color = Color.BLACK;

    public ColorPickerPreference(Context context) {
        super(context);
    }

    /** Whether the colour may be translucent; when off, a chosen colour is made opaque. */
    public void setAlphaSliderEnabled(boolean enabled) {
        alphaEnabled = enabled;
    }

    /** Whether the picker also has a field for the colour as hex (AARRGGBB or RRGGBB). */
    public void setHexValueEnabled(boolean enabled) {
        hexEnabled = enabled;
    }

    /** The colour the picker starts from. */
    public void setInitialColor(int initialColor) {
        color = initialColor;
    }

    /** Opens the picker. */
    public void showDialog() {
        final Context context = getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Swatch side of 40 dp in pixels: at density 2.0 this is 80 px, and size / 8 gives 10 px
        // margins.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        content.addView(grid);
        final EditText hex = new EditText(context);
        hex.setSingleLine(true);
        // Nine characters hold a hash sign plus eight hex digits, the form the field is filled
        // with.
        hex.setFilters(new InputFilter[] {new InputFilter.LengthFilter(9)});
        // Shows the current colour with its alpha byte, e.g. Color.BLACK as #FF000000.
        hex.setText(String.format("#%08X", color));
        if (hexEnabled) {
            content.addView(hex);
        }
        // A one-element array lets the swatch listeners reach the dialog, which exists only after
        // builder.show(). No click can arrive before then, so dialog[0] is set whenever they run.
        final AlertDialog[] dialog = new AlertDialog[1];
        for (final int swatch : PALETTE) {
            View view = new View(context);
            view.setBackgroundColor(swatch);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(size / 8, size / 8, size / 8, size / 8);
            grid.addView(view, lp);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(swatch);
                    dialog[0].dismiss();
                }
            });
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content)
                .setNegativeButton(android.R.string.cancel, null);
        if (hexEnabled) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    try {
                        String text = hex.getText().toString().trim();
                        // Color.parseColor needs the leading hash, so one is added if it is
                        // missing. It throws IllegalArgumentException unless six or eight hex
                        // digits follow, and the catch below handles that.
                        pick(Color.parseColor(text.startsWith("#") ? text : "#" + text));
                    } catch (IllegalArgumentException e) {
                        // not a colour: the old one stays
                    }
                }
            });
        }
        dialog[0] = builder.show();
    }

    private void pick(int chosen) {
        // With alpha off the top byte is forced to FF, e.g. 0x80FF0000 becomes 0xFFFF0000.
        int value = alphaEnabled ? chosen : (chosen | 0xFF000000);
        // callChangeListener returns false when the listener rejects the value, and then color
        // keeps its old value.
        if (callChangeListener(value)) {
            color = value;
        }
    }
}
