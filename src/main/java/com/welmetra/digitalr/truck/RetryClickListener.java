package com.welmetra.digitalr.truck;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final SplashScreen splashScreen;

    RetryClickListener(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Dismisses first, then runs the log check again to retry.
        this.splashScreen.checkActivityLog();
    }
}
