/*
 * Positive-button handler for the export dialog: on click it builds a SignalItem from the typed
 * name and the fragment's current signal, spectrum, type and sizes, writes the signal as a text
 * file under external storage, then appends the item to the stored signal list. The fragment must
 * have filled signal before the dialog appears, as exportSignal does. A failed write is only
 * printed, so the list update, dismissal and toast still follow.
 */
package com.welmetra.digitalr.truck;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Toast;

import com.welmetra.digitalr.truck.classes.SignalItem;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

class SaveSignalListener implements DialogInterface.OnClickListener {
    final SignalStudioFragment fragment;
    private final EditText nameField;

    SaveSignalListener(SignalStudioFragment fragment, EditText nameField) {
        this.fragment = fragment;
        this.nameField = nameField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The title is read from the field when OK is pressed, so any edit made in the dialog is
        // kept.
        SignalItem item = new SignalItem(
                nameField.getText().toString(),
                fragment.getSigType(),
                fragment.frameCount,
                fragment.samplesPerFrame,
                fragment.signal,
                fragment.spectrum,
                fragment.hasSpectrum
        );

        // Save the results here
        File dir = new File(
                new StringBuilder(
                        String.valueOf(
                                Environment
                                        .getExternalStorageDirectory()
                                        .getAbsolutePath()
                        )
                )
                        .append("/Fieldscope/_Signals/")
                        .toString()
        );

        // Create the whole folder tree if needed
        dir.mkdirs();

        // Now write the file
        // The name is stripped of file-name characters and given ".txt", in the folder the
        // custom layout imports from. An existing file of that name is overwritten.
        try (BufferedWriter buf = new BufferedWriter(
                    new FileWriter(
                            new File(
                                    dir,
                                    new StringBuilder(
                                            String.valueOf(ReflectometryUtils.stripFileNameChars(item.getTitle()))
                                    )
                                            .append(".txt")
                                            .toString()
                            )
                    )
            )) {
            // Only time samples are written, one Float.toString value per line ended by CRLF, so a
            // file of frameCount·samplesPerFrame lines loads back as a time-only custom signal.
            for(int k = 0; k < fragment.signal.length; k++)
                buf.write(new StringBuilder(String.valueOf(String.valueOf(fragment.signal[k]))).append("\r\n").toString());

            buf.flush();
            buf.close();

            // Reached only when every write succeeded.
            ReflectometryUtils.scanMediaStorage((Context) fragment.getActivity());
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Also add this Signal to the stored list
        ArrayList signals = SignalItem.readSignals(fragment.getActivity());
        // The item is stored even when the file write failed, because that exception is caught
        // above.
        signals.add(item);
        SignalItem.writeSignals(fragment.getActivity(), signals);

        // Done
        dialog.dismiss();

        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.mem_ExportDone), Toast.LENGTH_SHORT).show();
    }
}
