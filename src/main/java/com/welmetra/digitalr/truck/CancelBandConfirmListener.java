/*
 * Applies typed cancel band bounds, given in MHz, to the last band in the fragment's list. It
 * reads both fields, puts them in order and checks them against the frame's frequency limit. It
 * then updates the labels, the range slider and the band's start and end in Hz, and redraws. Input
 * out of range only shows an error toast and changes nothing.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welmetra.digitalr.truck.customviews.RangeSeekBar;
import com.welmetra.digitalr.truck.utils.Band;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

class CancelBandConfirmListener implements DialogInterface.OnClickListener {
    final CancelBandClickListener parent;
    private final TextView fminField;
    private final TextView fmaxField;
    private final View dialogView;

    CancelBandConfirmListener(final CancelBandClickListener parent, TextView fminField, TextView fmaxField, View dialogView) {
        this.parent = parent;
        this.fminField = fminField;
        this.fmaxField = fmaxField;
        this.dialogView = dialogView;
    }

    public void onClick(DialogInterface dialog, int which) {
        float enteredMin = ReflectometryUtils.parseTextFloat(this.fminField);
        float fmax = ReflectometryUtils.parseTextFloat(this.fmaxField);
        dialog.dismiss();
        float fmin = enteredMin;
        // Swaps reversed input, so entering 5 and then 2 gives fmin 2 and fmax 5.
        if(enteredMin > fmax) {
            fmin = fmax;
            fmax = enteredMin;
        }

        // Both values must be non-negative and, once scaled to Hz, no larger than samplePeriod
        // times samplesPerFrame. With that product at 50000000, 50 MHz passes and 50.1 MHz is
        // rejected.
        if(!(fmin < 0.0F) && !(fmax < 0.0F) && !(fmin * 1000000.0F > (this.parent.parent.samplePeriod * this.parent.parent.samplesPerFrame)) && !(fmax * 1000000.0F > (this.parent.parent.samplePeriod * this.parent.parent.samplesPerFrame))) {
            ((TextView)this.dialogView.findViewById(R.id.txtFmin)).setText(fmin + " MHz");
            ((TextView)this.dialogView.findViewById(R.id.txtFmax)).setText(fmax + " MHz");
            ((RangeSeekBar)this.dialogView.findViewById(R.id.sldCancel)).setSelectedMinValue(this.parent.parent.freqToIndex(fmin));
            ((RangeSeekBar)this.dialogView.findViewById(R.id.sldCancel)).setSelectedMaxValue(this.parent.parent.freqToIndex(fmax));
            ((RangeSeekBar)this.dialogView.findViewById(R.id.sldCancel)).setSelectedMinValue(this.parent.parent.freqToIndex(fmin));
            // Requires a non-empty band list. The band is stored in Hz while the labels show MHz.
            Band band = this.parent.parent.cancelBands.get(this.parent.parent.cancelBands.size() - 1);
            band.start = fmin * 1000000.0F;
            band.end = fmax * 1000000.0F;
            this.parent.parent.redraw();
            this.dialogView.findViewById(R.id.sldOccupation).invalidate();
        } else {
            Toast.makeText(this.parent.parent.getActivity(), this.parent.parent.getString(R.string.dialog_Error), Toast.LENGTH_SHORT).show();
        }

    }
}
