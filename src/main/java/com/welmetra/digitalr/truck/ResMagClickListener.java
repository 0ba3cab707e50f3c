/*
 * Opens a dialog asking for a magnitude value, which back and outside touches cannot dismiss. Its
 * OK button passes the typed field and the fragment's root view to ResMagConfirmListener, which
 * updates the slider and the last cancel band.
 */
package com.welmetra.digitalr.truck;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

class ResMagClickListener implements View.OnClickListener {
    final SignalStudioFragment parent;
    private final View rootView;

    ResMagClickListener(final SignalStudioFragment parent, View rootView) {
        this.parent = parent;
        this.rootView = rootView;
    }

    public void onClick(View view) {
        // The resmag layout is inflated without a parent because the AlertDialog hosts it.
        View dialogLayout = this.parent.getActivity().getLayoutInflater().inflate(R.layout.resmag, null);
        TextView alphaField = (TextView)dialogLayout.findViewById(R.id.txtCustomAlpha);
        (new AlertDialog.Builder(this.parent.getActivity())).setTitle(this.parent.getString(R.string.sigstudio_SigResMag)).setMessage(this.parent.getString(R.string.sigstudio_SigResMagInstruction)).setView(dialogLayout).setPositiveButton(this.parent.getString(R.string.dialog_Ok), new ResMagConfirmListener(this, alphaField, this.rootView)).setCancelable(false).show();
    }
}
