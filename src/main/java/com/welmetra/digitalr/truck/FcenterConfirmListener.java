/*
 * Converts a typed center frequency in MHz into a position on the sldF0 slider, then redraws.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

class FcenterConfirmListener implements DialogInterface.OnClickListener {
    final FcenterClickListener parent;
    private final TextView freqField;
    private final View dialogView;

    FcenterConfirmListener(final FcenterClickListener parent, TextView freqField, View dialogView) {
        this.parent = parent;
        this.freqField = freqField;
        this.dialogView = dialogView;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Negative input is raised to 0, so the slider never goes below its start.
        float centerFreq = Math.max(ReflectometryUtils.parseTextFloat(this.freqField), 0.0F);
        dialog.dismiss();
        SeekBar centerBar = (SeekBar)this.dialogView.findViewById(R.id.sldF0);
        // Uses a linear scale capped at 1000. With samplesPerFrame times samplePeriod at
        // 400000000, 50 MHz gives 500, and 200 MHz gives 2000, which is cut to 1000.
        centerBar.setProgress(Math.min((int)(centerFreq * 4000.0F * 1000000.0F / (this.parent.parent.samplesPerFrame * this.parent.parent.samplePeriod)), 1000));
        this.parent.parent.redraw();
    }
}
