package com.welmetra.digitalr.truck;

import android.content.Intent;

class SplashFinishTask implements Runnable {
    final SplashScreen splashScreen;

    SplashFinishTask(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    /**
     * The splash always finishes. MainActivity starts only when backPressed is false.
     */
    public void run() {
        this.splashScreen.finish();
        if(!this.splashScreen.backPressed) {
            this.splashScreen.startActivity(new Intent(this.splashScreen, MainActivity.class));
        }

    }
}
