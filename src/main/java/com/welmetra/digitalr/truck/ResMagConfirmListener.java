/*
 * Applies a typed magnitude to the magnitude slider and to the last cancel band, then redraws.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welmetra.digitalr.truck.utils.Band;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

class ResMagConfirmListener implements DialogInterface.OnClickListener {
    final ResMagClickListener parent;
    private final TextView alphaField;
    private final View dialogView;

    ResMagConfirmListener(final ResMagClickListener parent, TextView alphaField, View dialogView) {
        this.parent = parent;
        this.alphaField = alphaField;
        this.dialogView = dialogView;
    }

    public void onClick(DialogInterface dialog, int which) {
        float magnitude = ReflectometryUtils.parseTextFloat(this.alphaField);
        dialog.dismiss();
        // Clamps the value to 0 through 1, so 1.7 becomes 1.0 and -0.2 becomes 0.
        magnitude = Math.min(Math.max(magnitude, 0.0F), 1.0F);
        SeekBar magnitudeBar = (SeekBar)this.dialogView.findViewById(R.id.sldMagnitude);
        // Progress is truncated to an int, so 0.456 sets 45 while the band keeps 0.456.
        magnitudeBar.setProgress((int)(100.0F * magnitude));
        // Requires a non-empty band list, because the last band is the one being edited.
        Band band = this.parent.parent.cancelBands.get(this.parent.parent.cancelBands.size() - 1);
        band.value = magnitude;
        this.parent.parent.redraw();
    }
}
