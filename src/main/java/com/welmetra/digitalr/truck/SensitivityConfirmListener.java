/*
 * Confirms the sensitivity dialog by saving the slider value as the session percent, then fires
 * the caller's pending intent with code 4.
 */
package com.welmetra.digitalr.truck;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.widget.SeekBar;

// Closes the Sensitivity Dialog box and continues the execution
class SensitivityConfirmListener implements DialogInterface.OnClickListener {

    final ChartActivity activity;
	private final SeekBar seekBar;
	private final PendingIntent pendingIntent;

	SensitivityConfirmListener(ChartActivity activity, SeekBar seekBar, PendingIntent optionalIntent) {
        this.activity = activity;
        this.seekBar = seekBar;
		this.pendingIntent = optionalIntent;
	}

	@Override
	public void onClick(DialogInterface master, int which) {
		// Clamps to 1..99, the same range SensitivityListener shows on the label, so a progress of
		// 0 is stored as 1.
		activity.session.setPercent(Math.max(Math.min(seekBar.getProgress(), 99), 1));
		try {
			pendingIntent.send(4);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
}
