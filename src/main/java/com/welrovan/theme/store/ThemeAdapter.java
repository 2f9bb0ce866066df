/*
 * Supplies the cells of a theme store grid: one cell per ThemeInfo plus one extra trailing cell
 * that switches the host activity to another tab. Each item cell picks a preview from the
 * installed theme package's resources, a local file, a remote URL loaded by Picasso, or a drawable
 * bundled in this app and chosen by package name. The two private loaders share bitmapCache, keyed
 * by package name, so a bitmap decoded by one is returned by the other. Like counts and flags are
 * read from ThemeUtils, corrected against the item's likeCount, and toggled on click. release()
 * must be the last call, since it drops the activity, inflater and list.
 */
package com.welrovan.theme.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.nl.analytics.EventLogger;
import com.welrovan.theme.R;
import com.welrovan.theme.ThemeUtils;
import com.welrovan.theme.store.config.ScreenConfig;
import com.welrovan.theme.store.model.ThemeInfo;
import com.welrovan.theme.store.util.BitmapUtils;
import com.welrovan.theme.store.util.PackageChecker;
import com.welrovan.theme.store.util.ThemeFiles;

import java.io.File;
import java.util.List;

public final class ThemeAdapter extends BaseAdapter {
	/**
	 * Drawable names tried in this order when a theme package names no preview through its
	 * "theme_preview1" string resource; the first one that resolves to a nonzero id wins.
	 */
	public static final String[] previewNames = new String[]{
		"theme_preview1", "theme_preview", "preview", "preview1", "themepreview"
	};
	
    private static final int placeholderRes = R.color.d;
	protected LayoutInflater inflater;
	private int itemWidth, itemHeight;
	private Activity activity;
	private boolean lowQuality = false;
    /**
     * These two fields are shared by every cell and overwritten on each bind and click, so they
     * hold only the most recently computed values.
     */
    private Boolean isFavorite;
	private int favoriteCount;
    private Resources resources;
	/**
	 * LruCache counts entries here because sizeOf is not overridden, so at most 10 packages stay
	 * cached. Each value is a one-element array, so the entry can be inserted first and its bitmap
	 * filled in later.
	 */
	private LruCache<String, Bitmap[]> bitmapCache;

	private List<ThemeInfo> items;
    private int columns;

	@Override
	public final Object getItem(int i) {
		return items.get(i);
	}

	public ThemeAdapter(Context context, List<ThemeInfo> items) {
		// The context must be an Activity or this cast throws ClassCastException. The resources
		// field is set only on tablets.
		this.activity = (Activity) context;
        if (ThemeTabActivity.isTablet) {
            this.resources = activity.getResources();
        }
		bitmapCache = new LruCache<String, Bitmap[]>(10);
		this.items = items;
        columns = activity.getResources().getInteger(R.integer.c);
        // Subtracts columns + 1 gutters of 14dp from the screen width and splits the rest evenly.
        // Example: width 1080, density 3, 3 columns gives (1080 - 4*14*3) / 3 = 304 wide, and 1.78
        // * 304 = 541 high after truncation.
        itemWidth = (int) ((ScreenConfig.screenWidth - (columns + 1) * 14 * ScreenConfig.density) / columns);
		itemHeight = (int) (1.78f * itemWidth);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only lowers the Picasso priority of URL previews; the other sources are unaffected.
	 */
	public final void enableLowQuality() {
		lowQuality = true;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final int getCount() {
		// Adds one for the trailing tab-switching cell; a null list yields no cells at all.
		return items != null ? items.size() + 1 : 0;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		// Views are recycled, so each branch below must reset visibility, listeners and images it
		// relies on.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.y, parent, false);
        LinearLayout ll_itemSpace = (LinearLayout) convertView.findViewById(R.id.i);
		TextView title = (TextView) convertView.findViewById(R.id.T);
		final ImageView favorite_icon = (ImageView) convertView.findViewById(R.id.R);
		final TextView count = (TextView) convertView.findViewById(R.id.S);
		LinearLayout ll_likeLayout = (LinearLayout) convertView.findViewById(R.id.Q);
		ImageView preview = (ImageView) convertView.findViewById(R.id.r);
		ViewGroup.LayoutParams layoutParams = preview.getLayoutParams();
		layoutParams.width = itemWidth;
		layoutParams.height = itemHeight;
		preview.setLayoutParams(layoutParams);
        // Hides the trailing cell's spacer by its column slot. Example: with 3 columns and 6
        // items, position 6 has remainder 0 and becomes GONE; with 7 items, remainder 1 makes it
        // INVISIBLE. Other column counts keep whatever visibility the recycled view had.
        if (position == items.size() ) {// trailing extra cell that switches to another tab
            if (columns == 2) {
                if (position % 2 == 0) {
                    ll_itemSpace.setVisibility(View.GONE);
                }else if (position % 2 == 1) {
                    ll_itemSpace.setVisibility(View.INVISIBLE);
                }
            }else if (columns == 3) {
                if (position % 3 == 0) {
                    ll_itemSpace.setVisibility(View.GONE);
                }else if (position % 3 == 1 || position % 3 == 2) {
                    ll_itemSpace.setVisibility(View.INVISIBLE);
                }
            }
			// The click does nothing unless the host is a ThemeTabActivity.
			final RequestCreator request = Picasso.with(activity).load(R.drawable.q);
			request.into(preview);
			preview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (ThemeAdapter.this.activity instanceof ThemeTabActivity) {
						((ThemeTabActivity) ThemeAdapter.this.activity).selectPage(1);
					}
				}
			});
        } else if (position < items.size()) {
            // Restores the spacer that a recycled trailing cell may have hidden.
            ll_itemSpace.setVisibility(View.VISIBLE);
			final ThemeInfo info = items.get(position);
			preview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Downloadable themes open ThemeDownloadActivity with the ThemeInfo under
					// "theme_data"; all others open the store page for packageName. Both events
					// are logged either way.
					if (info.downloadable) {
						final Intent intent = new Intent(activity, ThemeDownloadActivity.class);
						intent.putExtra("theme_data", info);
						activity.startActivity(intent);
					} else {
						PackageChecker.openPlayStore(activity, info.packageName);
					}
					EventLogger.logEvent(activity, "ThemeStore", "goToPlayStore");
					EventLogger.logEvent(activity, "ThemeStore", "onLineTab_position: " + position);
				}
			});

			try {
				// Cancels any Picasso load still bound to this recycled view, so a late result for
				// an earlier position cannot replace this item's image.
				Picasso.with(activity).cancelRequest(preview);
				if (!info.downloadable) {
					// This also fills the cache slot for the package, so the local-file loader
					// below returns this bitmap instead of decoding the file whenever it is
					// non-null.
					final Bitmap bitmap = loadPackagePreview(info.packageName);
					if (bitmap != null) {
						preview.setImageBitmap(bitmap);
					}
				}
				// A local file is used only for non-downloadable themes. When it fails to decode,
				// the placeholder is shown and the file is deleted.
				if (ThemeFiles.exists(info.previewPath) && !info.downloadable) {
					try {
						final Bitmap bitmap = loadLocalPreview(position, info.previewPath);
						if (bitmap == null) {
							preview.setImageResource(placeholderRes);
							ThemeFiles.delete(info.previewPath);
						} else {
							preview.setImageDrawable(new BitmapDrawable(bitmap));
						}
					} catch (final OutOfMemoryError e) {
						// Asks for garbage collection and falls back to the placeholder instead of
						// letting the error end the bind.
						System.gc();
						preview.setImageResource(placeholderRes);
					}
				} else if (info.previewUrl != null) {
					final RequestCreator request = Picasso.with(activity).load(info.previewUrl)
							.placeholder(placeholderRes);
					if (!lowQuality) {
						request.priority(Picasso.Priority.HIGH);
					} else {
						request.priority(Picasso.Priority.LOW);
					}
					request.into(preview);
				} else {
					// With no local file or URL, a drawable bundled in this app is picked by
					// package name. An unmatched name leaves whatever image the package preview
					// step set.
					switch (info.packageName) {
					case "com.oro.launcher.Native":
						int preRes = activity.getResources().getIdentifier("theme_preview_native", "drawable", activity.getPackageName());
						final RequestCreator request = Picasso.with(activity).load(preRes)
								.placeholder(placeholderRes);
						request.into(preview);
						break;
					case "com.oro.launcher.o":
						int preRes_o = activity.getResources().getIdentifier("theme_preview_android_o", "drawable", activity.getPackageName());
						final RequestCreator request_o = Picasso.with(activity).load(preRes_o)
								.placeholder(placeholderRes);
						request_o.into(preview);
						break;
					case "com.oro.launcher.o.round":
                        int identifier = activity.getResources().getIdentifier("theme_preview_android_o_round", "drawable", activity.getPackageName());
                        final RequestCreator Request = Picasso.with(activity).load(identifier)
                                .placeholder(placeholderRes);
                        Request.into(preview);
                        break;
					case "com.oro.launcher.o.teardrop":
                        int identifier1 = activity.getResources().getIdentifier("theme_preview_android_o_teardrop", "drawable", activity.getPackageName());
                        final RequestCreator Request1 = Picasso.with(activity).load(identifier1)
                                .placeholder(placeholderRes);
                        Request1.into(preview);
                        break;
					case "com.oro.launcher.o.square":
						int preRes_square = activity.getResources().getIdentifier("theme_preview_android_square", "drawable", activity.getPackageName());
                    	final RequestCreator request_square = Picasso.with(activity).load(preRes_square)
                                .placeholder(placeholderRes);
                        request_square.into(preview);
						break;
					case "com.oro.launcher.o.ios":
						int preRes_ios = activity.getResources().getIdentifier("theme_preview_android_ios", "drawable", activity.getPackageName());
                    	final RequestCreator request_ios = Picasso.with(activity).load(preRes_ios)
                                .placeholder(placeholderRes);
                        request_ios.into(preview);
						break;
					case "com.oro.launcher.o.s8":
						int preRes_s8 = activity.getResources().getIdentifier("theme_preview_android_s8", "drawable", activity.getPackageName());
                    	final RequestCreator request_s8 = Picasso.with(activity).load(preRes_s8)
                                .placeholder(placeholderRes);
                        request_s8.into(preview);
						break;
					case "com.oro.launcher.o.s8_no_unity":
						int preRes_s8_no_unity = activity.getResources().getIdentifier("theme_preview_android_s8_no_unity", "drawable", activity.getPackageName());
                    	final RequestCreator request_s8_no_unity = Picasso.with(activity).load(preRes_s8_no_unity)
                                .placeholder(placeholderRes);
                        request_s8_no_unity.into(preview);
						break;
					}
				}
			} catch (final OutOfMemoryError e) {
				System.gc();
				preview.setImageResource(placeholderRes);
			} catch (final Exception e) {
				preview.setImageResource(placeholderRes);
			}
			title.setText(info.name);
			// Reconciles the stored count with the item's likeCount, allowing at most one extra
			// local like. Example: likeCount 10 with stored 11 is kept; stored 12 (difference 2)
			// or stored 9 (difference -1) is reset to 10 and saved back.
			favoriteCount = ThemeUtils.getLikeNum(activity, info.name, info.likeCount);
			isFavorite = ThemeUtils.isLiked(activity, info.name);
			if ((favoriteCount - info.likeCount > 1) || favoriteCount -info.likeCount < 0) {
				favoriteCount = info.likeCount;
				ThemeUtils.setLikeNum(activity, info.name, favoriteCount);
			}
			// Concatenating into a String avoids TextView.setText(int), which would treat the
			// number as a resource id.
			count.setText(""+favoriteCount+"");
			info.liked = isFavorite;
			if (isFavorite) {
				favorite_icon.setImageResource(R.drawable.c);
			}else {
				favorite_icon.setImageResource(R.drawable.b);
			}
			ll_likeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Re-reads the stored state at click time instead of trusting the shared
					// fields, which may have been overwritten by another cell's bind.
					favoriteCount = ThemeUtils.getLikeNum(activity, info.name, info.likeCount);
					isFavorite = ThemeUtils.isLiked(activity, info.name);
					if (!isFavorite) {
						// Liking adds one to the stored count, persists it, mirrors it into info,
						// swaps the icon and stores the liked flag; the else branch does the
						// reverse with minus one.
						ThemeUtils.upvote(activity, info);
						count.setText(""+(favoriteCount+1)+"");
						ThemeUtils.setLikeNum(activity, info.name, (favoriteCount+1));
						info.likeCount = favoriteCount + 1;
						favorite_icon.setImageResource(R.drawable.c);
						ThemeUtils.setLiked(activity, info.name, true);
						info.liked = true;
						EventLogger.logEvent(activity, "theme_click_favorite");
					}else {
						ThemeUtils.downvote(activity, info);
						count.setText(""+(favoriteCount-1)+"");
						ThemeUtils.setLikeNum(activity, info.name, (favoriteCount-1));
						info.likeCount = favoriteCount - 1;
						favorite_icon.setImageResource(R.drawable.b);
						ThemeUtils.setLiked(activity, info.name, false);
						info.liked = false;
					}
				}
			});
			// Only item cells get a tag; a recycled view reused as the trailing cell keeps its
			// earlier tag.
			convertView.setTag(info);
		}
		return convertView;
	}

	/**
	 * Clears the caller's own list, since the constructor keeps the reference without copying it.
	 * Afterwards getCount reports zero and getView cannot run.
	 */
	public final void release() {
		activity = null;
		inflater = null;
		for (final ThemeInfo i : items)
			i.release();
		items.clear();
		items = null;
	}

	/**
	 * Finds or creates the cache slot for the item's package name; a null name gets a fresh,
	 * uncached slot. It decodes only when the slot is empty, scaling to the cell size.
	 */
	private Bitmap loadLocalPreview(final int i, final String localPath) {
		Bitmap[] cacheImages = null;
		final String url = items.get(i).packageName;
		if (url != null) {
			cacheImages = bitmapCache.get(url);
		}
		if (cacheImages == null) {
			cacheImages = new Bitmap[1];
			if (url != null) {
				bitmapCache.put(url, cacheImages);
			}
		}
		if (cacheImages[0] == null) {
			cacheImages[0] = BitmapUtils.decodeFile(localPath, itemWidth, itemHeight);
			if (cacheImages[0] == null) {
				try {
					// Removes a file that cannot be decoded; any failure while deleting is
					// ignored.
					new File(localPath).delete();
				} catch (final Exception e) {
				}
			}
		}

		return cacheImages[0];
	}

	/**
	 * Rebuilds the slot when it is missing or empty, so a failed decode is retried on the next
	 * bind. Returns null once release() has cleared the list.
	 */
	private Bitmap loadPackagePreview(final String pkg) {
		Bitmap[] cacheImages = null;
		if (pkg != null) {
			cacheImages = bitmapCache.get(pkg);
		}
		Context themeContext = null;
		if (cacheImages == null || cacheImages[0] == null) {
			if (items == null) {
				return null;
			}
			try {
				// A theme that is not installed falls back to this activity's own context and
				// resources.
				themeContext = activity.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
			} catch (final PackageManager.NameNotFoundException e) {
				themeContext = activity;
			}
			if (themeContext == null) {
				return null;
			}

			// The empty slot is cached before decoding so that the local-file loader finds and
			// fills the same array.
			cacheImages = new Bitmap[1];
			if (pkg != null) {
				bitmapCache.put(pkg, cacheImages);
			}
		}
		if (cacheImages[0] == null) {
			final Resources res = themeContext.getResources();
			int resid = 0;
			// Built-in names are looked up under this app's package name rather than the theme
			// package's.
			if (pkg.equals("com.oro.launcher.Native")) {
				resid = res.getIdentifier("theme_preview_native", "drawable", activity.getPackageName());
			} else if (pkg.equals("com.oro.launcher.o")) {
				resid = res.getIdentifier("theme_preview_android_o", "drawable", activity.getPackageName());
			} else if (pkg.equals("com.oro.launcher.o.round")) {
                resid = res.getIdentifier("theme_preview_android_o_round", "drawable", activity.getPackageName());
            } else if (pkg.equals("com.oro.launcher.o.teardrop")) {
                resid = res.getIdentifier("theme_preview_android_o_teardrop", "drawable", activity.getPackageName());
            } else if (pkg.equals("com.oro.launcher.o.square")) {
				resid = res.getIdentifier("theme_preview_android_square", "drawable", activity.getPackageName());
            } else if (pkg.equals("com.oro.launcher.o.ios")) {
				resid = res.getIdentifier("theme_preview_android_ios", "drawable", activity.getPackageName());
            } else if (pkg.equals("com.oro.launcher.o.s8")) {
				resid = res.getIdentifier("theme_preview_android_s8", "drawable", activity.getPackageName());
            } else if (pkg.equals("com.oro.launcher.o.s8_no_unity")) {
				resid = res.getIdentifier("theme_preview_android_s8_no_unity", "drawable", activity.getPackageName());
            } else {
				final Resources resources = themeContext.getResources();
				// Other themes may name their preview drawable through a "theme_preview1" string
				// resource; the name it holds is then resolved as a drawable in the same package.
				int id = resources.getIdentifier("theme_preview1", "string", themeContext.getPackageName());
				if (id > 0) {
					resid = resources.getIdentifier(resources.getString(id), "drawable", themeContext.getPackageName());
				}
				if (resid == 0) {
					// try known preview asset names
					for (int i = 0; i < previewNames.length; i++) {
						final String name = previewNames[i];
						resid = resources.getIdentifier(name, "drawable", themeContext.getPackageName());
						if (resid > 0)
							break;
					}
				}
			}
			// Decodes at the cell size. A null result stays in the slot, so a later call tries
			// again.
			cacheImages[0] = BitmapUtils.decodeResource(res, resid, itemWidth, itemHeight);
		}
		return cacheImages[0];
	}
}
