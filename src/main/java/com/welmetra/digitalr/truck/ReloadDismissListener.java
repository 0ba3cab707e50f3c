/*
 * Closes the dialog, then calls restoreLibrary followed by reloadLibrary(true), so the reload runs
 * after the restore.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;

class ReloadDismissListener implements DialogInterface.OnClickListener {
    final CableManager manager;

    ReloadDismissListener(CableManager manager) {
        this.manager = manager;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.manager.restoreLibrary();
        this.manager.reloadLibrary(true);
    }
}
