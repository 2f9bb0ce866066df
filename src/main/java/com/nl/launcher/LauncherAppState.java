/*
 * Keeps one process-wide instance, which getInstance creates lazily after setApplicationContext
 * has stored the application context. The constructor builds the icon cache and the model from it.
 * It then registers the model as a broadcast receiver for package, locale, configuration and theme
 * broadcasts. The DynamicGrid device profile is built on first use or rebuilt on demand, and
 * Utilities.resetIconSize follows every build. The provider is kept in a static weak reference
 * that any caller can read.
 */
package com.nl.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;

/**
 * The launcher's process-wide state: the model, the icon cache, the device profile and the
 * provider. The Application sets the context first (setApplicationContext).
 */
public class LauncherAppState {

    /**
     * Holds the application context, never an activity, so the long-lived singleton and its
     * receivers do not keep an activity alive.
     */
    private static Context sContext;
    private static LauncherAppState sInstance;
    /**
     * A weak reference, so this static field does not keep the provider alive once nothing else
     * holds it.
     */
    private static WeakReference<LauncherProvider> sLauncherProvider;

    private final LauncherModel mModel;
    private final IconCache mIconCache;
    private DynamicGrid mDynamicGrid;

    /**
     * Not synchronized, and it throws IllegalStateException through the constructor if
     * setApplicationContext has not been called yet.
     */
    public static LauncherAppState getInstance() {
        if (sInstance == null) {
            sInstance = new LauncherAppState();
        }
        return sInstance;
    }

    /** The instance if it exists; null before the first getInstance(). */
    public static LauncherAppState getInstanceNoCreate() {
        return sInstance;
    }

    public static void setApplicationContext(Context context) {
        if (sContext != null) {
            android.util.Log.w("LauncherAppState", "setApplicationContext called twice! old="
                    + sContext + " new=" + context);
            // A new Application: the state made for the old one goes with it.
            sInstance = null;
        }
        sContext = context.getApplicationContext();
    }

    private LauncherAppState() {
        if (sContext == null) {
            throw new IllegalStateException("LauncherAppState inited before app context set");
        }
        // The cache is built first because the model's constructor takes it.
        mIconCache = new IconCache(sContext);
        mModel = new LauncherModel(this, mIconCache);

        // Register intent receivers
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI, and a filter without this scheme would not
        // match them.
        filter.addDataScheme("package");
        sContext.registerReceiver(mModel, filter);
        // A second filter without a data scheme is needed because locale, configuration and theme
        // broadcasts carry no data and would not match the first filter.
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // The theme store and the DIY editor announce a new icon theme with this broadcast.
        filter.addAction(LauncherModel.getApplyThemeAction(sContext));
        sContext.registerReceiver(mModel, filter);
    }

    /** Stops the model's receivers, when the process ends. */
    public void onTerminate() {
        // Both registrations use the same receiver, so one unregister call removes both of them.
        sContext.unregisterReceiver(mModel);
    }

    /** Gives the model its Launcher to bind to. */
    LauncherModel setLauncher(LauncherModel.Callbacks launcher) {
        mModel.initialize(launcher);
        return mModel;
    }

    public Context getContext() {
        return sContext;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    /** The device profile for the screen; made from the display's metrics on first use. */
    public DynamicGrid getDynamicGrid() {
        // Built lazily from the application context's display metrics, and kept until
        // initDynamicGrid replaces it.
        if (mDynamicGrid == null) {
            DisplayMetrics dm = sContext.getResources().getDisplayMetrics();
            mDynamicGrid = new DynamicGrid(sContext, dm);
            Utilities.resetIconSize();
        }
        return mDynamicGrid;
    }

    /** Makes the device profile again, e.g. after the screen turned or the grid settings changed. */
    public DynamicGrid initDynamicGrid(Context context, DisplayMetrics dm) {
        mDynamicGrid = new DynamicGrid(context, dm);
        Utilities.resetIconSize();
        return mDynamicGrid;
    }

    static DeviceProfile getDeviceProfileOrNull() {
        // Returns null instead of creating anything, unlike getInstance and getDynamicGrid, when
        // there is no instance or no grid yet.
        if (sInstance == null || sInstance.mDynamicGrid == null) {
            return null;
        }
        return sInstance.mDynamicGrid.getDeviceProfile();
    }

    static void setLauncherProvider(LauncherProvider provider) {
        sLauncherProvider = new WeakReference<LauncherProvider>(provider);
    }

    public static LauncherProvider getLauncherProvider() {
        // Null if no provider was ever set or if the garbage collector has cleared the reference.
        return sLauncherProvider == null ? null : sLauncherProvider.get();
    }
}
