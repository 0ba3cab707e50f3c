/*
 * Asks for confirmation before deleting the file dialog's current selection, and does nothing when
 * no file is selected. Yes hands the work to DeleteConfirmListener, while No just closes the
 * prompt.
 */
package com.welmetra.digitalr.truck.customviews;

import android.app.AlertDialog;
import android.view.View;

import com.welmetra.digitalr.truck.R;

class DeleteClickListener implements View.OnClickListener {

    final FileDialog dialog;

    DeleteClickListener(FileDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        if (dialog.selectedFile != null) {
            // FileDialog acts as the Context for the builder, and the message appends the selected
            // path to the confirmation text.
            new AlertDialog.Builder(dialog)
                .setTitle(dialog.getString(R.string.dialog_Confirm)).setIcon(R.drawable.ic_question)
                .setMessage(dialog.getString(R.string.filedialog_DeleteConfirm) + dialog.selectedFile.getPath())
                .setPositiveButton(dialog.getString(R.string.dialog_Yes),new DeleteConfirmListener(this))
                .setNegativeButton(dialog.getString(R.string.dialog_No), null)
                .show();
        }
    }
}
