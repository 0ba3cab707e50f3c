package com.welmetra.digitalr.truck;

import android.content.DialogInterface;

import com.welmetra.digitalr.truck.classes.Settings;

// Sets the units accordingly and reacts depending on the context of the application
class UnitsChoiceListener implements DialogInterface.OnClickListener {
    final ChartActivity activity;
	UnitsChoiceListener(ChartActivity activity) {
        this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface master, int which) {
		// which indexes Settings.Units.values(), so the dialog item order must match the enum.
		activity.session.setUnits(Settings.Units.values()[which]);
		// In landscape the chart is rebuilt with the full range; otherwise connectUsb handles the
		// change.
		if (activity.isLandscape()) {
			activity.resetData();
			activity.updateChart(true, false);
			activity.reloadUnits();
		} else {
			activity.connectUsb();
		}
		master.dismiss();
	}
}
