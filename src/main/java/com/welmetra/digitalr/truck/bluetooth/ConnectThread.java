/*
 * Performs the blocking socket connect off the calling thread, then sets enabled and reports
 * result 0, or reports result 2 if connect throws.
 */
package com.welmetra.digitalr.truck.bluetooth;

import java.io.IOException;

class ConnectThread extends Thread {
	final BluetoothService service;

	ConnectThread(BluetoothService bluetoothService) {
		service = bluetoothService;
	}

	@Override
	public void run() {
		try {
			service.socket.connect();
			service.enabled = true;
			service.sendResult(0);
        } catch (IOException e) {
            e.printStackTrace();
            service.sendResult(2);
        }
	}
}
