/*
 * Adds every .csv file of a folder to the memory manager's list of measurements on a background
 * thread, between a progress dialog shown in onPreExecute and dismissed in onPostExecute. When
 * drafts recovery is on, each measurement's note records its source file, which ExportMemoryTask
 * later deletes. The flag is cleared once the load finishes, so it applies to one load only.
 */
package com.welmetra.digitalr.truck;

import android.os.AsyncTask;

import com.welmetra.digitalr.truck.classes.Measurement;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.io.File;
import java.util.Locale;

class LoadMemoryFolderTask extends AsyncTask<File, Void, Void>
{
	final MemoryManager manager;

	LoadMemoryFolderTask(MemoryManager memoryManager)
	{
		this.manager = memoryManager;
	}

	@Override
	protected Void doInBackground(File... args)
	{
		File folder;
		// A file argument stands for its containing folder, so picking any file in a folder loads
		// all of its CSV siblings.
		if (args[0].isDirectory())
			folder = args[0];
		else
			folder = args[0].getParentFile();

		// A folder that is gone or unreadable lists nothing, and the load finishes empty.
		File[] files = folder.listFiles();
		if (files != null)
			for (File f : files)
				if (f.getName().toLowerCase(Locale.getDefault()).endsWith(".csv"))
				{
					Measurement m = new Measurement(manager.memories.size(), f, manager.memories.size(), manager.memSize);
					if (manager.disableMulti)
						m.setImported(false);

					if (manager.draftsRecovery)
						m.setNote(f.getAbsolutePath());

					manager.memories.add(m);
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
		manager.draftsRecovery = false;

		// Hide progress bar
		if ((manager.progressDialog != null) && manager.progressDialog.isShowing())
			manager.progressDialog.dismiss();

		// The list is appended to and never cleared, so entries from earlier loads also count
		// toward the success message.
		if (manager.memories.size() > 0)
		{
			manager.showToast(manager.getString(R.string.mem_OkFolder));
			manager.bindList();
		}
		else
			manager.showToast(manager.getString(R.string.mem_NoFolder));
	}

	@Override
	protected void onPreExecute()
	{
		manager.progressDialog = ReflectometryUtils.createProgressDialog(manager, manager.getString(R.string.mem_LoadFolder), true);
		manager.progressDialog.show();
	}
}
