/*
 * Exports each measurement marked as imported to a CSV file, off the UI thread, in a new folder
 * named after the current date and time. onPreExecute shows a progress dialog; onPostExecute
 * dismisses it, asks the media scanner to index the new files and shows a done message. Each
 * exported measurement also has the file named in its note deleted and the note cleared. That note
 * is where LoadMemoryFolderTask stores the source path during drafts recovery.
 */
package com.welmetra.digitalr.truck;

import android.os.AsyncTask;
import android.os.Environment;

import com.welmetra.digitalr.truck.classes.Measurement;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

class ExportMemoryTask extends AsyncTask<Void, Void, Void>
{
	final MemoryManager manager;

	ExportMemoryTask(MemoryManager memoryManager)
	{
		this.manager = memoryManager;
	}

	@Override
	protected Void doInBackground(Void... arg0)
	{
		// Counts the titles seen so far so that repeated names get a suffix: three measurements
		// titled A export as A.csv, A_2.csv and A_3.csv.
		HashMap<String, Integer> duplicates = new HashMap<String, Integer>();
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ExampleCorp/"
				+ new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()).format(Calendar.getInstance().getTime()));
		folder.mkdirs();

		for (Measurement m : manager.memories)
			if (m.isImported())
			{
				String fileName = ReflectometryUtils.stripFileNameChars(m.getTitle());

				if (duplicates.containsKey(fileName))
				{
					duplicates.put(fileName, duplicates.get(fileName) + 1);
					fileName += "_" + duplicates.get(fileName);
				}
				else
					duplicates.put(fileName, 1);

				m.exportCsv(new File(folder, fileName + ".csv"), manager.unitStep);
				new File(m.getNote()).delete();
				m.setNote("");
			}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void result)
	{
		// Hide progress bar
		if ((manager.progressDialog != null) && manager.progressDialog.isShowing())
			manager.progressDialog.dismiss();

		ReflectometryUtils.scanMediaStorage(manager);
		manager.showToast(manager.getString(R.string.mem_ExportDone));
	}

	@Override
	protected void onPreExecute()
	{
		manager.progressDialog = ReflectometryUtils.createProgressDialog(manager, manager.getString(R.string.mem_Exporting), true);
		manager.progressDialog.show();
	}
}
