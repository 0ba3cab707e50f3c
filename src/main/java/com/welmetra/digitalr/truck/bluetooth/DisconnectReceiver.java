package com.welmetra.digitalr.truck.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the reader threads for ACTION_ACL_DISCONNECTED. When the connected device drops,
 * the service is reset and reports result 2, the same failure a broken connect gives.
 */
class DisconnectReceiver extends BroadcastReceiver {
	final BluetoothService service;

	DisconnectReceiver(BluetoothService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BluetoothDevice lost = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (lost != null && lost.equals(service.device)) {
			service.reset();
			service.sendResult(2);
		}
	}
}
