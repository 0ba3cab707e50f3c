/*
 * Returns the selected path to the caller under RESULT_PATH with RESULT_OK and closes the file
 * dialog; with no selection the click does nothing.
 */
package com.welmetra.digitalr.truck.customviews;

import android.app.Activity;
import android.view.View;

class FileDialogOkListener implements View.OnClickListener {

    final FileDialog dialog;

    FileDialogOkListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        if (dialog.selectedFile != null) {
            dialog.getIntent().putExtra("RESULT_PATH", dialog.selectedFile.getPath());
            dialog.setResult(Activity.RESULT_OK, dialog.getIntent());
            dialog.finish();
        }
    }
}
