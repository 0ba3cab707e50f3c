/*
 * Starts the signal source picker for the signal studio, choosing which picker by the state of the
 * file radio button.
 */
package com.welmetra.digitalr.truck;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.welmetra.digitalr.truck.customviews.FileDialog;
import com.welmetra.digitalr.truck.customviews.SignalDialog;

import java.io.File;

class SourceChoiceListener implements View.OnClickListener {
    final SignalStudioFragment settings;
    private final RadioButton fileRadio;
    private final File startDir;


    SourceChoiceListener(SignalStudioFragment settings, RadioButton fileRadio, File startDir) {
        this.settings = settings;
        this.fileRadio = fileRadio;
        this.startDir = startDir;
    }

    public void onClick(View view) {
        if(this.fileRadio.isChecked()) {
            // File mode opens FileDialog as a dialog, limited to .txt files, with SELECTION_MODE
            // 1, no folder selection and startDir as the starting folder. Its result returns under
            // request code 9.
            this.settings.startActivityForResult((new Intent(this.settings.getActivity(), FileDialog.class)).putExtra("SHOW_AS_DIALOG", true).putExtra("FORMAT_FILTER", new String[]{".txt"}).putExtra("SELECTION_MODE", 1).putExtra("CAN_SELECT_DIR", false).putExtra("START_PATH", this.startDir.getAbsolutePath()), 9);
        } else {
            // Any other choice opens SignalDialog, whose result returns under request code 11.
            this.settings.startActivityForResult(new Intent(this.settings.getActivity(), SignalDialog.class), 11);
        }
    }
}
