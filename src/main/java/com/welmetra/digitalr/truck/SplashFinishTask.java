package com.welmetra.digitalr.truck;

import android.content.Intent;

class SplashFinishTask implements Runnable {
    final SplashScreen splashScreen;

    SplashFinishTask(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    /**
     * The splash always finishes. MainActivity starts only when aborted is false.
     */
    public void run() {
        this.splashScreen.finish();
        if(!this.splashScreen.aborted) {
            this.splashScreen.startActivity(new Intent(this.splashScreen, MainActivity.class));
        }

    }
}
