package com.welmetra.digitalr.truck.usb;

class UsbOpenThread extends Thread{

	final UsbService service;

	UsbOpenThread(UsbService service) {
		this.service = service;
	}

	@Override
	public void run() {
		
		// Opening and configuring run off the caller's thread. sendResult gets 0 only when
		// port.isOpen() returns true, and 2 on false or on any exception.
		try{	
			service.port = service.deviceManager.openByIndex(service.getApplicationContext(), 0);
			service.port.setLatencyTimer((byte) -1);

			service.port.setBitMode((byte) 0, (byte) 0);
			service.port.setBaudRate(service.baudRate);

			service.port.setDataCharacteristics((byte) 8, (byte) 2, (byte) 0);

			service.port.setFlowControl((short) 0, (byte) 0x11, (byte) 0x13);

			service.enabled = service.port.isOpen();

			service.sendResult(service.enabled ? 0 : 2);
		}
		catch(Exception e){
			e.printStackTrace();
			service.sendResult(2);
		}

	}
}
