/*
 * Handles a pick in the signal-choice dialog by recording the row in the session, sending the
 * pending intent with code 5 and the picked SignalItem as "probeSig", then closing the dialog.
 */
package com.welmetra.digitalr.truck;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.welmetra.digitalr.truck.classes.MeasurementState;

import java.io.Serializable;
import java.util.ArrayList;

// Sets the signal according to the chosen option and resends the message
class SignalChoiceListener implements DialogInterface.OnClickListener {

	private final MeasurementState session;
	private final PendingIntent signalIntent;
	private final Context context;
	/**
	 * Holds the same list, in the same order, whose titles fill the dialog, so the clicked index
	 * maps to its item.
	 */
	private final ArrayList signals;

	SignalChoiceListener(MeasurementState session, PendingIntent signalIntent,
                         Context context, ArrayList storedSignals) {
		this.session = session;
		this.signalIntent = signalIntent;
		this.context = context;
		this.signals = storedSignals;
	}

	@Override
	public void onClick(DialogInterface master, int which) {
		// The session may be null if chooseProbeSignal got none, and the signal is still sent.
		if (session != null) {
			session.setSelectedIndex(which);
		}
		try {
			signalIntent
					.send(context, 5,
							new Intent().putExtra("probeSig",
                                    (Serializable) signals.get(which)));
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
		master.dismiss();
	}
}
