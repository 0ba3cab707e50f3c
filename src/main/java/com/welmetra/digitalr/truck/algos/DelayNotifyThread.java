/*
 * Waits one second on its own thread and then sends callback code 1 through the owner's
 * PendingIntent, without touching any sample data.
 */
package com.welmetra.digitalr.truck.algos;

import android.app.PendingIntent;
import android.os.SystemClock;

class DelayNotifyThread extends Thread {
	final SweepReflectometry owner;

	DelayNotifyThread(SweepReflectometry sweepReflectometry) {
		owner = sweepReflectometry;
	}

	@Override
	public void run() {
		SystemClock.sleep(1000);
		try {
			owner.callback.send(1);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
}
