/*
 * Opens a dialog asking for a center frequency, which back and outside touches cannot dismiss. Its
 * OK button passes the typed field and the anchor view to FcenterConfirmListener, which moves the
 * center-frequency slider and redraws.
 */
package com.welmetra.digitalr.truck;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

class FcenterClickListener implements View.OnClickListener {
    final SignalStudioFragment parent;
    private final View anchorView;

    FcenterClickListener(final SignalStudioFragment parent, View anchorView) {
        this.parent = parent;
        this.anchorView = anchorView;
    }

    public void onClick(View view) {
        // Reuses the freq layout, inflated without a parent because the AlertDialog hosts it. The
        // bandwidth dialog uses the same layout.
        View dialogLayout = this.parent.getActivity().getLayoutInflater().inflate(R.layout.freq, null);
        TextView freqField = (TextView)dialogLayout.findViewById(R.id.txtCustomFreq);
        (new AlertDialog.Builder(this.parent.getActivity())).setTitle(this.parent.getString(R.string.sigstudio_SigFcenter)).setMessage(this.parent.getString(R.string.sigstudio_SigFcenterInstruction)).setView(dialogLayout).setPositiveButton(this.parent.getString(R.string.dialog_Ok), new FcenterConfirmListener(this, freqField, this.anchorView)).setCancelable(false).show();
    }
}
