/*
 * Closes the dialog, then calls restoreLibrary before reloadLibrary(true), so the reload runs
 * after the restore.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;

class ReloadConfirmListener implements DialogInterface.OnClickListener {
    final CableManager manager;

    ReloadConfirmListener(CableManager manager) {
        this.manager = manager;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.manager.restoreLibrary();
        this.manager.reloadLibrary(true);
    }
}
