/*
 * Opens a dialog where the user types the bounds of the current cancel band. Back and outside
 * touches cannot dismiss it. Its only button passes both text fields and the fragment's root view
 * to CancelBandConfirmListener, which checks and applies the values.
 */
package com.welmetra.digitalr.truck;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

class CancelBandClickListener implements View.OnClickListener {
    final SignalStudioFragment parent;
    private final View rootView;

    CancelBandClickListener(final SignalStudioFragment parent, View rootView) {
        this.parent = parent;
        this.rootView = rootView;
    }

    public void onClick(View view) {
        // The layout is inflated with no parent because the AlertDialog hosts it.
        View dialogLayout = this.parent.getActivity().getLayoutInflater().inflate(R.layout.band, null);
        TextView fminField = (TextView)dialogLayout.findViewById(R.id.txtCustomFmin);
        TextView fmaxField = (TextView)dialogLayout.findViewById(R.id.txtCustomFmax);
        (new AlertDialog.Builder(this.parent.getActivity())).setTitle(this.parent.getString(R.string.sigstudio_SigCancel)).setMessage(this.parent.getString(R.string.sigstudio_SigCancelInstruction)).setView(dialogLayout).setPositiveButton(this.parent.getString(R.string.dialog_Ok), new CancelBandConfirmListener(this, fminField, fmaxField, this.rootView)).setCancelable(false).show();
    }
}
