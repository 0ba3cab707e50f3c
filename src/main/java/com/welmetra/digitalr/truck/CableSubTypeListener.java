/*
 * Sets the logger cable's subtype from the chosen dialog item, then closes the dialog.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;

import com.welmetra.digitalr.truck.modelisation.CableCommon;

class CableSubTypeListener implements DialogInterface.OnClickListener {
    final CableLogger logger;

    CableSubTypeListener(CableLogger logger) {
        this.logger = logger;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The item index maps straight onto the declaration order of CableSubType.
        this.logger.cable.setSubType(CableCommon.CableSubType.values()[which]);
        dialog.dismiss();
    }
}
