/*
 * Presents the Wi-Fi radio as a two-state switch backed by WifiManager. getPosition counts only
 * WIFI_STATE_ENABLED as on; performAction flips that value through setPosition, which updates the
 * base class and then calls setWifiEnabled. bindIcon shows the current icon and registers a
 * receiver for Wi-Fi state broadcasts, which redraws the icon through onSwap. release unregisters
 * that receiver, so it has to follow bindIcon.
 */
package com.nl.switchwidget.toggles;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.welrovan.nl.R;
import com.nl.switchwidget.SwitchBase;

/**
 * یک دکمه Wifi
 */
public final class WifiToggle extends SwitchBase {
    private final int onState = 1, offState = 0;
    private int[] iconIds = new int[]{
    		R.drawable.switch_wifi_off,
    		R.drawable.switch_wifi_on
    };
    private ImageView icon;
    private WifiManager wifiManager;
    /**
     * Every WIFI_STATE_CHANGED broadcast re-reads the state. While the radio is still enabling,
     * the icon stays off, and it turns on once the ENABLED broadcast arrives.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent i) {
        	if (i == null)
                return;
            String action = i.getAction();
            if (TextUtils.equals(action, WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                switch (getPosition()) {
                    case offState:
                        onSwap(onState, offState);
                        break;
                    case onState:
                        onSwap(offState, onState);
                        break;
                }
            }
        }
    };

    public WifiToggle(final Activity ctx) {
        super(ctx);
        // WifiManager is fetched from the application context rather than the Activity.
        wifiManager = (WifiManager) ctx.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        title = ctx.getResources().getString(R.string.switch_wifiswitch);
    }

    @Override
    public final void bindIcon(ImageView imageView) {
        icon = imageView;
        int pos = getPosition();
        imageView.setImageResource(iconIds[pos]);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        getContext().registerReceiver(wifiReceiver, intentFilter);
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
        // default comes first, but the ENABLED case still matches. ENABLING, DISABLING, DISABLED
        // and UNKNOWN all map to off, so WIFI_STATE_ENABLING returns 0.
        switch (wifiManager.getWifiState()) {
            default:
                return offState;
            case WifiManager.WIFI_STATE_ENABLED:
                return onState;
        }
    }
    
	@Override
    public final void setPosition(final int position) {
		// The base class is updated before the radio call. isEnabled is true only for onState, so
		// any other value turns Wi-Fi off.
		super.setPosition(position);
		boolean isEnabled=(position == onState);
		wifiManager.setWifiEnabled(isEnabled);
    }
	
	@Override
	public final void release() {
		getContext().unregisterReceiver(wifiReceiver);
	}

    @Override
    public final void onSwap(int oldPosition, int newPosition) {
        icon.setImageResource(iconIds[newPosition]);
        super.onSwap(oldPosition, newPosition);
    }

	@Override
	public final String getTitle() {
		return title;
	}

}
