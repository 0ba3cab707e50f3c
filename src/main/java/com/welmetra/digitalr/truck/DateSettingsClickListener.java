/*
 * Closes the dialog and opens the system date settings screen under request code 12, so the splash
 * screen gets a result when the user returns.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;
import android.content.Intent;

class DateSettingsClickListener implements DialogInterface.OnClickListener {
    final SplashScreen splashScreen;

    DateSettingsClickListener(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.splashScreen.startActivityForResult(new Intent("android.settings.DATE_SETTINGS"), 12);
    }
}
