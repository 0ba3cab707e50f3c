/*
 * Flips the enabled flag of the cancel band at the tapped index and redraws. This happens only for
 * bands that report a range; other bands are left alone and nothing is redrawn.
 */
package com.welmetra.digitalr.truck;

import com.welmetra.digitalr.truck.customviews.RangeCancelBar;
import com.welmetra.digitalr.truck.utils.Band;

class CancelBandToggleListener implements com.welmetra.digitalr.truck.customviews.OnRangeCancelBarChangeListener {
    final SignalStudioFragment settings;

    CancelBandToggleListener(SignalStudioFragment settings) {
        this.settings = settings;
    }

    @Override
	public void onRangeCancelBarChanged(RangeCancelBar bar, int index) {
        Band band = this.settings.cancelBands.get(index);
        if(band.hasRange()) {
            band.enabled = !band.enabled;
            this.settings.redraw();
        }

    }
}
