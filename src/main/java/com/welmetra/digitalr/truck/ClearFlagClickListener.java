/*
 * Switches the signal studio out of frequency-domain display and redraws so the plot follows the
 * flag.
 */
package com.welmetra.digitalr.truck;

import android.view.View;

class ClearFlagClickListener implements View.OnClickListener {
    final SignalStudioFragment settings;

    ClearFlagClickListener(SignalStudioFragment settings) {
        this.settings = settings;
    }

    public void onClick(View view) {
        this.settings.frequencyDomain = false;
        this.settings.redraw();
    }
}
