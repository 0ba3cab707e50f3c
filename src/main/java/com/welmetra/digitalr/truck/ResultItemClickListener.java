/*
 * Opens a dialog with the peak, echo, sharpness and coupling percentages of a tapped result row.
 */
package com.welmetra.digitalr.truck;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.welmetra.digitalr.truck.classes.Reflection;

class ResultItemClickListener implements AdapterView.OnItemClickListener
{
	final CampaignPermanent campaign;
	
	ResultItemClickListener(CampaignPermanent campaign)
	{
		this.campaign = campaign;
	}
	
	@Override
	public void onItemClick(AdapterView<?> list, View v, int pos, long id)
	{
		// Position 0 has no entry in results. Each later row maps one back, so row 1 shows
		// results[0].
		if (pos > 0)
		{
			Reflection theEvent = campaign.results[pos - 1];
			
			AlertDialog.Builder dlg = new AlertDialog.Builder(campaign);
			// The four values are each followed by a percent sign. The OK button has no listener
			// and only closes the dialog.
			dlg.setTitle(campaign.getString(R.string.conf_Title)).setIcon(R.drawable.ic_infos)
					.setMessage(campaign.getString(R.string.conf_Peak)
							+ theEvent.getAmplitudePercent()
							+ "%\n"
							+ campaign.getString(R.string.conf_Echo)
							+ theEvent.getScalePercent()
							+ "%\n"
							+ campaign.getString(R.string.conf_Sharp)
							+ theEvent.getWeightPercent()
							+ "%\n"
							+ campaign.getString(R.string.conf_Coupling)
							+ theEvent.getConfidencePercent() + "%")
					.setPositiveButton(campaign.getString(R.string.dialog_Ok), null).show();
		}
	}
}
