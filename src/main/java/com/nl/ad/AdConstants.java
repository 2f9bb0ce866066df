/*
 * Stores unlock state for paid features in the private "pro_feature" preferences and posts a
 * premium dialog onto the launcher's worker thread. saveUnlockKey and saveUnlockTime record a
 * pending key and the time its window opened. checkUnlock turns that key into a stored per-key
 * flag, but only on its second call within twenty minutes; the first call just broadcasts an
 * unlock intent. isUnlocked reads the per-package flags, and scheduleDialog merges bursts of
 * dialog requests into one.
 */
package com.nl.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.nl.launcher.LauncherApplication;
import com.nl.launcher.LauncherModel;
import com.nl.launcher.util.AppUtil;

@SuppressLint("ApplySharedPref")
public class AdConstants {

	private static AdConstants instance;
	public final static String logTag = AdConstants.class.getName();
	private String pendingPackage = "";
	private Handler handler;
	public static AdConstants getInstance() {
		if (instance == null) {
			instance = new AdConstants();
		}
		return instance;
	}

	private AdConstants() {
		// The handler runs on the model's worker looper, so the dialog runnable executes there
		// rather than on the caller's thread.
		handler = new Handler(LauncherModel.getWorkerLooper());
	}

	private Runnable dialogRunnable = new Runnable() {
		@Override
		public void run() {
			String tag = logTag;
			AppUtil.showPremiumDialog(LauncherApplication.getContext(),
					pendingPackage);
		}
	};

	public void scheduleDialog(String pkgName) {
		this.pendingPackage = pkgName;
		// Removing the pending runnable first means calls made within 100 ms collapse into one
		// dialog, for the last package stored.
		handler.removeCallbacks(dialogRunnable);
		handler.postDelayed(dialogRunnable, 100);
	}

	public static boolean isUnlocked(Context context, String pkgName) {
		SharedPreferences sp = context.getSharedPreferences("pro_feature",
				Context.MODE_PRIVATE);
		boolean isUnlocked = sp.getBoolean(pkgName, false);
		new StringBuilder(
				"判断是否已解锁功能:").append(pkgName).append(" ").append(isUnlocked);
		return isUnlocked;
	}

	static void saveUnlockKey(Context ctx, String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		SharedPreferences sp = ctx.getSharedPreferences("pro_feature",
				Context.MODE_PRIVATE);
		sp.edit().putString("saving_unlock_key", key).commit();
	}

	static void saveUnlockTime(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("pro_feature",
				Context.MODE_PRIVATE);
		sp.edit().putLong("unlock_time", System.currentTimeMillis()).commit();
	}

	public static boolean checkUnlock(Context ctx, String pkg) {
		boolean isUnlocked = false;
		SharedPreferences sp = ctx.getSharedPreferences("pro_feature",
				Context.MODE_PRIVATE);
		// A missing time reads as -1, so the elapsed time always exceeds twenty minutes and the
		// pending state is cleared.
		long unlockTime = sp.getLong("unlock_time", -1);
		// 超过20分钟
		if (System.currentTimeMillis() - unlockTime > 1000 * 60 * 20) {
			sp.edit().putString("saving_unlock_key", "")
					.putBoolean("lock_app", false).commit();
		} else {
			// 上次的key
			String lastKey = sp.getString("saving_unlock_key", "");
			if (TextUtils.isEmpty(lastKey)) {
				return isUnlocked;
			}
			if (sp.getBoolean(lastKey, false)) {
				return isUnlocked;
			}

			// lock_app records that the first confirming call already happened; it goes back to
			// false on timeout or after success.
			boolean isFirstint = sp.getBoolean("lock_app", false);
			if (!isFirstint) {
				sp.edit().putBoolean("lock_app", true).commit();
				Intent intent = new Intent(
						"com.nl.launcher.UNLOCK_SUC_INTENT");
				intent.putExtra("extra_unlock_pkg", pkg);
				ctx.sendBroadcast(intent);
			} else {
				// On the second call in the window the key becomes permanently unlocked and the
				// pending key and flag are cleared. A later check then returns false at the
				// empty-key test.
				ctx.getSharedPreferences("pro_feature", Context.MODE_PRIVATE)
						.edit().putBoolean(lastKey, true)
						.putString("saving_unlock_key", "")
						.putBoolean("lock_app", false).commit();
				isUnlocked = true;
			}
		}
		return isUnlocked;
	}
}
