/*
 * Keeps the launcher's status bar signal icon in step with the phone's reported signal strength.
 * It stores the chosen drawable in launcher.phoneLevel and then sets that drawable on
 * statusBarPhoneImage.
 */
package com.nl.launcher;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.welrovan.nl.R;

final class SignalStrengthListener extends PhoneStateListener {
    final Launcher launcher;

    SignalStrengthListener(Launcher launcher) {
        super();
        this.launcher = launcher;
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // The value is in ASU, from 0 to 31, with 99 meaning unknown.
        int newSignalStrength = signalStrength.getGsmSignalStrength();

        // ASU is converted with dBm = -113 + 2·ASU. For example, ASU 15 gives -83, which shows 4
        // bars, and ASU 9 gives -95, which shows 2 bars.
        int dbm = -113 + 2 * newSignalStrength;
        if (dbm > -84) {
            launcher.phoneLevel = R.drawable.stat_sys_signal_4;
        } else if (dbm > -95 && dbm <= -84) {
            launcher.phoneLevel = R.drawable.stat_sys_signal_3;
        } else if (dbm > -102 && dbm <= -95) {
            launcher.phoneLevel = R.drawable.stat_sys_signal_2;
        } else if (dbm <= -102) {
            launcher.phoneLevel = R.drawable.stat_sys_signal_1;
        }
        TelephonyManager sim = (TelephonyManager) launcher.getSystemService(Context.TELEPHONY_SERVICE);
        String simName = sim.getNetworkOperatorName();
        // With no operator name, or an unknown signal (ASU 99), the zero-bar icon replaces whatever band
        // was picked above.
        if (simName == null || simName.length() == 0 || newSignalStrength == 99) {
            launcher.phoneLevel = R.drawable.stat_sys_signal_0;
        }
        launcher.statusBarPhoneImage.setImageResource(launcher.phoneLevel);
    }
}
