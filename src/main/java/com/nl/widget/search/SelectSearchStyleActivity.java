/*
 * Shows the search widget style choices and, when one is tapped, saves it for the widget id passed
 * in the launching intent. It then broadcasts a request to create the widget view and finishes.
 * The drop-widget flag from the intent is passed through to that broadcast unchanged.
 */
package com.nl.widget.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welrovan.nl.R;

public class SelectSearchStyleActivity extends Activity {
    private boolean extraFlag;
    /**
     * Stays -1 when the launching intent gives no widget id, and -1 is then used as the key for
     * the saved style.
     */
    private int appWidgetId = -1;

    private View.OnClickListener styleClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            int id = view.getId();
            // Any other clicked view saves an empty style string.
            String selStyle = "";
            if (id == R.id.enhanced_search_style){
                selStyle = "enhanced_style";
            }else if(id == R.id.google_search_style){
                selStyle = "google_style";
            }
            new SearchStylePrefs(SelectSearchStyleActivity.this).saveStyle(appWidgetId, selStyle);
            // The receiver gets the widget id and the drop flag, so it can build the view for the
            // style that was just saved.
            Intent intent = new Intent("action_create_search_widget_view");
            intent.putExtra("appWidgetId", appWidgetId);
            intent.putExtra(IntentExtras.EXTRA_IS_DROP_WIDGET, extraFlag);
            sendBroadcast(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set, so both values are ready before any click can happen.
        extraFlag = getIntent().getBooleanExtra(IntentExtras.EXTRA_IS_DROP_WIDGET, false);
        appWidgetId = getIntent().getIntExtra("appWidgetId", -1);
        setContentView(R.layout.searchbar_select_style_layout);

        View enhanced_search_style = findViewById(R.id.enhanced_search_style);
        View google_search_style = findViewById(R.id.google_search_style);
        enhanced_search_style.setOnClickListener(styleClickListener);
        google_search_style.setOnClickListener(styleClickListener);
    }
    
}
