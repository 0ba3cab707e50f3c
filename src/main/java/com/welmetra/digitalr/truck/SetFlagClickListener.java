/*
 * Switches the signal studio into frequency-domain display and redraws so the plot follows the
 * flag.
 */
package com.welmetra.digitalr.truck;

import android.view.View;

class SetFlagClickListener implements View.OnClickListener {
    final SignalStudioFragment settings;

    SetFlagClickListener(SignalStudioFragment settings) {
        this.settings = settings;
    }

    public void onClick(View view) {
        this.settings.frequencyDomain = true;
        this.settings.redraw();
    }
}
