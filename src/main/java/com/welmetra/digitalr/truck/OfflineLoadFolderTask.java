/*
 * Collects every .csv file of a folder into measurements on a background thread and hands them to
 * CampaignPermanent as an offline import. Each measurement's size is the settings' getN() times
 * getK(). onPostExecute dismisses the progress dialog and starts the campaign only if something
 * was found. It finishes the offline activity in both cases.
 */
package com.welmetra.digitalr.truck;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welmetra.digitalr.truck.classes.Measurement;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

class OfflineLoadFolderTask extends AsyncTask<File, Void, Void>
{
	final OfflineMode activity;
	
	/**
	 * Held by the task rather than the activity, so only files found in this run reach the
	 * campaign.
	 */
	private ArrayList<Measurement> entries;

	OfflineLoadFolderTask(OfflineMode offlineMode)
	{
		entries = new ArrayList<Measurement>();
		this.activity = offlineMode;
	}

	@Override
	protected Void doInBackground(File... args)
	{
		File folder;
		// A file argument stands for its parent folder, as in LoadMemoryFolderTask.
		if (args[0].isDirectory())
			folder = args[0];
		else
			folder = args[0].getParentFile();

		for (File f : folder.listFiles())
			if (f.getName().toLowerCase(Locale.getDefault()).endsWith(".csv"))
				entries.add(new Measurement(entries.size(), f, entries.size(),
						activity.settings.getN() * activity.settings.getK()));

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
		if (activity.progressDialog != null && activity.progressDialog.isShowing())
			activity.progressDialog.dismiss();

		if (entries.size() > 0)
		{
			Toast.makeText(activity, activity.getString(R.string.mem_OkFolder), Toast.LENGTH_SHORT).show();

			// Perform import
			activity.startActivity(new Intent(activity, CampaignPermanent.class)
					.putExtra("offline", true)
					.putParcelableArrayListExtra("bigMemOffline", entries));
		}
		else
			Toast.makeText(activity, activity.getString(R.string.mem_NoFolder), Toast.LENGTH_SHORT).show();
		
		activity.finish();
	}

	@Override
	protected void onPreExecute()
	{
		activity.progressDialog = ReflectometryUtils.createProgressDialog(activity, activity.getString(R.string.mem_LoadFolder));
		
		activity.progressDialog.show();
	}
}
