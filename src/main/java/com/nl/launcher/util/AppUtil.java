/*
 * Static helpers that a launcher uses to start other apps and system screens, to pick built-in
 * apps, to gate the premium pop-up ad, and to track app versions in the default shared
 * preferences. Most launch helpers build an Intent and start it, swallowing failures or showing a
 * toast. The get*Intent(PackageManager) methods probe fixed lists of known activities in order,
 * and the first one that resolves becomes an explicit launcher intent via getIntent; otherwise
 * they return a generic action intent. State is shared through static fields: cached version name
 * and code, a prime-user flag, and a call counter for verifyPackageName. It is also shared through
 * preference keys: setCurrentVersion writes the version that the isOldUser* checks read, and
 * setAdPrime writes the flag that isInstallPaidApk reads.
 */
package com.nl.launcher.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.galtanix.model.AdOfferLoader;
import com.galtanix.model.AdStateManager;
import com.galtanix.model.AppPickItem;
import com.galtanix.model.MobiOfferService;
import com.facebook.ads.m;
import com.welrovan.nl.R;
import com.lib.ch.ChargingVersionService;
import com.lib.facebookad.FacebookAdManager;
import com.nl.analytics.EventLogger;
import com.nl.ad.AdListManager;
import com.nl.ad.AdLoader;
import com.nl.ad.AdStatusManager;
import com.nl.ad.MopubNativeAdManager;
import com.nl.ad.NativeAdItem;
import com.nl.ad.ProPopupAdManager;
import com.nl.ad.billing.AdItem;
import com.nl.launcher.Launcher;
import com.nl.launcher.Utilities;
import com.nl.launcher.data.DrawerSortByFavoriteManager;
import com.nl.launcher.setting.data.SettingData;
import com.welrovan.theme.store.util.WallpaperUtils2;
import com.nl.widget.ClearAdDialogActivity;

import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Only static methods and process-wide static state; every caller shares the same cached values.
 */
public final class AppUtil {
	
    /**
     * Cached version name; the "unknown" sentinel makes getVersionName query the package manager
     * again on the next call.
     */
    private static String sVersionName = "unknown";
    /**
     * Cached version code; -1 means not yet read, and any value above zero is reused without
     * another lookup.
     */
    private static int sVersionCode = -1;
    
	/**
	 * Prime flag written by isPrimeUser and checkIsPrimeUser and read by getIsPrimeUser; it lives
	 * only for the process.
	 */
	private static boolean mIsPrimeUser = false;
	
    /**
     * Opens the system share chooser with a localized subject and a message that has the package
     * name formatted into it; any failure, including no chooser target, is swallowed.
     */
    public static void shareApp(Context context) {
        try {
        	String packageName="com.welrovan.nl";
            String messageString = String.format(context.getResources().getString(R.string.share_message), packageName);
            
            // ACTION_SEND with text/plain lets any text-sharing app appear in the chooser built
            // below.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject));
            intent.putExtra(Intent.EXTRA_TEXT, messageString);
            context.startActivity(Intent.createChooser(intent,context.getString(R.string.btn_share)));
        } catch (Exception e) {
        }
    }

    /**
     * Starts the mail composer for one address, with the subject and body passed as extras.
     */
    public static void startSendToEmailIntent(final Context context, String emailAddress,
            String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI restricts matching apps to mail handlers, so a device
        // without one throws ActivityNotFoundException.
        intent.setData(Uri.parse("mailto:" + emailAddress));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        try {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            // Only the no-handler case shows a toast; every other exception is ignored silently.
            Toast.makeText(context,
                    context.getString(R.string.no_email_app_toast), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }
    
    
    /**
     * Reads versionName from this app's PackageInfo once and caches it; it returns "unknown" if
     * the lookup fails or the name is null.
     */
    public static String getVersionName(Context context) {
    	// A cached real name short-circuits the lookup; the sentinel falls through so a failed
    	// lookup is retried later.
    	if(sVersionName != null && !sVersionName.equals("unknown")) return sVersionName;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
            	sVersionName = packageInfo.versionName;
            }
        } catch (Throwable tr) {
        } 
        // A null versionName from PackageInfo is normalised to the sentinel, so callers never
        // receive null.
        if(sVersionName == null) sVersionName = "unknown";
    	return sVersionName;
    }
    
    /**
     * Returns the cached version code, or reads it from PackageInfo; if the lookup fails it
     * returns -1 and retries on the next call.
     */
    public static int getVersionCode(Context context) {
    	// Only a positive code counts as cached, so a stored 0 or -1 always triggers a fresh
    	// lookup.
    	if(sVersionCode > 0) return sVersionCode;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
            	sVersionCode = packageInfo.versionCode;
            }
        } catch (Throwable tr) {
        } 
    	return sVersionCode;
    }
    
    /**
     * True when the default locale's language code is "zh", whatever its region or script.
     */
    public static boolean isChineseLang(){
    	String lang = Locale.getDefault().getLanguage().toLowerCase();
        if ( lang.equalsIgnoreCase("zh") ) {
            return true;
        }
        return false;
    }
    
    /**
     * Opens a store details page, first in the store app and then in any app that handles the web
     * URL, and shows a toast if neither start works.
     */
    public static void gotoGooglePlay(Context context,String packageName) {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse("market://details?id=" + packageName));
    	intent.setPackage("com.android.vending");
    	if (!MyStartActivity(context, intent)) {
    		// The https form with the package cleared lets a browser handle the page as a
    		// fallback.
    		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
    		intent.setPackage(null);
    		if (!MyStartActivity(context, intent)) {
				// Reached only when both attempts throw ActivityNotFoundException.
				Toast.makeText(context,context.getString(R.string.no_google_play_toast),Toast.LENGTH_SHORT).show();
			}
		}
	}
    
	/**
	 * Opens an arbitrary store or web URL in whatever app resolves it, and shows a toast when
	 * nothing does.
	 */
	public static void gotoGooglePlayByUrl(Context context,String url) {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage("com.android.vending");
    	intent.setData(Uri.parse(url));
    	// After this line the intent has no package restriction, so the URL goes to any matching
    	// handler.
    	intent.setPackage(null);
    	if (!MyStartActivity(context, intent)) {
			Toast.makeText(context,context.getString(R.string.no_google_play_toast),Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Starts the intent and applies the launcher's open animation; it returns false only when no
     * activity handles the intent.
     */
    private static boolean MyStartActivity(Context context, Intent intent) {
    	try {
    		// The first attempt runs without FLAG_ACTIVITY_NEW_TASK, which works from an Activity
    		// context.
    		try{
        		context.startActivity(intent);
        		Launcher.setAppOpenAnimationIn(context);
        	}catch(Exception e){
        		// Any failure, for example from a non-Activity context, is retried with NEW_TASK;
        		// an ActivityNotFoundException from this retry reaches the outer catch and yields
        		// false.
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		context.startActivity(intent);
        		Launcher.setAppOpenAnimationIn(context);
        	}
		} catch (ActivityNotFoundException e) {
			// Exceptions other than ActivityNotFoundException in the retry are not caught here and
			// propagate to the caller.
			return false;
		}
		return true;
	}
	
	/**
	 * Decodes a drawable from the given Resources, which may belong to another package, crops it
	 * to the wallpaper size and sets it as the wallpaper.
	 */
	public static void setWallpaperByResId(Context context, Resources res, int resId){
		// A resource id of 0 is skipped entirely, so nothing is decoded or set.
		if (resId != 0) {
			Bitmap extracted = null;
			try {
				extracted = BitmapFactory.decodeResource(res, resId);
			} catch (Exception ignored) {
			}
			// If decoding throws or returns null, the wallpaper is left unchanged and no error is
			// reported.
			if (extracted != null) {
				try {
					res = context.getResources();
					WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
					// The crop target comes from the window manager's display through
					// WallpaperUtils2, and the same dimension is passed to setWallpaper so the
					// crop and the applied size agree.
					PointF wallpaperDimension = WallpaperUtils2.getMaxCropSize(wm);
					Bitmap bitmap = WallpaperUtils2.cropBitmap(extracted, wallpaperDimension, null);
					WallpaperUtils2.setWallpaper(context, bitmap, wallpaperDimension);
		            // prepare runs only after a successful set; an exception anywhere in this
		            // block is printed and otherwise ignored.
		            WallpaperUtils2.prepare(context.getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// shortcut
	public static void pickShortcut(final Activity context) {
		// The bundle adds one extra "applications" entry, with its own icon, in front of the
		// system's list of shortcut providers.
		final Bundle bundle = new Bundle();

		ArrayList<String> shortcutNames = new ArrayList<String>();
		shortcutNames.add(context.getString(R.string.group_applications));
		// The name list and icon list are matched by index, so both must hold the same number of
		// items.
		bundle.putStringArrayList(Intent.EXTRA_SHORTCUT_NAME, shortcutNames);

		ArrayList<ShortcutIconResource> shortcutIcons = new ArrayList<ShortcutIconResource>();
		shortcutIcons.add(ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher_application));
		bundle.putParcelableArrayList(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIcons);

		final Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
		// ACTION_PICK_ACTIVITY lists every activity that answers ACTION_CREATE_SHORTCUT and
		// returns the user's choice.
		pickIntent.putExtra(Intent.EXTRA_INTENT,new Intent(Intent.ACTION_CREATE_SHORTCUT));
		pickIntent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.all_apps_cling_title));
		pickIntent.putExtras(bundle);

		// The choice comes back to the activity's onActivityResult with request code 7, which the
		// receiver must match.
		Utilities.startActivityForResultSafely(context, pickIntent, 7);
	}
	
	/**
	 * Recomputes the prime flag from the paid-package check, stores it in mIsPrimeUser, and also
	 * accepts AdItem.isPaid.
	 */
	public static boolean isPrimeUser(Context context) {
		mIsPrimeUser = isInstallPaidApk(context, "com.welrovan.primekey", "com.welrovan.PREMIUN_KEY");
		if (mIsPrimeUser) {
			return true;
		}
		// Reached when isInstallPaidApk was false; isInstallPaidApk already consults
		// AdItem.isPaid, so this is a second query of the same source.
		if (AdItem.isPaid(context)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Runs the paid-package query and then sets the static flag that getIsPrimeUser reads.
	 */
	public static void checkIsPrimeUser(Context context) {
		isInstallPaidApk(context, "com.welrovan.primekey", "com.welrovan.PREMIUN_KEY");
		mIsPrimeUser = true;
	}
	
	/**
	 * Uses the cached flag without re-querying packages, then falls back to AdItem.isPaid; before
	 * any isPrimeUser or checkIsPrimeUser call the flag is false.
	 */
	public static boolean getIsPrimeUser(Context context) {
		if (mIsPrimeUser) {
			return true;
		}
		if (AdItem.isPaid(context)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Three independent sources grant paid status: the key package installed together with an
	 * activity answering the given action, AdItem.isPaid, or the "pref_ad_prime" preference.
	 */
	public static boolean isInstallPaidApk(Context context, String packageName, String action) {
		// Both conditions are required; the package alone, without an activity that resolves the
		// action, does not count.
		if (isInstalledPackage(context, packageName)) {
			Intent intent = new Intent(action);
			if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
				return true;
			}
		}
		// Checked even when the package test fails, so a purchase recorded by AdItem is enough.
		if (AdItem.isPaid(context)) {
			return true;
		}
		
		// This preference is written by setAdPrime and defaults to false when it was never set.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_ad_prime", false);
	}
	
	/**
	 * Any exception from the lookup, including NameNotFoundException for a missing package, counts
	 * as not installed.
	 */
	public static boolean isInstalledPackage(Context context,String packageName) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
			if(packageInfo!=null)
				return true;
		} catch (Exception localException) {}
		return false;
	}
	
	/**
	 * Decides whether to open the pro pop-up ad, launches it if so, and returns whether it was
	 * shown; every refusal is logged under a key chosen by the source tag.
	 */
	public static boolean showPremiumDialog(Context context, String from) {
        final Resources resources = context.getResources();
        int ori = resources.getConfiguration().orientation;
        boolean result = false;
        // All four gates must pass: not in landscape, the setting allows the ad, the charging
        // service allows the popup, and the user is not prime. isPrimeUser also refreshes
        // mIsPrimeUser here.
        if(ori !=  Configuration.ORIENTATION_LANDSCAPE && SettingData.shouldShowAd(context, "ad_enter_set_popup_afthour_0100") && ChargingVersionService.shouldShowProPopupAd(context)&&!AppUtil.isPrimeUser(context)) {
            String ctrType = ChargingVersionService.getPopupAdCtr(context);
            // A control type of exactly "0" disables the popup; the substrings "fb" and "yeah"
            // checked below relax the two source requirements.
            if (!TextUtils.equals(ctrType, "0")) {
                boolean hasFbAd = false;
                boolean hasBdAd = false;
                boolean hasNLAd = false;
                boolean hasMNAd = false;
                boolean hasPreLoadBdAd = false;
                // The first source counts as ready when its cached ad reports b() above zero or
                // when its second manager already holds an ad.
                final m ad = ProPopupAdManager.getInstance(context).getCachedAd(context, false);
                if ((ad != null && ad.b() > 0) || FacebookAdManager.getInstance(context)
                        .getAd() != null) {
                    hasFbAd = true;
                }
                
                // Each flag below comes from a different ad loader's own readiness check; none of
                // them triggers a load here.
                hasBdAd = AdStateManager.getInstance(context).isLoaded();
                
                ArrayList<NativeAdItem> list = AdListManager.getInstance(context).getAds();
                if (list == null || list.size() > 0) {
                    hasNLAd = false;
                } else {
                    hasNLAd = true;
                }
                
                // The remaining flags are each read directly from their managers' ready or
                // available checks.
                hasMNAd = MopubNativeAdManager.getInstance(context).isAdReady();
                hasPreLoadBdAd = AdStatusManager.getInstance(context).isAdAvailable(context);
                // takeNativeAd runs on every pass of the gate, even when the popup is not shown
                // afterwards.
                boolean hasLastAd = AdLoader.getInstance(context).takeNativeAd(context) != null;
                // Both groups must be true. Example: ctrType "fb", only hasFbAd true, hasLastAd
                // true gives a true first group (hasFbAd), a true second group (contains "fb") and
                // a true third test, so the popup opens. With ctrType "fb", only hasBdAd true and
                // hasLastAd true, the first group is false and nothing opens.
                if ((hasFbAd || ctrType.contains("yeah") || hasNLAd || hasMNAd || hasPreLoadBdAd || !hasLastAd)
                        && (hasBdAd || ctrType.contains("fb") || hasNLAd || hasMNAd || hasPreLoadBdAd || !hasLastAd)) {
                    // The final test leaves out hasPreLoadBdAd, so a preloaded ad on its own does
                    // not open the popup.
                    if (hasFbAd || hasBdAd || hasNLAd || hasMNAd || !hasLastAd) {
                        ClearAdDialogActivity.startPopupAd(context, from);
                        // The success event is logged only for a non-empty source tag; an empty
                        // tag still opens the popup.
                        if (!TextUtils.isEmpty(from)) {
                            EventLogger.logEvent(context,"ad_popup", from);
                        }
                        result = true;
                    }
                }
            }
            
        }
        // Every refusal, from any gate above, logs "no" under the sidebar key when the tag is
        // "sidebar_open" and under the settings key otherwise.
        if (!result) {
            if (TextUtils.equals(from, "sidebar_open")) {
                EventLogger.logEvent(context,"newad_sidebar_pop_para","no");
            } 
            else {
                EventLogger.logEvent(context,"newad_setting_pro_pop_para","no");
            }
            
        }
        return result;
	}
	
	/**
	 * Starts a package's default launch activity as a new task and returns true only when that
	 * start succeeded.
	 */
	public static boolean openInstalledApp(Activity activity, String packageName) {
		try {
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent != null) {
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// NEW_TASK with RESET_TASK_IF_NEEDED brings an existing task of the app to the
				// front instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				activity.startActivity(intent);
				Launcher.setAppOpenAnimationIn(activity);
				return true;
			}
		} catch (Exception localException) {
		}
		return false;
	}
	
	/**
	 * Switches mobile data by reflecting on ConnectivityManager.setMobileDataEnabled; failures,
	 * such as the method being absent, are only printed.
	 */
	public static void setMobileConnected(Context context,boolean flag){
		// Calls are ignored below API 9.
		if (Build.VERSION.SDK_INT < 9) return;
		ConnectivityManager connectivityManager = (ConnectivityManager) context .getSystemService("connectivity");
		try {
			// The method is looked up on the runtime class with a primitive boolean parameter, so
			// a signature mismatch throws and is caught below.
			Method method = connectivityManager.getClass().getMethod("setMobileDataEnabled", Boolean.TYPE);
			method.invoke(connectivityManager, flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds a camera activity by probing the component list in order; the first that exists wins,
	 * and if none exists the generic still-image camera action is used.
	 */
	public static Intent getCameraIntent(PackageManager pm) {
		Intent resultIntent =  null;
		ComponentName componentNames[] = { new ComponentName("com.android.camera", "com.android.camera.Camera"), new ComponentName("com.android.camera", "com.android.camera.CameraEntry"), new ComponentName("com.android.gallery3d", "com.android.camera.Camera"), new ComponentName("com.android.gallery3d", "com.android.camera.CameraLauncher"), new ComponentName("com.google.android.camera", "com.android.camera.Camera"), new ComponentName("com.google.android.camera", "com.android.camera.VideoCamera"),
				new ComponentName("com.motorola.Camera", "com.motorola.Camera.Camera"),
				new ComponentName("com.sec.android.app.camera", "com.sec.android.app.camera.Camera"),
				new ComponentName("com.sonyericsson.android.camera", "com.sonyericsson.android.camera.CameraActivity"),
				new ComponentName("com.android.camera", "com.android.camera.ArcCamera"),
				new ComponentName("com.android.lgecamera", "com.android.lgecamera.ArcCamera"),
				new ComponentName("com.android.lgecamera", "com.android.lgecamera.CameraLoading"),
				new ComponentName("com.arcsoft.camera", "com.arcsoft.camera.ArcCameraApp"),
				new ComponentName("com.arcsoft.cameraV4_5", "com.arcsoft.cameraV4_5.ArcCamera"),
				new ComponentName("com.cm7.camera", "com.cm7.camera.Camera"),
				new ComponentName("com.lge.camera", "com.lge.camera.CameraApp"),
				new ComponentName("com.lge.camera", "com.lge.camera.CameraLoading"),
				new ComponentName("com.lge.camera", "com.lge.camera.CameraMain"),
				new ComponentName("com.lge.stereo.camcorder", "com.lge.stereo.camcorder.StereoCamera"),
				new ComponentName("com.sonyericsson.camera",  "com.sonyericsson.album.grid.GridActivity"),
				new ComponentName("com.google.android.gallery3d", "com.android.camera.CameraLauncher"),
				new ComponentName("com.android.camera", "com.android.camera.CameraLoading3D"),
				new ComponentName("com.android.camera", "com.android.camera.CameraLoading"),
				new ComponentName("com.android.camera", "com.android.camera.CameraSplash"),
				new ComponentName("com.android.cameravideo", "com.android.camera.CameraVideoLauncher"),
				new ComponentName("com.lge.camera", "com.lge.camera.CamLoading"),
				new ComponentName("com.miui.camera", "com.miui.camera.Camera"),
				new ComponentName("com.miui.camera1", "com.miui.camera1.Camera")
		};
		// The probe loop below is the same in all the get*Intent methods: activityInfo holds the
		// first match, because the loop breaks right after a lookup succeeds.
		boolean findCamera = false;
		ActivityInfo activityInfo = null;
		for (int i = 0; i < componentNames.length; i++) {
			try{
				activityInfo = pm.getActivityInfo(componentNames[i], 0);
			} catch (NameNotFoundException nnfe){
				try {
					// When the exact package is missing, its name is mapped through
					// currentToCanonicalPackageNames and retried, so an entry still matches if the
					// installed package is known under a renamed name; a second miss moves to the
					// next entry.
					String cannonicalPackageName[] = pm.currentToCanonicalPackageNames(new String[] { componentNames[i].getPackageName() });
					activityInfo = pm.getActivityInfo(new ComponentName(cannonicalPackageName[0], componentNames[i].getClassName()), 0);
				} catch (NameNotFoundException nnfe1) {
					continue;
				}
			}
			// Reached only after one of the two lookups returned without throwing.
			findCamera = true;
			break;
		}
		// ACTION_STILL_IMAGE_CAMERA lets the system pick any camera app when none of the listed
		// ones is present.
		if (!findCamera) {
			resultIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		} else if (activityInfo != null) {
			resultIntent = getIntent(activityInfo.packageName, activityInfo.name);
		}
		return resultIntent;
	}
	/**
	 * Same probe as getCameraIntent over gallery components; the fallback is MAIN with
	 * CATEGORY_APP_GALLERY, so the system resolves the default gallery.
	 */
	public static Intent getGalleryIntent(PackageManager pm){
		Intent resultIntent = null;
		ComponentName[] componentNames = { 
    			new ComponentName("com.threestar.gallery", "com.android.gallery.lock.LockScreenActivity"), 
    			new ComponentName("com.android.gallery", "com.android.camera.GalleryPicker"), 
    			new ComponentName("com.android.gallery", "com.android.camera.LauncherVideo"), 
    			new ComponentName("com.android.gallery", "com.android.gallery.ui.MainActivity") ,
    			new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.AlbumPicker"), 
    			new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.CropImage"), 
    			new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.DialogPicker"), 
    			new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Gallery"), 
    			new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.LicensesActivity"), 
    			new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.MovieActivity"), 
    			new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.SlideshowDream"), 
    			new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.UsbDeviceActivity"),
    			new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Wallpaper"), 
    			new ComponentName("com.android.gallery3d", "com.android.gallery3d.photoeditor.PhotoEditor"),
    			new ComponentName("com.android.gallery3d", "com.android.gallery3d.settings.Gallery"), 
    			new ComponentName("com.android.gallery3d", "com.android.gallery3d.settings.GallerySettings"), 
    			new ComponentName("com.android.gallery3d", "com.android.gallery3d.settings.MovieActivity"), 
    			new ComponentName("com.android.sec.gallery3d", "com.android.sec.gallery3d.app.Gallery"), 
    			new ComponentName("com.cooliris.media", "com.cooliris.media.Gallery"), 
    			new ComponentName("com.flikie.wallpapers.gallery", "com.flikie.wallpapers.gallery.Gallery"), 
    			new ComponentName("com.flikie.wallpapers.gallery", "com.flikie.wallpapers.gallery2.Gallery"), 
    			new ComponentName("com.gallery", "com.gallery.GalleryMain"), 
    			new ComponentName("com.google.android.gallery3d", "com.android.gallery3d.app.Gallery"), 
    			new ComponentName("com.google.android.gallery3d", "com.cooliris.media.Gallery"), 
    			new ComponentName("com.google.gallery3d", "com.google.gallery3d.app.Gallery"), 
    			new ComponentName("com.htc.album", "com.htc.album.AlbumMain.ActivityMainCarousel"), 
    			new ComponentName("com.htc.album", "com.htc.album.AlbumMain.AlbumTabSwitchActivity"), 
    			new ComponentName("com.htc.album", "com.htc.album.TabPluginDevice.ActivityAllVideos"), 
    			new ComponentName("com.laac.galleryLauncher", "com.laac.galleryLauncher.LauncherActivity"), 
    			new ComponentName("com.motorola.blurgallery", "com.motorola.cgallery.Dashboard"), 
    			new ComponentName("com.motorola.gallery", "com.motorola.gallery.TopScreeny"), 
    			new ComponentName("com.sonyericsson.gallery", "com.sonyericsson.gallery.Gallery"),
    			new ComponentName("com.tml.media", "com.tml.media.Gallery"),
    	    	new ComponentName("com.tml.media3", "com.tml.media3.Gallery"),
    	    	new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.AlbumpPicker"),
    	    	new ComponentName("com.miui.gallery", "com.miui.gallery.activity.HomePageActivity"),
    	};
    	boolean findGallry = false;
		ActivityInfo activityInfo = null;
		for (int i = 0; i < componentNames.length; i++) {
			try{
				activityInfo = pm.getActivityInfo(componentNames[i], 0);
			} catch (NameNotFoundException nnfe){
				try {
					String cannonicalPackageName[] = pm.currentToCanonicalPackageNames(new String[] { componentNames[i].getPackageName() });
					activityInfo = pm.getActivityInfo(new ComponentName(cannonicalPackageName[0], componentNames[i].getClassName()), 0);
				} catch (NameNotFoundException nnfe1) {
					continue;
				}
			}
			findGallry = true;
			break;
		}
		// When nothing matched, the fallback is a category intent rather than a component one.
		if (!findGallry) {
			resultIntent = new Intent(Intent.ACTION_MAIN);
			resultIntent.addCategory(Intent.CATEGORY_APP_GALLERY);
		} else if (activityInfo != null) {
			resultIntent = getIntent(activityInfo.packageName, activityInfo.name);
		}
		return resultIntent;
	}
	
	/**
	 * Same probe over mail clients, but with no fallback: it returns null when none of the listed
	 * components exists, so callers must check for null.
	 */
	public static Intent getEmailIntent(PackageManager pm){
		Intent resultIntent =  null;
		ComponentName componentNames[] = { 
    			new ComponentName("com.android.email", "com.android.email.activity.Welcome"), 
    			new ComponentName("com.google.android.email", "com.android.email.activity.Welcome"), 
    			new ComponentName("com.htc.android.mail", "com.htc.android.mail.MailListTab"),
    			new ComponentName("com.lge.email", "com.lge.email.activity.ActEmailStarter"), 
    			new ComponentName("com.lge.email", "com.lge.email.activity.AccountList"), 
    			new ComponentName("com.lge.email", "com.lge.email.activity.ActMain"), 
    			new ComponentName("com.htc.android.mail", "com.htc.android.mail.MultipleActivitiesMain"), 
    			new ComponentName("com.motorola.blur.email", "com.motorola.blur.email.mailbox.ViewFolderActivity"), 
    			new ComponentName("com.motorola.blur.email", "com.motorola.blur.email.mailbox.MailListActivity"), 
    			new ComponentName("com.motorola.motoemail", "com.android.email.activity.Welcome"), 
    			new ComponentName("com.sonyericsson.email", "com.sonyericsson.email.ui.Main")
    	};
    	boolean findEmail = false;
		ActivityInfo activityInfo = null;
		for (int i = 0; i < componentNames.length; i++) {
			try{
				activityInfo = pm.getActivityInfo(componentNames[i], 0);
			} catch (NameNotFoundException nnfe){
				try {
					String cannonicalPackageName[] = pm.currentToCanonicalPackageNames(new String[] { componentNames[i].getPackageName() });
					activityInfo = pm.getActivityInfo(new ComponentName(cannonicalPackageName[0], componentNames[i].getClassName()), 0);
				} catch (NameNotFoundException nnfe1) {
					continue;
				}
			}
			findEmail = true;
			break;
		}
		// activityInfo is only set once a lookup succeeds, so findEmail true implies it is
		// non-null.
		if (findEmail && activityInfo != null) {
			resultIntent = getIntent(activityInfo.packageName, activityInfo.name);
		}
		return resultIntent;
	}

	/**
	 * Same probe over dialer activities; without a match it returns a bare CALL_BUTTON action
	 * intent, which the system routes to the default dialer.
	 */
	public static Intent getPhoneIntent(PackageManager pm){
		boolean findContacts = false;
		Intent resultIntent = null;
		ComponentName componentNames[] = {
				new ComponentName("com.android.contacts", "com.android.contacts.activities.TwelveKeyDialer"), 
				new ComponentName("com.android.contacts", "com.android.dialer.DialtactsActivity"), 
				new ComponentName("com.android.contacts", "com.android.contacts.activities.DialtactsActivity"), 
				new ComponentName("com.android.contacts", "com.android.contacts.DialtactsActivity"),
				new ComponentName("com.yulong.android.contacts.dial", "com.yulong.android.contacts.dial.DialActivity")
		};
		ActivityInfo activityInfo = null;
		for(int i=0;i<componentNames.length;i++){
			try{
				activityInfo = pm.getActivityInfo(componentNames[i], 0);
			} catch (NameNotFoundException nnfe){
				try {
					String cannonicalPackageName[] = pm.currentToCanonicalPackageNames(new String[] { componentNames[i].getPackageName() });
					activityInfo = pm.getActivityInfo(new ComponentName(cannonicalPackageName[0], componentNames[i].getClassName()), 0);
				} catch (NameNotFoundException nnfe1) {
					continue;
				}
			}
			findContacts = true;
			break;
		}
		// The CALL_BUTTON intent is built first as the fallback and is replaced only when a listed
		// dialer was found.
		resultIntent = new Intent();
		resultIntent.setAction("android.intent.action.CALL_BUTTON");
		if(!findContacts){
			return resultIntent;
		}
		if (activityInfo != null) {
			resultIntent = getIntent(activityInfo.packageName, activityInfo.name);
		}
		return resultIntent;
	}
	/**
	 * Same probe over messaging activities. The fallback is a VIEW intent of the SMS/MMS directory
	 * type, and on Lollipop and above it may be replaced by the launch intent of the only system
	 * app that declares APP_MESSAGING.
	 */
	public static Intent getMessageIntent(PackageManager pm){
		boolean findMessageInfo = false;
		Intent resultIntent = null;
		ComponentName componentNames[] = {
				new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList"), 
				new ComponentName("com.android.mms", "om.yulong.android.mms.ui.MmsMainListFormActivity"), 
				new ComponentName("com.google.android.apps.messaging", "com.google.android.apps.messaging.ui.ConversationListActivity"), 
				new ComponentName("com.google.android.talk", "com.google.android.talk.SigningInActivity"), 
				new ComponentName("com.android.contacts", "com.android.mms.ui.ConversationList")
		};
		ActivityInfo activityInfo = null;
		for(int i=0;i<componentNames.length;i++){
			try{
				activityInfo = pm.getActivityInfo(componentNames[i], 0);
			} catch (NameNotFoundException nnfe){
				try {
					String cannonicalPackageName[] = pm.currentToCanonicalPackageNames(new String[] { componentNames[i].getPackageName() });
					activityInfo = pm.getActivityInfo(new ComponentName(cannonicalPackageName[0], componentNames[i].getClassName()), 0);
				} catch (NameNotFoundException nnfe1) {
					continue;
				}
			}
			findMessageInfo = true;
			break;
		}
    	// The default fallback, kept when no listed component matched and the newer-platform
    	// search below finds nothing.
    	resultIntent = new Intent(Intent.ACTION_VIEW);
    	resultIntent.setType("vnd.android-dir/mms-sms");
    	// Only newer platforms get the category search, and only when the fixed list produced no
    	// match.
    	if (Utilities.isLmpOrAbove() && !findMessageInfo) {
			Intent intent = null;
			try {
			    intent = Intent.parseUri("#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_MESSAGING;end", 0);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			// resolveActivity returns the default handler, while queryIntentActivities lists every
			// candidate; wouldLaunchResolverActivity compares the two.
			ResolveInfo resolveInfo = pm.resolveActivity(intent,PackageManager.MATCH_DEFAULT_ONLY);
			final List<ResolveInfo> launchList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			ResolveInfo launchInfo = resolveInfo;
			// With no default chosen, the code falls back to a sole system app; more than one
			// system candidate yields null and leaves the VIEW fallback in place.
			if (wouldLaunchResolverActivity(resolveInfo, launchList)) {
				launchInfo = getSingleSystemActivity(launchList, pm);
			}
			// If the chosen package has no launch intent, getLaunchIntentForPackage gives null,
			// and that null is what the method returns.
			if (launchInfo != null) {
				resultIntent = pm.getLaunchIntentForPackage(launchInfo.activityInfo.packageName);
				if (resultIntent != null) {
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
			}
    	}

		// A listed component found by the probe always takes priority over either fallback.
		if (findMessageInfo && activityInfo != null) {
			resultIntent = getIntent(activityInfo.packageName, activityInfo.name);
		}
		return resultIntent;
	}
    /**
     * Returns the only candidate whose application has FLAG_SYSTEM. Example: [A system, B user]
     * gives A, and [A system, C system] gives null. It also returns null for an empty list or when
     * any package lookup fails.
     */
    private static ResolveInfo getSingleSystemActivity(final List<ResolveInfo> list,
            final PackageManager pm) {
        ResolveInfo found = null;
        final int size = list.size();
        try {
            for (int i = 0; i < size; i++) {
                final ResolveInfo info = list.get(i);
                final ApplicationInfo ai =
                        pm.getApplicationInfo(info.activityInfo.packageName, 0);
                // Non-system entries are skipped and never count toward uniqueness.
                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    if (found == null) {
                        found = info;
                    } else {
                        // A second system entry ends the search at once, because no single system
                        // choice exists.
                        return null;
                    }
                }
            }
        } catch (final NameNotFoundException e) {
            // A lookup failure on any entry discards even an earlier match.
            found = null;
        }

        return found;
    }

    /**
     * True unless the resolved activity, matched by both class name and package, appears in the
     * candidate list; when no default is set, the resolved entry is the system chooser, which is
     * not in the list.
     */
    private static boolean wouldLaunchResolverActivity(final ResolveInfo resolved,
            final List<ResolveInfo> apps) {
        boolean wouldLaunchResolverActivity = true;

        for (int i = 0; i < apps.size(); i++) {
            final ResolveInfo appInfo = apps.get(i);
            // Both the class name and the package must match; the loop keeps scanning after a hit,
            // but the result stays false.
            if (appInfo.activityInfo.name.equals(resolved.activityInfo.name) &&
                    appInfo.activityInfo.packageName.equals(resolved.activityInfo.packageName)) {
                wouldLaunchResolverActivity = false;
            }
        }

        return wouldLaunchResolverActivity;
    }

	
	public static Intent getBrowsableIntent(PackageManager pm){
		boolean findBroswer = false;
		Intent resultIntent = null;
		ComponentName componentNames[] = { 
				new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"), 
				new ComponentName("com.sec.android.app.sbrowser", "com.sec.android.app.sbrowser.SBrowserMainActivity"), 
				new ComponentName("com.google.android.browser", "com.android.browser.BrowserActivity"), 
				new ComponentName("com.android.browser", "com.android.browser.BrowserActivityWithLauncher"),
				new ComponentName("me.android.browser", "me.android.browser.BrowserActivity"),
				new ComponentName("com.asus.browser", "com.android.browser.BrowserActivity"),
				new ComponentName("com.lenovo.browser", "com.lenovo.browser.BrowserActivity"), 
				new ComponentName("cn.miren.browser", "cn.miren.browser.ui.BrowserActivity"), 
				new ComponentName("com.ios.browser", "com.ios.browser.activities.BrowserActivity"),
				new ComponentName("com.android.browser", "com.opera.android.OupengStartActivity"),
				new ComponentName("com.htc.sense.browser", "com.htc.sense.browser.BrowserActivity"), 
				new ComponentName("com.lenovo.FileBrowser", "com.lenovo.FileBrowser.FileBrowserActivity"), 
				new ComponentName("com.sec.android.app.sbrowser", "com.sec.android.app.sbrowser.SBrowserMainActivity"), 
				new ComponentName("com.google.android.browser", "com.android.browser.BrowserActivity"), 
				new ComponentName("com.google.android.browser", "com.android.browser.BrowserActivity"), 
				new ComponentName("de.mkrtchyan.aospinstaller", "de.mkrtchyan.aospinstaller.AOSPBrowserInstaller"),
				new ComponentName("com.sec.android.app.sbrowser", "com.sec.android.app.sbrowser.SBrowserMainActivity")
		};
		ActivityInfo activityInfo = null;
		for(int i=0;i<componentNames.length;i++){
			try{
				activityInfo = pm.getActivityInfo(componentNames[i], 0);
			} catch (NameNotFoundException nnfe){
				try {
					String cannonicalPackageName[] = pm.currentToCanonicalPackageNames(new String[] { componentNames[i].getPackageName() });
					activityInfo = pm.getActivityInfo(new ComponentName(cannonicalPackageName[0], componentNames[i].getClassName()), 0);
				} catch (NameNotFoundException nnfe1) {
					continue;
				}
			}
			findBroswer = true;
			break;
		}
		// The generic browser intent is built before the found check and is replaced only when a
		// listed component matched.
		resultIntent = new Intent(Intent.ACTION_VIEW);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		resultIntent.setDataAndType(Uri.parse("http://"), null);
		if(!findBroswer){
			return resultIntent;
		}
		if (activityInfo != null) {
			resultIntent = getIntent(activityInfo.packageName, activityInfo.name);
		}
		return resultIntent;
	}
	
	/**
	 * Starts the package's launch activity as a new task; nothing happens if the package has no
	 * launch intent, and a start failure propagates to the caller.
	 */
	public static void openPackage(Context context,String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Same as openPackage, but returns without starting anything when Launcher.isAppLock reports
	 * the target component as locked.
	 */
	public static void openPackageWithAppLock(Context context,String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		
		if (intent != null) {
			// The lock is checked against the component of the resolved launch intent, not against
			// the package as a whole.
			if (Launcher.isAppLock(context, intent.getComponent())) return;
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Starts an explicit component with the flags from getIntent and ignores any failure,
	 * including a missing component.
	 */
	public static void openPackageAndClassname(Context context,String packageName,String componentName) {
		Intent intent = getIntent(packageName, componentName);
		try {context.startActivity(intent);} 
		catch (Exception e) {}
		
	}
	
	/**
	 * Starts an explicit component unless it is locked, then records the open in the daily usage
	 * counters and in the favorites order used for sorting the drawer.
	 */
	public static void openPackageAndClassnameWithIsAppLock(Context context,String packageName,String componentName) {
		if (Launcher.isAppLock(context, new ComponentName(packageName, componentName))) return;
		Intent intent = getIntent(packageName, componentName);
		// There is no catch here, so a failed start throws before any counter or favorite record
		// is touched.
		context.startActivity(intent);
		ComponentName cn = intent.getComponent();
		if(cn != null) {
			// The per-app count and the total open count are both incremented for each successful
			// start.
			SettingData.addGaOnedayOpenappNum(context, cn);
			SettingData.addGaOnedayOpenappTimes(context);
			
			DrawerSortByFavoriteManager.getInstance(context).insertOrUpdate(cn);
		}
		
	}
	
	/**
	 * Builds the explicit MAIN/LAUNCHER intent, with NEW_TASK and RESET_TASK_IF_NEEDED, that every
	 * probe method returns on a match.
	 */
	private static Intent getIntent(String packageName,String componentName){
		Intent resultIntent = new Intent(Intent.ACTION_MAIN);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		resultIntent.setComponent(new ComponentName(packageName, componentName));
		return resultIntent;
	}
    /**
     * Splits a stored string into ComponentNames using GestureActionUtil.initStringData; value
     * must not be null, because equals is called on it.
     */
    public static ArrayList<ComponentName> getComponentNameList(String value){
    	ArrayList<ComponentName> mComponentNames = new ArrayList<ComponentName>();
    	// An empty string yields an empty list without calling the splitter.
    	if(!value.equals("")){
    		String[] array = GestureActionUtil.initStringData(value);
    		for(int i=0;i<array.length;i++){
    			String componentName = array[i];
    			// Empty pieces and lone ";" separators are dropped; unflattenFromString returns
    			// null for a piece without "/", so the list can hold null entries.
    			if(!componentName.equals("") && !componentName.equals(";"))
    				mComponentNames.add(ComponentName.unflattenFromString(componentName));
    		}
    	}
    	return mComponentNames;
    }
    
	/**
	 * Checks only the first character. "7abc" gives true, "a7" gives false, and null or "" give
	 * false.
	 */
	public static boolean isDigital(String str){
		char c ;
		if(!TextUtils.isEmpty(str)) {
			c = str.charAt(0);
			return c >= '0' && c <= '9';
		}
		return false;
	}
	
	/**
	 * 根据运营商判断 
	 */
    public static String getCountryCNorEN(Context context) {
        // Returns "cn" or "en"; a null context, or any case not matched below, gives "en".
        String flag = "en";
        if (context != null) {
            String simCode = null;
            simCode = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            // With no SIM operator code, both the locale country and the time-zone display name
            // must point to the region for "cn" to be returned.
            if (TextUtils.isEmpty(simCode)) {
                String country = Locale.getDefault().getCountry();
                String timeZone = TimeZone.getDefault().getDisplayName();
                // The locale country match ignores case; the time-zone test is a plain substring
                // check on the localized display name.
                if (null != country && country.equalsIgnoreCase("cn")) {
                    if (null != timeZone && timeZone.contains("中国")) {
                        return "cn";
                    }
                }
            } else {
                if (simCode.startsWith("460")) {// 460国家码 = 中国
                    flag = "cn";
                }
            }
        }
        return flag;
    }
    /**
     * True when the version stored by setCurrentVersion is below the running version code. A
     * never-stored value reads as 0, so a first run also counts as true, provided getVersionCode
     * returned a positive code.
     */
    public static boolean isOldUser(Context context){
    	SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		int oldVersion = sharedPre.getInt("key_primary_version", 0);
    	// If getVersionCode failed and returned -1, even a stored 0 is not below it, so this gives
    	// false.
    	if(oldVersion < getVersionCode(context))
    		return true;
    	else
    		return false;
    }
    /**
     * True for stored codes 0 through 17 inclusive, including the unset default 0.
     */
    public static boolean isOldUserVersionCodeLessThan18(Context context){
    	SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		int oldVersion = sharedPre.getInt("key_primary_version", 0);
    	if(oldVersion <= 17)
    		return true;
    	else
    		return false;
    }
    /**
     * Despite the name, the bound is inclusive: stored codes 0 through 12 give true.
     */
    public static boolean isOldUserVersionCodeLessThan12(Context context){
    	SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		int oldVersion = sharedPre.getInt("key_primary_version", 0);
    	// Example: a stored 12 gives true and a stored 13 gives false.
    	if(oldVersion <= 12)
    		return true;
    	else
    		return false;
    }
    /**
     * Inclusive bound as well: stored codes 0 through 4 give true, including the unset default.
     */
    public static boolean isOldUserVersionCodeLessThan4(Context context){
    	SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		int oldVersion = sharedPre.getInt("key_primary_version", 0);
    	if(oldVersion <= 4)
    		return true;
    	else
    		return false;
    }
    /**
     * Records the running version code and the current time together, so later isOldUser* calls
     * compare against this version.
     */
    public static void setCurrentVersion(Context context){
    	SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
        int current=getVersionCode(context);
        // commit writes synchronously, so the new value is visible to reads made right after this
        // call returns.
        sharedPre.edit().putInt("key_primary_version", current)
        	.putLong("key_current_version_install_time", System.currentTimeMillis())
        	.commit();
    }
    /**
     * Refreshes only the install timestamp and leaves the stored version code untouched.
     */
    public static void setCurrentInstallTime(Context context){
    	SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPre.edit()
        	.putLong("key_current_version_install_time", System.currentTimeMillis())
        	.commit();
    }
    
	/**
	 * Writes the "pref_ad_prime" flag that isInstallPaidApk accepts as proof of paid status.
	 */
	public static void setAdPrime(Context context,boolean isPrime) {
		SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPre.edit().putBoolean("pref_ad_prime", isPrime).commit();
	}

	/**
	 * Opens the live-wallpaper preview for the given service class in this app, and falls back to
	 * the general chooser when the preview screen is missing.
	 */
	public static void startLiveWallpaper(Activity activity,Class LiveWallpaperService){
		try{
			activity.startActivity(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity,LiveWallpaperService)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}catch(ActivityNotFoundException anfe){
			// If the chooser is missing as well, the call does nothing.
			try {
				activity.startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}catch (ActivityNotFoundException anfe1) {
				
			}
		}
	}
	
	/**
	 * Shares a theme through the system chooser; theme name and link are formatted into the
	 * localized message, and failures are swallowed.
	 */
	public static void shareThemeApp(Context context, String themeName,String themeLink) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.theme_share_subjuct));
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.theme_share_message, themeName, themeLink));
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.btn_share)));
        } catch (Exception e) {
        }
    }
	
	/**
	 * Opens the system uninstall prompt for the package through ACTION_DELETE with a package: URI;
	 * any failure is ignored.
	 */
	public static void uninstalledApp(Context context, String packageName){
		try
        {
            Uri uri = Uri.parse("package:"+ packageName);
            Intent localIntent = new Intent(Intent.ACTION_DELETE, uri);
            context.startActivity(localIntent);
        }
        catch (Exception localException) {}
		
	}
	
	/**
	 * True only when Build.BRAND equals the compared brand string exactly, case-sensitively, and
	 * the API level is 19 or higher.
	 */
	public static boolean isSamsungAPIgte19() {
        final String brand = Build.BRAND;
        // TextUtils.equals accepts a null brand and then returns false.
        if (!TextUtils.equals(brand, "samsung")) {
            return false;
        }

        if (android.os.Build.VERSION.SDK_INT < 19) {
            return false;
        }

        return true;
    }
	
	/**
	 * Builds "<preName>://<appPackageName>/", parses it into an Intent with NEW_TASK and returns
	 * its URI string form; it returns "" for a null preName or a parse failure.
	 */
	public static String getIntentString(String preName, String appPackageName) {
		String intentString = "";
		if (preName == null) {
			return intentString;
		}
		try {
			Intent appIntent = Intent.parseUri(preName+"://"+appPackageName+"/", 0);
			appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// toUri(0) serializes the flags too, so parsing the string back restores NEW_TASK.
			intentString = appIntent.toUri(0);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return intentString;
	}
	
	/**
	 * Same construction as getIntentString, but it returns the Intent itself; a null preName or a
	 * parse failure gives null.
	 */
	public static Intent getIntentURI(String preName, String appPackageName) {
		Intent appIntent = null;
		if (preName == null) return appIntent;
		try {
			appIntent = Intent.parseUri(preName+"://"+appPackageName+"/", 0);
			appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return appIntent;
	}
	
	
	/**
	 * Reports whether a package belongs to an ad offer: first through AdOfferLoader, then by a
	 * name match in the offer service list, then by two fixed package names.
	 */
	public static boolean checkAdPkg(Context context, String pkgName) {
		boolean isAdPkg=false;
		// A hit from the loader skips the list scan and the fixed-name test.
		if (AdOfferLoader.hasOffer(context,pkgName)) {
			isAdPkg=true;
		} else {
			try{

				// A JSONException while reading the list is printed and treated as no match, and
				// the fixed-name test still runs.
				ArrayList<AppPickItem> list= MobiOfferService.getOfferList(context);
				for(int i=0;i<list.size();i++){ 	
					if (TextUtils.equals(pkgName, list.get(i).packageName)) {
						isAdPkg = true;
						break;
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			// These two names count as ad packages even when neither offer source lists them.
			if (TextUtils.equals(pkgName, "com.s7launcher") || TextUtils.equals(pkgName, "com.adcolony.rewardedinterstitialdemo")) {
				isAdPkg = true;
			}
		}
		return isAdPkg;
		
	}
	/**
	 * Public mutable call counter shared by every verifyPackageName caller in the process.
	 */
	public static int S_COUNT = 0;

	// Every few calls, checks that the package name (dots removed, reversed) is a known build; otherwise finishes the activity.
	public static void verifyPackageName(Activity activity){
			// Pre-increment makes the check run on the fourth call: calls 1 to 3 bring the counter
			// to 1..3, and call 4 brings it to 4, which is above 3 and runs the check. The counter
			// then resets, so the check runs again every fourth call.
			if (++S_COUNT > 3) {
				String str1 = activity.getPackageName();
				String str2 = str1.replace(".", "");
				StringBuffer stringBuffer = new StringBuffer(str2);
				String str3 = stringBuffer.reverse().toString();
				// The transformed name is compared with a fixed list of accepted values; no match
				// means the running package is not one of them.
				if (!("lorehcnualmoc".equals(str3)
						|| "lnrehcnualmoc".equals(str3)
						|| "lsgrehcnualmoc".equals(str3)
						|| "rehcnualkkmoc".equals(str3)
						|| "lirehcnualmoc".equals(str3)
						|| "gnikgnikrehcnualmoc".equals(str3)
						|| "enohpisoirehcnualmoc".equals(str3)
						)) {
					// On a mismatch, the real package name is logged before the activity closes.
					EventLogger.logEvent(activity,"launcher_apk_name_para",str1);
					activity.finish();
				}
				// The counter resets whether or not the check passed.
				S_COUNT = 0;
			}
		}
	/**
	 * Scans getAllNetworkInfo in order and returns true only when the first entry in CONNECTED
	 * state is of Wi-Fi type; a null manager or an empty array gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		boolean connected = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(manager != null) {
			NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
			if(networkInfos != null && networkInfos.length  > 0) {
				// The order of the returned array decides which connected network is examined.
				for (int i = 0; i < networkInfos.length; i++) {
					if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
						if(networkInfos[i].getType() == ConnectivityManager.TYPE_WIFI) {
							connected = true;
						}
						// The loop stops at the first connected entry of any type, so later
						// entries are never examined.
						break;
					}
				}
			}
		}
		return connected;
	}
}
