/*
 * Collects exactly one packet of service.sequence bytes, polling every millisecond while started
 * stays true, and sends it as incomingData with code 1. After a second without data it reports
 * result 3 once, and when data resumes it reports result 4. The active flag stops either report
 * from repeating.
 */
package com.welmetra.digitalr.truck.bluetooth;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

class DataReaderThread extends Thread {
	final BluetoothService service;

	DataReaderThread(BluetoothService bluetoothService) {
		service = bluetoothService;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[service.sequence];
		int size = 0, read = 0;
		long time = System.currentTimeMillis();
		
		while (true) {
			SystemClock.sleep(1);
			if (!service.started)
				return;
			try {
				if (service.inputStream.available() > 0) {
					if (service.active) {
						service.sendResult(4);
						service.active = false;
					}
					time = System.currentTimeMillis();
					byte[] data = new byte[service.sequence];
					// Asks for at most the bytes still missing, so size never passes sequence.
					read = service.inputStream.read(data, 0, service.sequence - size);
					if (read > 0) {
						for (int b = 0; b < read; b++)
							buffer[b + size] = data[b];
						size += read;
					}
				}
				// no data for a second: report the stall once
				else if (System.currentTimeMillis() - time >= 1000 && !service.active) {
					service.active = true;
					service.sendResult(3);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				service.started = false;
				service.enabled = false;
				service.reset();
				return;
			}
			// Clearing started makes the next loop pass return, so the packet is sent once.
			if (size == service.sequence) {
				service.started = false;
				try {
					service.pendingIntent.send(service.getApplicationContext(), 1, new Intent().putExtra("incomingData", buffer));
				} catch (PendingIntent.CanceledException c) {
					service.enabled = false;
					c.printStackTrace();
				}
			}
		}
	}
}
