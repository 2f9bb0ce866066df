/*
 * Shows a grid of wallpaper image files from FileUtils.listWallpapers, led by a fixed cell that
 * opens the system image picker. Tapping a file cell opens WallpaperSetActivity for it, and a long
 * press offers deletion. onLoad wires the grid and starts a background thread that finds installed
 * launcher theme packages through several intent queries and copies each package's declared
 * wallpaper resource into a Cache folder file. Grid position 0 is always the picker cell, so
 * position n maps to wallpaperPaths index n - 1.
 */
package com.welrovan.theme.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.welrovan.theme.R;
import com.welrovan.theme.store.model.ThemeInfo;
import com.welrovan.theme.store.util.FileUtils;
import com.welrovan.theme.store.util.StreamUtils;
import com.welrovan.theme.store.config.ScreenConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Tab showing the user's saved wallpapers, with a first cell for picking a new image.
 */
public class MineWallpaperView extends TabView {
	/**
	 * Filled by the background thread started in onLoad, which clears and reuses the list on later
	 * loads.
	 */
	List<ThemeInfo> wallpaperEntries;
	private GridView gridView;

	private WallpaperAdapter adapter;

	/**
	 * Image file paths behind grid cells 1..n, reloaded after an install broadcast and after a
	 * delete; getCount reads it, so it must be set before the adapter is attached.
	 */
	private List<String> wallpaperPaths;

	private ColorDrawable placeholderDrawable;

	/**
	 * Handles one install-update broadcast: it reloads the file list, refreshes the grid, then
	 * unregisters itself and clears the field so onRelease does not unregister it a second time.
	 */
	private BroadcastReceiver installReceiver = new BroadcastReceiver() {
		public final void onReceive(Context context, Intent intent) {
			wallpaperPaths = FileUtils.listWallpapers();
			adapter.notifyDataSetChanged();
			activity.unregisterReceiver(installReceiver);
			installReceiver = null;
		}
	};
	/**
	 * Taken by casting the constructor's context, so this view must be created with an Activity
	 * context or construction throws ClassCastException.
	 */
	Activity activity;

	public MineWallpaperView(Context context) {
		super(context);
		activity = (Activity) context;
		initView();
	}

	public MineWallpaperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		initView();
	}

	public MineWallpaperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (Activity) context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(activity).inflate(R.layout.i, this, true);
	}

	@Override
	public final void onLoad(Bundle savedInstanceState) {
		super.onLoad(savedInstanceState);
		activity.registerReceiver(installReceiver, new IntentFilter(
				"action_theme_install_update"));
		// Theme discovery runs off the UI thread because it queries the PackageManager and copies
		// resource files; it touches only wallpaperEntries and the Cache folder, not the grid.
		Thread go = new Thread(new Runnable() {
			public final void run() {

				if (wallpaperEntries != null) {
					wallpaperEntries.clear();
				} else {
					wallpaperEntries = new ArrayList<ThemeInfo>();
				}
				// Five queries, three by action and two by MAIN plus a category, cover different
				// launcher theme formats; addThemeInfos skips packages already collected, so a
				// package answering several queries is kept once, from the first query that found
				// it.
				try {
					PackageManager packageManager = activity
							.getPackageManager();
					List<ResolveInfo> packageResolveInfos = packageManager
							.queryIntentActivities(new Intent(
									"com.gau.go.launcherex.theme"), 0);
					addThemeInfos(packageManager, packageResolveInfos);
					List<ResolveInfo> adwResolveInfos = packageManager
							.queryIntentActivities(new Intent(
									"org.adw.launcher.THEMES"), 0);
					addThemeInfos(packageManager, adwResolveInfos);
					List<ResolveInfo> coloosResolveInfos = packageManager
							.queryIntentActivities(new Intent(
									"com.oplus.launcher.themes"), 0);
					addThemeInfos(packageManager, coloosResolveInfos);
					Intent intent = new Intent("android.intent.action.MAIN");
					intent.addCategory("com.fede.launcher.THEME_ICONPACK");
					List<ResolveInfo> fdsfResolveInfos = packageManager
							.queryIntentActivities(intent, 0);
					addThemeInfos(packageManager, fdsfResolveInfos);
					Intent intent2 = new Intent("android.intent.action.MAIN");
					intent2.addCategory("com.anddoes.launcher.THEME");
					List<ResolveInfo> apexResolveInfos = packageManager
							.queryIntentActivities(intent2, 0);
					addThemeInfos(packageManager, apexResolveInfos);
				} catch (Exception e) {
				} catch (OutOfMemoryError e) {
				}

				// Exceptions and OutOfMemoryError from the queries are swallowed, so entries
				// gathered before a failure still get their thumbnails written here;
				// saveThumbnail's result is ignored.
				for (ThemeInfo entry : wallpaperEntries) {
					saveThumbnail(entry);
				}
			}
		});

		go.start();
		wallpaperPaths = FileUtils.listWallpapers();

		placeholderDrawable = new ColorDrawable(Color.parseColor("#55666666"));

		gridView = (GridView) findViewById(R.id.C);

		adapter = new WallpaperAdapter();
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);
	}

	@Override
	protected final void onRelease() {
		super.onRelease();
		// Null once the receiver has fired and unregistered itself; unregistering it again would
		// throw IllegalArgumentException.
		if (installReceiver != null) {
			activity.unregisterReceiver(installReceiver);
			installReceiver = null;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public final void onItemClick(AdapterView<?> adapterView, View view,
				int index, long id) {
			if (id == 0) {
				// getItemId returns the position, so id 0 is the picker cell. On API 19 and up the
				// document picker is used, except on one device brand, which falls back to
				// ACTION_GET_CONTENT; both allow several images and report back through
				// onActivityResult with request code 1.
				if (Build.VERSION.SDK_INT >= 19
						&& !TextUtils.equals("Xiaomi", Build.BRAND)) {
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,
							true);
					activity.startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(
							Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,
							true);
					activity.startActivityForResult(intent, 1);
				}
			} else {
				Intent intent = new Intent(getContext(),
						WallpaperSetActivity.class);
				intent.setData(Uri.fromFile(new File(wallpaperPaths
						.get(index - 1))));
				activity.startActivityForResult(intent, 1);
			}
		}
	};
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public final boolean onItemLongClick(AdapterView<?> adapterView,
				View view, int index, long id) {
			// The picker cell has nothing to delete; returning true for every position consumes
			// the long press so a normal click does not follow.
			if (id != 0) {
				final AlertDialog dialog = new AlertDialog.Builder(activity)
						.create();
				dialog.setTitle("deletewallpaper");
				dialog.setButton("delete",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int which) {
								// The tag is the name bindItem stored; the wallpaper file and its
								// thumbnail are deleted, then the list is reloaded and the grid
								// refreshed before the dialog closes.
								String filaname = view.getTag().toString();

								FileUtils.deleteFile(filaname + ".jpg");
								FileUtils.deleteThumbnail(filaname + ".png");
								wallpaperPaths = FileUtils.listWallpapers();
								adapter.notifyDataSetChanged();
								dialog.cancel();
							}
						});
				dialog.show();
			}
			return true;
		}

	};

	/**
	 * Cell sizes come from a column-count resource and the ScreenConfig metrics, read once when
	 * onLoad builds the adapter.
	 */
	private final class WallpaperAdapter extends BaseAdapter {
		int columns = getContext().getResources().getInteger(
				R.integer.a);
		/**
		 * Removes a 14 dp gap on each side of every column, then splits the rest; e.g. width 1080
		 * px, density 3, 3 columns: (1080 - 14*4*3) / 3 = 912 / 3 = 304 px wide, and 304 * 0.87 =
		 * 264.48, truncated to 264 px tall.
		 */
		int itemWidth = (int) ((float) (ScreenConfig.screenWidth - 14
				* (columns + 1) * ScreenConfig.density) / columns);
		int itemHeight = (int) (itemWidth * 0.87f);

		public final int getCount() {
			return wallpaperPaths.size() + 1;
		}

		public final Object getItem(int index) {
			return index;
		}

		public final long getItemId(int index) {
			return index;
		}

		public final View getView(int index, View convertView, ViewGroup parent) {

			// Both cell layouts share one recycling pool, so a recycled view is reused only if its
			// id matches the layout this position needs; otherwise a new view is inflated and
			// given the computed height.
			if (convertView == null) {
				if (index == 0) {
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.k, parent, false);
				} else {
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.j, parent, false);
				}
				convertView.getLayoutParams().height = itemHeight;
			} else {
				if (index == 0) {
					if (convertView.getId() != R.id.v) {
						convertView = LayoutInflater.from(activity).inflate(
								R.layout.k, parent, false);
						convertView.getLayoutParams().height = itemHeight;
					}
				} else {
					if (convertView.getId() != R.id.w) {
						convertView = LayoutInflater.from(activity).inflate(
								R.layout.j, parent, false);
						convertView.getLayoutParams().height = itemHeight;
					}
				}
			}
			// A file cell whose view has no image view with the expected id fails to bind; it is
			// replaced by a freshly inflated file layout and bound again. The picker cell always
			// returns false and is kept as is.
			if (!bindItem(convertView, index) && index != 0) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.j,
						parent, false);
				convertView.getLayoutParams().height = itemHeight;
				bindItem(convertView, index);
			}
			return convertView;
		}

		/**
		 * Loads the file through Picasso at the cell size with a centre crop and stores the file
		 * name, with every ".png" removed, as the view tag for the delete dialog; returns false
		 * for position 0 or a missing image view.
		 */
		private boolean bindItem(View convertView, int index) {
			if (index != 0) {
				ImageView iconImageView = (ImageView) convertView
						.findViewById(R.id.ai);
				if (iconImageView != null) {
					Picasso
							.with(activity)
							.load(Uri.fromFile(new File(wallpaperPaths
									.get(index - 1)))).resize(itemWidth, itemHeight)
							.centerCrop().placeholder(placeholderDrawable).into(iconImageView);
					convertView.setTag(new File(wallpaperPaths.get(index - 1))
							.getName().replace(".png", ""));
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

	}

	/**
	 * Copies the drawable named by the theme package's "theme_wallpaper"
	 * string into the theme's thumbnail file.
	 * 
	 * @param themeInfo
	 *            the installed theme to read from
	 * @return true if the file was written
	 */
	private boolean saveThumbnail(ThemeInfo themeInfo) {
		boolean succ = false;

		InputStream in = null;
		OutputStream out = null;
		BufferedOutputStream bufferOut = null;

		try {
			File thumbnailfFile = new File(themeInfo.thumbnailPath);
			// The thumbnail path contains the theme's label, so it must resolve inside the Cache
			// folder; otherwise false is returned and nothing is written.
			if (!isInsideFolder(new File(FileUtils.rootPath + "Cache/"),
					thumbnailfFile)) {
				return succ;
			}
			Context context = activity.createPackageContext(
					themeInfo.packageName, Context.CONTEXT_IGNORE_SECURITY);
			Resources res = context.getResources();
			int drawableRawId = 0;
			int resId = 0;

			// The theme names its wallpaper indirectly: the "theme_wallpaper" string holds a
			// drawable name, which is then resolved in the same package; a missing id at either
			// step returns false.
			resId = res.getIdentifier("theme_wallpaper", "string",
					themeInfo.packageName);
			if (resId <= 0) {
				return succ;
			}
			String drawableName = res.getString(resId);
			drawableRawId = res.getIdentifier(drawableName, "drawable",
					themeInfo.packageName);
			if (drawableRawId <= 0) {
				return succ;
			}

			in = res.openRawResource(drawableRawId);
			out = new FileOutputStream(thumbnailfFile);
			bufferOut = new BufferedOutputStream(out);
			// Both loops copy one byte per call, the first while at least 1024 bytes are reported
			// available and the second until read returns -1, so every byte of the resource
			// reaches the file.
			while (in.available() >= 1024) {
				bufferOut.write(in.read());
			}
			int b;
			while ((b = in.read()) != -1) {
				bufferOut.write(b);
			}
			succ = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(in);
			StreamUtils.close(bufferOut);
			StreamUtils.close(out);
		}

		return succ;
	}

	/**
	 * Canonical paths resolve "." and ".." parts, and the added separator keeps a sibling folder
	 * from matching: "/r/Cache2/a.jpg" does not start with "/r/Cache/".
	 */
	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base
				+ File.separator);
	}

	/**
	 * Appends one ThemeInfo per package not yet in wallpaperEntries, using the activity label as
	 * the name and as the thumbnail file name inside the Cache folder.
	 */
	final void addThemeInfos(PackageManager packageManager,
			List<ResolveInfo> resolveInfos) {
		boolean isExist;
		for (int i = 0; i < resolveInfos.size(); i++) {
			ResolveInfo info = resolveInfos.get(i);
			// skip packages already in the list
			String packageName = info.activityInfo.packageName;
			isExist = false;
			for (ThemeInfo themeInfo : wallpaperEntries) {
				if (TextUtils.equals(themeInfo.packageName, packageName)) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {

				ThemeInfo themeInfo = new ThemeInfo();
				themeInfo.name = info.activityInfo.loadLabel(packageManager)
						.toString();
				themeInfo.packageName = info.activityInfo.packageName;
				themeInfo.thumbnailPath = FileUtils.rootPath + "Cache/"
						+ themeInfo.name + ".jpg";
				wallpaperEntries.add(themeInfo);
			}
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only request code 1 with RESULT_OK (-1) is handled here: an "order" extra equal to
		// "finish" closes the host activity, and a picked image URI is passed to
		// WallpaperSetActivity under the same request code, so its result returns here too.
		if (requestCode == 1 && resultCode == -1) {
			if (intent != null) {
				if (intent.getStringExtra("order") != null
						&& intent.getStringExtra("order").equals("finish")) {
					activity.finish();
				} else if (intent.getData() != null) {
					Intent filterIntent = new Intent(activity,
							WallpaperSetActivity.class);
					filterIntent.setData(intent.getData());
					activity.startActivityForResult(filterIntent, 1);
				} else if (intent.getData() == null
						&& intent.getClipData() != null) {
					// With multiple selection the URIs arrive only in ClipData. The first item's
					// URI is opened.
					Uri uri = intent.getClipData().getItemAt(0).getUri();
					Intent filterIntent = new Intent(activity,
							WallpaperSetActivity.class);
					filterIntent.setData(uri);
					activity.startActivityForResult(filterIntent, 1);
				}
				// In the handled branch the base hook is called only when the result intent is
				// non-null.
				super.onActivityResult(requestCode, resultCode, intent);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

}
