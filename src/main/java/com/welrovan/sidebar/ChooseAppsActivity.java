/*
 * Lets the user pick up to five apps for the sidebar from the application's app list, then saves
 * the picks and broadcasts them. onCreate copies labels and icons out of the AppProvider
 * application, loads the saved tools, sorts the list so saved tools come first, and hands it to
 * ToolsAdapter. The adapter's checkbox listeners edit the activity's selectedTools list in place,
 * and the done ripple writes that list to preferences under indexed keys before broadcasting it.
 * An extra footer row after the apps is sized to the navigation bar height so the last app is not
 * hidden behind it.
 */
package com.welrovan.sidebar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.search.AppProvider;
import com.example.search.model.AppInfo2;
import com.welrovan.sidebar.utils.DensityUtil;
import com.welrovan.sidebar.utils.DpUtils;
import com.welrovan.sidebar.utils.SortKeyConverter;
import com.nl.ripple.layout.RippleView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ChooseAppsActivity extends AppCompatActivity {

    AppProvider searchApp;
    public static final String TAG = ChooseAppsActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private ToolsAdapter adapter;
    private Toolbar toolbar;
    private RippleView rippleView;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Sorted in onCreate and then passed by reference to the adapter, so the sort order is the
     * display order.
     */
    private List<AppEntry> apps = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Labels of the chosen apps. onCreate replaces it with the saved list, the adapter's listeners
     * add and remove labels, and the done handler persists it.
     */
    List<String> selectedTools = new ArrayList<>();
    private ArrayList<AppInfo2> allApps = new ArrayList<>();
    int selectionCount = 0;

    public interface OnCheckBoxClickListener {
        void onCheckBoxClick(View view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_apps);

        Window win = getWindow();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
		DensityUtil.setStatusBarColor(this, Color.parseColor("#00a8ff"));
        // From Lollipop on, the layout extends under the status and navigation bars, which draw
        // their own backgrounds; the navigation bar gets a translucent color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setNavigationBarColor(Color.parseColor("#4D000000"));

            // push the toolbar container below the status bar
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((ViewGroup) toolbar.getParent()).getLayoutParams();
            mlp.topMargin = DensityUtil.getStatusBarHeight(this);
            ((ViewGroup) toolbar.getParent()).setLayoutParams(mlp);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.toolbar_icon);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
		toolbar.setTitle(R.string.choose_apps_label);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseAppsActivity.this.finish();
            }
        });
        rippleView = (RippleView) findViewById(R.id.ripple_done);
        rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete() {
                // Clearing first removes every old key, so saving 2 tools after 4 leaves no stale
                // saved_tool_2 or saved_tool_3.
                prefsEditor.clear().commit();
                for(int i = 0; i < selectedTools.size(); i++){
                    // Keys follow list order: ["Torch", "Calc"] becomes saved_tool_0 = Torch and
                    // saved_tool_1 = Calc.
                    prefsEditor.putString("saved_tool_" + String.valueOf(i), selectedTools.get(i));
                    prefsEditor.commit();
                }
                
                // Listeners for this action get the same ordered list in the savedToolsList extra.
                Intent intent = new Intent();
                intent.setAction("action_update_tools_view");
                intent.putStringArrayListExtra("savedToolsList",
                        (ArrayList<String>) selectedTools);
                sendBroadcast(intent);

                finish();
            }
        });

        // When the application is not an AppProvider, apps stays empty and the list shows only the
        // footer.
        if (getApplication() instanceof AppProvider) {
            searchApp = ((AppProvider) getApplication());
            allApps = searchApp.getAllApps();
            if (allApps != null && !allApps.isEmpty()) {
                for (AppInfo2 app : allApps) {
                    AppEntry temp = new AppEntry();
                    temp.label = app.label;
                    temp.icon = app.icon;
                    apps.add(temp);
                }
            }
        }
        
        selectedTools.clear();
        // The loaded list replaces the field, so the clear above only emptied the previous list;
        // the comparator and adapter see this new list.
        selectedTools = SidebarContainerView.loadSavedTools(this);
        Collections.sort(apps, new Comparator<AppEntry>() {
            Collator collator = Collator.getInstance();

            @Override
            public final int compare(AppEntry a, AppEntry b) {
                // Checked tools will appear on top
                boolean aChecked = false, bChecked = false;
                // Membership is checked only when both labels are non-null; with selections
                // ["Calc"], "Calc" sorts before "Alarm" even though it is later alphabetically.
                if(selectedTools != null && !selectedTools.isEmpty()
                        && a.label != null && b.label != null) {
                    aChecked = selectedTools.indexOf(a.label) >= 0;
                    bChecked = selectedTools.indexOf(b.label) >= 0;
                }
                if (aChecked && !bChecked) {
                    return -1;
                } else if (bChecked && !aChecked) {
                    return 1;
                } else {
                    // Labels that are null or blank compare as empty strings; labels whose first
                    // character is not an ASCII letter are passed through SortKeyConverter before
                    // comparison.
                    String sa = a.label != null ? a.label.toString().trim() : "";
                    if (sa.length() == 0) {
                        sa = "";
                    } else if (!sa.substring(0, 1).matches("[a-zA-Z]+")) {
                        sa = SortKeyConverter.getInstance().convert(sa);
                    }
                    String sb = b.label != null ? b.label.toString().trim() : "";
                    if (sb.length() == 0) {
                        sb = "";
                    } else if (!sb.substring(0, 1).matches("[a-zA-Z]+")) {
                        sb = SortKeyConverter.getInstance().convert(sb);
                    }
                    // The Collator uses the default locale's ordering rules rather than raw
                    // character codes.
                    return collator.compare(sa, sb);
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ToolsAdapter(ChooseAppsActivity.this, apps);
        recyclerView.setAdapter(adapter);

        // Created at the end of onCreate, but only used by the done handler, which cannot run
        // before onCreate returns.
        prefs = getSharedPreferences("SharedPreTools", MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }
    
    final class ToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnCheckBoxClickListener {
        private List<AppEntry> items;
        private LayoutInflater inflater;
        private Context context;
        /**
         * Maps adapter positions to the labels shown as checked at those positions.
         */
        private HashMap<Integer, String> checkedItems = new HashMap<>();

        public ToolsAdapter(Context context, List<AppEntry> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getItemViewType(int position) {
            return position; 
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // With 10 apps, getItemCount is 11, so view type 10 gets the footer and types 0 to 9
            // get app rows.
            return viewType == getItemCount() - 1 ? new FooterViewHolder(inflater.inflate(R.layout.item_footer, parent, false)) : new ItemViewHolder(inflater.inflate(R.layout.item_choose_app, parent, false), this);
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
            if (position == getItemCount() - 1) {
                // The footer reserves room for the navigation bar
                if(DpUtils.hasNavigationBar(context)){
                    ViewGroup.LayoutParams layoutP = ((FooterViewHolder) holder1).footerView.getLayoutParams();
                    layoutP.height = DensityUtil.getNavigationBarHeight(context);
                    ((FooterViewHolder) holder1).footerView.setLayoutParams(layoutP);
                }
            } else {
                final ItemViewHolder holder = (ItemViewHolder) holder1;
                final String label = items.get(position).label;
                holder.position = position;
                
                // Saved selections mark their position as checked when first bound, so previously
                // chosen apps start ticked.
                if (selectedTools != null && selectedTools.contains(label)) {
                    checkedItems.put(holder.position, label);
                }

                holder.icon.setImageDrawable(items.get(position).icon);
                holder.label.setText(items.get(position).label);
                // The checkbox is set from checkedItems before this bind's listener is attached.
                if (checkedItems.containsKey(holder.position)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking drops the label from both selectedTools and the position map.
                        if (!isChecked && checkedItems.containsKey(holder.position)) {
                            selectedTools.remove(label);
                            checkedItems.remove(holder.position);
                        } else if (isChecked && !checkedItems.containsKey(holder.position)) {
                            // At five selections the new tick is reverted with a toast; the revert
                            // calls this listener again with false, which does nothing because the
                            // position was never added.
                            if(selectedTools.size() >= 5){
                                holder.checkBox.setChecked(false);
                                Toast.makeText(context, "You can select up to 5", Toast.LENGTH_SHORT).show();
                            } else{
                                selectedTools.add(label);
                                checkedItems.put(holder.position, label);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One row more than the apps, for the footer.
            return items.size() + 1;
        }

        final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView icon;
            private TextView label;
            private CheckBox checkBox;
            private OnCheckBoxClickListener listener;
            private int position;

            public ItemViewHolder(View itemView, OnCheckBoxClickListener listener) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.app_icon);
                label = (TextView) itemView.findViewById(R.id.app_label);
                checkBox = (CheckBox) itemView.findViewById(R.id.app_checkbox);
                itemView.setOnClickListener(this);
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
                // Clicking anywhere on the row toggles its checkbox, which runs the same change
                // listener as tapping the box itself.
                if (listener != null) {
                    getPosition();
                    listener.onCheckBoxClick(checkBox);
                }
            }
        }

        final class FooterViewHolder extends RecyclerView.ViewHolder {
            private View footerView;
            public FooterViewHolder(View view) {
                super(view);
                footerView = view.findViewById(R.id.footer_view);
            }
        }

        @Override
        public final void onCheckBoxClick(View view) {
            CheckBox checkBox = (CheckBox) view;
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
        }
    }
}
