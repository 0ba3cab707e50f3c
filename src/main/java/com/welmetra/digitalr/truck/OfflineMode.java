package com.welmetra.digitalr.truck;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.welmetra.digitalr.truck.classes.Settings;
import com.welmetra.digitalr.truck.customviews.FileDialog;

import java.io.File;

/**
 * Activité utilisée pour chopper un dossier de rapport pour édition hors ligne
 *
 *
 */
public class OfflineMode extends Activity {
	// données
	/** Objet de paramètres */
	Settings settings;

	/** Cadres de progression */
	ProgressDialog progressDialog;

	/**
	 * ... et donc OnActivityResult pour prendre le dossier de rapport sélectionné
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		// openDialog
		case 9:
			switch(resultCode) {
			// rapport choisi
			case Activity.RESULT_OK:
	        	// The chosen report folder is loaded in the background.
	        	new OfflineLoadFolderTask(this).execute(new File(data.getStringExtra("RESULT_PATH")));
				break;

			case Activity.RESULT_CANCELED:
				// Cancelling the picker shows a message and leaves the activity.
				Toast.makeText(this, getString(R.string.mem_NoFolder), Toast.LENGTH_SHORT).show();
				finish();
				break;

			default:
				break;
			}
			break;
		}
	}

	/**
	 * OnCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // SD card disponible?
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Settings are created only when storage is mounted; otherwise the activity finishes
			// straight away.
			settings = new Settings(PreferenceManager.getDefaultSharedPreferences(this));

			File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Novorizon/");
			// The picker opens only if the base folder exists, and the result arrives with request
			// code 9.
			if (directory.exists()) {
			    // fenêtre de recherche
				startActivityForResult(new Intent(this, FileDialog.class)
				.putExtra("SELECTION_MODE", 1)
				.putExtra("CAN_SELECT_DIR", true)
				.putExtra("START_PATH", directory.getAbsolutePath())
				, 9);
			} else {
				// pas de rapport
				Toast.makeText(this, getString(R.string.mem_NoFolder), Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			// pas de stockage externe
			Toast.makeText(this, getString(R.string.mem_NoStorage), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * OnDestroy
	 */
	@Override
	protected void onDestroy() {
		// coupure propre du dialog
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

		// The dialog is dismissed before super.onDestroy so that its window is not leaked when the
		// activity goes away.
		super.onDestroy();
	}
}
