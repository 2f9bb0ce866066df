/*
 * Asks the user to confirm applying an icon theme package named by the launching intent; on
 * confirmation it records the theme in SettingData and sets the theme's wallpaper. onCreate reads
 * the package, display name and style extras, then shows a MaterialDialog. OK calls setTheme,
 * returns RESULT_OK and finishes, while cancel just finishes. setTheme posts its work to a
 * Handler, storing the name and package before it tries to load the wallpaper from the theme
 * package's own resources. Destroying the activity ends the whole process.
 */
package com.nl.launcher.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.View;

import com.nl.analytics.EventLogger;
import com.welrovan.nl.R;
import com.nl.launcher.LauncherApplication;
import com.nl.launcher.dialog.MaterialDialog;
import com.nl.launcher.setting.data.SettingData;
import com.nl.launcher.util.AppUtil;

public class IconThemeApplyActivity extends Activity {

    private String mPackageName;
    
    private String mAppName;
    
    private String mStype;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        if(intent != null) {
            mPackageName = intent.getStringExtra("com.nl.launcher.theme.EXTRA_PKG");
            // Must run after mPackageName is set, because the label lookup falls back on it.
            mAppName = getAppName(intent);
            
            mStype = intent.getStringExtra("com.nl.launcher.theme.EXTRA_STYLE");
        }
        
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle(R.string.icon_theme_apply_dialog_title)
              .setMessage(getString(R.string.icon_theme_apply_dialog_msg, mAppName))
              .setNegativeButton(R.string.cancel, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            })
              .setPositiveButton(R.string.ok, new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    setTheme();
                    
                    // The result is set before the posted theme work has run; it only tells the
                    // caller that the user confirmed.
                    setResult(RESULT_OK);
                    
                    dialog.dismiss();
                    finish();
                }
            })
              .show();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogger.onPause(this);
    }

    private String getAppName(Intent intent) {
        String appName = intent.getStringExtra("com.nl.launcher.theme.EXTRA_NAME");
        // Falls back to the installed package's label when the intent carries no name; a package
        // that is not found leaves the name null here.
        if(appName == null && mPackageName != null) {
            PackageManager pm = getPackageManager();
            try {
                appName = pm.getApplicationLabel(pm.getApplicationInfo(mPackageName, PackageManager.GET_META_DATA)).toString();
            } catch(PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Never returns null, so the dialog message always has text, possibly empty.
        if(appName == null) {
            appName = "";
        }
        return appName;
    }
    
    protected final void setTheme() {
        if(mPackageName != null) {
            // The Handler binds to the calling thread's looper, so the settings and wallpaper work
            // run after this click returns.
            new Handler().post(new Runnable() {
                
                @Override
                public void run() {
                    // Saved before the wallpaper lookup, so a missing or broken theme package
                    // still leaves the theme recorded.
                    SettingData.setThemeAppName(IconThemeApplyActivity.this, mAppName);
                    SettingData.setThemePackageName(IconThemeApplyActivity.this, mPackageName);
                    
                    // Apply the wallpaper that the theme package names in its "theme_wallpaper" string
                    try {
                        // Loads the theme package's resources through its own context; if the
                        // package is not installed this throws NameNotFoundException, which is
                        // caught below.
                        Context ctxt = createPackageContext(mPackageName, Context.CONTEXT_IGNORE_SECURITY);
                        Resources res = ctxt.getResources();
                        
                        int id = res.getIdentifier("theme_wallpaper", "string", mPackageName);
                        // getIdentifier returns 0 for a missing resource, so a package without the
                        // string or the named drawable keeps the current wallpaper.
                        if(id > 0) {
                            String wallpaperName = res.getString(id);
                            id = res.getIdentifier(wallpaperName, "drawable", mPackageName);
                            if(id > 0) {
                                AppUtil.setWallpaperByResId(LauncherApplication.getContext(), res, id);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    @Override
    protected void onDestroy() {
        // Terminates this app's process, by its own pid, when the activity is destroyed.
        Process.killProcess(Process.myPid());
        super.onDestroy();
    }
}
