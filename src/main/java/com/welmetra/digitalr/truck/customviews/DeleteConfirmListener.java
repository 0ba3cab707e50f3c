/*
 * Deletes the selected file or directory once the user confirms, then reloads the file dialog's
 * listing.
 */
package com.welmetra.digitalr.truck.customviews;

import android.content.DialogInterface;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteClickListener deleteClick;

    DeleteConfirmListener(DeleteClickListener deleteClick) {
        this.deleteClick = deleteClick;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Direct children are deleted first, because File.delete fails on a directory that is not
        // empty; the listing then reloads parentPath.
        if (deleteClick.dialog.selectedFile.isDirectory()) {
            File[] listFile = deleteClick.dialog.selectedFile.listFiles();
            for (File file:listFile) file.delete();
            deleteClick.dialog.selectedFile.delete();
            deleteClick.dialog.refreshDirectory(deleteClick.dialog.parentPath);
        } else {
            deleteClick.dialog.selectedFile.delete();
            // For a plain file, the listing reloads the folder that held it.
            deleteClick.dialog.refreshDirectory(deleteClick.dialog.selectedFile.getParent());
        }
    }
}
