/*
 * Turns a sidebar entry's click into an action chosen by the entry's displayed text: the torch,
 * calculator, alarm clock, battery usage screen, camera, or an explicit launch of the stored app
 * component. The torch path toggles a camera handle held in a static field and mirrors its on/off
 * state into shared preferences, which are read back on every click. The alarm path tries three
 * fixed clock package names in order, then scans installed system apps for clock-like package
 * names, then falls back to the platform set-alarm intent. Any exception escaping the click path
 * ends in a launch-failed toast.
 */
package com.welrovan.sidebar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nl.analytics.EventLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sidebar entry that opens a built-in tool or launches an app when clicked.
 */
public class BubbleTextView extends TextView implements View.OnClickListener {

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle, int i1) {
        super(context, attrs, defStyle, i1);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleTextView(Context context) {
        super(context);
    }
    
    /**
     * Only the fallback launch at the end of onClick reads the package and class name, and it
     * reads them from the clicked view.
     */
    public String appPackage;
    public String appClassName;
    public Context context;
    /**
     * Static and shared by every call of openAlarm; it is cleared at the start of each scan, so it
     * holds the results of the latest scan only.
     */
    private static List<PackageInfo> clockPackages = new ArrayList<PackageInfo>();
    
    public BubbleTextView(Context context, String appPackage, String appClassName) {
        super(context);
        this.context = context;
        this.appPackage = appPackage;
        this.appClassName = appClassName;
    }
    /**
     * Static so that a later click on any Torch entry releases the same camera that an earlier
     * click opened; it is null whenever the torch is off.
     */
    private static Camera torchCamera;
    public static boolean torchOn = false;

    @Override
    public void onClick(View view) {
        // The listener assumes it is attached to a BubbleTextView, so the cast throws for any
        // other view.
        BubbleTextView bv = (BubbleTextView) view;
        context = bv.context;
        // The action is chosen by exact text match; any text other than the five tool names falls
        // through to launching the stored component.
        String title = String.valueOf(bv.getText());
        // Failures such as Camera.open throwing or a missing launch component land in the catch at
        // the end and show the launch-failed toast.
        try {
        if (TextUtils.equals(title, "Torch")) {
            Context context = this.context;
            SharedPreferences prefs = context.getSharedPreferences(com.welrovan.sidebar.torch.TorchActivity.prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // The persisted flag, not the static field, decides whether this click turns the torch
            // on or off.
            torchOn = prefs.getBoolean("is_flashlight_on", false);
            context.getPackageManager().getSystemAvailableFeatures();
            // Without a flash, a toast is shown and the camera is never opened.
            if (!context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                return;
            }
            // Opened lazily and set back to null on release, so each turn-on after a turn-off
            // reopens the camera.
            if (torchCamera == null) {
                torchCamera = Camera.open();
            }
            Camera.Parameters p;
            try {
                p = torchCamera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                if (torchOn){
                    // Turning off stops the preview and releases the camera so the device camera
                    // is free again.
                    torchCamera.stopPreview();
                    torchCamera.release();
                    torchCamera = null;
                    torchOn = false;
                } else {
                    // An offscreen SurfaceTexture gives the preview a target without any visible
                    // view; setPreviewTexture may throw the IOException caught below.
                    torchCamera.setPreviewTexture(new SurfaceTexture(0));
                    torchCamera.setParameters(p);
                    torchCamera.startPreview();
                    torchOn = true;
                }
                // The new state is committed so the next click, from this or any other entry,
                // reads the right value.
                prefsEditor.putBoolean("is_flashlight_on", torchOn);
                prefsEditor.commit();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else if (TextUtils.equals(title, "Calc")) {
            openCalculator(this.context);
        } else if (TextUtils.equals(title, "Alarm")) { 
            openAlarm(this.context);
        } else if (TextUtils.equals(title, "Battery")) { 
            try {
                // Failure here is only printed, so no toast appears for the Battery entry.
                context.startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (TextUtils.equals(title, "Camera")) { 
            openCamera(this.context);
        } else {
            // Explicit component launch built from the clicked view's package and class name.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(bv.appPackage, bv.appClassName);
            intent.setComponent(cn);
            this.context.startActivity(intent);
        }
        } catch (Exception e) {
            Toast.makeText(this.context, R.string.app_launch_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openCamera(Context context) {
        try {
            context.startActivity(new Intent(android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.camera_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    public static void openAlarm(Context context){
        PackageManager packageManager = context.getPackageManager();
        // Each lookup returns null when that package is not installed or has no launch activity;
        // the order here sets which clock wins.
        Intent alarmClockIntentGoogle = packageManager.getLaunchIntentForPackage("com.google.android.deskclock");
        Intent alarmClockIntentSamsung = packageManager.getLaunchIntentForPackage("com.android.deskclock");
        Intent alarmClockIntentLenovo = packageManager.getLaunchIntentForPackage("com.lenovo.deskclock");
        if (alarmClockIntentGoogle == null && alarmClockIntentSamsung == null
                && alarmClockIntentLenovo == null) {
            // Fall back to any system app whose package looks like a clock
            List<PackageInfo> packages = packageManager.getInstalledPackages(0);
            // With no installed packages, the method returns without launching anything.
            if (packages == null || packages.size() == 0) {
                return;
            }
            clockPackages.clear();
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo info = packages.get(i);
                if(info == null) {
                    continue;
                }
                ApplicationInfo app = info.applicationInfo;
                // A package counts as a system app when either the system flag or the
                // updated-system-app flag is set.
                boolean sysapp = (app == null ? false : ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0));
                if (sysapp) {
                    String pname = info.packageName;
                    // For example, "x.clock" is collected, while "x.clock.widget" and a package
                    // with no name are skipped.
                    boolean clock = pname == null ? false : pname.contains("clock") && !pname.contains("widget");
                    if(clock) {
                        clockPackages.add(info);
                    }
                }
            }
        }

        if (alarmClockIntentGoogle != null) {
            alarmClockIntentGoogle.addCategory(alarmClockIntentGoogle.CATEGORY_LAUNCHER);
            alarmClockIntentGoogle.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(alarmClockIntentGoogle);
        } else if (alarmClockIntentSamsung != null) {
            alarmClockIntentSamsung.addCategory(alarmClockIntentSamsung.CATEGORY_LAUNCHER);
            alarmClockIntentSamsung.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(alarmClockIntentSamsung);
        } else if (alarmClockIntentLenovo != null) {
            alarmClockIntentLenovo.addCategory(alarmClockIntentLenovo.CATEGORY_LAUNCHER);
            alarmClockIntentLenovo.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(alarmClockIntentLenovo);
        } else if (clockPackages != null && clockPackages.size() != 0) {
            try {
                Intent alarmClockIntent = context.getPackageManager().getLaunchIntentForPackage(clockPackages.get(0).packageName);
                alarmClockIntent.addCategory(alarmClockIntent.CATEGORY_LAUNCHER);
                alarmClockIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(alarmClockIntent);
            } catch (Exception e) {
                Toast.makeText(context, "启动系统闹钟失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Last resort when no clock package was found at all.
            Intent alrmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
            List<ResolveInfo> resolves = packageManager.queryIntentActivities(alrmIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // If nothing resolves the set-alarm intent, the method returns silently.
            if (resolves == null || resolves.isEmpty()) {
                return;
            }

            try {
                context.startActivity(alrmIntent);
            } catch (Exception e) {
                e.printStackTrace();
                EventLogger.logEvent(context, "Alarm intent not found " + e.toString());
            }
        }

    }
    
    public static void openCalculator(Context context) {
        // Returns without doing anything when no installed package name contains the substring.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            // Lowercasing with Locale.ENGLISH keeps the match independent of the device language's
            // casing rules.
            if (packageInfo.packageName.toString().toLowerCase(Locale.ENGLISH).contains("calcul")) {
                Intent alarmClockIntent = context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName.toString());
                if (alarmClockIntent != null) {
                    alarmClockIntent.addCategory(alarmClockIntent.CATEGORY_LAUNCHER);
                    alarmClockIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(alarmClockIntent);
                }
                // The loop stops at the first name match even when it has no launch intent, so
                // later matching packages are never tried.
                break;
            }
        }
    }
}
