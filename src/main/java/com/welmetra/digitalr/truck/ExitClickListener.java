/*
 * Closes the chart activity when the dialog button is pressed.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener
{
	final ChartActivity activity;
	
	ExitClickListener(ChartActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
