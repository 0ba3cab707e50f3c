/*
 * Runs when the signal-choice dialog from ChartActivity.chooseProbeSignal is dismissed without a
 * pick.
 */
package com.welmetra.digitalr.truck;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;

class SignalCancelListener implements DialogInterface.OnCancelListener {
	private final PendingIntent signalIntent;
	private final Context context;

	SignalCancelListener(PendingIntent signalIntent, Context context) {
		this.signalIntent = signalIntent;
		this.context = context;
	}

	@Override
	public void onCancel(DialogInterface master) {
		try {
			// Code 55 with no intent data sets this path apart from the code 5 that
			// SignalChoiceListener sends with a signal.
			signalIntent.send(context, 55, null);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

}
