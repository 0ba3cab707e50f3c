/*
 * On confirmation, closes the dialog, takes a new reference, then toggles measuring.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;

class IntermittentResetListener implements DialogInterface.OnClickListener
{
	final CampaignIntermittent campaign;
	
	IntermittentResetListener(CampaignIntermittent campaign)
	{
		this.campaign = campaign;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// The reference is taken before the measure toggle, so the toggled run uses the new
		// reference.
		campaign.takeReference();
		campaign.toggleMeasure();
	}
}
