/*
 * Runs the Bluetooth link to the instrument as a CableService. onStartCommand reads the callback,
 * packet size, device and overflow-check flag from the intent, opens an RFCOMM socket and hands
 * the blocking connect to ConnectThread. Reader threads started from the base class hooks then
 * share inputStream: DataReaderThread for a single packet, StreamReaderThread for continuous
 * packets and PacketReaderThread while flushing. Any IO failure clears enabled.
 */
package com.welmetra.digitalr.truck.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.SystemClock;

import com.welmetra.digitalr.truck.CableService;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothService extends CableService {
	BluetoothDevice device;
	BluetoothSocket socket;
	BufferedInputStream inputStream;
	private OutputStream outputStream;
	BroadcastReceiver disconnectReceiver;
	
	@Override
	protected void onStarted() {
		Thread readerThread = new DataReaderThread(this);
        readerThread.start();
	}
	
	@Override
	public void writeByte(int command) {
		try {
			outputStream.write(command);
			outputStream.flush();
	    } catch (IOException e) {
	    	enabled = false;
	    	e.printStackTrace();
	    }
	}
	
	@Override
	public void writeBytes(byte[] command, boolean flush) {
		try {
			outputStream.write(command);
			// With flush set, the write is followed by 100 ms pauses before and after flushing;
			// without it, the write is flushed at once.
			if (flush)
				SystemClock.sleep(100);
			outputStream.flush();
			if (flush)
				SystemClock.sleep(100);
		} catch (IOException e) {
			enabled = false;
	    	e.printStackTrace();
		}
	}
	
	@Override
	protected void onSendingStarted() {
		Thread readerThread = new StreamReaderThread(this);
        readerThread.start();
	}
	
	@Override
	protected void onFlushing() {
		Thread readerThread = new PacketReaderThread(this);
        readerThread.start();
	}
	
	@Override
	public void reset() {
		try {
			enabled = false;
			// If one close throws, the closes after it are skipped.
			inputStream.close();
			outputStream.close();
			socket.close();
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	@Override
	protected void onStateChanged() {
		try {
			// Discards pending input in chunks of up to one packet until none is available.
			// StreamReaderThread calls this after reporting result 5.
			byte[] buffer = new byte[sequence];
			while (inputStream.available() > 0)
				inputStream.read(buffer, 0, sequence);
		} catch (Exception e) {
			e.printStackTrace();
			enabled = false;
		}
	}
	
	@Override
	public boolean isReady() {
		// Reports ready once onStartCommand has stored a device; the socket's connection state is
		// not checked.
		return device != null;
	}
	
	@Override
	public String getDescription() {
		return device.getName();
	}
	
	protected void connectSocket() {
		Thread connectThread = new ConnectThread(this);
        connectThread.start();
	}
	
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		pendingIntent = intent.getParcelableExtra("callBack");
		// sizeData is the packet size in bytes, 8192 by default, and the input buffer holds eight
		// packets.
		sequence = intent.getIntExtra("sizeData", 8192);
		device = intent.getParcelableExtra("deviceID");
		// running carries the overflowCheck flag that StreamReaderThread tests after each full
		// packet.
		running = intent.getBooleanExtra("overflowCheck", false);
		
		try {
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			// Serial Port Profile UUID
			socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			inputStream = new BufferedInputStream(socket.getInputStream(), sequence * 8);
			outputStream = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			// Result 2 reports failure; ConnectThread also sends 2 when connect fails. Without a
			// socket there is nothing to connect.
			sendResult(2);
			return START_NOT_STICKY;
		}
		disconnectReceiver = new DisconnectReceiver(this);
		resetFlags();
		connectSocket();
		return START_NOT_STICKY;
	}
}
