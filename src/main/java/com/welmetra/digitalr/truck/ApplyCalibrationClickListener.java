/*
 * Dialog button handler that dismisses the dialog, stores the given speed as the default velocity
 * through CableManager, then makes the campaign reload its cable after that change.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;

class ApplyCalibrationClickListener implements DialogInterface.OnClickListener
{
	final CampaignPermanent permanent;
	
	private final float speed;

	ApplyCalibrationClickListener(CampaignPermanent campaignPermanent, float speed)
	{
		this.permanent = campaignPermanent;
		
		this.speed = speed;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		CableManager.setDefaultVelocity(permanent, speed);
		permanent.reloadCable();
	}          
}
