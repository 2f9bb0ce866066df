/*
 * Cycles the screen-off timeout through 10 s, 30 s, 1 min, 5 min, 10 min and never, and shows the
 * choice on an icon. queryState maps the stored millisecond value into one of these six buckets.
 * toggle advances to the next bucket, wrapping after the last, and applyState writes the matching
 * number of milliseconds. A ContentObserver registered in bindView repaints the icon on outside
 * changes. unbind removes the observer and drops the reference, so a second unbind does nothing.
 */
package com.nl.switchwidget.toggles;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;

import com.welrovan.nl.R;
import com.nl.switchwidget.SwitchBase;

/**
 * Screen Timeout
 */
public final class ScreenTimeoutSwitch extends SwitchBase {
	// 如果添加一个超时选择，从TIMEOUT_INFINITY到 TIMEOUT_10M小于x{0,1,2...}
	private final int TIMEOUT_10S = 0;// Screen Timeout 10秒模式
	private final int TIMEOUT_30S = 1;// Screen Timeout 30秒模式
	private final int TIMEOUT_1M = 2;// Screen Timeout 1分钟模式
	private final int TIMEOUT_5M = 3;// Screen Timeout 5分钟模式
	private final int TIMEOUT_10M = 4;// Screen Timeout 10分钟模式
	private final int TIMEOUT_INFINITY = 5;// Screen Timeout 液晶屏常亮模式
	/**
	 * Six entries indexed by the TIMEOUT constants. toggle uses icons.length as the cycle length,
	 * so adding a bucket needs both a new constant and a drawable here.
	 */
	private int[] icons = { R.drawable.switch_screentimeout_10s,
			R.drawable.switch_screentimeout_30s,
			R.drawable.switch_screentimeout_1m,
			R.drawable.switch_screentimeout_5m,
			R.drawable.switch_screentimeout_10m,
			R.drawable.switch_screentimeout_infinity };
	private ImageView icon;
	private ContentObserver observer = new ContentObserver(new Handler()) {

		@Override
		public final void onChange(boolean selfChange) {
			super.onChange(selfChange);
			final int state = queryState();
			// Guards against a change arriving before bindView has set the icon.
			if (ScreenTimeoutSwitch.this.icon != null) {
				icon.setImageResource(icons[state]);
			}
		}
	};

	public ScreenTimeoutSwitch(final Activity ctx) {
		super(ctx);
		title = ctx.getResources().getString(
				R.string.switch_screentimeoutswitch);
	}

	@Override
	public final void bindView(final ImageView toggleImageView) {
		icon = toggleImageView;
		final int state = queryState();
		icon.setImageResource(icons[state]);
		try {
			getContext().getContentResolver().registerContentObserver(
					Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT),
					true, observer);
		} catch (Exception e) {
		}
	}

	@Override
	public final void toggle() {
		// For example, from TIMEOUT_INFINITY (5), (5+1)%6 = 0 returns to 10 seconds.
		final int state = (queryState() + 1) % icons.length;
		applyState(state);
	}

	@Override
	public final void unbind() {
		if (observer != null) {
			final ContentResolver cr = getContext().getContentResolver();
			try {
				cr.unregisterContentObserver(observer);
				observer = null;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final int queryState() {
		final int timeoutms = readTimeout();
		// Integer division rounds down, so 15000 ms gives 15 and lands in the 30 s bucket.
		final int timeout = timeoutms / 1000;
		int timeoutState = TIMEOUT_INFINITY;
		// From API 23, a stored 0 means never; before that, 0 falls into the 10 s bucket. A
		// missing setting reads as -1, which divides to 0 and also lands in 10 s.
		if (timeout < 0 || (timeoutms == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
			timeoutState = TIMEOUT_INFINITY;
		} else {
			if (timeout <= 10) {
				timeoutState = TIMEOUT_10S;
			} else if (timeout <= 30) {
				timeoutState = TIMEOUT_30S;
			} else if (timeout <= 60) {
				timeoutState = TIMEOUT_1M;
			} else if (timeout <= 5 * 60) {
				timeoutState = TIMEOUT_5M;
			} else {
				// Anything over 5 minutes, including values beyond 10 minutes, lands in the 10 min
				// bucket.
				timeoutState = TIMEOUT_10M;
			}
		}
		return timeoutState;
	}

	/**
	 * 获取屏幕常亮时间设置项  该由Settings.System.SCREEN_OFF_TIMEOUT 更改
	 */
	private int readTimeout() {
		int timeout = -1;
		try {
			timeout = Settings.System.getInt(getContext()
					.getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return timeout;
	}

	@Override
	public final void applyState(final int state) {
		// Only TIMEOUT_INFINITY or an unknown state leaves -1 here.
		int timeout = -1;
		switch (state) {
		case TIMEOUT_10S:
			timeout = 10;
			break;
		case TIMEOUT_30S:
			timeout = 30;
			break;
		case TIMEOUT_1M:
			timeout = 60;
			break;
		case TIMEOUT_5M:
			timeout = 5 * 60;
			break;
		case TIMEOUT_10M:
			timeout = 10 * 60;
			break;
		default:
			break;
		}
		// From API 23, never is written as 0. Before that, -1 seconds is written as -1000 ms.
		if (timeout < 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
		} else {
			final ContentResolver cr = getContext().getContentResolver();
			Settings.System.putInt(cr,
					Settings.System.SCREEN_OFF_TIMEOUT, timeout * 1000);
		}
		// The previous state is passed as 0 regardless. The icon updates now instead of waiting
		// for the observer.
		onStateChanged(0, state); // 立即更新icon
		super.applyState(state);
	}

	@Override
	public final void onStateChanged(final int orig, final int current) {
		// An out-of-range state still reaches the base class but leaves the icon untouched.
		if (current >= 0 && current < icons.length) {
			icon.setImageResource(icons[current]);
		}
		super.onStateChanged(orig, current);
	}

	@Override
	public final String getTitle() {
		return title;
	}

}
