package com.welmetra.digitalr.truck.usb;

import android.content.Intent;
import android.os.SystemClock;

class UsbPollReadThread extends Thread{
	
	final UsbService service;
	
	UsbPollReadThread(UsbService service) {
		this.service = service;
	}
	
	@Override
	public void run() {

		// Loops while flushing is set, polling every 1 ms.
		while(service.flushing){

			SystemClock.sleep(1);

			try {
				int available = service.port.getQueueStatus();

				if(available > 0){
					byte[] buffer = new byte[service.sequence];
					// The read asks for sequence bytes, not available. Only buffer[0] is delivered, as a
					// single byte extra rather than an array.
					service.port.read(buffer, service.sequence);

					service.pendingIntent.send(service.getApplicationContext(), 1, 
							new Intent().putExtra("incomingData", buffer[0]));
				}

			} catch (Exception e) {					
				e.printStackTrace();		

				service.enabled = false;
				break;
			}	

		}	
	}
}
