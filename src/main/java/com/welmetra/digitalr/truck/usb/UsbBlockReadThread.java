/*
 * Collects exactly one block of service.sequence bytes from the port, polling once per
 * millisecond, then delivers it through the service's pending intent under "incomingData". It runs
 * only while service.started is true, and a port error clears both flags and resets the service.
 */
package com.welmetra.digitalr.truck.usb;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

class UsbBlockReadThread extends Thread{
	
	final UsbService service;
	
	UsbBlockReadThread(UsbService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		byte[] data = new byte[service.sequence];
		int n = 0;

		while(true){

			SystemClock.sleep(1);

			if(!service.started)
				return;

			try {		

				// Capping at the bytes still missing keeps data from overflowing; any extra queued
				// bytes are left unread in the port.
				int av = Math.min(service.port.getQueueStatus(), service.sequence - n);

				if(av > 0){

					byte[] buffer = new byte[service.sequence];
					service.port.read(buffer, av);

					for (int i = 0; i < av; i++)
						data[i + n] = buffer[i];

					n += av;								
				}

			} catch (Exception e) {
				e.printStackTrace();

				service.started = false;
				service.enabled = false;
				service.reset();
				return;
			}

			if(n == service.sequence){							

				// Clearing started makes the next pass of the loop return, so each start delivers
				// one block.
				service.started = false;

				try {
					service.pendingIntent.send(
							service.getApplicationContext(), 1, 
							new Intent().putExtra("incomingData", data));
				} catch (PendingIntent.CanceledException e) {
					service.enabled = false;
					e.printStackTrace();
				}
			}
		}				
	}
}
