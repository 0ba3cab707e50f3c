/*
 * Shows the chosen duration in samples as the slider moves, and redraws the plot.
 */
package com.welmetra.digitalr.truck;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class DurationSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SignalStudioFragment settings;
    private final View rootView;

    DurationSeekListener(SignalStudioFragment settings, View rootView) {
        this.settings = settings;
        this.rootView = rootView;
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        TextView durationText = (TextView)this.rootView.findViewById(R.id.txtDuration);
        // Caps the value at the last sample of all frames, then adds one to show a count. With 4
        // frames of 256 samples the cap is 1023, so at most 1024 is shown.
        durationText.setText(String.valueOf(Math.min(this.settings.frameCount * this.settings.samplesPerFrame - 1, this.settings.progressToSamples(progress)) + 1));
        this.settings.redraw();
    }

    public void onStartTrackingTouch(SeekBar bar) {
    }

    public void onStopTrackingTouch(SeekBar bar) {
    }
}
