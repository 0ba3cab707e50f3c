package com.welmetra.digitalr.truck;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

// Defines the probe length based on user input
class ProbeLengthListener implements DialogInterface.OnClickListener {

    final ChartActivity activity;
	private final EditText lengthInput;

	ProbeLengthListener(ChartActivity activity, EditText lengthInput) {
        this.activity = activity;
        this.lengthInput = lengthInput;
	}

	@Override
	public void onClick(DialogInterface master, int which) {
		// The typed length sets where the cable starts in the reflectometry.
		activity.reflectometry.setProbeLength(ReflectometryUtils.parseTextFloat(lengthInput));
		// The parsed text is stored together with the current reflectometry offset; the field
		// starts at "0".
		activity.session.setProbeLength(
				ReflectometryUtils.parseTextFloat(lengthInput),
				activity.reflectometry.offset);
		master.dismiss();
	}
}
