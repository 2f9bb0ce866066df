/*
 * Click handler that takes a click and does nothing with it, so a tap on its view has no effect.
 */
package com.nl.launcher;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
    final Launcher launcher;

    EmptyClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View view) {
        // consumes the click without doing anything
    }
}
