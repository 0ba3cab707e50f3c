/*
 * Exports the cable library to external storage, in a folder named with the current date in
 * yyyy-MM-dd form. It writes the cable list as XML to a file named from the typed name. If there
 * are unsaved changes it saves the library first, then copies the app's private library.dat beside
 * the XML and calls scanMediaStorage. Any IOException stops the export and shows an error toast.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Toast;

import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

class ExportDialogListener implements DialogInterface.OnClickListener {
    final CableManager manager;
    private final EditText nameField;

    ExportDialogListener(CableManager parent, EditText field) {
        this.manager = parent;
        this.nameField = field;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        try {
            File exportDir = new File(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()) + "/ExampleCo/" + (new SimpleDateFormat("yyyy-MM-dd")).format(Calendar.getInstance().getTime()));
            exportDir.mkdirs();
            try (BufferedOutputStream xmlStream = new BufferedOutputStream(new FileOutputStream(new File(exportDir, ReflectometryUtils.stripFileNameChars(this.nameField.getText().toString()) + ".xml")))) {
                this.manager.createXStream().toXML(this.manager.cables, xmlStream);
            }
            // The save and the cleared flag come before the copy, so library.dat is copied after
            // any pending save.
            if(this.manager.modified) {
                CableManager.saveLibrary(this.manager, this.manager.cables);
                this.manager.modified = false;
            }

            try (InputStream libraryIn = new FileInputStream(new File(this.manager.getFilesDir().getAbsolutePath() + "/library.dat"));
                    OutputStream libraryOut = new FileOutputStream(new File(exportDir, "/library.dat"))) {
                // Copies in 1024-byte chunks, and read returns -1 at end of stream, which ends the
                // loop. A 3000-byte file is copied as 1024, 1024 and 952 bytes.
                byte[] buffer = new byte[1024];

                while(true) {
                    int read = libraryIn.read(buffer);
                    if(read <= 0) {
                        libraryIn.close();
                        libraryOut.close();
                        // Success is reported only after the whole copy has finished.
                        ReflectometryUtils.scanMediaStorage(this.manager);
                        Toast.makeText(this.manager, this.manager.getString(R.string.mem_ExportDone), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    libraryOut.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            // Any IO failure is printed and shown as an error.
            e.printStackTrace();
            Toast.makeText(this.manager, this.manager.getString(R.string.dialog_Error), Toast.LENGTH_SHORT).show();
        }
    }
}
