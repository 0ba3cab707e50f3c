/*
 * While flushing is set, reads any available input into a packet-sized buffer and forwards only
 * its first byte as incomingData with code 1. The disconnect receiver listens for ACL disconnects
 * for the life of the loop. An exception clears enabled and ends the loop.
 */
package com.welmetra.digitalr.truck.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

class PacketReaderThread extends Thread {
	final BluetoothService service;

	PacketReaderThread(BluetoothService bluetoothService) {
		service = bluetoothService;
	}

	@Override
	public void run() {
		service.registerReceiver(service.disconnectReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		
		while (service.flushing) {
			SystemClock.sleep(1);
			try {
				if (service.inputStream.available() > 0) {
					byte[] buffer = new byte[service.sequence];
					service.inputStream.read(buffer, 0, service.sequence);
					service.pendingIntent.send(service.getApplicationContext(), 1, new Intent().putExtra("incomingData", buffer[0]));
					
				}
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
