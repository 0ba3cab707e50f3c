/*
 * Test helper shared by the other test classes. serveBindings must run first in each test, since
 * it creates the two services kept in static fields and makes bindService return their binders.
 * The other helpers act on those services: pickDevice and runStartedService carry out the start
 * the app requests, send and socket reach the Bluetooth service's private fields by reflection,
 * and close stops both services' loops. await and openCampaign move the app along its main looper,
 * idling it until the screen reaches the wanted state.
 */
package com.welmetra.digitalr.truck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.welmetra.digitalr.truck.bluetooth.BluetoothService;
import com.welmetra.digitalr.truck.usb.UsbService;

/**
 * Plays the host's and the reflectometer's parts: binds the app's own services as the system
 * would, picks a device in the system's device picker, and feeds the bytes the device sends.
 */
public class Device {
	/**
	 * Set by serveBindings and null until then, so every other helper here depends on it having
	 * run.
	 */
	static BluetoothService bluetooth;
	static UsbService usb;

	static void serveBindings(Application app) {
		// A fresh process: no service bound yet, and no result owed to an earlier test's activity.
		ConnectionActivity.service = null;
		synchronized (PendingResults.TARGETS) {
			PendingResults.TARGETS.clear();
		}
		// Created but not started; onStartCommand is called later by runStartedService.
		bluetooth = Robolectric.buildService(BluetoothService.class).create().get();
		usb = Robolectric.buildService(UsbService.class).create().get();
		for (CableService service : new CableService[] { bluetooth, usb }) {
			ComponentName name = new ComponentName(app, service.getClass());
			// Any bind intent naming the service's component gets that service's binder, as the
			// system would give for a running service.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, service.onBind(null));
		}
	}

	/** Idles the main thread until the condition holds, for at most five seconds. */
	static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// 500 rounds of a 10 ms sleep plus a main-looper idle make the five seconds; when time
		// runs out it returns quietly, so callers assert afterwards.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Main menu > Measure > Permanent or Intermittent, with a saved library. */
	static <T extends ChartActivity> T openCampaign(MainActivity main, Class<T> campaign) {
		// Setting a default cable saves the library, which Measure requires before it opens a
		// campaign.
		CableTest.openLibrary(main).cableDefaultCheck(null);
		ShellTest.clickRow(main, 1);
		// The Measure dialog's positive button opens CampaignPermanent, and the negative one opens
		// CampaignIntermittent.
		ShellTest.clickButton(ShadowAlertDialog.getLatestAlertDialog(),
				campaign == CampaignPermanent.class ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(campaign.getName(), start.getComponent().getClassName());
		T activity = Robolectric.buildActivity(campaign, start).setup().get();
		// Idles once so that work the campaign posted while starting has run before the caller
		// continues.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Picks the named device in the system's device picker and lets the service connect. */
	static void pickDevice(android.app.Activity campaign, String name) throws Exception {
		// The address is always the same and only the name changes, so tests that drop the link
		// use this address.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		// The broadcast stands in for the system picker's choice.
		campaign.sendBroadcast(new Intent("android.bluetooth.devicepicker.action.DEVICE_SELECTED").putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		ShadowLooper.idleMainLooper();
		runStartedService(campaign);
	}

	/** Runs the start command the app gave its device service, as the system would, and lets it connect. */
	static void runStartedService(android.app.Activity activity) throws Exception {
		Intent start;
		// Skips started services without a deviceID extra, so only the start that names a device
		// is run.
		do
			start = shadowOf(activity.getApplication()).getNextStartedService();
		while (start != null && !start.hasExtra("deviceID"));
		// If no such start exists, nothing runs and no toast is awaited.
		if (start != null) {
			// Toasts are reset so the await ends only on the toast the connect attempt shows; the
			// intent's component picks the USB or the Bluetooth service.
			ShadowToast.reset();
			(start.getComponent().getClassName().equals(UsbService.class.getName()) ? usb : bluetooth).onStartCommand(start, 0, 1);
			await(() -> ShadowToast.getLatestToast() != null);
		}
	}

	static BluetoothSocket socket() throws Exception {
		// Reads the Bluetooth service's private socket field by reflection.
		Field socket = BluetoothService.class.getDeclaredField("socket");
		socket.setAccessible(true);
		return (BluetoothSocket) socket.get(bluetooth);
	}

	/**
	 * Bytes the device sends, each message on a pipe of its own: a pipe refuses writes once the
	 * reader thread that last read it has ended, as the app's one-packet readers do.
	 */
	static void send(byte[] bytes) throws Exception {
		PipedOutputStream feed = new PipedOutputStream();
		// Replaces the service's private input stream on each call, so only the latest message can
		// be read.
		Field stream = BluetoothService.class.getDeclaredField("inputStream");
		stream.setAccessible(true);
		// The pipe buffer is exactly the message size, so the write below completes without a
		// reader; a zero-length message makes PipedInputStream throw IllegalArgumentException.
		stream.set(bluetooth, new BufferedInputStream(new PipedInputStream(feed, bytes.length)));
		feed.write(bytes);
	}

	/** Every byte the app has written to the device so far. */
	static byte[] written() throws Exception {
		InputStream sink = shadowOf(socket()).getOutputStreamSink();
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// Reads only what is available now, so bytes the app writes later are not waited for.
		while (sink.available() > 0)
			all.write(sink.read());
		return all.toByteArray();
	}

	/** Stops the app's reader threads, so no silence is reported while a test looks on. */
	static void close() throws IOException {
		for (CableService service : new CableService[] { bluetooth, usb }) {
			// Clearing both flags on both services ends their loops; it needs serveBindings to
			// have run, since both fields are dereferenced.
			service.sending = false;
			service.started = false;
		}
	}
}
