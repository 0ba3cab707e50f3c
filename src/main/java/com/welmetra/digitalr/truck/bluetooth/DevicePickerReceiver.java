/*
 * Handles a selection from the system Bluetooth device picker. It unregisters itself, remembers
 * the device, and asks the ConnectionActivity to connect BluetoothService only when the device
 * name starts with TRUCK. Otherwise it asks the activity to show the invalid-device message.
 */
package com.welmetra.digitalr.truck.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmetra.digitalr.truck.ConnectionActivity;

public class DevicePickerReceiver extends BroadcastReceiver {
	
	private BluetoothDevice selectedDevice;
	private ConnectionActivity listener;

	public DevicePickerReceiver(ConnectionActivity connectionActivity) {
		listener = connectionActivity;
	}

	public BluetoothDevice getSelectedDevice() {
		return selectedDevice;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.bluetooth.devicepicker.action.DEVICE_SELECTED".equals(intent.getAction())) {
            context.unregisterReceiver(this);
            selectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A device with a null name is treated as invalid.
            if (selectedDevice.getName() != null && selectedDevice.getName().startsWith("TRUCK"))
            	listener.connectService(BluetoothService.class, selectedDevice);
            else
            	listener.showInvalidDevice();
    	}
	}
}
