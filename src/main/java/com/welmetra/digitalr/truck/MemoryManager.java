package com.welmetra.digitalr.truck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmetra.digitalr.truck.a.CurveAdapter;
import com.welmetra.digitalr.truck.classes.Measurement;
import com.welmetra.digitalr.truck.customviews.FileDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Interface de gestion de mémoires
 *
 *
 */
public class MemoryManager extends Activity {
	// données
	float unitStep;
	int memSize;
	/** Liste d'objets pour le binding courant de lvw */
	ArrayList<Measurement> memories;

	// contrôles
	private ListView listView;
	private Button deleteButton;
	CurveAdapter memoryAdapter;
	ProgressDialog progressDialog;

	/** Flag signalant que la liste de mémoires a été exportée au moins une fois */
	private boolean exportDone = false;

	/** Flag de désactivation de la sélection multiple */
	boolean disableMulti = false;
	boolean draftsRecovery = false;

	/** Flag signalant que le propriétaire des mémoires est offline */
	private boolean ownerOffline = false;

	/** Position mémorisée pour disableMulti */
	int singlePosition = -1;

	/**
	 * Alimentation de la liste à la demande
	 */
	final void bindList() {
		// attention au cast : crash dans le listview adapter sinon
		memoryAdapter = new CurveAdapter(this, R.layout.listitem_memory, memories.toArray(new Measurement[memories.size()]));
		// The adapter works on an array snapshot of the list, so adding or removing items needs a
		// new bindList call.
		listView.setAdapter(memoryAdapter);
		listView.setOnItemLongClickListener(new MemoryItemLongClickListener(this));
		listView.setOnItemClickListener(new MemoryItemClickListener(this));
	}

	/**
	 * Raccourci d'affichage de toast personnalisé
	 * Root : MemoryManager (this)
	 * @param message
	 */
	final void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);

		// android.R.id.message is the text view inside the default toast layout.
		TextView v = (TextView)toast.getView().findViewById(android.R.id.message);
		v.setBackgroundColor(getResources().getColor(R.color.toast_bg));

		toast.show();
	}

	/**
	 * OnActivityResult ***************************************************
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		// memoryLogger
		case 5:
			if (resultCode == Activity.RESULT_OK) {
				// The position comes from MemoryLogger and defaults to 0.
				memories.set(data.getIntExtra("existingPosition", 0),
						(Measurement)data.getParcelableExtra("newMemResult"));
				memoryAdapter.notifyDataSetChanged();
			}
			break;

		// openDialog
		case 9:
			if (resultCode == Activity.RESULT_OK) {
				// A slash is appended so that picking the drafts folder itself, for example
				// "/sdcard/Novorizon/_Drafts", also matches. A null path becomes "null/" and is
				// loaded.
				String rPath = data.getStringExtra("RESULT_PATH");

				// on a sélectionné le dossier drafts?
				if (!new StringBuilder(String.valueOf(rPath)).append("/").toString().contains("/Novorizon/_Drafts/")) {
					new LoadMemoryFolderTask(this).execute(new File(rPath));
				} else {
					showToast(getString(R.string.dialog_Error));
				}
			}
			break;
		}
	}

	/**
	 * OnCreate ***************************************************
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // icône de l'appli dans la fenêtre
        requestWindowFeature(Window.FEATURE_LEFT_ICON);

		// requestWindowFeature must come before setContentView, and setFeatureDrawableResource
		// after it.
		setContentView(R.layout.activity_memory_manager);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.launcher);
		listView = (ListView)findViewById(R.id.lvwMemItems);
		deleteButton = (Button)findViewById(R.id.btDeleteSelected);

		// options transmises par l'activité appelante
		disableMulti = getIntent().getBooleanExtra("disableMulti", false);
		draftsRecovery = getIntent().getBooleanExtra("draftsRecovery", false);

		// si c'est offline, on ne permet la sélection que d'UNE mémoire
		ownerOffline = getIntent().getBooleanExtra("ownerOffline", false);
	}

	/**
	 * OnKeyDown ***************************************************
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before the default handling closes the activity, so the caller still
		// receives exportDone.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// avant de sortir, on transmet si les mémoires ont été exportées ou pas
			setResult(RESULT_CANCELED, new Intent().putExtra("exportDone", exportDone));
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * OnResume ***************************************************
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// These values are read from the launching intent on every resume, so the list is rebuilt
		// from it each time.
		unitStep	= getIntent().getFloatExtra("unitStep", 1);
		memSize		= getIntent().getIntExtra("memSize", 0);
		memories	= getIntent().getParcelableArrayListExtra("bigMem");
		deleteButton.setEnabled(!getIntent().getBooleanExtra("disableDelete", false));

		if (draftsRecovery) {
			// Drafts are loaded asynchronously instead of binding the list passed in the intent.
			new LoadMemoryFolderTask(this).execute(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Novorizon/_Drafts/"));
		} else {
			bindList();
		}

	}

	/**
	 * Sélectionner ou désélectionner tout
	 * @param view — Bouton appelant
	 */
    public void selectAllNone(View view) {
		// With disableMulti the scan is skipped, so every item gets deselected. Otherwise, if all
		// items are selected they are all cleared, and if any is unselected they are all selected.
		boolean allSelected = true;

		if (!disableMulti) {
			for (Measurement mem : memories) {
				allSelected &= mem.isImported();
			}
		}

		// on inverse
		for (Measurement mem : memories) {
			mem.setImported(!allSelected);
		}

		// The adapter's array holds the same objects, so a refresh is enough here.
		memoryAdapter.notifyDataSetChanged();
	}

    /**
     * Exporter vers SD
     */
    @SuppressLint("SimpleDateFormat")
	public void selectExport(View view) {
    	// liste vide?
    	if (memories.size() == 0) {
    		showToast(getString(R.string.mnu_Load_Empty));

    	// sdcard dispo?
    	} else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			new ExportMemoryTask(this).execute();
			// The flag is set once the export is launched, before the task has finished.
			exportDone = true;
    	} else {
			// pas de stockage externe
    		showToast(getString(R.string.mem_NoStorage));
    	}
    }

    /**
     * Importer une mémoire de SD
     * @param view — bouton appelant
     */
	public void selectImport(View view) {
		File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Novorizon/");
		if (directory.exists()) {
			startActivityForResult(new Intent(this, FileDialog.class)
			.putExtra("SHOW_AS_DIALOG", true)
			.putExtra("SELECTION_MODE", 1)
			.putExtra("CAN_SELECT_DIR", true)
			.putExtra("START_PATH", directory.getAbsolutePath())
			, 9);
		} else {
			// pas de dossier
    		showToast(getString(R.string.mem_NoFolder));
		}
	}

	/**
	 * Supprimer les mémoires sélectionnées
	 * @param view
	 */
	public void selectKill(View view) {
		// The two passes avoid modifying the list while iterating over it, which would throw
		// ConcurrentModificationException.
		ArrayList<Measurement> delList = new ArrayList<Measurement>();

		for (Measurement mem : memories) {
			if (mem.isImported()) delList.add(mem);
		}

		// suppression hors de l'itération
		for (Measurement mem : delList) {
			// remove(Object) removes the first element equal to mem.
			memories.remove(mem);
		}

		// liste vidée : nettoyage forcé
		if (memories.size() == 0) exportDone = true;

		// A rebind is needed because the adapter's snapshot still contains the removed items.
		bindList();
	}

	/**
	 * Confirmer modifications (si sélections) et quitter
	 * @param view — bouton appelant
	 */
	public void selectOk(View view) {
		// ajout résultat activité
		Intent resultIntent = new Intent()
    		.putParcelableArrayListExtra("updatedMem", memories)
    		.putExtra("exportDone", exportDone);

		// version moche de disableMulti
		if (disableMulti && singlePosition >= 0) {
			resultIntent.putExtra("singlePosition", singlePosition);

		// test si on peut ajouter une mémoire
		} else if (ownerOffline) {
			// The result is the index of the single selected item, or -1 when none or several are
			// selected. For example, selections at 2 and 5 give -1 and no extra is added.
			int freeIndex = -1;

			for (int i = 0; i < memories.size(); i++) {
				if (memories.get(i).isImported()) {
					if (freeIndex != -1) {
						// plusieurs courbes sélectionnées
						freeIndex = -1;
						break;
					} else {
						freeIndex = i;
					}
				}
			}

			// on a trouvé UNE mémoire sélectionnée
			if (freeIndex >= 0) {
				resultIntent.putExtra("singlePositionFree", freeIndex);
			}
		}

		// updatedMem and exportDone are always returned; the position extras are added only in the
		// cases above.
		setResult(RESULT_OK, resultIntent);
		finish();
	}
}
