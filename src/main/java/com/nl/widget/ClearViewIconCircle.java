/*
 * Shows used memory as an angle on a LoadingCircle and frees memory on demand. A tap, or
 * showResult, runs a background task that kills background apps and records the new used angle,
 * while the circle sweeps from its shown angle down to zero. When that sweep ends, a fan icon pops
 * in, spins and shrinks away. The last step turns the drop from the angle captured before cleaning
 * to the latest one into megabytes and shows it either in a supplied TextView or through
 * ClearAdDialogActivity. Memory readings are also refreshed on attach, on a broadcast and shortly
 * after the window becomes visible, and are saved to shared preferences.
 */
package com.nl.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.welrovan.nl.R;
import com.nl.cleanupwidget.CleanupWidgetHelper;

public class ClearViewIconCircle extends ShortcutStyleWidgetView{
	LoadingCircle loadingCircle;
	private Context appContext;
	ImageView fanIcon;
	/**
	 * Starts at -1 so the first time the window becomes visible passes the five-second throttle.
	 */
	private long lastRefreshTime = -1;
	boolean isCleaning = false;
	/**
	 * currentAngle is the latest used-memory angle; displayedAngle holds the angle taken when a
	 * clean started, and their difference is what gets reported as freed.
	 */
	float currentAngle = 0;
	float displayedAngle = 0;
	private Handler handler = new Handler();
	private AnimatorSet showAnimator = null;
	AnimatorSet hideAnimator = null;
	ObjectAnimator rotateAnimator = null;
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A broadcast of this action re-reads memory while the receiver is registered, which
			// is from a visible window until hiding or detaching.
			if (TextUtils.equals(action, "com.nl.launcher.ACTION_KK_BOOST_CLEAR_UPDATA")) {
				refreshMemoryState();
			}
		}
	};
	private WidgetCallback callback;
	long totalMemory;
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			// Skipped in result mode so a delayed refresh does not overwrite the gauge during the
			// result run.
			if (!showingResult) {
				refreshMemoryState();
			}
		}
	};
	boolean showingResult = false;
	TextView messageView;

	public ClearViewIconCircle(Context context) {
		super(context, null);
		// Made in code by the launcher for the desktop widget; the activity's layout uses the
		// other constructor and calls initViews itself.
		initViews();
	}

	public ClearViewIconCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before the view is attached: it sets appContext and loadingCircle, which
	 * onAttachedToWindow, refreshMemoryState and the receiver registration use without null
	 * checks.
	 */
	@Override
	protected final void initViews() {
		super.initViews();
		appContext = widgetContext;
		LayoutInflater.from(widgetContext).inflate(R.layout.clear_loading_circle, this);
		loadingCircle = (LoadingCircle) findViewById(R.id.clear_view);
		fanIcon = new ImageView(widgetContext);
		fanIcon.setBackgroundResource(R.drawable.clear_fan);
		// The fan is added after the inflated circle so it draws on top; it stays hidden until the
		// circle's sweep ends.
		addView(fanIcon);
		fanIcon.setVisibility(View.GONE);
		// contentView is what onMeasure reads the top margin from when placing the fan.
		contentView = loadingCircle;
		loadingCircle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps start a clean only when none is running and the view is not in result mode;
				// isCleaning is cleared when the result is reported.
				if (!isCleaning && !showingResult) {
					isCleaning = true;
					startClean();
				}
			}

		});
		// The circle fires this for its sweep to zero. onAnimationStart builds the three fan
		// animations once and reuses them on later runs; onAnimationEnd starts the chain of
		// pop-in, spin and shrink, and the end of the last step reports the result.
		loadingCircle.addProgressListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				if (showAnimator == null) {
					// Pop-in: scale 0 to 1 and alpha 0.1 to 1 together over 300 ms.
					ObjectAnimator scaleX = ObjectAnimator.ofFloat(fanIcon, ViewAnimator.SCALE_X, 0, 1);
					scaleX.setDuration(300);
					ObjectAnimator scaleY = ObjectAnimator.ofFloat(fanIcon, ViewAnimator.SCALE_Y, 0, 1);
					scaleY.setDuration(300);
					ObjectAnimator alpha = ObjectAnimator.ofFloat(fanIcon, ViewAnimator.ALPHA, 0.1f, 1);
					alpha.setDuration(300);
					showAnimator = new AnimatorSet();
					showAnimator.play(scaleX).with(scaleY).with(alpha);
					showAnimator.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// After the pop-in the fan spins; without a spin animation the result
							// is reported right here.
							if (rotateAnimator != null) {
								rotateAnimator.start();
							} else {
								if (null != loadingCircle) {
									currentAngle = getUsedAngle();
									loadingCircle.setProgress(currentAngle);
								}
								float release = displayedAngle - currentAngle;
								displayedAngle = currentAngle;
								Intent dIntent = new Intent();
								dIntent.putExtra("sweepAngle", currentAngle);
								// The freed angle's share of a full turn times total bytes,
								// shifted right 20 bits, gives MB: 90 degrees of 4294967296 bytes
								// is 1073741824 bytes, 1024 MB. The cast to int happens before the
								// shift, so products past Integer.MAX_VALUE bytes give 2047.
								int release_mb = (int) ((release / 360) * totalMemory) >> 20;
								String message;
								// Less than one degree, or under 1 MB, including a negative drop
								// when usage rose, reports nothing released.
								if (release < 1 || release_mb <= 0) {
									Resources res = getResources();
									message = res.getString(R.string.cleaner_widget_toast_have_nothing_to_release);
								} else {
									message = getContext().getString(R.string.cleaner_widget_toast_have_release, release_mb);
								}
								dIntent.putExtra("message", message);
								dIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// In result mode the text goes into the supplied TextView;
								// otherwise a dialog activity is started, which needs
								// FLAG_ACTIVITY_NEW_TASK when the context is not an activity.
								if (showingResult) {
									if (null != messageView) {
										messageView.setText(message);
									}
								} else {
									ClearAdDialogActivity.launch(getContext(), dIntent);
								}
								isCleaning = false;
								fanIcon.setVisibility(View.GONE);
							}
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}

					});
				}
				if (rotateAnimator == null) {
					// Spin: one turn forward and back; repeat count 2 plays it three times, at the
					// default 300 ms each since no duration is set.
					rotateAnimator = ObjectAnimator.ofFloat(fanIcon, ViewAnimator.ROTATION, 0, 360, 0);
					rotateAnimator.setRepeatCount(2);
					rotateAnimator.setInterpolator(new LinearInterpolator());
					rotateAnimator.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
							// The blurred fan drawable shows only while spinning and is swapped
							// back at the end.
							fanIcon.setBackgroundResource(R.drawable.clear_fan_blurry);
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							fanIcon.setBackgroundResource(R.drawable.clear_fan);
							if (hideAnimator != null) {
								hideAnimator.start();
							} else {
								float releasesize = displayedAngle - currentAngle;
								displayedAngle = currentAngle;
								Intent dIntent = new Intent();
								dIntent.putExtra("sweepAngle", currentAngle);
								int release_mb = (int) ((releasesize / 360) * totalMemory) >> 20;
								String message;
								if (releasesize < 1 || release_mb <= 0) {
									Resources res = getResources();
									message = res.getString(R.string.cleaner_widget_toast_have_nothing_to_release);
								} else {
									message = getContext().getString(R.string.cleaner_widget_toast_have_release, release_mb);
								}
								dIntent.putExtra("message", message);
								dIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								if (showingResult) {
									if (null != messageView) {
										messageView.setText(message);
									}
								} else {
									ClearAdDialogActivity.launch(getContext(), dIntent);
								}
								isCleaning = false;
								fanIcon.setVisibility(View.GONE);
							}
							// Runs after the shrink has started, so the shrink's end computes the
							// freed amount from this fresh reading, not from the one the
							// background task stored.
							if (null != loadingCircle) {
								currentAngle = getUsedAngle();
								loadingCircle.setProgress(currentAngle);
							}
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}

					});
				}
				if (hideAnimator == null) {
					ObjectAnimator scaleX = ObjectAnimator.ofFloat(fanIcon, ViewAnimator.SCALE_X, 1, 0);
					scaleX.setDuration(300);
					ObjectAnimator scaleY = ObjectAnimator.ofFloat(fanIcon, ViewAnimator.SCALE_Y, 1, 0);
					scaleY.setDuration(300);
					ObjectAnimator alpha = ObjectAnimator.ofFloat(fanIcon, ViewAnimator.ALPHA, 1, 0);
					alpha.setDuration(300);
					hideAnimator = new AnimatorSet();
					hideAnimator.play(scaleX).with(scaleY).with(alpha);
					hideAnimator.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// displayedAngle is advanced to currentAngle so a later report counts
							// only what is freed after this one.
							float release = displayedAngle - currentAngle;
							displayedAngle = currentAngle;
							Intent dIntent = new Intent();
							dIntent.putExtra("sweepAngle", currentAngle);
							int release_mb = (int) ((release / 360) * totalMemory) >> 20;
							String message;
							if (release < 1 || release_mb <= 0) {// 对比之前的内存和之后的内存来判断是否有释放资源
								Resources res = getResources();
								message = res.getString(R.string.cleaner_widget_toast_have_nothing_to_release);
							} else {
								message = getContext().getString(R.string.cleaner_widget_toast_have_release, release_mb);
							}
							dIntent.putExtra("message", message);
							dIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (showingResult) {
								if (null != messageView) {
									messageView.setText(message);
								}
							} else {
								ClearAdDialogActivity.launch(getContext(), dIntent);
							}
							isCleaning = false;
							fanIcon.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}

					});
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Sweep finished: the fan is made visible before the pop-in, since it was GONE.
				if (showAnimator != null) {
					fanIcon.setVisibility(View.VISIBLE);
					showAnimator.start();
				} else {
					if (null != loadingCircle) {
						currentAngle = getUsedAngle();
						loadingCircle.setProgress(currentAngle);
					}
					float release = displayedAngle - currentAngle;
					displayedAngle = currentAngle;
					Intent dIntent = new Intent();
					dIntent.putExtra("sweepAngle", currentAngle);
					int release_mb = (int) ((release / 360) * totalMemory) >> 20;
					String message;
					if (release < 1 || release_mb <= 0) {// 对比之前的内存和之后的内存来判断是否有释放资源
						Resources res = getResources();
						message = res.getString(R.string.cleaner_widget_toast_have_nothing_to_release);
					} else {
						message = getContext().getString(R.string.cleaner_widget_toast_have_release, release_mb);
					}
					dIntent.putExtra("message", message);
					dIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (showingResult) {
						if (null != messageView) {
							messageView.setText(message);
						}
					} else {
						ClearAdDialogActivity.launch(getContext(), dIntent);
					}
					isCleaning = false;
					fanIcon.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// In result mode both circle and fan are centered with no top margin.
		if (null != loadingCircle && showingResult) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingCircle.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.topMargin = 0;
		}
		if (null != fanIcon) {
			FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) contentView.getLayoutParams();
			FrameLayout.LayoutParams paramsF = (FrameLayout.LayoutParams) fanIcon.getLayoutParams();
			if (showingResult) {
				paramsF.gravity = Gravity.CENTER;
				paramsF.topMargin = 0;
			} else {
				paramsF.gravity = Gravity.CENTER_HORIZONTAL;
				// Outside result mode the fan sits horizontally centered, lifted by half the
				// fan-width dimension above the circle's top margin.
				paramsF.topMargin = params3.topMargin
						- (int) (this.getResources().getDimension(R.dimen.clear_fan_width) / 2);
			}
			// The fan's params were changed after super.onMeasure, so it is measured again at
			// exactly its layout width and height.
			int widthSpec = MeasureSpec.makeMeasureSpec(paramsF.width, MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(paramsF.height, MeasureSpec.EXACTLY);
			fanIcon.measure(widthSpec, heightSpec);
		}
	}

	@Override
	public final void updateIconSize(Context context) {
		super.updateIconSize(context);
		if (null != fanIcon) {
			// Index 1 of getCompoundDrawables is the top drawable, which must be set; the fan is
			// square, sized to that icon width plus the icon and fan dimensions.
			int iconSize = (int) (iconTextView.getCompoundDrawables()[1].getBounds().width()
					+ getContext().getResources().getDimension(R.dimen.clear_icon_width));
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fanIcon.getLayoutParams();
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.width = (int) (iconSize + this.getResources().getDimension(R.dimen.clear_fan_width));
			lp.height = (int) (iconSize + this.getResources().getDimension(R.dimen.clear_fan_width));
			fanIcon.setLayoutParams(lp);
		}
	}

	protected final void startClean() {
		// The thread-pool executor lets this task run alongside other AsyncTasks instead of
		// queuing behind them on the default serial executor.
		new ReleaseMemoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
	}

	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			long currentTime = System.currentTimeMillis();
			// Refreshes are throttled to one per five seconds of visibility changes and run one
			// second later; the receiver is registered on every change to visible.
			if (currentTime - lastRefreshTime > 5000) {
				if (handler != null && refreshRunnable != null) {
					handler.postDelayed(refreshRunnable, 1000);
				}
				lastRefreshTime = currentTime;
			}
			appContext.registerReceiver(updateReceiver, new IntentFilter("com.nl.launcher.ACTION_KK_BOOST_CLEAR_UPDATA"));
		} else {
			if (handler != null && refreshRunnable != null) {
				handler.removeCallbacks(refreshRunnable);
			}
			try {
				// unregisterReceiver throws when the receiver is not registered, e.g. after an
				// earlier hide, so the exception is ignored.
				appContext.unregisterReceiver(updateReceiver);
			} catch (Exception e) {
			}
		}
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		refreshMemoryState();
		currentAngle = getUsedAngle();
		loadingCircle.setProgress(currentAngle);
	}

	public final void refreshMemoryState() {
		long totalSize = CleanupWidgetHelper.getTotalMemory();
		long availSize = CleanupWidgetHelper.getAvailableMemory(appContext);
		// Used memory is total minus available; with 4 GB total and 1 GB free, 3 GB is stored and
		// the saved fraction is 0.75, shown as 270 degrees, 75%.
		long tempRemainMemorySize = totalSize - availSize;
		SharedPreferences prefs = appContext.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread.
		prefs.edit().putLong("RemainMemorySize", tempRemainMemorySize).commit();
		prefs.edit().putFloat("progress", ((float) tempRemainMemorySize) / totalSize).commit();
		currentAngle = getUsedAngle();
		if (loadingCircle != null) {
			loadingCircle.setProgress(currentAngle);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			appContext.unregisterReceiver(updateReceiver);
		} catch (Exception e) {
		}
		super.onDetachedFromWindow();
	}

	@Override
	public final String getTitle() {
		return getResources().getString(R.string.boost);
	}

	final class ReleaseMemoryTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object[] params) {
			return releaseMemory();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			if (null != loadingCircle) {
				// Runs on the main thread before the work: the angle on screen becomes the
				// baseline for the freed amount, and the sweep to zero starts, which triggers the
				// fan chain.
				displayedAngle = currentAngle;
				loadingCircle.startAnimation();
			}
			super.onPreExecute();
		}

		private Integer releaseMemory() {
			try {
				// A failure to kill apps is printed and the readings continue, so a result is
				// still reported.
				CleanupWidgetHelper.killBackgroundApps(appContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.gc();
			long totalMemorySize = CleanupWidgetHelper.getTotalMemory();
			long tempRemainMemorySize = totalMemorySize - CleanupWidgetHelper.getAvailableMemory(appContext);
			long availableMemory = CleanupWidgetHelper.getAvailableMemory(appContext);
			totalMemory = CleanupWidgetHelper.getTotalMemory();
			// Set from the background thread; the animation listeners read it on the main thread
			// when reporting.
			currentAngle = ((float) (totalMemory - availableMemory) / totalMemory) * 360;
			SharedPreferences prefs = appContext.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
			prefs.edit().putFloat("progress", ((float) tempRemainMemorySize) / totalMemorySize).commit();
			prefs.edit().putLong("RemainMemorySize", tempRemainMemorySize).commit();
			return 0;
		}

	}

	public final float getUsedAngle() {
		// Also refreshes totalMemory, which the megabyte conversion uses.
		totalMemory = CleanupWidgetHelper.getTotalMemory();
		long availableMemory = CleanupWidgetHelper.getAvailableMemory(getContext());
		// Used share of a full turn: 3 of 4 GB used gives 0.75 * 360 = 270 degrees.
		return ((float) (totalMemory - availableMemory) / totalMemory) * 360;
	}

	public static interface WidgetCallback {
	}

	public final void enterResultMode() {
		// Only flags result mode: taps and delayed refreshes are ignored and onMeasure centers the
		// circle and fan.
		showingResult = true;
	}

	public final void showResult(TextView messageView) {
		// isCleaning and showingResult block taps; the final message goes into messageView instead
		// of a dialog.
		isCleaning = true;
		showingResult = true;
		this.messageView = messageView;
		if (null != loadingCircle) {
			loadingCircle.setFinishedColor();
		}
		if (null != fanIcon) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fanIcon.getLayoutParams();
			// Shrinks the fan to the view's measured size when larger; before the first measure
			// pass that size is 0.
			if (lp.width > getMeasuredWidth() || lp.height > getMeasuredHeight()) {
				lp.width = getMeasuredWidth();
				lp.height = getMeasuredHeight();
			}
			fanIcon.setLayoutParams(lp);
		}
		callback = null;
		// Starts cleaning directly, without the tap check.
		startClean();
	}

}
