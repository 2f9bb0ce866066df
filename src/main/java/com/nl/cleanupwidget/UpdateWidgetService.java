/*
 * Keeps the widget's memory display current. onCreate builds a broadcast PendingIntent for
 * ProcessClearReceiver and schedules a Timer task that runs 1 s after creation and then every 10
 * s. Each run reads total and free memory, updates the text and progress bar, and stores used
 * bytes and the used fraction in cleanup_widget_pref for the receiver to read. onDestroy cancels
 * the timer, and CleanupWidget controls the service through the static start and stop helpers.
 */
package com.nl.cleanupwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.welrovan.nl.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 更新清理的桌面小部件的服务
 */
public class UpdateWidgetService extends Service {
	private AppWidgetManager appWidgetManager;
	private ComponentName componentName;
	private RemoteViews remoteViews;
	/**
	 * Static, so shared by every instance of the service; onDestroy cancels and clears it.
	 */
	private static Timer timer;
	private static TimerTask timerTask;
	private Intent intent;
	private PendingIntent pendingIntent;
	
	/**
	 * The service is only started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		componentName = new ComponentName(getApplicationContext(), CleanupWidget.class);
		remoteViews = new RemoteViews(getApplication().getPackageName(), R.layout.cleaner_widget_base);
		
		intent = new Intent(UpdateWidgetService.this, ProcessClearReceiver.class);
		intent.setAction("com.nl.cleanupwidget_ProcessClear");
		pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				long allMemory = CleanupWidgetHelper.getTotalMemory();
				long usedMemory = allMemory - CleanupWidgetHelper.getAvailableMemory(getApplicationContext());
				remoteViews.setTextViewText(R.id.used_mem, getString(R.string.cleaner_widget_memory_used, MemorySizeFormatter.formatBytes(usedMemory)));
				remoteViews.setTextViewText(R.id.last_mem, getString(R.string.cleaner_widget_memory_free, MemorySizeFormatter.formatBytes(CleanupWidgetHelper.getAvailableMemory(getApplicationContext()))));

				SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
				sharedPreferences.edit().putLong("RemainMemorySize", usedMemory).commit();
				// Example: 2 GB used of 4 GB stores 0.5 and draws the bar at 50 of 100.
				float progress = (float)usedMemory / (float) allMemory;
				sharedPreferences.edit().putFloat("progress", progress).commit();
				
				// The click handler is set on the same RemoteViews on every tick, so each update
				// pushed to the widget includes it.
				remoteViews.setOnClickPendingIntent(R.id.fastclean, pendingIntent);
				remoteViews.setProgressBar(R.id.memory_progress, 100, Math.round(progress * 100), false);
				
				// Any failure while pushing the update is swallowed, because an uncaught exception
				// in a TimerTask would end the Timer thread and stop later ticks.
				try {
					appWidgetManager.updateAppWidget(componentName, remoteViews);
				} catch (Exception e) {}
			}
		};
		timer.scheduleAtFixedRate(timerTask, 1000, 10000);
	}
	
	@Override
	public void onDestroy() {
		timer.cancel();
		timer = null;
		timerTask = null;
		super.onDestroy();
	}
	
	public static void startWidgetService(Context context) {
		Intent intent = new Intent(context, UpdateWidgetService.class);
		context.startService(intent);
	}
	
	public static void stopWidgetService(Context context) {
		Intent intent = new Intent(context, UpdateWidgetService.class);
		context.stopService(intent);
	}


}
