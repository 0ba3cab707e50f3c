package com.welmetra.digitalr.truck.customviews;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmetra.digitalr.truck.R;

/**
 * Picks a file or folder and returns its path in RESULT_PATH. Extras: START_PATH, SELECTION_MODE
 * (0 create, 1 open), CAN_SELECT_DIR, FORMAT_FILTER (endings, folders always listed) and
 * SHOW_AS_DIALOG. The result stays RESULT_CANCELED until a path is chosen.
 */
public class FileDialog extends ListActivity {
	File selectedFile;
	String currentPath;
	String parentPath;
	EditText fileNameInput;
	private String[] formatFilter;
	private boolean canSelectDir;
	private final ArrayList<File> entries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getBooleanExtra("SHOW_AS_DIALOG", false))
			setTheme(android.R.style.Theme_Holo_Dialog);
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, getIntent());
		setContentView(R.layout.file_dialog);
		formatFilter = getIntent().getStringArrayExtra("FORMAT_FILTER");
		canSelectDir = getIntent().getBooleanExtra("CAN_SELECT_DIR", false);
		fileNameInput = (EditText) findViewById(R.id.txtFileName);
		findViewById(R.id.btFileUp).setOnClickListener(new UpClickListener(this));
		findViewById(R.id.btFileDelete).setOnClickListener(new DeleteClickListener(this));
		findViewById(R.id.btFileOk).setOnClickListener(new FileDialogOkListener(this));
		findViewById(R.id.btFileNew).setOnClickListener(new ClearClickListener(this));
		findViewById(R.id.btFileNew).setVisibility(getIntent().getIntExtra("SELECTION_MODE", 0) == 1 ? View.GONE : View.VISIBLE);
		findViewById(R.id.btFileCreate).setOnClickListener(new NewNameConfirmListener(this));
		findViewById(R.id.btFileCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { showCreatePanel(false); }
		});
		String start = getIntent().getStringExtra("START_PATH");
		refreshDirectory(start != null && new File(start).canRead() ? start : Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	private boolean accepted(File file) {
		if (file.isDirectory() || formatFilter == null)
			return true;
		for (String ending : formatFilter)
			if (file.getName().toLowerCase().endsWith(ending.toLowerCase()))
				return true;
		return false;
	}

	void refreshDirectory(String path) {
		File dir = new File(path);
		currentPath = dir.getAbsolutePath();
		parentPath = dir.getParent();
		((TextView) findViewById(R.id.txtFilePath)).setText(currentPath);
		entries.clear();
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files)
				if (f.isDirectory())
					entries.add(f);
			for (File f : files)
				if (!f.isDirectory() && accepted(f))
					entries.add(f);
		}
		ArrayList<String> names = new ArrayList<String>();
		for (File f : entries)
			names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		selectedFile = null;
		findViewById(R.id.btFileOk).setEnabled(false);
	}

	void goUp(View v) {
		if (parentPath != null)
			refreshDirectory(parentPath);
	}

	void prepareNameInput(View v) {
		showCreatePanel(true);
	}

	private void showCreatePanel(boolean create) {
		findViewById(R.id.panelCreate).setVisibility(create ? View.VISIBLE : View.GONE);
		findViewById(R.id.panelSelect).setVisibility(create ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = entries.get(position);
		if (file.isDirectory()) {
			if (!file.canRead()) {
				Toast.makeText(this, getString(R.string.dialog_Unavailable), Toast.LENGTH_SHORT).show();
				return;
			}
			refreshDirectory(file.getAbsolutePath());
			if (!canSelectDir)
				return;
		}
		selectedFile = file;
		findViewById(R.id.btFileOk).setEnabled(true);
	}
}
