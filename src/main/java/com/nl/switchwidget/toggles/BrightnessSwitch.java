/*
 * Cycles screen brightness through low, middle, high and automatic, and shows the level on an
 * icon. bindView paints the current level and registers one ContentObserver on both the brightness
 * value and the brightness mode settings. Each change re-reads the level and reports it with the
 * level before it in the cycle as the previous one. toggle steps low, middle, high, auto and back
 * to low through applyState. applyState writes the settings and notifies observers; unless
 * AppUtil.isSamsungAPIgte19 is true, it also sets the brightness of the hosting Activity's window,
 * so the context must be an Activity.
 */
package com.nl.switchwidget.toggles;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welrovan.nl.R;
import com.nl.launcher.util.AppUtil;
import com.nl.switchwidget.SwitchBase;

public final class BrightnessSwitch extends SwitchBase {

	private final int LEVEL_LOW = 0;// Brightness low模式
	private final int LEVEL_MIDDLE = 1;// Brightness 中间模式
	private final int LEVEL_HIGH = 2;// Brightness 高模式
	private final int LEVEL_AUTO = 3;// Brightness 自动模式
	/**
	 * Indexed by the LEVEL constants 0 to 3, so the order here must match them.
	 */
	private int[] icons = { R.drawable.switch_brightness_low,
			R.drawable.switch_brightness_middle,
			R.drawable.switch_brightness_high, R.drawable.switch_brightness_auto };
	private ContentObserver observer;
	private ImageView icon;

	public BrightnessSwitch(final Activity ctx) {
		super(ctx);
		// The Handler is created on the constructing thread, so change callbacks run on that
		// thread's looper.
		observer = new ContentObserver(new Handler()) {
			@Override
			public final void onChange(boolean selfChange) {
				int mode = queryState();
				switch (mode) {
				case LEVEL_AUTO:
					onStateChanged(LEVEL_HIGH, LEVEL_AUTO);
					break;
				case LEVEL_HIGH:
					onStateChanged(LEVEL_MIDDLE, LEVEL_HIGH);
					break;
				case LEVEL_MIDDLE:
					onStateChanged(LEVEL_LOW, LEVEL_MIDDLE);
					break;
				case LEVEL_LOW:
					onStateChanged(LEVEL_AUTO, LEVEL_LOW);
					break;
				default:
					break;
				}
			}
		};
		title = ctx.getResources().getString(R.string.switch_brightnessswitch);
	}

	@Override
	public final void bindView(final ImageView toggleImageView) {
		icon = toggleImageView;
		int state = queryState();
		icon.setImageResource(icons[state]);
		ContentResolver cr = getContext().getContentResolver();
		cr.registerContentObserver(Settings.System
				.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, observer);
		cr.registerContentObserver(Settings.System
				.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), true,
				observer);
	}

	@Override
	public final int queryState() {
		int brightMode = -1;
		int brightness = -1;
		try {
			brightMode = Settings.System.getInt(getContext()
					.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
			// In automatic mode the stored value is ignored, and -1 forces the auto level below.
			if (brightMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				brightness = -1;
			} else {
				brightness = Settings.System.getInt(getContext()
						.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
			}
			// Ranges: 0 or less is auto, 1 to 96 (0x60) is low, 97 to 160 (0xA0) is middle, and
			// above 160 is high. For example, 128 gives middle.
			if (brightness <= 0) {
				return LEVEL_AUTO;
			} else if (brightness <= 0x60) {
				return LEVEL_LOW;
			} else if (brightness <= 0xA0) {
				return LEVEL_MIDDLE;
			} else if (brightness > 0xA0) {
				return LEVEL_HIGH;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when a setting is missing; the base class supplies the fallback.
		return super.queryState();
	}

	@Override
	public final void applyState(final int state) {
		// Auto keeps this value of 1, which is not written, since auto mode sets its own brightness.
		int level = 0x01;
		switch (state) {
		case LEVEL_AUTO:
			Settings.System.putInt(
					getContext().getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			break;
		case LEVEL_HIGH:
			level = 0xC0;
			break;
		case LEVEL_LOW:
			// Manual mode is written only here; middle and high write the value alone. That works
			// in the toggle cycle because low, the step after auto, has already switched to
			// manual.
			Settings.System.putInt(
					getContext().getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			level = 0x40;
			break;
		case LEVEL_MIDDLE:
			level = 0x80;
			break;
		default:
			break;
		}
		// Auto writes no value, so the stored brightness is left as it was.
		if (state != LEVEL_AUTO) {
			Settings.System.putInt(getContext().getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, level);
		}
		Uri uri = Settings.System
				.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		// Notifies observers of the brightness URI, which include this switch's own observer, so
		// the icon also refreshes through onChange.
		getContext().getContentResolver().notifyChange(uri, null);

		if (!AppUtil.isSamsungAPIgte19()) {
			// 设置当前的屏幕亮度值，0-255
			WindowManager.LayoutParams lp = ((Activity) getContext())
					.getWindow().getAttributes();
			// Window brightness is a fraction from 0 to 1; for example, middle 0x80 gives 128/255,
			// about 0.50. Auto clears the override so the system value applies.
			lp.screenBrightness = state == LEVEL_AUTO ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
					: (float) level / 255;
			((Activity) getContext()).getWindow().setAttributes(lp);
		}
		super.applyState(state);
	}

	@Override
	public final void toggle() {
		int state = queryState();
		switch (state) {
		case LEVEL_LOW:
			applyState(LEVEL_MIDDLE);
			break;
		case LEVEL_MIDDLE:
			applyState(LEVEL_HIGH);
			break;
		case LEVEL_HIGH:
			applyState(LEVEL_AUTO);
			break;
		case LEVEL_AUTO:
			applyState(LEVEL_LOW);
			break;
		default:
			break;
		}
	}

	@Override
	public final void unbind() {
		getContext().getContentResolver().unregisterContentObserver(observer);
	}

	@Override
	public final void onStateChanged(int orig, int current) {
		// The icons index equals the level, so current must be 0 to 3.
		icon.setImageResource(icons[current]);
		super.onStateChanged(orig, current);
	}

	@Override
	public final String getTitle() {
		return title;
	}
}
