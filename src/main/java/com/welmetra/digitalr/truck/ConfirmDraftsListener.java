/*
 * Handles the answer to the drafts prompt: it turns the prompt off, closes the dialog and opens
 * the memory manager in recovery mode with the session results.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;
import android.content.Intent;

class ConfirmDraftsListener implements DialogInterface.OnClickListener
{
	final CampaignPermanent campaign;
	
	ConfirmDraftsListener(CampaignPermanent campaign)
	{
		this.campaign = campaign;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// do not ask again
		campaign.session.setDraftsPrompt(false);
		
		// discard current dialog
		dialog.dismiss();
		
		// go to memory manager
		campaign.startActivityForResult(
				new Intent(campaign, MemoryManager.class).putExtra("draftsRecovery", true)
						.putParcelableArrayListExtra("bigMem", campaign.session.resultsList)
						.putExtra("memSize", campaign.settings.getN() * campaign.settings.getK())
						.putExtra("unitStep", campaign.getUnitStep()),
				6);
		// Set after the launch, so the flag is up by the time the memory manager's result comes
		// back.
		campaign.session.setRecoveryPending(true);
	}
}
