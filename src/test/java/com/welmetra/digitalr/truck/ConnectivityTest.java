/*
 * Checks how the app reaches the reflectometer over USB and Bluetooth: a fake FT_Device attached
 * to D2xxManager stands in for USB, Robolectric's Bluetooth shadows stand in for the radio, and
 * Device runs the services and feeds bytes. Tests open a campaign or the firmware updater, let the
 * started service connect, and read the toast it leaves, since both success and failure end in
 * one. The firmware tests run a daemon thread that answers the updater command by command, and
 * startUpdate keeps the updater in a static field for the assertions. After each test both
 * services' loops are stopped and the USB device is detached.
 */
package com.welmetra.digitalr.truck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;
import com.welmetra.digitalr.truck.customviews.FileDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PendingResults.ActivityPart.class, PendingResults.PendingIntentPart.class })
public class ConnectivityTest {

	// Runs after every test: stops both services' loops and removes the attached USB device, so a
	// later test starts with none attached.
	@After
	public void detach() throws Exception {
		Device.close();
		D2xxManager.attach(null);
	}

	static void useUsb(MainActivity main) {
		// Stores the connectivity choice the campaign reads when it connects; the tests below then
		// expect a USB connection.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("PREF_CONNECTIVITY", "1").commit();
	}

	@Test
	public void usbConnectsToTheAttachedDeviceAndReadsItsSweep() throws Exception {
		FT_Device device = new FT_Device();
		D2xxManager.attach(device);
		MainActivity main = AppStartTest.startApp();
		useUsb(main);
		// openCampaign also saves a default cable, which Measure needs before it opens a campaign.
		final CampaignPermanent campaign = Device.openCampaign(main, CampaignPermanent.class);
		Device.runStartedService(campaign);
		assertEquals("Connected: USB", ShadowToast.getTextOfLatestToast());
		// Connecting configures the fake device's baud rate and writes a first command byte.
		assertEquals(230400, device.baudRate);
		assertEquals(1, device.written.toByteArray()[0]);

		byte[] sweep = PermanentTest.sweep(50);
		// Bytes fed to the device are read off the main thread, so the test idles the main looper
		// until the results list shows more than one row.
		device.feed(sweep);
		final android.widget.ListView results = (android.widget.ListView) campaign.findViewById(R.id.lvwResults);
		Device.await(() -> results.getAdapter().getCount() > 1);
		assertTrue(results.getAdapter().getCount() > 1);
	}

	@Test
	public void usbWithoutDeviceFails() throws Exception {
		MainActivity main = AppStartTest.startApp();
		useUsb(main);
		CampaignPermanent campaign = Device.openCampaign(main, CampaignPermanent.class);
		Device.runStartedService(campaign);
		// With no attached device the connection fails with a toast naming the default device, and
		// the campaign closes.
		assertEquals("Connection failed: Default device", ShadowToast.getTextOfLatestToast());
		assertTrue(campaign.isFinishing());
	}

	@Test
	public void bluetoothOffAsksToEnableThenDefaultDeviceConnects() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		MainActivity main = AppStartTest.startApp();
		// PREF_BTUNIQ with a default address lets the campaign connect to that address without the
		// device picker; the name set next is what the toast shows.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("PREF_BTUNIQ", true).putString("PREF_BTDEFAULT", "00:11:22:33:44:66").commit();
		shadowOf(adapter.getRemoteDevice("00:11:22:33:44:66")).setName("TRUCK-9");
		CampaignPermanent campaign = Device.openCampaign(main, CampaignPermanent.class);
		// With Bluetooth off the campaign first asks the system to enable it, and the connection
		// waits for that result.
		Intent enable = shadowOf(campaign).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(adapter).setEnabled(true);
		// The adapter is turned on before RESULT_OK is handed back, as when the user accepts the
		// request.
		shadowOf(campaign).receiveResult(enable, android.app.Activity.RESULT_OK, null);
		Device.runStartedService(campaign);
		assertEquals("Connected: TRUCK-9", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lostLinkEndsTheCampaign() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		CampaignIntermittent campaign = IntermittentTest.connect(AppStartTest.startApp());
		// Starts a measurement and confirms its dialog, so the link is in use when it drops.
		campaign.menuMeasure(null);
		ShellTest.clickButton(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
		// The short pause lets the measurement's work start before the disconnect arrives.
		Thread.sleep(50);
		// Clears toasts so the await below waits only for one caused by the disconnect.
		ShadowToast.reset();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		// The disconnect names the address that pickDevice uses, so it matches the device the
		// campaign is connected to.
		campaign.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		Device.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Connection failed: TRUCK-1", ShadowToast.getTextOfLatestToast());
		assertTrue(campaign.isFinishing());
	}

	/** Plays the device for the updater: 0x14 to the check, 0xEA to the erase, to each block and to each write. */
	static Thread answer(final InputStream fromApp, final AtomicInteger answers, final int checkAnswer) {
		// Reads every byte the app writes and skips each command's payload, so payload bytes are
		// never taken for commands.
		Thread device = new Thread(() -> {
			try {
				for (int b = fromApp.read(); b >= 0; b = fromApp.read()) {
					// An address order is 18 bytes; a block follows 0xEB with 1024.
					for (int i = b == 0xE2 ? 17 : b == 0xEB ? 1024 : 0; i > 0; i--)
						fromApp.read();
					// Only these four command bytes get a one-byte answer: checkAnswer for 0xE0
					// and 0xEA for the rest; the counter shows how far the exchange got.
					if (b == 0xE0 || b == 0xE1 || b == 0xE8 || b == 0xEB) {
						Device.send(new byte[] { (byte) (b == 0xE0 ? checkAnswer : 0xEA) });
						answers.incrementAndGet();
					}
				}
			} catch (Exception e) {
				// the app closed its end
			}
		});
		// Runs as a daemon so that a thread still blocked on read does not keep the JVM alive.
		device.setDaemon(true);
		device.start();
		return device;
	}

	/** Settings > Firmware updater, connected, with the .rpd file picked; returns the answers the device gives. */
	static AtomicInteger startUpdate(int checkAnswer) throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		File folder = new File(Environment.getExternalStorageDirectory(), "Novorizon/_Firmwares");
		folder.mkdirs();
		// 510854 zero bytes span 499 blocks of 1024 bytes, the last one partial; the text file is
		// there to check that the picker leaves it out.
		java.nio.file.Files.write(new File(folder, "main.rpd").toPath(), new byte[510854]);
		java.nio.file.Files.write(new File(folder, "notes.txt").toPath(), new byte[1]);
		SettingsActivity settings = ShellTest.startSettings();
		Intent open = null;
		// The updater entry is looked up by its title in the last preference group.
		PreferenceGroup tools = (PreferenceGroup) settings.getPreferenceScreen().getPreference(settings.getPreferenceScreen().getPreferenceCount() - 1);
		for (int i = 0; i < tools.getPreferenceCount(); i++) {
			Preference entry = tools.getPreference(i);
			if ("Firmware updater".equals(String.valueOf(entry.getTitle())))
				open = entry.getIntent();
		}
		// Kept in the static field so the test methods can check the updater after this returns.
		updater = Robolectric.buildActivity(FirmwareUpdater.class, open).setup().get();
		ShadowLooper.idleMainLooper();
		// Connects the updater to the picked device, which sets up the socket that the answering
		// thread reads.
		Device.pickDevice(updater, "TRUCK-4");

		Intent pick = shadowOf(updater).getNextStartedActivity();
		FileDialog dialog = Robolectric.buildActivity(FileDialog.class, pick).setup().get();
		// Only main.rpd is listed; notes.txt is filtered out.
		assertEquals(1, dialog.getListView().getAdapter().getCount());
		dialog.getListView().performItemClick(null, 0, 0);
		dialog.findViewById(R.id.btFileOk).performClick();
		// Clears toasts so the wait below ends only on the updater's final toast.
		ShadowToast.reset();
		shadowOf(updater).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		assertEquals("main.rpd", ((TextView) updater.findViewById(R.id.txtFileName)).getText());
		assertTrue(((TextView) updater.findViewById(R.id.txtFileSize)).getText().toString().startsWith("Size: "));

		AtomicInteger answers = new AtomicInteger();
		// The thread reads the socket's output sink, which holds what the app writes to the
		// device.
		answer(shadowOf(Device.socket()).getOutputStreamSink(), answers, checkAnswer);
		// Polls up to 60000 times, sleeping 1 ms and idling the main looper each time, so the
		// updater's main-thread steps keep running until a toast shows.
		for (int i = 0; i < 60000 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(1);
			ShadowLooper.idleMainLooper();
		}
		return answers;
	}

	static FirmwareUpdater updater;

	@Test
	public void firmwareUpdateSendsEveryBlockThenCompletes() throws Exception {
		// One answer to the check and one to the erase, then one for each of the 499 blocks and
		// one for each of its writes.
		assertEquals(2 + 2 * 499, startUpdate(0x14).get());
		assertEquals("Update complete: ", ShadowToast.getTextOfLatestToast());
		assertTrue(updater.isFinishing());
		// At most one notification remains when the update ends.
		assertTrue(shadowOf((NotificationManager) updater.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).size() <= 1);
	}

	@Test
	public void firmwareUpdateStopsOnAWrongAnswer() throws Exception {
		// A check answer of 0 ends the update after the first exchange, so no erase or block
		// follows.
		assertEquals(1, startUpdate(0x00).get());
		assertEquals("Update failed: ", ShadowToast.getTextOfLatestToast());
		assertTrue(updater.isFinishing());
	}

	@Test
	public void failedConnectFinishesTheScreen() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Uses the address that pickDevice broadcasts, and a socket to it is closed beforehand so
		// that the app's connect attempt fails.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		// The device refuses: its socket is already closed when the app connects.
		device.createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();
		CampaignIntermittent campaign = Device.openCampaign(AppStartTest.startApp(), CampaignIntermittent.class);
		Device.pickDevice(campaign, "TRUCK-5");
		// The failure toast names the picked device, and the campaign closes.
		assertEquals("Connection failed: TRUCK-5", ShadowToast.getTextOfLatestToast());
		assertTrue(campaign.isFinishing());
	}
}
