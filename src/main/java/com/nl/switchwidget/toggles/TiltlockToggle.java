/*
 * Presents the system auto-rotate setting (ACCELEROMETER_ROTATION) as a two-state switch whose
 * position is read fresh from Settings on every call. performAction flips the current value
 * through setPosition, which writes the setting and then hands the new position to the base class.
 * bindIcon shows the matching icon and registers an observer on that setting, so changes made
 * anywhere redraw the icon through onSwap. release unregisters the observer and drops it.
 */
package com.nl.switchwidget.toggles;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welrovan.nl.R;
import com.nl.switchwidget.SwitchBase;

/**
 * دکمه چرخش خودکار صفحه
 */
public final class TiltlockToggle extends SwitchBase {
	/**
	 * Position values double as indexes into iconIds: 0 selects the off icon and 1 the on icon.
	 */
	private final int offState = 0, onState = 1;
    private int[] iconIds = new int[]{
        R.drawable.switch_auto_rotate_off,
        R.drawable.switch_auto_rotate_on
    };
    private ImageView icon;
    /**
     * The Handler binds to the looper of the thread that builds this toggle. onChange re-reads the
     * setting and passes the opposite value as the old position; for example, a new value of 1
     * calls onSwap(0, 1).
     */
    private ContentObserver rotationObserver=new ContentObserver(new Handler()){
    	@Override
    	public final void onChange(final boolean selfChange) {
    		super.onChange(selfChange);
    		switch (getPosition()) {
    		case offState:
    			onSwap(onState, offState);
    			break;
    		case onState:
    			onSwap(offState, onState);
    			break;
    		}
    	}
    };

    public TiltlockToggle(final Activity ctx) {
        super(ctx);
        title = ctx.getResources().getString(R.string.switch_tiltlockswitch);
    }

    @Override
    public final void bindIcon(ImageView imageView) {
        icon = imageView;
        int pos = getPosition();
        imageView.setImageResource(iconIds[pos]);
        // Observation starts only once an icon is bound, so onSwap never runs while icon is still
        // unset.
        final ContentResolver resolver=getContext().getContentResolver();
		resolver.registerContentObserver(
				Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
		true,
		rotationObserver
	 );
		
    }

    @Override
    public final void performAction() {
        switch (getPosition()) {
            case offState:
                setPosition(onState);
                break;
            case onState:
            	setPosition(offState);
                break;
        }
    }

    @Override
    public final int getPosition() {
        // Starts at on, so a missing setting is reported as on after the stack trace is printed.
        int pos = onState;
        try {
			pos = Settings.System.getInt(getContext().getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (final SettingNotFoundException e) {
			e.printStackTrace();
		}
        return pos;
    }

    @Override
    public final void setPosition(int position) {
    	final ContentResolver resolver=getContext().getContentResolver();
        // On API 11 and above, the display's current rotation is stored as USER_ROTATION before
        // auto-rotate is enabled.
        if (position == onState && Build.VERSION.SDK_INT >= 11) {
            int rotation = ((WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            Settings.System.putInt(resolver, Settings.System.USER_ROTATION, rotation);
        }
        if (position == onState) {
            Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION,
                    onState);
        } else {
            Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION,
                    offState);
        }
        // The system setting is written first, so the base class sees a value that already matches
        // getPosition.
        super.setPosition(position);
    }

    @Override
    public final void onSwap(int oldPosition, int newPosition) {
        icon.setImageResource(iconIds[newPosition]);
        super.onSwap(oldPosition, newPosition);
    }
    
	@Override
	public final void release() {
		// Nulling the observer makes a second release call do nothing.
		if(rotationObserver!=null){
			getContext().getContentResolver().unregisterContentObserver(rotationObserver);
			rotationObserver=null;
		}
	}

	@Override
	public final String getTitle() {
		return title;
	}
}
