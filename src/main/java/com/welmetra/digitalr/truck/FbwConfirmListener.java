/*
 * Turns a typed bandwidth in MHz into a position on the time slider, then redraws.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

class FbwConfirmListener implements DialogInterface.OnClickListener {
    final FbwClickListener parent;
    private final TextView freqField;
    private final View dialogView;

    FbwConfirmListener(final FbwClickListener parent, TextView freqField, View dialogView) {
        this.parent = parent;
        this.freqField = freqField;
        this.dialogView = dialogView;
    }

    public void onClick(DialogInterface dialog, int which) {
        float bandwidth = Math.max(ReflectometryUtils.parseTextFloat(this.freqField), 0.0F);
        dialog.dismiss();
        SeekBar timeBar = (SeekBar)this.dialogView.findViewById(R.id.sldTime);
        // Uses a log scale: progress is 10 raised to (3 minus six times the bandwidth in Hz over
        // samplesPerFrame times samplePeriod), minus one. A bandwidth of 0 gives 999, and a
        // quotient of 1 gives 99.
        timeBar.setProgress(Math.min((int)(Math.pow(10.0D, (double)(3.0F - bandwidth * 1000000.0F * 6.0F / (this.parent.settings.samplesPerFrame * this.parent.settings.samplePeriod))) - 1.0D), 1000));
        this.parent.settings.redraw();
    }
}
