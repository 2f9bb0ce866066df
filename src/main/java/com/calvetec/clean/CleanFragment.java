/*
 * A storage-cleaning screen that finds removable data, shows it grouped by kind, and deletes
 * whatever the user checks. Three scans run at once: ScanTask runs the CacheCleaner storage scans,
 * the AppCacheScanner task reports apps through onAppsLoaded, and scanThread matches database rows
 * against installed packages. Each one sends UiHandler a message. Once all four flags are set, or
 * the user cancels, the result lists are built: four fixed groups at indices 0-3, then one group
 * per app. These lists are handed to a CacheListAdapter. CleanTask later reads the adapter's
 * checked array, deletes files, rebuilds the affected lists and rebinds the adapter, while two 50
 * ms timers keep the size texts current.
 */
package com.calvetec.clean;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetec.battery.R;
import com.calvetec.cleanup.ApkFile;
import com.calvetec.cleanup.AppCacheScanner;
import com.calvetec.cleanup.AppCacheScanner.ScanListener;
import com.calvetec.cleanup.AppItem;
import com.calvetec.cleanup.CacheCleaner;
import com.calvetec.cleanup.CacheFile;
import com.calvetec.cleanup.CacheListAdapter;
import com.calvetec.cleanup.CacheRow;
import com.calvetec.cleanup.PathConfig;
import com.calvetec.cleanup.SizeFormatter;
import com.calvetec.database.CacheDatabase;
import com.calvetec.util.StorageConfig;
import com.calvetec.util.StorageConfig.StorageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ScanListener so the AppCacheScanner created in onCreateView can report loaded apps
 * and cleared caches back to this fragment.
 */
public final class CleanFragment extends Fragment implements
		ScanListener {
	/**
	 * Started from the clean button on the thread pool once scanning is over. It walks the groups
	 * in order: 0 to 3 are the fixed groups and 4 onward are per-app groups. A whole-group check
	 * in expandableAdapter.checked takes priority over per-row checks. It changes the shared lists
	 * from a background thread, and onPostExecute rebinds them.
	 */
	public final class CleanTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			// Each flag records whether that group's rows must be rebuilt after deletion.
			boolean cleanTemp = false;
			boolean cleanApk = false;
			boolean cleanBig = false;

			// While this is true, updateSizesRunnable shows lastDeletedName instead of the size
			// totals.
			cleaning = true;

			// The whole package-cache group is checked, so clearCache gets the current total, and
			// the group header and its rows are zeroed to match.
			if (expandableAdapter.checked[0]) {
				packageScanner.clearCache(packageCacheSize);
				expandableAdapter.checked[0] = false;
				packageCacheSize = 0;
				groupHeaders.get(0).get("group").size = 0;
				childLists.get(0).clear();
			}
			if (expandableAdapter.checked[1]) {
				cacheCleaner.clearTemp();
				expandableAdapter.checked[1] = false;
				cleanTemp = true;
			}
			// Per-row temp deletion runs only when the whole group was not cleared. Row position i
			// is passed as the step number to runStep, and rows sit in the order loadTempFiles
			// adds them: temp, log, apk, other.
			if (!cleanTemp) {
				for (int i = 0; i < childLists.get(1).size(); i++) {
					if (childLists.get(1).get(i).get("temp").isChecked()) {
						cacheCleaner.runStep(i);
						cleanTemp = true;
					}
				}
			}
			// loadTempFiles appends to tempRows, so a fresh list is created first and then swapped
			// into slot 1; reusing the old list would duplicate rows.
			if (cleanTemp) {
				tempRows = new ArrayList<Map<String, CacheRow>>();
				loadTempFiles();
				childLists.set(1, tempRows);
			}
			// With the whole APK group checked, every non-null entry that is a regular file is
			// deleted. The last deleted name is kept for the status text before runStep(5) is run
			// and the rows are reloaded.
			if (expandableAdapter.checked[2]) {
				expandableAdapter.checked[2] = false;
				for (ApkFile apk : cacheCleaner.getApks()) {
					if (apk != null) {
						File file = new File(apk.getPath());

						if (file.isFile()) {
							lastDeletedName = file.getName();
							file.delete();
						}
					}
				}
				cacheCleaner.runStep(5);
				apkRows = new ArrayList<Map<String, CacheRow>>();
				loadApks();
				childLists.set(2, apkRows);
			} else {
				// Row position i in child list 2 is used as the index into getApks(). Deleted
				// entries are collected and removed only after the loop, so the indices stay
				// aligned while it runs.
				List<ApkFile> apks = cacheCleaner.getApks();
				List<ApkFile> removedApks = new ArrayList<ApkFile>();

				for (int i = 0; i < childLists.get(2).size(); i++) {
					if (childLists.get(2).get(i).get("apk").isChecked()) {
						if (i < apks.size() && apks.get(i) != null) {

							File file = new File(
									((ApkFile) apks.get(i)).getPath());
							lastDeletedName = file.getName();

							file.delete();
							removedApks.add(apks.get(i));
							cleanApk = true;
						}
					}
				}
				apks.removeAll(removedApks);
				if (cleanApk) {
					apkRows = new ArrayList<Map<String, CacheRow>>();
					loadApks();
					childLists.set(2, apkRows);
				}
			}
			// A whole-group check on big files is handled by runStep(4) instead of deleting rows
			// here.
			if (expandableAdapter.checked[3]) {
				expandableAdapter.checked[3] = false;
				cacheCleaner.runStep(4);
				cleanBig = true;
			} else {
				// Same pattern as for APKs: row i maps to bigFiles index i, and removal from
				// bigFiles waits until after the loop.
				List<File> removedBigs = new ArrayList<File>();

				for (int i = 0; i < childLists.get(3).size(); i++) {
					if (childLists.get(3).get(i).get("big").isChecked()) {
						if (i < cacheCleaner.bigFiles.size()
								&& cacheCleaner.bigFiles.get(i) != null) {
							File file = new File(cacheCleaner.bigFiles.get(i)
									.getPath());

							if (file.exists()) {
								lastDeletedName = file.getName();

								file.delete();
							}
							removedBigs.add(cacheCleaner.bigFiles.get(i));
							cleanBig = true;
						}
					}
				}
				cacheCleaner.bigFiles.removeAll(removedBigs);
			}

			// A fresh bigRows list is needed because loadBigFiles appends to it.
			if (cleanBig) {
				bigRows = new ArrayList<Map<String, CacheRow>>();
				loadBigFiles();
				childLists.set(3, bigRows);
			}
			// appGroups, which held the scan's app headers, is reused here as scratch for headers
			// of wholly checked app groups. removedChildLists holds their row lists, and both are
			// removed after the loop.
			removedChildLists.clear();
			appGroups.clear();
			int deletePkgGroups = 0;

			// Indices from 4 up are app cache groups; checked is indexed by group position, so it
			// lines up with groupHeaders and childLists.
			for (int i = 4; i < expandableAdapter.checked.length; i++) {

				if (i < expandableAdapter.checked.length
						&& expandableAdapter.checked[i]) {
					// Whole app group: each file under the storage root that still exists is
					// deleted and its size taken off otherCacheSize. The group is queued for
					// removal, and deletePkgGroups counts it for resizing checked.
					if (i < childLists.size() && i < groupHeaders.size()) {
						removedChildLists.add(childLists.get(i));
						appGroups.add(groupHeaders.get(i));

						for (Map<String, CacheRow> m : childLists.get(i)) {
							File file = new File(externalStorageDir
									+ m.get("otherCache").getCacheFile()
											.getPath());

							if (file.exists()) {
								sizeFormatter.deleteFile(file);
								lastDeletedName = m.get("otherCache")
										.getCacheFile().getName();
								otherCacheSize -= m.get("otherCache")
										.getCacheFile().getSize();
							}
						}
						deletePkgGroups++;
					}
				} else {
					// Per-row deletion inside one app group. Rows that are deleted are collected
					// and removed after the loop so j stays valid.
					List<Map<String, CacheRow>> childRemovedList = new ArrayList<Map<String, CacheRow>>();

					if (i < childLists.size() && i < groupHeaders.size()) {
						for (int j = 0; j < childLists.get(i).size(); j++) {
							// The header size is reread on each row and written back at the end of
							// the row. Example: header 300 with rows of 100 (checked) and 200
							// (unchecked) gives 200 after j=0, and it is left at 200 by j=1.
							long cacheSize = groupHeaders.get(i).get("group").size;

							if (childLists.get(i).get(j).get("otherCache")
									.isChecked()) {
								File file = new File(externalStorageDir
										+ childLists.get(i).get(j)
												.get("otherCache")
												.getCacheFile().getPath());

								sizeFormatter.deleteFile(file);
								lastDeletedName = childLists.get(i).get(j)
										.get("otherCache").getCacheFile()
										.getPackageName();
								cacheSize -= childLists.get(i).get(j)
										.get("otherCache").getCacheFile()
										.getSize();
								otherCacheSize -= childLists.get(i).get(j)
										.get("otherCache").getCacheFile()
										.getSize();
								childRemovedList.add(childLists.get(i).get(j));
							}
							groupHeaders.get(i).get("group").size = cacheSize;
						}
						childLists.get(i).removeAll(childRemovedList);
					}
				}
			}
			// Whole groups are removed only after the loop, so index i kept matching both lists
			// and the checked array throughout.
			groupHeaders.removeAll(appGroups);
			childLists.removeAll(removedChildLists);
			// A new, all-false array one slot shorter per removed group. For example, 6 groups
			// with one wholly removed give length 5, and every remaining check is cleared.
			expandableAdapter.checked = new boolean[expandableAdapter.checked.length
					- deletePkgGroups];
			// cleanedSize is the running total shown by updateSizesRunnable once nothing is
			// selected.
			cleanedSize += selectedSize;
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The fragment may have been detached while the task ran; getActivity and getResources
			// need it attached.
			if (CleanFragment.this.isAdded()) {
				Toast.makeText(
						CleanFragment.this.getActivity(),
						getResources().getString(R.string.W)
								+ sizeFormatter.format(selectedSize),
						1000).show();
			}
			// Runs on the UI thread: the selection resets, updateSizesRunnable returns to size
			// texts, and the adapter gets childLists again because slots 1 to 3 may now hold new
			// list objects.
			selectedSize = 0;
			cleaning = false;
			expandableAdapter.setChildren(childLists);
			expandableAdapter.notifyDataSetChanged();
			cleanButton.setClickable(true);
			super.onPostExecute(result);
		}

	}

	/**
	 * Header data for one group: a display label, a byte total and an icon. The icon is null for
	 * the four fixed groups and is the app icon for app groups. It is always stored under the key
	 * "group" in a single-entry map.
	 */
	public final class GroupInfo {
		public String name;
		public long size;
		public Drawable icon;

		public GroupInfo(String name, long size,
				Drawable icon) {
			this.name = name;
			this.size = size;
			this.icon = icon;
		}
	}

	/**
	 * Shows the four fixed groups while scanning, each with a spinner. When UiHandler marks
	 * checkedGroups[p], that row swaps its spinner for a check icon.
	 */
	private final class GroupAdapter extends BaseAdapter {
		public boolean[] checkedGroups;
		ViewHolder holder;
		private LayoutInflater inflater;
		private List<Map<String, CleanFragment.GroupInfo>> groups;

		public GroupAdapter(Context context,
				List<Map<String, CleanFragment.GroupInfo>> groups) {
			this.groups = groups;
			this.inflater = LayoutInflater.from(context);
			// Sized from the list at construction; groupList holds the four fixed headers then, so
			// valid positions are 0 to 3.
			this.checkedGroups = new boolean[groups.size()];
		}

		public void setGroups(List<Map<String, CleanFragment.GroupInfo>> groups) {
			this.groups = groups;
		}

		public int getCount() {
			return this.groups.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * View-holder pattern: a recycled view carries its holder in the tag, so findViewById runs
		 * only for newly inflated rows.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				this.holder = new ViewHolder();
				view = this.inflater.inflate(R.layout.f, null);
				this.holder.label = ((TextView) view.findViewById(R.id.aM));
				this.holder.progressBar = ((ProgressBar) view
						.findViewById(R.id.aq));
				this.holder.checkIcon = ((ImageView) view.findViewById(R.id.ab));
				this.holder.groupIcon = ((ImageView) view
						.findViewById(R.id.ad));
				view.setTag(this.holder);
			} else {
				this.holder = ((ViewHolder) view.getTag());
			}
			// groupIcons has four entries, one per fixed group, indexed by list position.
			this.holder.groupIcon.setBackgroundResource(groupIcons[position]);
			this.holder.label.setText(((CleanFragment.GroupInfo) ((Map) this.groups
					.get(position)).get("group")).name);

			if (this.checkedGroups[position]) {

				this.holder.progressBar.setVisibility(View.GONE);
				this.holder.checkIcon.setVisibility(View.VISIBLE);
			}
			return view;
		}

		private final class ViewHolder {
			public TextView label;
			public ProgressBar progressBar;
			public ImageView checkIcon;
			public ImageView groupIcon;

			private ViewHolder() {
			}
		}
	}

	/**
	 * Collects completion messages from the three scans. Built with the no-argument Handler
	 * constructor, so it runs on the looper of the thread that constructs the fragment, and timer
	 * tasks post their runnables through it.
	 */
	public final class UiHandler extends Handler {
		/**
		 * One flag per message kind at index what minus 1. Flags are only ever set, so each kind
		 * counts once however many times it arrives.
		 */
		private boolean[] messageFlags;
		final int MSG_APP = 1;
		final int MSG_SCAN_LARGE_FILES = 2;
		final int MSG_CACHE = 3;
		final int MSG_SCAN_FILE = 4;

		public UiHandler() {
			messageFlags = new boolean[4];

		}

		public void handleMessage(Message msg) {
			if (msg.what == MSG_APP)
				this.messageFlags[0] = true;
			else if (msg.what == MSG_SCAN_LARGE_FILES)
				this.messageFlags[1] = true;
			else if (msg.what == MSG_CACHE)
				this.messageFlags[2] = true;
			else if (msg.what == MSG_SCAN_FILE)
				this.messageFlags[3] = true;

			// Flag 0 marks fixed group 0 and flag 2 marks group 2. Flag 1 marks groups 1 and 3,
			// while flag 3, sent by scanThread, marks no fixed group.
			if (this.messageFlags[0])
				CleanFragment.this.listAdapter.checkedGroups[0] = true;
			if (this.messageFlags[1])
				CleanFragment.this.listAdapter.checkedGroups[1] = true;
			if (this.messageFlags[2])
				CleanFragment.this.listAdapter.checkedGroups[2] = true;
			// The big files are found by the same storage scan that reports MSG_SCAN_LARGE_FILES.
			if (this.messageFlags[1])
				CleanFragment.this.listAdapter.checkedGroups[3] = true;
			// All four kinds must have arrived: MSG_APP from onAppsLoaded, MSG_SCAN_LARGE_FILES
			// and MSG_CACHE from ScanTask, and MSG_SCAN_FILE from scanThread.
			if (this.messageFlags[0] && this.messageFlags[1]
					&& this.messageFlags[2] && this.messageFlags[3]) {
				cleanButton.setText(getResources().getString(R.string.v));

				// A non-null adapter means the cancel path in the click listener already built the
				// results, so building again would duplicate every list.
				if (expandableAdapter == null) {
					scanning = false;

					// Rows for the fixed groups are loaded and added in header order 0 to 3 so
					// that childLists.get(i) belongs to groupHeaders.get(i).
					loadTempFiles();
					loadApks();
					loadBigFiles();
					for (AppItem app : appItems) {
						CacheRow child = new CacheRow();
						child.setAppItem(app);
						Map<String, CacheRow> m2 = new HashMap<String, CacheRow>();
						m2.put("cache", child);
						cacheRows.add(m2);
					}
					childLists.add(cacheRows);
					childLists.add(tempRows);
					childLists.add(apkRows);
					childLists.add(bigRows);
					groupHeaders.get(0).get("group").size = packageCacheSize;
					groupHeaders.get(1).get("group").size = tempFileSize;
					groupHeaders.get(2).get("group").size = apkSize;
					groupHeaders.get(3).get("group").size = bigFileSize;

					// App headers and their row lists are appended pairwise. Both were sorted by
					// the same size in scanThread, so header 4+k matches child list 4+k.
					for (Map m2 : appGroups) {
						groupHeaders.add(m2);
					}
					for (List m2 : appCacheChildren) {
						childLists.add(m2);
					}
					expandableAdapter = new CacheListAdapter(getActivity(),
							groupHeaders, childLists);
					expandableListView.setGroupIndicator(null);
					expandableListView.setAdapter(expandableAdapter);

					// Switches the periodic refresh from the progress view to the result view:
					// updateTimer posts updateSizesRunnable every 50 ms, and refreshTimer, which
					// drove updateViewsRunnable, is cancelled.
					updateTimer = new Timer();
					updateTask = new TimerTask() {
						@Override
						public void run() {
							handler.post(updateSizesRunnable);
						}
					};
					updateTimer.schedule(updateTask, 0, 50);
					refreshTimer.cancel();
					loadingText.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					groupListView.setVisibility(View.GONE);

				}

			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Runs the CacheCleaner storage scans off the UI thread on the primary external storage root
	 * and, if set, on customCacheDir. It then reports two completion flags at once.
	 */
	public final class ScanTask extends AsyncTask {
		public ScanTask() {
		}

		protected Object doInBackground(Object[] params) {
			cacheCleaner.runStep(1);
			cacheCleaner.scanDirectory(CleanFragment.this.externalStorageDir);
			cacheCleaner.scanExternal(CleanFragment.this.externalStorageDir);
			if (customCacheDir != null && customCacheDir.isDirectory()) {
				// The length of the custom directory's absolute path is stored in the static field
				// before that directory is scanned.
				customCacheDirLength = customCacheDir.getAbsolutePath()
						.length();
				cacheCleaner.scanDirectory(customCacheDir);
				cacheCleaner.scanCustom(customCacheDir);
			}
			return null;
		}

		protected void onPostExecute(Object result) {

			// A single storage scan satisfies both the large-file and the cache flag, so two
			// messages are sent back to back on the UI thread.
			Message msg = CleanFragment.this.handler.obtainMessage();
			msg.what = (CleanFragment.this.handler).MSG_SCAN_LARGE_FILES;
			CleanFragment.this.handler.sendMessage(msg);

			msg = CleanFragment.this.handler.obtainMessage();
			msg.what = (CleanFragment.this.handler).MSG_CACHE;
			CleanFragment.this.handler.sendMessage(msg);

			super.onPostExecute(result);
		}

	}

	/**
	 * Static byte totals per category, with the name of the last deleted item; onCreateView resets
	 * them because they outlive a fragment instance.
	 */
	public static String lastDeletedName;
	public static long packageCacheSize = 0L;
	public static long tempFileSize = 0;
	public static long apkSize = 0;
	public static long otherCacheSize = 0;
	public static long bigFileSize = 0;
	/**
	 * A zero selectedSize makes the clean button show a toast instead of starting CleanTask; after
	 * a clean it is added to cleanedSize and reset.
	 */
	public static long selectedSize = 0;

	/**
	 * Cached across instances and loaded only on the first scanThread run, with flag 128
	 * (PackageManager.GET_META_DATA).
	 */
	static List<ApplicationInfo> installedApps;
	/**
	 * Stays at its previous value, null at first, when getStorageInfo throws
	 * ArrayIndexOutOfBoundsException in onCreateView.
	 */
	static StorageInfo storageInfo;
	public static String currentAppName;
	/**
	 * A second storage root scanned by ScanTask when it is a directory; chosen in onCreateView.
	 */
	public static File customCacheDir;
	public static int customCacheDirLength;
	static StorageConfig storageConfig = StorageConfig
			.getInstance();

	private Button cleanButton;
	private ListView groupListView;
	private ExpandableListView expandableListView;
	private TextView totalSizeText;
	private TextView statusText;
	private TextView loadingText;

	/**
	 * True until all scans report or the user cancels. While true, the clean button cancels
	 * instead of cleaning, and scanThread stops adding app groups once it turns false.
	 */
	private boolean scanning = true;
	private boolean cleaning = false;
	private boolean sorting;
	private File externalStorageDir = Environment
			.getExternalStorageDirectory();
	/**
	 * Set when the default locale's country is "CN"; scanThread then reads cursor column 1 instead
	 * of 2.
	 */
	private boolean chineseLocale = false;

	final UiHandler handler = new UiHandler();

	private AppCacheScanner packageScanner;
	private CacheCleaner cacheCleaner;
	private Timer updateTimer;
	private TimerTask updateTask;
	private Timer refreshTimer;
	private TimerTask refreshTask;

	private ScanTask scanTask;
	private Thread scanThread;

	/**
	 * One icon per fixed group, indexed by GroupAdapter position, so it must keep four entries.
	 */
	private int[] groupIcons = { R.drawable.x, R.drawable.z,
			R.drawable.n, R.drawable.s };

	private List<AppItem> appItems = new ArrayList<AppItem>();
	/**
	 * Headers for the expandable list: indices 0-3 are the fixed groups and app groups follow. It
	 * runs parallel to childLists, index for index.
	 */
	private List<Map<String, GroupInfo>> groupHeaders = new ArrayList<Map<String, GroupInfo>>();
	/**
	 * Holds the same four fixed GroupInfo objects as groupHeaders, so size updates show in the
	 * progress list as well.
	 */
	private List<Map<String, GroupInfo>> groupList = new ArrayList<Map<String, GroupInfo>>();
	private List<Map<String, GroupInfo>> appGroups = new ArrayList<Map<String, GroupInfo>>();

	/**
	 * Row lists for the four fixed groups. The single map key names the row kind that CleanTask
	 * reads: "cache", "temp", "apk", "big", and "otherCache" for app rows.
	 */
	private List<Map<String, CacheRow>> cacheRows = new ArrayList<Map<String, CacheRow>>();
	private List<Map<String, CacheRow>> tempRows = new ArrayList<Map<String, CacheRow>>();
	private List<Map<String, CacheRow>> apkRows = new ArrayList<Map<String, CacheRow>>();
	private List<Map<String, CacheRow>> bigRows = new ArrayList<Map<String, CacheRow>>();
	/**
	 * One row list per app group, kept in the same order as appGroups.
	 */
	private List<List<Map<String, CacheRow>>> appCacheChildren = new ArrayList<List<Map<String, CacheRow>>>();
	private List<List<Map<String, CacheRow>>> childLists = new ArrayList<List<Map<String, CacheRow>>>();
	private List<List<Map<String, CacheRow>>> removedChildLists = new ArrayList<List<Map<String, CacheRow>>>();

	/**
	 * Database entries found on disk with a nonzero size, sorted largest first before matching
	 * against packages.
	 */
	private List<CacheFile> cacheFiles = new ArrayList<CacheFile>();

	CacheListAdapter expandableAdapter;

	public SizeFormatter sizeFormatter;

	GroupAdapter listAdapter;

	private long cleanedSize = 0L;

	/**
	 * Called by packageScanner when its app list is ready. The list is copied and sorted before
	 * MSG_APP is posted so the handler builds rows from sorted items.
	 */
	@Override
	public void onAppsLoaded(List<AppItem> apps) {
		appItems.clear();
		appItems.addAll(apps);
		sortList();
		Message msg = handler.obtainMessage();
		msg.what = (handler).MSG_APP;
		handler.sendMessage(msg);
	}

	/**
	 * Assumes childLists already holds group 0, which it does only after the results have been
	 * built.
	 */
	@Override
	public void onCacheCleared() {
		childLists.get(0).clear();
	}

	/**
	 * Stops the scanners through their running flags and cancels any tasks still running. It also
	 * cancels both timers and removes pending runnables so nothing touches the views after
	 * destruction; cancelling a Timer or TimerTask twice is allowed.
	 */
	@Override
	public void onDestroy() {

		if (packageScanner != null)
			packageScanner.running = false;
		cacheCleaner.running = false;
		if (this.packageScanner != null
				&& this.packageScanner.scanTask.getStatus() == AsyncTask.Status.RUNNING) {
			packageScanner.scanTask.cancel(true);
		}
		if (this.scanTask != null
				&& this.scanTask.getStatus() == AsyncTask.Status.RUNNING) {

			scanTask.cancel(true);
		}

		refreshTimer.cancel();
		refreshTask.cancel();
		if (updateTimer != null)
			updateTimer.cancel();
		if (updateTask != null)
			updateTask.cancel();
		handler.removeCallbacks(updateSizesRunnable);
		handler.removeCallbacks(updateViewsRunnable);
		super.onDestroy();
		Log.e("Tag", "onDestroy");
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	/**
	 * Sorts apps by size, largest first. For sizes 500 and 200, compare(500, 200) returns 200 -
	 * 500 = -300, so 500 comes first. A null entry makes compare return -1, and sorting is skipped
	 * while a sort is already in progress.
	 */
	public void sortList() {
		if (!sorting) {

			sorting = true;
			synchronized (appItems) {
				Collections.sort(appItems, new Comparator<AppItem>() {
					@Override
					public int compare(AppItem object1, AppItem object2) {
						if (object1 == null || object2 == null)
							return -1;
						if (object1 != null && object2 != null) {
							return (int) (object2.size - object1.size);
						}
						return -1;
					}
				});
			}
			sorting = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the view and the four fixed headers, picks customCacheDir and sets up both
		// adapters. It then starts ScanTask, the packageScanner task and scanThread, in that
		// order, plus the 50 ms progress refresh.
		View cleanView = inflater.inflate(R.layout.p,
				container, false);

		try {
			this.storageInfo = storageConfig.getStorageInfo();
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		this.cacheCleaner = new CacheCleaner(getActivity());
		this.cleanButton = (Button) cleanView.findViewById(R.id.A);
		this.cleanButton.setClickable(false);
		this.groupListView = (ListView) cleanView.findViewById(R.id.o);
		this.expandableListView = (ExpandableListView) cleanView
				.findViewById(R.id.R);
		this.totalSizeText = (TextView) cleanView.findViewById(R.id.c);

		this.statusText = (TextView) cleanView.findViewById(R.id.av);
		this.statusText.setText(getResources().getString(R.string.ad));

		// The totals are static and keep values from a previous instance, so they are zeroed
		// before new scans add to them.
		this.packageCacheSize = 0;
		otherCacheSize = 0;
		apkSize = 0;
		tempFileSize = 0;
		bigFileSize = 0;
		this.lastDeletedName = null;
		this.loadingText = (TextView) cleanView.findViewById(R.id.at);

		this.sizeFormatter = new SizeFormatter();

		if ("CN".equals(Locale.getDefault().getCountry())) {
			this.chineseLocale = true;
		}

		// The order of these four headers (package cache, temp files, APKs, big files) fixes the
		// indices 0 to 3 used everywhere else.
		Map<String, GroupInfo> packageM = new HashMap<String, GroupInfo>();
		packageM.put("group", new GroupInfo(getResources().getString(
				R.string.af), 0L, null));
		Map<String, GroupInfo> tempFileM = new HashMap<String, GroupInfo>();
		tempFileM.put("group", new GroupInfo(getResources().getString(
				R.string.ag), 0, null));
		Map<String, GroupInfo> apkM = new HashMap<String, GroupInfo>();
		apkM.put("group", new GroupInfo(getResources().getString(R.string.d),
				0l, null));
		Map<String, GroupInfo> bigM = new HashMap<String, GroupInfo>();
		bigM.put("group", new GroupInfo(getResources().getString(R.string.h),
				0, null));

		this.groupHeaders.add(packageM);
		this.groupHeaders.add(tempFileM);
		this.groupHeaders.add(apkM);
		this.groupHeaders.add(bigM);

		this.groupList.addAll(this.groupHeaders);

		// Reads cache path rows from CacheDatabase, keeps those found on disk with a nonzero size,
		// and groups them by installed package. Results go to appGroups and appCacheChildren under
		// a lock, followed by MSG_SCAN_FILE. Any exception is printed and ends the run without
		// sending that message.
		this.scanThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Cursor cursor;
					if ((cursor = CacheDatabase
							.query(CleanFragment.this.getActivity()
									.getContentResolver())) != null) {
						cursor.moveToFirst();
						do {
							// Column 3 gives the package name and column 4 the path relative to
							// the storage root. Column 1 or 2, chosen by locale, becomes the first
							// CacheFile argument.
							String packageId = cursor.getString(3);
							String path;
							if (CleanFragment.this.chineseLocale) {
								path = cursor.getString(1);
							} else {
								path = cursor.getString(2);
							}

							String filePath = cursor.getString(4);
							long size = 0;

							// filePath is appended to the storage root string as is to form the
							// absolute path.
							File file = (new File(
									(new StringBuilder())
											.append(CleanFragment.this.externalStorageDir)
											.append(filePath).toString()));

							// Directories are measured with sizeOf and files with
							// FileInputStream.available(); missing paths keep size 0 and are then
							// dropped.
							if (file.exists()) {
								if (file.isDirectory()) {
									size = CleanFragment.this.sizeFormatter
											.sizeOf(file);
								} else if (file.isFile()) {
									if (file.exists()) {
										FileInputStream fis = new FileInputStream(
												file);
										size = fis.available();
										fis.close();
									} else {
										file.createNewFile();
									}
								}

							}
							if (size != 0) {
								CacheFile cacheFile = new CacheFile(path,
										packageId, filePath, size);
								CleanFragment.this.cacheFiles.add(cacheFile);
							}

						} while (cursor.moveToNext());
						cursor.close();
					}

					Collections.sort(CleanFragment.this.cacheFiles,
							new Comparator<CacheFile>() {
								@Override
								public int compare(CacheFile cacheFile1,
										CacheFile cacheFile2) {
									return (int) (cacheFile2
											.getSize() - cacheFile1
											.getSize());
								}
							});

					if (CleanFragment.installedApps == null)
						CleanFragment.installedApps = CleanFragment.this
								.getActivity().getPackageManager()
								.getInstalledApplications(128);
					// Each installed app collects the cache files whose package name matches it
					// and that still exist. Every match adds a row, its size to the app total, and
					// the same size to the global otherCacheSize.
					for (ApplicationInfo appInfo : CleanFragment.installedApps) {
						// After a cancel, the loop keeps running but adds no more groups.
						if (CleanFragment.this.scanning) {
							List<Map<String, CacheRow>> rows = new ArrayList<Map<String, CacheRow>>();
							long size = 0;
							for (CacheFile blankCacheFile : CleanFragment.this.cacheFiles) {
								if ((appInfo.packageName
										.equals(blankCacheFile.getPackageName()))
										&& (new File(
												(new StringBuilder())
														.append(CleanFragment.this.externalStorageDir)
														.append(blankCacheFile
																.getPath())
														.toString()).exists())) {
									Map<String, CacheRow> adaptedM = new HashMap<String, CacheRow>();
									adaptedM.put("otherCache", new CacheRow(
											blankCacheFile));
									rows.add(adaptedM);
									size += blankCacheFile.getSize();
									CleanFragment.otherCacheSize += blankCacheFile
											.getSize();
								}

							}
							// Only apps with at least one matching file get a group. The header
							// size equals the sum of its rows, which the sort below depends on.
							if (!rows.isEmpty()) {
								Map<String, GroupInfo> m = new HashMap<String, GroupInfo>();
								m.put("group",
										new GroupInfo(

												appInfo.loadLabel(
														CleanFragment.this.getActivity()
																.getPackageManager())
														.toString(), size,
												appInfo.loadIcon(CleanFragment.this
														.getActivity()
														.getPackageManager())));

								// Locked because the cancel path in the click listener reads these
								// lists under the same monitor on the UI thread.
								synchronized (CleanFragment.this.appGroups) {
									CleanFragment.this.appGroups.add(m);
									CleanFragment.this.appCacheChildren
											.add(rows);
								}
								CleanFragment.currentAppName = appInfo
										.loadLabel(
												CleanFragment.this
														.getActivity().getPackageManager())
										.toString();
							}

						}

					}
					// Sort from bigger to smaller
					synchronized (CleanFragment.this.appGroups) {
					// appCacheChildren is sorted by the sum of each list's sizes, which equals its
					// header's size, so both lists end up in the same descending order and stay
					// paired by index.
					Collections.sort(CleanFragment.this.appGroups,
							new Comparator<Map<String, GroupInfo>>() {
								public int compare(
										Map<String, CleanFragment.GroupInfo> groupInfo1,
										Map<String, CleanFragment.GroupInfo> groupInfo2) {
									return (int) (groupInfo2.get("group").size - groupInfo1
											.get("group").size);
								}
							});
					Collections.sort(CleanFragment.this.appCacheChildren,
							new Comparator<List<Map<String, CacheRow>>>() {

								public int compare(
										List<Map<String, CacheRow>> groupInfo1,
										List<Map<String, CacheRow>> groupInfo2) {
									long size1 = 0, size2 = 0;
									for (Map<String, CacheRow> m : groupInfo2) {
										size2 += m.get("otherCache")
												.getCacheFile().getSize();
									}
									for (Map<String, CacheRow> m : groupInfo1) {
										size1 += m.get("otherCache")
												.getCacheFile().getSize();
									}
									return (int) (size2 - size1);
								}

							});
					}

					// Sent only when the whole run completes without an exception.
					Message msg = CleanFragment.this.handler.obtainMessage();
					msg.what = CleanFragment.this.handler.MSG_SCAN_FILE;
					CleanFragment.this.handler.sendMessage(msg);

				} catch (Exception Ex) {
					Ex.printStackTrace();
				}
			}
		});

		this.customCacheDirLength = 0;

		// Prefers the StorageConfig path when it is a directory other than the primary external
		// storage; otherwise it falls back to PathConfig.cacheDir if that is a directory. If
		// neither applies, the static field keeps its earlier value.
		if ((this.storageInfo != null)
				&& (this.storageInfo.getPath() != null)
				&& (( new File(this.storageInfo.getPath()))
						.isDirectory())
				&& (!this.storageInfo.getPath().equals(
						Environment.getExternalStorageDirectory().toString()))) {
			customCacheDir = new File(this.storageInfo.getPath());
		} else if ((PathConfig.cacheDir != null)
				&& (new File(PathConfig.cacheDir).isDirectory())) {
			this.customCacheDir = new File(PathConfig.cacheDir);
		}

		this.listAdapter = new GroupAdapter(getActivity(), this.groupList);

		this.groupListView.setAdapter(this.listAdapter);

		if (!this.loadingText.isShown()) {
			this.loadingText.setVisibility(View.VISIBLE);
		}
		// Timer threads cannot touch views, so each tick posts updateViewsRunnable to the handler;
		// this runs until the results are shown.
		this.refreshTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(updateViewsRunnable);
			}
		};

		this.refreshTimer = new Timer();
		this.refreshTimer.schedule(this.refreshTask, 0, 50);

		packageScanner = new AppCacheScanner(getActivity()
				.getPackageManager());
		packageScanner.setListener(this);
		scanTask = new ScanTask();
		// One button, two roles: while scanning it cancels and shows whatever was gathered, and
		// afterwards it starts CleanTask.
		cleanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!scanning) {

					if (selectedSize != 0) {
						cleanButton.setClickable(false);
						new CleanTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					} else {
						Toast.makeText(getActivity(), R.string.Y,
								Toast.LENGTH_LONG).show();
					}
				} else {
					// cancelled

					scanning = false;
					cacheCleaner.running = false;
					packageScanner.running = false;
					if (packageScanner != null
							&& packageScanner.scanTask.getStatus() == AsyncTask.Status.RUNNING) {
						packageScanner.scanTask.cancel(true);

					}
					if (scanTask != null
							&& scanTask.getStatus() == AsyncTask.Status.RUNNING) {
						scanTask.cancel(true);
					}
					cleanButton.setText(getResources().getString(R.string.v));

					if (expandableAdapter == null) {
						appItems.clear();
						// The apps come from packageScanner.getApps() because onAppsLoaded may not
						// have run yet.
						appItems.addAll(packageScanner.getApps());
						sortList();
						loadTempFiles();
						loadApks();
						loadBigFiles();
						for (AppItem app : appItems) {
							CacheRow child = new CacheRow();
							child.setAppItem(app);
							Map<String, CacheRow> m2 = new HashMap<String, CacheRow>();
							m2.put("cache", child);
							cacheRows.add(m2);
						}
						childLists.add(cacheRows);
						childLists.add(tempRows);
						childLists.add(apkRows);
						childLists.add(bigRows);
						groupHeaders.get(0).get("group").size = packageCacheSize;
						groupHeaders.get(1).get("group").size = tempFileSize;
						groupHeaders.get(2).get("group").size = apkSize;
						groupHeaders.get(3).get("group").size = bigFileSize;

						// Same build as in UiHandler, done under the appGroups lock because
						// scanThread may still be adding to these lists.
						synchronized (appGroups) {
							for (Map m2 : appGroups) {
								groupHeaders.add(m2);
							}
							for (List m2 : appCacheChildren) {
								childLists.add(m2);
							}
						}
						expandableAdapter = new CacheListAdapter(getActivity(),
								groupHeaders, childLists);
						expandableListView.setGroupIndicator(null);
						expandableListView.setAdapter(expandableAdapter);

						updateTimer = new Timer();
						updateTask = new TimerTask() {
							@Override
							public void run() {
								handler.post(updateSizesRunnable);
							}
						};
						updateTimer.schedule(updateTask, 0, 50);
						refreshTimer.cancel();
						loadingText.setVisibility(View.GONE);
						statusText.setVisibility(View.VISIBLE);
						groupListView.setVisibility(View.GONE);
					}
					// Rebinding runs in both cases so a list built earlier by UiHandler is
					// refreshed as well.
					expandableAdapter.setChildren(childLists);
					expandableAdapter.notifyDataSetChanged();
				}
			}

		});

		try {

			// Any failure to start ScanTask is rethrown as a RuntimeException.
			this.scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[0]);
		} catch (Exception e) {
			throw new RuntimeException("Package manager has died", e);
		}

		// The running flag is set before the scanner's task starts.
		this.packageScanner.running = true;
		this.packageScanner.scanTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

		this.scanThread.start();
		return cleanView;
	}

	/**
	 * Sorts bigFiles by length, largest first, ignoring any exception from the sort. It then
	 * appends one "big" row per file to bigRows, so callers pass in a fresh list, and sets header
	 * 3 to the new total.
	 */
	private void loadBigFiles() {
		bigFileSize = 0;
		try {
			Collections
					.sort(this.cacheCleaner.bigFiles, new Comparator<File>() {
						public int compare(File file1,
								File file2) {
							return (int) (file2.length() - file1
									.length());
						}
					});
		} catch (Exception ignored) {
		}
		for (File file : this.cacheCleaner.bigFiles) {
			CacheRow child = new CacheRow();
			child.setTitle(file.getName());

			child.setSize(file.length());
			bigFileSize += file.length();
			Map<String, CacheRow> m2 = new HashMap<String, CacheRow>();
			m2.put("big", child);
			bigRows.add(m2);
		}

		this.groupHeaders.get(3).get("group").size = bigFileSize;

	}

	/**
	 * Adds an "apk" row per non-null entry of getApks() to apkRows and sums their sizes into
	 * apkSize and header 2; the header is set again after the loop so an empty list still leaves
	 * it at zero.
	 */
	private void loadApks() {
		CacheRow child;
		apkSize = 0;
		for (ApkFile blankApkFile : this.cacheCleaner.getApks()) {
			child = new CacheRow();

			if (blankApkFile != null) {
				child.setApk(blankApkFile);
				Map<String, CacheRow> m2 = new HashMap<String, CacheRow>();
				m2.put("apk", child);
				apkRows.add(m2);
				apkSize += blankApkFile.getSize();

				this.groupHeaders.get(2).get("group").size = apkSize;

			}
		}
		this.groupHeaders.get(2).get("group").size = apkSize;
	}

	/**
	 * Returns early when detached because getResources needs an attached fragment. Otherwise it
	 * adds four "temp" rows in a fixed order (temp, log, apk, other) that CleanTask uses as the
	 * runStep number for each row.
	 */
	private void loadTempFiles() {
		if (getActivity() == null)
			return;
		CacheRow child = new CacheRow();
		child.setTitle(getResources().getString(R.string.F));
		child.setCount(this.cacheCleaner.tempCount);
		child.setSize(this.cacheCleaner.tempSize);

		Map<String, CacheRow> m2 = new HashMap<String, CacheRow>();
		m2.put("temp", child);
		tempRows.add(m2);

		child = new CacheRow();
		child.setTitle(getResources().getString(R.string.C));
		child.setCount(this.cacheCleaner.logCount);
		child.setSize(this.cacheCleaner.logSize);
		m2 = new HashMap<String, CacheRow>();
		m2.put("temp", child);
		tempRows.add(m2);

		child = new CacheRow();
		child.setTitle(getResources().getString(R.string.Z));
		child.setCount(this.cacheCleaner.apkCount);
		child.setSize(this.cacheCleaner.apkSize);
		m2 = new HashMap<String, CacheRow>();
		m2.put("temp", child);
		tempRows.add(m2);

		child = new CacheRow();
		child.setTitle(getResources().getString(R.string.as));
		child.setCount(this.cacheCleaner.otherCount);
		child.setSize(this.cacheCleaner.otherSize);
		m2 = new HashMap<String, CacheRow>();
		m2.put("temp", child);
		tempRows.add(m2);

		// The group total is the sum of the four category sizes reported by CacheCleaner.
		tempFileSize = cacheCleaner.tempSize + cacheCleaner.logSize
				+ cacheCleaner.apkSize + cacheCleaner.otherSize;

		this.groupHeaders.get(1).get("group").size = tempFileSize;

	}

	/**
	 * Posted every 50 ms during the scan: refreshes the progress list, the grand total and the
	 * loading text with the label of the latest app found.
	 */
	Runnable updateViewsRunnable = new Runnable() {
		@Override
		public void run() {

			if (CleanFragment.this.isAdded()) {
				CleanFragment.this.listAdapter.setGroups(groupList);

				CleanFragment.this.listAdapter.notifyDataSetChanged();
				totalSizeText.setText(sizeFormatter
						.format(packageCacheSize + tempFileSize + apkSize
								+ bigFileSize + otherCacheSize));

				loadingText.setText(getResources().getString(R.string.ab)
						+ ":"
						+ (CleanFragment.currentAppName != null ? CleanFragment.currentAppName
								: ""));

			}
		}
	};
	/**
	 * Posted every 50 ms once results are shown. While cleaning it shows the last deleted name;
	 * otherwise it shows the selected size, or the cleaned total when nothing is selected.
	 */
	Runnable updateSizesRunnable = new Runnable() {
		@Override
		public void run() {
			if (CleanFragment.this.isAdded()) {
				totalSizeText.setText(String.format(
						getResources().getString(R.string.w),
						sizeFormatter.format(tempFileSize + packageCacheSize
								+ apkSize + otherCacheSize + bigFileSize)));

				if (!CleanFragment.this.cleaning) {

					if (CleanFragment.selectedSize != 0) {

						CleanFragment.this.statusText.setText(String.format(
								getResources().getString(R.string.ad),
								new Object[] { sizeFormatter
										.format(CleanFragment.selectedSize) }));
					} else {
						CleanFragment.this.statusText.setText(String.format(
								getResources().getString(R.string.x),
								new Object[] { sizeFormatter
										.format(cleanedSize) }));

					}
				} else {
					CleanFragment.this.statusText.setText(String.format(
							getResources().getString(R.string.y),
							new Object[] { CleanFragment.lastDeletedName }));
				}
			}

		}
	};

}
