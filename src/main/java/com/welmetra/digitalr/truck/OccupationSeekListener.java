/*
 * Writes a slider's progress into the last cancel band's value, scaled by 1/100 so that 35 becomes
 * 0.35. It then redraws the plot and repaints the occupation bar.
 */
package com.welmetra.digitalr.truck;

import android.view.View;
import android.widget.SeekBar;

import com.welmetra.digitalr.truck.utils.Band;

class OccupationSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SignalStudioFragment settings;
    private final View rootView;

    OccupationSeekListener(SignalStudioFragment settings, View rootView) {
        this.settings = settings;
        this.rootView = rootView;
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Needs at least one band, because the last band is the one being edited.
        Band band = this.settings.cancelBands.get(this.settings.cancelBands.size() - 1);
        band.value = (float)progress / 100.0F;
        this.settings.redraw();
        this.rootView.findViewById(R.id.sldOccupation).invalidate();
    }

    public void onStartTrackingTouch(SeekBar bar) {
    }

    public void onStopTrackingTouch(SeekBar bar) {
    }
}
