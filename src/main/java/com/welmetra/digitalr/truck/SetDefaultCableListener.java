/*
 * Marks the first cable in the list as the default, saves the library and closes the manager
 * screen.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;

import com.welmetra.digitalr.truck.modelisation.CableCommon;

class SetDefaultCableListener implements DialogInterface.OnClickListener {
    final CableManager manager;

    SetDefaultCableListener(CableManager manager) {
        this.manager = manager;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((CableCommon)this.manager.cables.get(0)).setDefault(true);
        CableManager.saveLibrary(this.manager, this.manager.cables);
        this.manager.finish();
    }
}
