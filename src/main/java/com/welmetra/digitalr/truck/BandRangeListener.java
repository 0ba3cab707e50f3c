/*
 * Keeps the last cancel band in step with the range slider. Each move relabels Fmin and Fmax
 * through formatFrequency and stores both slider indices in the band as indexToTime values. It
 * then redraws the plot and repaints the occupation bar.
 */
package com.welmetra.digitalr.truck;

import android.view.View;
import android.widget.TextView;

import com.welmetra.digitalr.truck.customviews.RangeSeekBar;
import com.welmetra.digitalr.truck.utils.Band;

class BandRangeListener implements com.welmetra.digitalr.truck.customviews.OnRangeSeekBarChangeListener {
    final SignalStudioFragment settings;
    private final View rootView;

    BandRangeListener(SignalStudioFragment settings, View rootView) {
        this.settings = settings;
        this.rootView = rootView;
    }

    @Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue) {
        TextView fminText = (TextView)this.rootView.findViewById(R.id.txtFmin);
        fminText.setText(this.settings.formatFrequency(minValue));
        TextView fmaxText = (TextView)this.rootView.findViewById(R.id.txtFmax);
        fmaxText.setText(this.settings.formatFrequency(maxValue));
        // Needs at least one band in cancelBands, because an empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        Band band = this.settings.cancelBands.get(this.settings.cancelBands.size() - 1);
        band.start = this.settings.indexToTime(minValue);
        band.end = this.settings.indexToTime(maxValue);
        this.settings.redraw();
        this.rootView.findViewById(R.id.sldOccupation).invalidate();
    }
}
