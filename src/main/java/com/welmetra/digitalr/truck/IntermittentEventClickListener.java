/*
 * Shows an analysis dialog for a tapped event in the intermittent campaign list. The value and
 * reflection details are converted with the session units and the campaign's velocity factor,
 * resolution and scale factor.
 */
package com.welmetra.digitalr.truck;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.welmetra.digitalr.truck.classes.MeasurementResult;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.util.Locale;

class IntermittentEventClickListener implements AdapterView.OnItemClickListener
{
	final CampaignIntermittent campaign;
	
	IntermittentEventClickListener(CampaignIntermittent campaign)
	{
		this.campaign = campaign;
	}
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int pos, long id)
	{
		// The list position indexes session.messages directly, so the list and the events must stay
		// in the same order.
		MeasurementResult theEvent = campaign.session.messages.get(pos);
		
		// Events without reflections get no dialog at all, so the tap does nothing.
		if (theEvent.hasReflections())
		{
			// The units label is built once and used twice: after the event value and inside the
			// reflection description.
			String valueUnits = ReflectometryUtils.getUnitsLabel(campaign, campaign.session.getUnits(), false);
			AlertDialog.Builder dlg = new AlertDialog.Builder(campaign);
			
			// The value is formatted in the device locale with two decimals, so 12.345 shows as
			// "12.35" (or "12,35" in a comma locale). A null button listener means OK only closes
			// the dialog.
			dlg.setTitle(campaign.getString(R.string.lvw_analysis)).setIcon(R.drawable.ic_infos)
					.setMessage(campaign.getString(R.string.def_Event)
							+ String.format(Locale.getDefault(), "%1.2f", theEvent.getConvertedValue(campaign.session.getUnits(),
									campaign.velocityFactor, campaign.resolution, campaign.scaleFactor))
							+ valueUnits + campaign.getString(R.string.def_EventDetail)
							+ theEvent.describeReflections(campaign, campaign.session.getUnits(), valueUnits,
									campaign.velocityFactor, campaign.resolution, campaign.scaleFactor))
					.setPositiveButton(campaign.getString(R.string.dialog_Ok), null).show();
		}
	}
}
