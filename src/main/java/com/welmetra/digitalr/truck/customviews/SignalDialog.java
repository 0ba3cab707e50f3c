/*
 * Wraps the probe signal chooser so it can be started for a result. The result defaults to
 * RESULT_CANCELED, the chooser is launched with a pending result, and this activity finishes as
 * soon as any result returns. Only result code 5 for this request replaces the default with
 * RESULT_OK and the returned data.
 */
package com.welmetra.digitalr.truck.customviews;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.welmetra.digitalr.truck.ChartActivity;
import com.welmetra.digitalr.truck.classes.SignalItem;

/**
 * This activity used when loading dialog to chose a signal
 */
public class SignalDialog extends Activity {

	private static final int CHOOSE_SIGNAL = 11;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHOOSE_SIGNAL && resultCode == 5) {
			setResult(Activity.RESULT_OK, data);
		}
		finish();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(Activity.RESULT_CANCELED, getIntent());
		ChartActivity.chooseProbeSignal(this, createPendingResult(CHOOSE_SIGNAL, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT), null);
		// Without stored signals no choice can come back.
		if (SignalItem.readSignals(this).isEmpty())
			finish();
	}
}
