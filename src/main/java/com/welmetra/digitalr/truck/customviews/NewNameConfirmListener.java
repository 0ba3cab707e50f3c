/*
 * Returns the typed name joined to currentPath with a slash as RESULT_PATH and closes the dialog;
 * an empty name leaves the dialog open.
 */
package com.welmetra.digitalr.truck.customviews;

import android.app.Activity;
import android.view.View;

class NewNameConfirmListener implements View.OnClickListener {

    final FileDialog dialog;

    NewNameConfirmListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        if (dialog.fileNameInput.getText().length() > 0) {
            dialog.getIntent().putExtra("RESULT_PATH", dialog.currentPath + "/" + dialog.fileNameInput.getText());
            dialog.setResult(Activity.RESULT_OK, dialog.getIntent());
            dialog.finish();
        }
    }
}
