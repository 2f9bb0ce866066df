/*
 * Settings screen for the sidebar, backed by the default shared preferences. It reads night mode,
 * the enabled flag and the background style before building its views. A dialog writes the chosen
 * style (1 to 4) straight to the preferences and updates the label, and a switch writes the
 * enabled flag. A settings list driven by SettingsAdapter fills the rest of the screen. onDestroy
 * compares the stored style with the one read in onCreate and kills the process if they differ,
 * and back or home navigation broadcasts "action_update_loading_news". The static
 * getBackgroundStyle gives other classes, such as SidebarViewHolder, the same reading with its
 * default of 1.
 */
package com.welrovan.sidebar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nl.analytics.EventLogger;
import com.calvetec.util.SpaceItemDecoration;
import com.galtanix.util.DialogBuilder;
import com.welrovan.sidebar.adapter.SettingsAdapter;
import com.welrovan.sidebar.utils.DensityUtil;
import com.welrovan.sidebar.view.SwitchButton;

import java.util.ArrayList;

public class SiderBarConfigActivity extends AppCompatActivity {
    /**
     * Public and not final, while onCreate reads the same key through its own literal, so both
     * must keep the same text.
     */
    public static String enableSideBarKey = "pref_desktop_enable_side_bar";

    Context context = this;
    SettingsAdapter adapter;

    Toolbar toolbar;
    RecyclerView recyclerView;
    TextView styleText;
    private boolean enableSideBar;
    private SwitchButton sideBarSwitch;
    private ArrayList<String> titles = new ArrayList<>();
    /**
     * The style as read in onCreate. The dialog's listener never updates it, which lets onDestroy
     * detect a change by comparing it with the stored value.
     */
    private int backgroundStyle = 1;
    boolean nightMode = false;
    /**
     * Follows the switch's latest state, while enableSideBar keeps the value read at creation.
     */
    boolean sideBarEnabled;
    private View bgStyleView;
    /**
     * Defaults to true, so the style row is shown unless the launching intent passes false.
     */
    private boolean showBgStyleChoice = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be applied before setContentView, because views inflated earlier would
        // keep the default theme.
        nightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                    "sidebar_night_key", false);
        if (nightMode) {
            setTheme(R.style.a);
        }
        setContentView(R.layout.x);

        // An absent key counts as enabled.
        enableSideBar = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "pref_desktop_enable_side_bar", true);
        sideBarEnabled = enableSideBar;

        Intent intent = getIntent();
        if (intent != null) {
            showBgStyleChoice = intent.getBooleanExtra("sidebar_show_choose_bg_style",
                    true);
        }

        // A pure white primary colour is swapped for R.color.m on the status bar only. In that
        // case the toolbar below keeps its layout background rather than turning white.
        int normalColor = ContextCompat.getColor(this, R.color.p);
        DensityUtil.setStatusBarColor(this, normalColor == Color.WHITE
                ? ContextCompat.getColor(this, R.color.m) : normalColor);

        // Setting the navigation bar colour exists only from API 21 on, so older devices keep the
        // system colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.t));
        }

        recyclerView = (RecyclerView) findViewById(R.id.ax);
        toolbar = (Toolbar) findViewById(R.id.ay);

        if (normalColor != Color.WHITE) {
            toolbar.setBackgroundColor(normalColor);
        }

        styleText = (TextView) findViewById(R.id.ag);
        // A stored value outside 1 to 4 matches no branch and leaves the label text as inflated.
        backgroundStyle = getBackgroundStyle(this);
        if (backgroundStyle == 1) {
            styleText.setText(R.string.G);
        } else if (backgroundStyle == 2) {
            styleText.setText(R.string.H);
        } else if (backgroundStyle == 3) {
            styleText.setText(R.string.E);
        } else if (backgroundStyle == 4) {
            styleText.setText(R.string.F);
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (nightMode) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(
                    ContextCompat.getColor(this, R.color.o)));
        } else {
            recyclerView.addItemDecoration(new SpaceItemDecoration(Color.parseColor("#e8e8e8")));
        }

        bgStyleView = findViewById(R.id.af);
        // Only visibility changes, so the click listener below is still attached to the hidden
        // row.
        if (!showBgStyleChoice) {
            bgStyleView.setVisibility(View.GONE);
        }
        bgStyleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Inflated with a null parent, so root layout params from the XML are ignored and
                // the dialog decides the content size.
                View dialogView = LayoutInflater.from(context).inflate(R.layout.u, null, false);
                final DialogBuilder dialog = new DialogBuilder(SiderBarConfigActivity.this);

                if (!nightMode) {
                    dialog.setDialogBackground(new ColorDrawable(ContextCompat.getColor(SiderBarConfigActivity.this,
                            R.color.u)));
                } else {
                    dialog.setDialogBackground(new ColorDrawable(ContextCompat.getColor(SiderBarConfigActivity.this,
                            R.color.n)));
                }
                dialog.setContentView(dialogView).show();

                RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.an);
                // This local shadows the field. The field must stay at the onCreate value for the
                // check in onDestroy.
                int backgroundStyle = getBackgroundStyle(SiderBarConfigActivity.this);
                if (backgroundStyle == 1) {
                    // The current style is checked before the listener is attached, so this
                    // initial check writes nothing and does not dismiss the dialog.
                    radioGroup.check(R.id.ao);
                } else if (backgroundStyle == 2) {
                    radioGroup.check(R.id.ar);
                } else if (backgroundStyle == 3) {
                    radioGroup.check(R.id.ap);
                } else if (backgroundStyle == 4) {
                    radioGroup.check(R.id.aq);
                }

                // One editor serves every selection in this dialog. commit writes synchronously,
                // so getBackgroundStyle reads the new value right away.
                final SharedPreferences.Editor editor = PreferenceManager.
                        getDefaultSharedPreferences(SiderBarConfigActivity.this).edit();
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.ao) {
                            styleText.setText(R.string.G);
                            editor.putInt("sidebar_background_style", 1).commit();
                        } else if (checkedId == R.id.ar) {
                            editor.putInt("sidebar_background_style", 2).commit();
                            styleText.setText(R.string.H);
                        } else if (checkedId == R.id.ap) {
                            editor.putInt("sidebar_background_style", 3).commit();
                            styleText.setText(R.string.E);
                        } else if (checkedId == R.id.aq) {
                            editor.putInt("sidebar_background_style", 4).commit();
                            styleText.setText(R.string.F);
                        }

                        // Runs after any change, so a single tap both saves the choice and closes
                        // the dialog.
                        dialog.dismiss();
                    }
                });
            }
        });

        sideBarSwitch = (SwitchButton) findViewById(R.id.as);
        // The state is set before the listener is attached, so restoring it does not write the
        // preference back.
        if (enableSideBar) {
            sideBarSwitch.setCheckedState(true);
        }
        sideBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sideBarEnabled = isChecked;
                PreferenceManager.getDefaultSharedPreferences(SiderBarConfigActivity.this).edit().
                        putBoolean(enableSideBarKey, isChecked).commit();
            }
        });

        // The adapter gets these four strings in this order, so its rows follow the same order.
        titles.add(context.getResources().getString(R.string.q));
        titles.add(context.getResources().getString(R.string.c));
        titles.add(context.getResources().getString(R.string.J));
        titles.add(context.getResources().getString(R.string.r));

        adapter = new SettingsAdapter(this, titles, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Title and colour are set on every resume, after setSupportActionBar has run in onCreate.
        toolbar.setTitle(R.string.I);
        toolbar.setTitleTextColor(Color.WHITE);
        // Paired with the EventLogger.onPause call in onPause.
        EventLogger.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventLogger.onPause(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDestroy() {
        // Kill the process if the background style was changed on this screen
        if (getBackgroundStyle(getApplicationContext()) != backgroundStyle) {
            // Existing SidebarViewHolder objects apply the style only when constructed, so after
            // this kill the cards show the new style only once the process starts again and
            // rebuilds them.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = false;
        int itemId = item.getItemId();
        // Home sends the broadcast here and then calls onBackPressed, which sends it again, so
        // receivers get it twice on this path and once for the back key.
        if (itemId == android.R.id.home) {
            Intent intent = new Intent();
            intent.setAction("action_update_loading_news");
            sendBroadcast(intent);

            onBackPressed();
            itemHandled = true;
        } else {
            itemHandled = super.onOptionsItemSelected(item);
        }
        return itemHandled;
    }

    @Override
    public void onBackPressed() {
        // The broadcast is sent after the activity has begun finishing, but sendBroadcast still
        // works from the finishing activity.
        super.onBackPressed();

        Intent intent = new Intent();
        intent.setAction("action_update_loading_news");
        sendBroadcast(intent);
    }

    /**
     * Commits the night flag synchronously, then starts a fresh instance so onCreate reads the
     * flag before inflating. FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context. A
     * failure to start is swallowed, and the preference stays saved either way. Any instance
     * already open is not closed here.
     */
    public static void applyNightMode(Context context, boolean on) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putBoolean("sidebar_night_key", on).commit();
        Intent intent = new Intent(context, SiderBarConfigActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Returns 1 when the key was never written. Callers handle only 1 to 4, and any other stored
     * value matches none of their branches.
     */
    public static int getBackgroundStyle(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("sidebar_background_style", 1);
    }
}
