/*
 * Fills a list preference with bonded Bluetooth devices whose name starts with TRUCK, showing each
 * name and storing its address as the value. The list is built once in the constructor; with no
 * Bluetooth adapter, both entry arrays are empty.
 */
package com.welmetra.digitalr.truck.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothDevicePreference extends ListPreference {

	public BluetoothDevicePreference(Context context) {
        this(context, null);
    }
	
	public BluetoothDevicePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		ArrayList<String> deviceNames = new ArrayList<String>();
		ArrayList<String> deviceAddresses = new ArrayList<String>();
		
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
			for (BluetoothDevice bondedDevice : bondedDevices) {
				// A device whose name is not known yet is left out.
				if (bondedDevice.getName() != null && bondedDevice.getName().startsWith("TRUCK")) {
					deviceNames.add(bondedDevice.getName());
					deviceAddresses.add(bondedDevice.getAddress());
				}
			}
		}
		
		// Names and addresses are appended in pairs, so the entry at each index matches the value
		// at the same index.
		setEntries(deviceNames.toArray(new CharSequence[deviceNames.size()]));
		setEntryValues(deviceAddresses.toArray(new CharSequence[deviceAddresses.size()]));
	}
}
