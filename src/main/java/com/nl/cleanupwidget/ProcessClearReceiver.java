/*
 * Handles a tap on the widget's clean button. It stops the periodic refresh service and kills
 * background apps on a separate thread. It then animates the widget's memory bar down from the
 * last stored usage to zero and back up to current usage, restarts the service, refreshes the
 * memory text and toasts how many MB were freed. It reads the "progress" and "RemainMemorySize"
 * values that UpdateWidgetService writes to the cleanup_widget_pref preferences.
 */
package com.nl.cleanupwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welrovan.nl.R;

public class ProcessClearReceiver extends BroadcastReceiver{
	private AppWidgetManager appWidgetManager;
	private RemoteViews remoteViews;
	private ComponentName componentName;
	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		//停止更新小部件的服务
		context.stopService(new Intent(context, UpdateWidgetService.class));
		
		//杀掉后台进程
		new Thread(new Runnable() {
			@Override
			public void run() {
				CleanupWidgetHelper.killBackgroundApps(context);
			}
		}).start();
		
		componentName = new ComponentName(context, CleanupWidget.class);
		appWidgetManager = AppWidgetManager.getInstance(context);
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.cleaner_widget_base);
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
		float previousProgress = sharedPreferences.getFloat("progress", 0);
		int progress = Math.round(previousProgress * 100);
		
		// Each frame sleeps 20 ms on the thread running onReceive, so a stored progress of 0.73
		// gives 74 frames, about 1.5 s, before the upward pass starts.
		while (progress >= 0) {
			remoteViews.setProgressBar(R.id.memory_progress, 100, progress, false);
			appWidgetManager.updateAppWidget(componentName, remoteViews);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			progress--;
		}
		
		long totalMemory = CleanupWidgetHelper.getTotalMemory();
		// Used fraction of total memory; for example, 3 GB total with 1.2 GB free gives 0.6, and
		// the loop below draws 0 through 60.
		float currentProgress = (float)(totalMemory - CleanupWidgetHelper.getAvailableMemory(context)) / (float)(totalMemory);
		
		progress = 0;
		while (progress <= Math.round(currentProgress * 100)) {
			remoteViews.setProgressBar(R.id.memory_progress, 100, progress, false);
			appWidgetManager.updateAppWidget(componentName, remoteViews);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			progress++;
		}
		
		//重启更新小部件的服务
		context.startService(new Intent(context, UpdateWidgetService.class));
		
		//更新内存数字
		remoteViews.setTextViewText(R.id.used_mem, context.getString(R.string.cleaner_widget_memory_used, MemorySizeFormatter.formatBytes(CleanupWidgetHelper.getTotalMemory() - CleanupWidgetHelper.getAvailableMemory(context))));
		remoteViews.setTextViewText(R.id.last_mem, context.getString(R.string.cleaner_widget_memory_free, MemorySizeFormatter.formatBytes(CleanupWidgetHelper.getAvailableMemory(context))));

		sharedPreferences = context.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
		
		// Used memory in bytes, saved by the service's last tick. With no saved value it is 0,
		// which makes releaseMem zero or negative and selects the nothing-to-release toast.
		long previousMemorySize = sharedPreferences.getLong("RemainMemorySize", 0);
		
		long currentMemorySize = CleanupWidgetHelper.getTotalMemory() - CleanupWidgetHelper.getAvailableMemory(context);

		//Toast提示释放的内存
		int currentMem = (int)(currentMemorySize >> 20);
		int previousMem = (int)(previousMemorySize >> 20);
		// Compared in whole MB: 1200 MB before and 1050 MB now gives 150 in the toast.
		int releaseMem = previousMem - currentMem;
		if (releaseMem <= 0) {
			Toast.makeText(context, R.string.cleaner_widget_toast_have_nothing_to_release, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, context.getString(R.string.cleaner_widget_toast_have_release, releaseMem), Toast.LENGTH_SHORT).show();
		}
		// This final push carries the text set above; the restarted service overwrites the views
		// again on its own ticks.
		appWidgetManager.updateAppWidget(componentName, remoteViews);
	}

}
