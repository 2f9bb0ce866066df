/*
 * Builds the sidebar as one RecyclerView list of mixed rows: an edit button, the app grid, a
 * banner ad card, memory-clean, battery and storage cards, and, with news on, a loading spinner,
 * news rows, an optional native ad card, a more-news link and a settings row. getItemCount and
 * getItemViewType derive each row's kind from its position alone, onCreateViewHolder maps kinds to
 * holders, and onBindViewHolder fills them, rereading the show flags that SettingsAdapter's
 * toggles write. The setters and public fields only change state, so the caller has to notify the
 * adapter for changes to show.
 */
package com.welrovan.sidebar.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.nl.analytics.EventLogger;
import com.calvetec.battery.BatteryActivity;
import com.galtanix.ads.FbInterstitialListener;
import com.facebook.ads.j;
import com.squareup.picasso.Picasso;
import com.welrovan.sidebar.AnimatedHolder2;
import com.welrovan.sidebar.BubbleTextView;
import com.welrovan.sidebar.ChooseAppsActivity;
import com.welrovan.sidebar.R;
import com.welrovan.sidebar.SidebarContainerView;
import com.welrovan.sidebar.SidebarItem;
import com.welrovan.sidebar.SidebarViewHolder;
import com.welrovan.sidebar.SiderBarConfigActivity;
import com.welrovan.sidebar.StorageManageActivity;
import com.welrovan.sidebar.holder.AdCardHolder;
import com.welrovan.sidebar.holder.AdRecommendHolder;
import com.welrovan.sidebar.holder.AppGridHolder;
import com.welrovan.sidebar.holder.CleanupHolder;
import com.welrovan.sidebar.holder.ConfigHolder;
import com.welrovan.sidebar.holder.EditHolder;
import com.welrovan.sidebar.holder.IconHolder;
import com.welrovan.sidebar.holder.RippleHolder;
import com.welrovan.sidebar.holder.ToolRowHolder;
import com.welrovan.sidebar.utils.DensityUtil;
import com.welrovan.sidebar.utils.DpUtils;
import com.nl.ripple.layout.RippleView;

import java.util.Calendar;
import java.util.List;

public final class SidebarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	Context context;
	LayoutInflater inflater;
	ToolsAdapter gridAdapter;
	NewsAdapter callback;
	List<BubbleTextView> apps;
	List<SidebarItem> newsItems;
	String countryCode;
	/**
	 * Static and shared by every instance; the constructor only sets it to true, for screens under
	 * 4.1 inches diagonal, and then the settings row keeps its layout margins when news is off.
	 */
	public static boolean compact = false;
	boolean loading = false;
	public boolean bannerVisible = false;
	public boolean hasNativeAd = false;
	private SharedPreferences prefs;
	SidebarAdapter self;
	/**
	 * Holds the icon URL of the news row bound most recently; each news bind overwrites it.
	 */
	String imageUrl;
	boolean newsEnabled = true;
	
	boolean showSettings = true;
	boolean showMoreNews = true;

	/**
	 * Handed to every ad holder when it is created, so setAdContainer has to run before the ad
	 * rows are first created.
	 */
	private ViewGroup adContainer;
	/**
	 * Bound into the banner card (type 9) when non-null; the card's size is driven separately by
	 * bannerVisible.
	 */
	public j bannerAd;
	/**
	 * Bound into the type 10 card when non-null; that card exists only while hasNativeAd and
	 * newsEnabled are both true.
	 */
	public j nativeAd;
	private AdCardHolder bannerHolder;

	public SidebarAdapter(Context context, ToolsAdapter toolsAdapter,
			NewsAdapter newsAdapter, List<SidebarItem> newsItems,
			List<BubbleTextView> apps, String countryCode, boolean newsEnabled) {
		self = this;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.gridAdapter = toolsAdapter;
		this.callback = newsAdapter;
		this.apps = apps;
		this.newsItems = newsItems;
		this.countryCode = countryCode;
		this.newsEnabled = newsEnabled;
		
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		showSettings = defaultPrefs.getBoolean("sidebar_show_setting", true);
		showMoreNews = defaultPrefs.getBoolean("sidebar_show_more_news", true);

		this.prefs = context.getSharedPreferences("LoadNews", 0);
		// The newsEnabled argument stored above is replaced by the stored load_news flag, so the
		// preference decides the initial layout; setNewsEnabled can change it afterwards.
		this.newsEnabled = this.prefs.getBoolean("load_news", SidebarContainerView.defaultLoadNews);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		// Pixel diagonal over densityDpi gives inches: 480x800 at 240 dpi is sqrt(870400)/240 ≈
		// 3.9, so compact; 720x1280 at 320 dpi is about 4.6, so not.
		int width = display.getWidth();
		int height = display.getHeight();

		// screen diagonal in inches
		if ((float) Math.sqrt(height * height + width * width) / outMetrics.densityDpi < 4.1F) {
			compact = true;
		}
	}

	/**
	 * Only stores the flag; the item count and view types follow it, so the adapter needs a notify
	 * call before the list reflects it.
	 */
	public final void setNewsEnabled(boolean enabled) {
		newsEnabled = enabled;
	}

	/**
	 * Replaces the list reference; while news is on the count is its size plus 9 (plus the ad
	 * row), so a notify call is needed before the new size shows.
	 */
	public final void setNewsItems(List<SidebarItem> newsItems) {
		this.newsItems = newsItems;
	}

	@Override
	public final int getItemCount() {
		// Without news: six fixed rows plus the settings row, 7 in all. With news the loading row,
		// one row per item, the more-news row and the settings row follow the six fixed rows, e.g.
		// 3 items give 6 + 1 + 3 + 1 + 1 = 12, and a native ad adds one more, 13.
		int extra = 0;
		if (newsEnabled) {
			extra = extra + (7 + (1 + (newsItems.size() + 1)));
		} else {
			extra = extra + 7;
		}
		if (newsEnabled && hasNativeAd) {
			extra++;
		}
		return extra;
	}

	/**
	 * Positions 0 to 5 are fixed (types 0 edit, 1 grid, 9 banner, 2 clean, 3 battery, 4 storage).
	 * With news, 6 is the loading icon (5), the last position is settings (8), the one before it
	 * more-news (7), position 10 is the native ad (10) only when hasNativeAd and it isn't one of
	 * those last two, and the rest are news (6); e.g. 3 items with an ad: 7 to 9 news, 10 ad, 11
	 * more-news, 12 settings. Without news, position 6 is settings.
	 */
	@Override
	public final int getItemViewType(int position) {
		int viewType;

		if (position == 0) {
			viewType = 0;
		} else {
			if (position == 1) {
				viewType = 1;
			} else {
				if (position == 2) {
					viewType = 9;
				} else {
					if (position == 3) {
						viewType = 2;
					} else {
						if (position == 4) {
							viewType = 3;
						} else {
							if (position == 5) {
								viewType = 4;
							} else if (newsEnabled) {
								if (position == 6) {
									viewType = 5;
								} else if (position == this.getItemCount() - 1) {
									viewType = 8;
								} else if (position == this.getItemCount() - 2) {
									viewType = 7;
								} else if (position == 10 && hasNativeAd) {
									viewType = 10;
								} else {
									viewType = 6;
								}
							} else {
								viewType = 8;
							}
						}
					}
				}
			}
		}

		return viewType;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder ret = null;

		if (viewType == 0) {
			View mainView = inflater.inflate(R.layout.E, viewGroup, false);
			ret = new EditHolder(context, mainView);
		} else {
			if (viewType == 1) {
				View holderView = inflater.inflate(R.layout.F, viewGroup, false);
				ret = new AppGridHolder(context, holderView, apps.size());
			} else {
				if (viewType == 9) {
					View holderView = inflater.inflate(R.layout.i, viewGroup, false);
					// Both ad holders receive adContainer as it is at creation time.
					ret = new AdCardHolder(holderView, adContainer);
				} else {
					if (viewType == 10) {
						View holderView = inflater.inflate(R.layout.s, viewGroup, false);
						ret = new AdRecommendHolder(holderView, adContainer);
					} else {
						if (viewType == 2) {
							View holderView = inflater.inflate(R.layout.o, viewGroup, false);
							ret = new CleanupHolder(context, holderView);
						} else {
							if (viewType == 3) {
								View holderView = inflater.inflate(R.layout.d, viewGroup, false);
								ret = new SidebarViewHolder(context, holderView);
							} else {
								if (viewType == 4) {
									View holderView = inflater.inflate(R.layout.B, viewGroup, false);
									ret = new AnimatedHolder2(context, holderView);
								} else {
									// 5: loading icon, 6: news item, 7: more news line, 8: settings line
									if (newsEnabled) {
										if (viewType == 5) {
											View holderView = inflater.inflate(R.layout.p, viewGroup, false);
											ret = new IconHolder(context, holderView);
										} else if (viewType == 6) {
											View holderView = inflater.inflate(R.layout.t, viewGroup, false);
											ret = new ToolRowHolder(context, holderView);
										} else {
											if (viewType == 8) {
												View holderView = inflater.inflate(R.layout.y, viewGroup, false);
												ret = new ConfigHolder(context, holderView);
											} else {
												// Any other type in the news branch, in practice the
												// more-news type 7, gets a RippleHolder.
												View holderView = inflater.inflate(R.layout.q, viewGroup, false);
												ret = new RippleHolder(context, holderView);
											}
										}
									} else {
										if (viewType == 8) {
											View holderView = inflater.inflate(R.layout.y, viewGroup, false);
											ret = new ConfigHolder(context, holderView);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * One rotation animator for the loading icon, built on the first bind of a type 5 row and
	 * reused afterwards; it animates that first holder's icon.
	 */
	ObjectAnimator spinAnimator;

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Branches on the holder's own view type, chosen in onCreateViewHolder, rather than
		// recomputing it from the position.
		int viewType = viewHolder.getItemViewType();

		if (viewType == 0) {
			EditHolder realHolder = (EditHolder) viewHolder;
			realHolder.ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
				@Override
				public final void onComplete() {
					Intent intent = new Intent();
					intent.setClass(context, ChooseAppsActivity.class);
					context.startActivity(intent);

					EventLogger.logEvent(context, "sidebar_click_edit");
				}
			});
		} else {
			if (viewType == 1) {
				// grid
				AppGridHolder realHolder = (AppGridHolder) viewHolder;
				// A new five-column grid manager is set on every bind, and the same ToolsAdapter
				// instance is reattached each time.
				GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
				realHolder.recyclerView.setLayoutManager(layoutManager);
				realHolder.recyclerView.setAdapter(gridAdapter);
			} else {
				if (viewType == 9) {//ad
					bannerHolder = (AdCardHolder) viewHolder;
					if (bannerAd != null) {
						((AdCardHolder) viewHolder).bind(bannerAd);
					}
					// When hidden the card gets zero size as well as GONE so the list leaves no
					// gap; when shown it is 80 dp tall and -1 (MATCH_PARENT) wide. setLayoutParams
					// applies the change.
					RecyclerView.LayoutParams bannerParams = (RecyclerView.LayoutParams) bannerHolder.itemView.getLayoutParams();
					if (bannerVisible) {
						bannerParams.height = DpUtils.dpToPx(bannerHolder.itemView.getContext(), 80.0F);
						bannerParams.width = -1;
						bannerHolder.itemView.setVisibility(View.VISIBLE);
					} else {
						bannerHolder.itemView.setVisibility(View.GONE);
						bannerParams.height = 0;
						bannerParams.width = 0;
					}
					bannerHolder.itemView.setLayoutParams(bannerParams);

				} else if (viewType == 10) {
					if (viewHolder instanceof AdRecommendHolder) {
						if (nativeAd != null) {
							((AdRecommendHolder) viewHolder).bind(nativeAd);
						}

						AdRecommendHolder.reset();
					}
				} else {
					if (viewType == 2) {
						// The clean, battery and storage cards reread the same preference files
						// and keys that SettingsAdapter's toggles write, defaulting to shown, so a
						// toggled card changes on its next bind.
						prefs = context.getSharedPreferences("ShowMemoryClean", 0);
						if (prefs.getBoolean("showMemoryClean", true)) {
							((CleanupHolder) viewHolder).setItemShown(true);
							((CleanupHolder) viewHolder).getCleanupView().refresh();
						} else {
							((CleanupHolder) viewHolder).setItemShown(false);
						}
					} else {
						if (viewType == 3) {
							prefs = context.getSharedPreferences("ShowBatteryManage", 0);
							if (prefs.getBoolean("showBatteryManage", true)) {
								((SidebarViewHolder) viewHolder).setItemVisible(true);
								((SidebarViewHolder) viewHolder).getBatteryView().update();
								((SidebarViewHolder) viewHolder).getItemRoot().setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										EventLogger.logEvent(context, "sidebar_click_battery");
										try {
											// If launching the battery screen throws, the system
											// power usage summary opens instead; either way the
											// second event is logged afterwards.
											Intent batteryIntent = BatteryActivity.getLaunchIntent(context);
											context.startActivity(batteryIntent);
										} catch (Exception e) {
											e.printStackTrace();
											Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
											context.startActivity(intent);
											e.printStackTrace();
										}

										EventLogger.logEvent(context, "new_click_sidebar_battery");
										FbInterstitialListener.getInstance(context);
									}
								});
							} else {
								((SidebarViewHolder) viewHolder).setItemVisible(false);
							}
						} else {
							if (viewType == 4) {
								prefs = context.getSharedPreferences("ShowStorageManage", 0);
								if (prefs.getBoolean("showStorageManage", true)) {
									((AnimatedHolder2) viewHolder).setItemVisible(true);

									((AnimatedHolder2) viewHolder).getStorageView().update();
									((AnimatedHolder2) viewHolder).getItemRoot().setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(context, StorageManageActivity.class);
											context.startActivity(intent);

											EventLogger.logEvent(context, "sidebar_click_storage");
											EventLogger.logEvent(context, "new_click_sidebar_storage");
										}
									});
								} else {
									((AnimatedHolder2) viewHolder).setItemVisible(false);
								}
							} else {
								// 5: loading icon, 6: news item, 7: more news line, 8: settings line
								if (newsEnabled) {
									if (viewType == 5) {
										// A loading-on bind starts the animator only if it isn't
										// already started or running, so repeated binds don't
										// restart the spin; a loading-off bind cancels it and
										// hides the icon directly as well. Any exception also ends
										// with the icon hidden.
										try {
											if (spinAnimator == null) {
												final IconHolder iconHolder = (IconHolder) viewHolder;
												if (spinAnimator == null) {
													// One full turn every 500 ms, repeated without end
													// at constant speed; AnimatorVisibilityListener
													// shows the icon on start and hides it on end or
													// cancel.
													spinAnimator = ObjectAnimator.ofFloat(iconHolder.icon, "rotation", 0, 360);
													spinAnimator.setDuration(500);
													spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
													spinAnimator.setInterpolator(new LinearInterpolator());
													spinAnimator.addListener(new AnimatorVisibilityListener(this, iconHolder));
												}
											}

											if (loading) {
												if (spinAnimator.isStarted() || spinAnimator.isRunning()) {

												} else {
													spinAnimator.start();
												}
											} else {
												if (spinAnimator.isStarted() || spinAnimator.isRunning()) {
													spinAnimator.cancel();
												}

												((IconHolder) viewHolder).icon.setVisibility(View.GONE);
											}
										} catch (Exception e) {
											((IconHolder) viewHolder).icon.setVisibility(View.GONE);
											e.printStackTrace();
										}
									} else {
										if (viewType == 6) {
											// news

											if (newsItems.size() != 0) {
												// Rows are only filled while the news list has
												// items; otherwise the inflated layout is left as it
												// is.
												ToolRowHolder realHolder = (ToolRowHolder) viewHolder;

												// News rows start at position 7, so the index is
												// position - 7; from position 10 on with a native
												// ad, one more is subtracted to skip the ad row,
												// e.g. position 11 maps to item 3. Math.max clamps
												// the index at 0.
												int playIndex;
												if (position >= 10 && hasNativeAd) {
													playIndex = position - 8;
												} else {
													playIndex = position - 7;
												}
												final SidebarItem item = newsItems.get(Math.max(0, playIndex));
												realHolder.container.setOnClickListener(new View.OnClickListener() {
													@Override
													public final void onClick(View v) {
														// The item's package-name value is parsed as a URI
														// and opened with ACTION_VIEW; if that throws, the
														// exception is printed and the click is still
														// logged.
														String url = item.getPackageName();
														Context context = SidebarAdapter.this.context;
														try {
															Intent intent = new Intent(Intent.ACTION_VIEW);
															intent.setData(Uri.parse(url));
															context.startActivity(intent);
														} catch (Exception e) {
															e.printStackTrace();
														}
														EventLogger.logEvent(SidebarAdapter.this.context, "sidebar_click_news");
													}
												});
												realHolder.title.setText(item.getTitle());
												realHolder.subtitle.setText(item.getSummary());

												int getYear = 0;
												int getMonth = 0;
												int getDay = 0;
												int getTime = 0;
												int getMiutes = 0;
												Calendar c = Calendar.getInstance();
												getYear = c.get(Calendar.YEAR);//获取年份  
												getMonth = c.get(Calendar.MONTH);//获取月份  
												getDay = c.get(Calendar.DATE);//获取日  
												getTime = c.get(Calendar.HOUR_OF_DAY);
												getMiutes = c.get(Calendar.MINUTE);

												// The target name is split on '-', ':' or
												// whitespace; split[2] is compared with today's day
												// of month and split[3] is read as the hour, so a
												// year-month-day hour:minute shape is expected, and
												// a shorter or non-numeric value throws here.
												String[] split = item.getTargetName().split("-|:|\\s");
												// Fixed hour offsets per feed country code; any
												// other code, or null, uses 0.
												int timeZone = 0;

												if (TextUtils.equals(countryCode, "us")) {
													timeZone = -6;
												} else {
													if (TextUtils.equals(countryCode, "gb")) {
														timeZone = 0;
													} else if (TextUtils.equals(countryCode, "it")) {
														timeZone = +1;
													} else if (TextUtils.equals(countryCode, "au")) {
														timeZone = +10;
													} else if (TextUtils.equals(countryCode, "de")) {
														timeZone = +1;
													} else if (TextUtils.equals(countryCode, "in")) {
														timeZone = +5;
													} else if (TextUtils.equals(countryCode, "cn")) {
														timeZone = +8;
													}
												}

												// A later day than the published one adds 24 to the
												// local hour minus published hour minus offset: at
												// local hour 2, published hour 23 and offset 0, 2 +
												// 24 - 23 = 3 passes > 2 and shows string T. The
												// same day uses the plain difference: published hour
												// 9 in a us feed seen at hour 20 gives 20 - 9 + 6 =
												// 17 > 10, string L.
												if (getDay > Integer.parseInt(split[2])) {
													if (getTime - timeZone + 24 - Integer.parseInt(split[3]) > 5) {
														realHolder.summary.setText(context.getResources().getText(R.string.n));
													} else if (getTime - Integer.parseInt(split[3]) - timeZone + 24 > 4) {
														realHolder.summary.setText(context.getResources().getText(R.string.o));
													} else if (getTime - Integer.parseInt(split[3]) - timeZone + 24 > 3) {
														realHolder.summary.setText(context.getResources().getText(R.string.N));
													} else if (getTime - Integer.parseInt(split[3]) - timeZone + 24 > 2) {
														realHolder.summary.setText(context.getResources().getText(R.string.T));
													} else if (getTime - Integer.parseInt(split[3]) - timeZone + 24 > 1) {
														realHolder.summary.setText(context.getResources().getText(R.string.u));
													} else {
														realHolder.summary.setText(context.getResources().getText(R.string.t));
													}
												} else {
													if (getTime - Integer.parseInt(split[3]) - timeZone > 10) {
														realHolder.summary.setText(context.getResources().getText(R.string.L));
													} else if (getTime - Integer.parseInt(split[3]) - timeZone > 8) {
														realHolder.summary.setText(context.getResources().getText(R.string.m));
													} else if (getTime - Integer.parseInt(split[3]) - timeZone > 5) {
														realHolder.summary.setText(context.getResources().getText(R.string.n));
													} else if (getTime - Integer.parseInt(split[3]) - timeZone > 4) {
														realHolder.summary.setText(context.getResources().getText(R.string.o));
													} else if (getTime - Integer.parseInt(split[3]) - timeZone > 3) {
														realHolder.summary.setText(context.getResources().getText(R.string.N));
													} else if (getTime - Integer.parseInt(split[3]) - timeZone > 2) {
														realHolder.summary.setText(context.getResources().getText(R.string.T));
													} else if (getTime - Integer.parseInt(split[3]) - timeZone > 1) {
														realHolder.summary.setText(context.getResources().getText(R.string.u));
													} else {
														realHolder.summary.setText(context.getResources().getText(R.string.M));
													}
												}

												imageUrl = item.getIconName();

												// A missing URL hides the icon; otherwise Picasso
												// loads it scaled to the view, showing drawable p
												// while loading and on error.
												if (!TextUtils.isEmpty(imageUrl)) {
													Picasso.with(context).load(imageUrl).placeholder(R.drawable.p).fit().error(R.drawable.p).into(realHolder.icon);
												} else {
													realHolder.icon.setVisibility(View.GONE);
												}
											}
										} else if (viewType == 7) {
											// With more-news off the row is GONE; if settings is
											// off too it turns INVISIBLE instead, 10 dp tall with
											// no margins, leaving a small spacer at the end of the
											// list.
											if (!showMoreNews) {
												((RippleHolder) viewHolder).ripple.setVisibility(View.GONE);

												if (!showMoreNews && !showSettings) {
													((RippleHolder) viewHolder).ripple.setVisibility(View.INVISIBLE);

													LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) ((RippleHolder) viewHolder).ripple.getLayoutParams();
													params.height = DensityUtil.dpToPx(10, context.getResources().getDisplayMetrics());
													params.bottomMargin = 0;
													params.topMargin = 0;
													((RippleHolder) viewHolder).ripple.setLayoutParams(params);
												}
											} else {
												// While news loads the more-news link stays hidden.
												if (loading) {
													((RippleHolder) viewHolder).ripple.setVisibility(View.GONE);
												} else {
													((RippleHolder) viewHolder).ripple.setVisibility(View.VISIBLE);
													((RippleHolder) viewHolder).ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
														@Override
														public final void onComplete() {
															// The intent carries the lower-cased locale country
															// in a bundle under the package name plus .country
															// and page 1 under the package name plus .page; if
															// nothing handles the action the failure is ignored.
															Intent intent = new Intent("com.lib.launcher.MORE_NEWS_ACTION");
															Bundle extras = new Bundle();
															String country = context.getResources().getConfiguration().locale.getCountry().toLowerCase();
															extras.putString("country", country);
															intent.putExtra(context.getPackageName() + ".country", extras);
															intent.putExtra(context.getPackageName() + ".page", 1);
															try {
																context.startActivity(intent);
															} catch (Exception e) {
															}
														}
													});
												}
											}
										} else {
											// Settings row with news on: hidden when showSettings
											// is off, otherwise it opens SiderBarConfigActivity,
											// gets zero margins and shows its divider.
											if (viewHolder instanceof ConfigHolder) {
												if (!showSettings) {
													((ConfigHolder) viewHolder).container.setVisibility(View.GONE);
												} else {
													((ConfigHolder) viewHolder).container.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															Intent intent = new Intent(context, SiderBarConfigActivity.class);
															context.startActivity(intent);
														}
													});

													LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) ((ConfigHolder) viewHolder).container.getLayoutParams();
													layoutParams.setMargins(0, 0, 0, 0);
													((ConfigHolder) viewHolder).divider.setVisibility(View.VISIBLE);
												}
											}
										}
									}
								} else {
									if (viewHolder instanceof ConfigHolder) {
										if (!showSettings) {
											((ConfigHolder) viewHolder).container.setVisibility(View.GONE);
										} else {
											((ConfigHolder) viewHolder).container.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent = new Intent(context, SiderBarConfigActivity.class);
													context.startActivity(intent);
												}
											});

											LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) ((ConfigHolder) viewHolder).container.getLayoutParams();
											// Without news the settings row carries the gap below
											// the cards: background style 1 gets dimension h plus
											// 20 px top margin, styles 3 and 4 get 40 px, other
											// styles dimension h, and compact screens keep the
											// layout's own margins; the divider is hidden.
											int style = SiderBarConfigActivity.getBackgroundStyle(context);
											int y = (int) context.getResources().getDimension(R.dimen.h);
											if (!compact) {
												if (style == 1) {
													layoutParams.setMargins(0, y + 20, 0, 0);
												} else if (style == 3 || style == 4) {
													layoutParams.setMargins(0, 40, 0, 0);
												} else {
													layoutParams.setMargins(0, y, 0, 0);
												}
											}
											((ConfigHolder) viewHolder).divider.setVisibility(View.GONE);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only stores the flag; the spinner and more-news rows read it on their next bind.
	 */
	public final void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * The view must be a ViewGroup or this cast throws; ad holders created afterwards receive it.
	 */
	public final void setAdContainer(View view) {
		this.adContainer = (ViewGroup) view;
	}
}
