/*
 * On confirm, clears the stored signals through SignalItem, using the fragment's activity as
 * context, then closes the dialog.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;

import com.welmetra.digitalr.truck.classes.SignalItem;

class ClearSignalsListener implements DialogInterface.OnClickListener {
    final SignalStudioFragment settings;

    ClearSignalsListener(SignalStudioFragment settings) {
        this.settings = settings;
    }

    public void onClick(DialogInterface dialog, int which) {
        SignalItem.clearSignals(this.settings.getActivity());
        dialog.dismiss();
    }
}
