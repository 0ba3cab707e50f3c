/*
 * Drives the intermittent campaign under Robolectric against a simulated device. Helpers build the
 * frames the device sends, walk the menus to a connected and measuring campaign, and count event
 * rows. Each test then feeds frames through Device and checks the event list, status line, chart
 * series and the bytes written back. Before a step whose outgoing bytes are checked, a test calls
 * Device.written() once to drop the earlier traffic.
 */
package com.welmetra.digitalr.truck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmetra.digitalr.truck.algos.Reflectometry.Fault;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PendingResults.ActivityPart.class, PendingResults.PendingIntentPart.class })
public class IntermittentTest {
	// N*K is the number of two-byte words in each channel of a frame: 8 * 20 = 160.
	static final int N = 8, K = 20;

	@After
	public void stopReaders() throws Exception {
		// Stops the device reader after every test, so one test's connection does not carry into
		// the next.
		Device.close();
	}

	/**
	 * One frame as the device sends it: signed level, distance index, then two channels of N*K
	 * words, the second with an echo (in units of 256 counts) at spikeAt.
	 */
	static byte[] frame(int level, int distance, int spikeAt, float echo) {
		// 8 header bytes plus two channels of 160 two-byte words: 8 + 4 * 160 = 648 bytes.
		// Everything not set below stays zero, bytes 4 to 7 included.
		byte[] f = new byte[8 + 4 * N * K];
		// Level and distance are stored big-endian in two's complement, so a level of -300 becomes
		// the bytes 0xFE and 0xD4.
		f[0] = (byte) (level >> 8);
		f[1] = (byte) level;
		f[2] = (byte) (distance >> 8);
		f[3] = (byte) distance;
		// Byte offset of the echo word: past the header, past the first channel's 320 bytes, then
		// two bytes per index. For spikeAt 40 this is 8 + 320 + 80 = 408.
		int gain = 8 + 2 * N * K + 2 * spikeAt;
		// The echo is scaled by 256 and split big-endian. 64f gives 16384, stored as bytes 64 and
		// 0; 0.5f gives 128, stored as bytes 0 and 0x80.
		f[gain] = (byte) ((int) (echo * 256) >> 8);
		f[gain + 1] = (byte) (echo * 256);
		return f;
	}

	/** Main menu > Measure > Intermittent, then TRUCK-1 picked and connected. */
	static CampaignIntermittent connect(MainActivity main) throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		CampaignIntermittent campaign = Device.openCampaign(main, CampaignIntermittent.class);
		Device.pickDevice(campaign, "TRUCK-1");
		return campaign;
	}

	/** Library: Matched cable (template level 1.0) as default; then connected, referenced and measuring. */
	static CampaignIntermittent measuringOnMatchedCable() throws Exception {
		MainActivity main = AppStartTest.startApp();
		CableManager library = CableTest.openLibrary(main);
		ListView cables = (ListView) library.findViewById(R.id.lvwLibrary);
		// Clicks the first library row, the cable the Javadoc names, before making it the default.
		cables.performItemClick(cables.getAdapter().getView(0, null, cables), 0, 0);
		library.cableDefaultCheck(null);
		CampaignIntermittent campaign = connect(main);
		campaign.menuMeasure(null);
		// Confirms the reference dialog that Measure raises; measuring starts only after this
		// answer.
		ShellTest.clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		return campaign;
	}

	static int events(CampaignIntermittent campaign) {
		// Counts the rows in the intermittent event list's adapter, one row per event kept.
		return ((ListView) campaign.findViewById(R.id.lvwIntermittent)).getAdapter().getCount();
	}

	@Test
	public void intermittentConnectsThenMergesEventsByDistance() throws Exception {
		final CampaignIntermittent campaign = connect(AppStartTest.startApp());
		assertEquals("Connected: TRUCK-1", ShadowToast.getTextOfLatestToast());
		// Drops the bytes written while connecting, so the next read holds only what Measure
		// sends.
		Device.written();

		campaign.menuMeasure(null);
		AlertDialog reference = ShadowAlertDialog.getLatestAlertDialog();
		ShellTest.clickButton(reference, DialogInterface.BUTTON_POSITIVE);
		byte[] start = Device.written();
		// Only the first eight bytes and the last byte of the start sequence are checked. The last
		// byte, 32, reappears at the end of every restart below.
		assertArrayEquals(new byte[] { 85, 0, (byte) 128, 102, 127, (byte) 128, 51, 68 }, Arrays.copyOf(start, 8));
		assertEquals((byte) 32, start[start.length - 1]);

		Device.send(frame(300, 40, 40, 64f));
		Device.await(() -> events(campaign) == 1);
		Device.send(frame(300, 41, 41, 64f));
		// Distance 41 lies next to the event at 40, so it raises that event to revision 2 instead
		// of adding a row. The wait is on the message list because the row count stays at 1 either
		// way.
		Device.await(() -> campaign.session.messages.size() == 1 && campaign.session.messages.get(0).getRevision() == 2);
		assertEquals(1, events(campaign));
		assertEquals(2, campaign.session.messages.get(0).getRevision());
		// A negative level at distance 90 is far from 40, so it makes a second event.
		Device.send(frame(-300, 90, 90, 64f));
		Device.await(() -> events(campaign) == 2);
		assertEquals(2, events(campaign));

		ListView list = (ListView) campaign.findViewById(R.id.lvwIntermittent);
		// Clicks the second row, with no view, to open its detail dialog.
		list.performItemClick(null, 1, 1);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Event at "));

		campaign.menuSensitivity(null);
		AlertDialog sensitivity = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.SeekBar) sensitivity.findViewById(R.id.sldSensitivity)).setProgress(30);
		ShellTest.clickButton(sensitivity, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0.30f, campaign.session.getFraction(), 1e-6f);
		byte[] resumed = Device.written();
		// Accepting the new sensitivity writes again. The bytes start with 186, the byte that
		// Measure's stop sequence ends with below, and end with the start byte 32.
		assertEquals((byte) 186, resumed[0]);
		assertEquals((byte) 32, resumed[resumed.length - 1]);

		campaign.menuMeasure(null);
		byte[] stop = Device.written();
		assertEquals((byte) 186, stop[stop.length - 1]);
		campaign.menuClearEvents(null);
		assertEquals(0, events(campaign));
	}

	@Test
	public void sensitivityDecidesWhichEchoIsAFault() throws Exception {
		final CampaignIntermittent campaign = measuringOnMatchedCable();
		ListView list = (ListView) campaign.findViewById(R.id.lvwIntermittent);
		// An echo of 0.5 is 128 counts. At the default sensitivity it is recorded as an event but
		// classified as no fault.
		Device.send(frame(300, 40, 40, 0.5f));
		Device.await(() -> events(campaign) == 1);
		assertEquals("No fault", CableTest.text(list, 0, R.id.txtEvent));

		campaign.menuSensitivity(null);
		AlertDialog sensitivity = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.SeekBar) sensitivity.findViewById(R.id.sldSensitivity)).setProgress(30);
		ShellTest.clickButton(sensitivity, DialogInterface.BUTTON_POSITIVE);
		Device.send(frame(300, 90, 90, 0.5f));
		Device.await(() -> events(campaign) == 2);
		// The newer event is now row 0. At a fraction of 0.30, the same 128-count echo counts as
		// an open.
		assertTrue(CableTest.text(list, 0, R.id.txtEvent).startsWith("Open at "));
	}

	@Test
	@Config(qualifiers = "land")
	public void clearEventsKeepsTheCableTemplate() throws Exception {
		final CampaignIntermittent campaign = measuringOnMatchedCable();
		// Turns the template on before any data arrives, so the matched cable's template bounds
		// are built.
		campaign.findViewById(R.id.btTemplate).performClick();
		Device.send(frame(300, 40, 40, 0.5f));
		Device.await(() -> campaign.reflectometry.getPrimarySeries().getItemCount() > 0);
		campaign.menuClearEvents(null);
		// Clearing events empties the measured trace but keeps the template's upper bound, and the
		// next frame is still judged against it.
		assertEquals(0, campaign.reflectometry.getPrimarySeries().getItemCount());
		assertTrue(campaign.reflectometry.getTemplateUpper().getItemCount() > 0);

		Device.send(frame(300, 40, 40, 0.5f));
		Device.await(() -> campaign.reflectometry.getPrimarySeries().getItemCount() > 0);
		assertEquals(Fault.NONE, campaign.session.messages.get(0).getFault());
	}

	@Test
	@Config(qualifiers = "land")
	public void statusLineShowsTheNewestEvent() throws Exception {
		CampaignIntermittent campaign = measuringOnMatchedCable();
		final TextView status = (TextView) campaign.findViewById(R.id.lblStatus);
		Device.send(frame(300, 40, 40, 1.5f));
		// The status text starts with the five-character separator "  |  ", so a length above 5
		// means an event has been appended.
		Device.await(() -> status.getText().length() > 5);
		assertTrue(status.getText().toString().startsWith("  |  Open at "));
	}

	@Test
	public void typedProbeLengthSetsThePretrigger() throws Exception {
		CampaignIntermittent campaign = connect(AppStartTest.startApp());
		AlertDialog probe = PermanentTest.askProbeLength(campaign);
		((EditText) shadowOf(probe).getView()).setText("0.5");
		ShellTest.clickButton(probe, DialogInterface.BUTTON_POSITIVE);
		// Drops the bytes sent by the probe length step, so the slice below comes from the start
		// sequence alone.
		Device.written();
		campaign.menuMeasure(null);
		ShellTest.clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// After the reference: command 68, then 58 * (1 - 0.5) = 29, then 185 and the start byte.
		assertArrayEquals(new byte[] { 68, 0, 29, (byte) 185, 32 }, Arrays.copyOfRange(Device.written(), 7, 12));
	}

	@Test
	public void wrongOrUnnamedDeviceIsRefused() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// A non-matching name and a device with no name both get the same refusal.
		for (String name : new String[] { "HEADSET", null }) {
			CampaignIntermittent campaign = Device.openCampaign(AppStartTest.startApp(), CampaignIntermittent.class);
			Device.pickDevice(campaign, name);
			AlertDialog problem = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("This is not a reflectometer", shadowOf(problem).getMessage().toString());
			// The refusal's negative button finishes the campaign. A new app is started for each
			// name.
			ShellTest.clickButton(problem, DialogInterface.BUTTON_NEGATIVE);
			assertTrue(campaign.isFinishing());
		}
	}
}
