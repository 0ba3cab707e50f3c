/*
 * Lets FileDialog's prepareNameInput act on the clicked view, then empties the name field and
 * gives it focus.
 */
package com.welmetra.digitalr.truck.customviews;

import android.view.View;

class ClearClickListener implements View.OnClickListener {

    final FileDialog dialog;

    ClearClickListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.prepareNameInput(v);
        dialog.fileNameInput.setText("");
        dialog.fileNameInput.requestFocus();
    }
}
