/*
 * Opens a dialog asking for a bandwidth value, which back and outside touches cannot dismiss. Its
 * OK button passes the typed field and the anchor view to FbwConfirmListener, which sets the time
 * slider and redraws.
 */
package com.welmetra.digitalr.truck;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

class FbwClickListener implements View.OnClickListener {
    final SignalStudioFragment settings;
    private final View anchorView;

    FbwClickListener(final SignalStudioFragment settings, View anchorView) {
        this.settings = settings;
        this.anchorView = anchorView;
    }

    public void onClick(View view) {
        // The freq layout is inflated without a parent because the dialog hosts it. The
        // center-frequency dialog uses the same layout.
        View dialogLayout = this.settings.getActivity().getLayoutInflater().inflate(R.layout.freq, null);
        TextView freqField = (TextView)dialogLayout.findViewById(R.id.txtCustomFreq);
        (new AlertDialog.Builder(this.settings.getActivity())).setTitle(this.settings.getString(R.string.sigstudio_SigFbw)).setMessage(this.settings.getString(R.string.sigstudio_SigFbwInstruction)).setView(dialogLayout).setPositiveButton(this.settings.getString(R.string.dialog_Ok), new FbwConfirmListener(this, freqField, this.anchorView)).setCancelable(false).show();
    }
}
