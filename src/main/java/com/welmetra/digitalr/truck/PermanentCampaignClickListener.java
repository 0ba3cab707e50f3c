/*
 * Positive-button handler of the campaign choice dialog. It dismisses the dialog and opens
 * CampaignPermanent through the menu's activity, with PERMANENT as the campaignType extra.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;
import android.content.Intent;

import com.welmetra.digitalr.truck.classes.Retainer;

class PermanentCampaignClickListener implements DialogInterface.OnClickListener
{
	final MainMenuItemClickListener menuListener;

	PermanentCampaignClickListener(MainMenuItemClickListener menuListener)
	{
		this.menuListener = menuListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		menuListener.activity.startActivity(new Intent(menuListener.activity, CampaignPermanent.class).putExtra("campaignType",
				Retainer.CampaignType.PERMANENT));
	}
}
