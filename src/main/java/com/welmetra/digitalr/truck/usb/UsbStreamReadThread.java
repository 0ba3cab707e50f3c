/*
 * Streams fixed-size blocks while service.sending is true, copying every queued byte and emitting
 * a block each time service.sequence bytes have built up; leftover bytes carry into the next
 * block.
 */
package com.welmetra.digitalr.truck.usb;

import android.content.Intent;
import android.os.SystemClock;

class UsbStreamReadThread extends Thread{
	
	final UsbService service;
	
	UsbStreamReadThread(UsbService service) {
		this.service = service;
	}
	
	@Override
	public void run() {

		int n = 0, available;
		byte[] data = new byte[service.sequence];

		while(service.sending){	

			try { 

				available = service.port.getQueueStatus();

				if(available > 0){

					byte[] buffer = new byte[available];
					service.port.read(buffer, available);

					for (int i = 0; i < available; i++) {
						data[n++] = buffer[i];

						if(n == service.sequence){

							// Sending is checked again so that a block completed after a stop is
							// dropped; with sequence 8192, a 10000-byte read sends one block and
							// keeps 1808 bytes.
							if(service.sending)
								service.pendingIntent.send(
										service.getApplicationContext(), 1,
										new Intent().putExtra("incomingData", data));

							// A new array is needed because the one just sent is now held by the
							// intent.
							data = new byte[service.sequence];
							n = 0;
						}
					}
				}

				else
					SystemClock.sleep(1);

			} catch (Exception e1) {
				e1.printStackTrace();

				service.enabled = false;
				break;
			}
		}	

	}	
}
