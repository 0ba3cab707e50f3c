/*
 * Stores the length typed into the dialog in the session, and turns on cable mode when that length
 * is positive.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

class SampleLengthListener implements DialogInterface.OnClickListener
{
	final CampaignPermanent campaign;
	private final EditText nameInput;
	
	SampleLengthListener(CampaignPermanent campaign, EditText nameInput)
	{
		this.campaign = campaign;
		this.nameInput = nameInput;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		float length = ReflectometryUtils.parseTextFloat(nameInput);
		// The parsed value is stored even when it is zero or negative.
		campaign.session.setCableLength(length);
		
		// switch to cable mode if a length is set
		if (campaign.session.getCableLength() > 0f)
			campaign.session.setCableMode(true);
		
		// dismiss dialog
		dialog.dismiss();
	}
}
