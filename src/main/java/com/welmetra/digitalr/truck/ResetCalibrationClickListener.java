/*
 * Dialog button handler that dismisses the dialog, has CableManager clone the default cable with
 * the given speed, then makes the campaign reload its cable after that change.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;

class ResetCalibrationClickListener implements DialogInterface.OnClickListener
{
	final CampaignPermanent permanent;
	
	private final float speed;

	ResetCalibrationClickListener(CampaignPermanent campaignPermanent, float speed)
	{
		this.permanent = campaignPermanent;
		
		this.speed = speed;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		CableManager.cloneDefaultCable(permanent, speed);
		permanent.reloadCable();
	}          
}
