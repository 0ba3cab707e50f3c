/*
 * While sending is set, assembles consecutive packets of sequence bytes and forwards each full one
 * as incomingData with code 1. The disconnect receiver listens for ACL disconnects meanwhile, and
 * an exception clears enabled and ends the loop.
 */
package com.welmetra.digitalr.truck.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

class StreamReaderThread extends Thread {
	final BluetoothService service;

	StreamReaderThread(BluetoothService bluetoothService) {
		service = bluetoothService;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[service.sequence];
		int size = 0;
		
		service.registerReceiver(service.disconnectReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		while (service.sending) {
			try {
				if (service.inputStream.available() > 0) {
					int read = service.inputStream.read(buffer, size, service.sequence - size);
					if (size + read == service.sequence) {
						// With overflow checking on, input still waiting after a full packet leads
						// to result 5. After 225 ms the pending input is drained, and that packet
						// is not forwarded.
						if (service.running && service.inputStream.available() > 0) {
							service.sendResult(5);
							SystemClock.sleep(225);
							service.onStateChanged();
						}
						else {
							if (service.sending)
								service.pendingIntent.send(service.getApplicationContext(), 1, new Intent().putExtra("incomingData", buffer));
						}
						// Each packet starts in a new buffer at offset zero.
						buffer = new byte[service.sequence];
						size = 0;
					}
					else
						size += read;
				}
				else
					SystemClock.sleep(1);
			}
			catch (Exception e) {
				e.printStackTrace();
				service.enabled = false;
				break;
			}
		}
		service.unregisterReceiver(service.disconnectReceiver);
	}
}
