package com.welmetra.digitalr.truck;

import android.content.DialogInterface;

import java.io.File;

/**
 * Confirm handler for clearing stored drafts: it clears the pending-drafts flag, closes the
 * dialog, then deletes the folder's entries.
 */
class ClearFilesClickListener implements DialogInterface.OnClickListener
{
	final CampaignPermanent permanent;
	
	private final File folder;

	ClearFilesClickListener(CampaignPermanent campaignPermanent, File path)
	{
		this.permanent = campaignPermanent;
		
		folder = path;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		permanent.settings.setDraftsPending(false);
		
		dialog.dismiss();
		File[] existingFiles = folder.listFiles();
		// Only direct entries are deleted, and failures are not checked; File.delete leaves a
		// non-empty subfolder in place. A folder that is gone or unreadable lists nothing.
		if (existingFiles != null)
			for (File fil : existingFiles)
				fil.delete();
	}          
}
