/*
 * Forwards the up button's click to FileDialog.goUp with the clicked view.
 */
package com.welmetra.digitalr.truck.customviews;

import android.view.View;

class UpClickListener implements View.OnClickListener {

    final FileDialog dialog;

    UpClickListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.goUp(v);
    }
}
