/*
 * Builds one page of the premium preview as a centred vertical column: the same premium picture on
 * every page, and under it the name of feature number page, taken from FEATURES.
 */
package com.nl.launcher.config;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.nl.R;

/** One page of the premium preview: the picture and the name of one premium feature (pages 0 to 3). */
public class PreviewLayout extends LinearLayout {

    /**
     * Feature names by page. The constructor indexes this array with page directly, so page must
     * be 0 to 3.
     */
    private static final int[] FEATURES = {
            R.string.premium_feature_0, R.string.premium_feature_1,
            R.string.premium_feature_2, R.string.premium_feature_3
    };

    public PreviewLayout(Context context, int page) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ImageView picture = new ImageView(context);
        picture.setImageResource(R.drawable.settings_premium_page);
        addView(picture);
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        name.setText(FEATURES[page]);
        addView(name);
    }
}
