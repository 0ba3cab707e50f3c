/*
 * Drives a device through the D2xx library for the cable service: onStartCommand reads the
 * callback intent, block size and baud rate, builds the device list and hands opening to
 * UsbOpenThread. The package-private deviceManager, baudRate and port are shared with the reader
 * threads. Each CableService hook starts a different reader: one block, a continuous stream, or
 * polling during a flush.
 */
package com.welmetra.digitalr.truck.usb;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;
import com.welmetra.digitalr.truck.CableService;

public class UsbService extends CableService{

	D2xxManager deviceManager;
	int baudRate;
	FT_Device port;
	
	@Override
	protected void onStarted() {	
		new UsbBlockReadThread(this).start();
	}

	@Override
	public void writeByte(int data) {
		try {
			byte[] dataBytes = new byte[]{(byte)data};
			port.write(dataBytes, 1);
		} catch (Exception e) {
			// A failed write only clears enabled; port stays assigned, so isReady still returns
			// true.
			enabled = false;
			e.printStackTrace();
		}		
	}

	@Override
	public void writeBytes(byte[] data, boolean flushReadBuffer) {
		try {
			port.write(data, data.length);
			// With flushReadBuffer set, the call blocks an extra 100 ms after writing.
			if(flushReadBuffer)
				SystemClock.sleep(100L);
		} catch (Exception e) {
			enabled = false;
			e.printStackTrace();
		}	
	}

	@Override
	protected void onSendingStarted() {
		new UsbStreamReadThread(this).start();
	}

	@Override
	protected void onFlushing() {
		new UsbPollReadThread(this).start();		
	}

	@Override
	public void reset() {	
		try {
			enabled = false;
			port.close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	protected void onStateChanged() {
		port.purge((byte) 0x01);
	}
	
	@Override
	public boolean isReady() {	
		// True once the open thread has assigned port, even before its configuration finishes.
		return port != null;
	}

	@Override
	public String getDescription() {	
		return "USB";
	}
	
	protected void startDeviceOpen(){
		new UsbOpenThread(this).start();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		pendingIntent = (PendingIntent) intent.getParcelableExtra("callBack");
		// Without these extras, the block size is 8192 bytes and the baud rate is 230400.
		sequence = intent.getIntExtra("sizeData", 8192);
		
		baudRate = intent.getIntExtra("baudRate", 230400);
		
		try {
			deviceManager = D2xxManager.getInstance(getApplicationContext());
			deviceManager.createDeviceInfoList(getApplicationContext());
		} catch (Throwable e) {
			e.printStackTrace();
			// Reports failure with the same code 2 that the open thread uses.
			sendResult(2);
			return START_NOT_STICKY;
		}
		
		resetFlags();
		startDeviceOpen();	
		
		return START_NOT_STICKY;
	}
}
