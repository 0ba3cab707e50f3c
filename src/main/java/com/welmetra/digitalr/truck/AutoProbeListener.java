package com.welmetra.digitalr.truck;

import android.content.DialogInterface;

// Sets the application to estimate the probe length automatically
class AutoProbeListener implements DialogInterface.OnClickListener {

    final ChartActivity activity;

    AutoProbeListener(ChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface master, int which) {
        // Only the auto flag is set here; no length is stored.
        activity.session.setAutoProbe(true);
        master.dismiss();
    }
}
