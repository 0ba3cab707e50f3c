package com.welmetra.digitalr.truck;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Completes "Restart Bluetooth": the menu switches the adapter off, and once it reports off this
 * switches it back on. Registered only while the settings screen is resumed.
 */
class BluetoothStateReceiver extends BroadcastReceiver {
	final SettingsActivity activity;

	BluetoothStateReceiver(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF)
			activity.setBluetoothEnabled(true);
	}
}
