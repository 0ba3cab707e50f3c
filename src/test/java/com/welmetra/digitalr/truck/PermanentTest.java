/*
 * Drives the permanent campaign against a simulated device. connect opens the campaign, makes
 * text-to-speech ready and picks the device, and sweep builds one device sweep. fault and
 * askProbeLength wrap the round trips that the probe length tests compare. Each test sends sweeps,
 * waits with Device.await until the screen has caught up, and checks the result list, spoken text,
 * chart range, cursors, menus and library file.
 */
package com.welmetra.digitalr.truck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.speech.tts.TextToSpeech;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmetra.digitalr.truck.classes.Reflection;
import com.welmetra.digitalr.truck.classes.Settings;
import com.welmetra.digitalr.truck.modelisation.CableLossLess;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PendingResults.ActivityPart.class, PendingResults.PendingIntentPart.class })
public class PermanentTest {

	@After
	public void stopReaders() throws Exception {
		// Stops the device reader after each test, whether or not the test already stopped it.
		Device.close();
	}

	static CampaignPermanent connect() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		CampaignPermanent campaign = Device.openCampaign(AppStartTest.startApp(), CampaignPermanent.class);
		// The default locale is made available and onInit is fired with SUCCESS by hand, so speech
		// is ready before any fault is announced.
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		Device.pickDevice(campaign, "TRUCK-2");
		return campaign;
	}

	/** One sweep: a signed byte per sample, quiet but for one echo. */
	static byte[] sweep(int echoAt) {
		// 160 samples, all zero except one value of 100 at echoAt.
		byte[] s = new byte[8 * 20];
		s[echoAt] = 100;
		return s;
	}

	/** Library and back with a device connected: the cable loads again and the probe length is asked. */
	static AlertDialog askProbeLength(final ChartActivity campaign) throws Exception {
		// Menu item 3 opens the cable library. Returning from it with OK reloads the cable behind
		// a wait dialog.
		campaign.onOptionsItemSelected(new RoboMenuItem(3));
		shadowOf(campaign).receiveResult(shadowOf(campaign).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
		Device.await(() -> !campaign.waitDialog.isShowing());
		// Finds the probe length question by its title among the dialogs still showing. Returns
		// null when it never appeared.
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
			if (shown.isShowing() && "Probe length".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle())))
				return (AlertDialog) shown;
		return null;
	}

	/** Sends a sweep with its echo; returns the distance the status line gives and the echo's x on the chart. */
	static float[] fault(final CampaignPermanent campaign) throws Exception {
		// Keeps the current results array, so the wait below ends once the campaign replaces it
		// with the new sweep's results.
		final Reflection[] previous = campaign.results;
		Device.send(sweep(50));
		Device.await(() -> campaign.results != previous);
		String status = ((TextView) campaign.findViewById(R.id.lblStatus)).getText().toString();
		// Strips everything but digits and dots from the status, so "Open at 1.23m" reads as 1.23,
		// the listed distance.
		return new float[] { Float.parseFloat(status.replaceAll("[^0-9.]", "")),
				(float) campaign.reflectometry.getSignalSeries().getX(campaign.results[0].getEnd()) };
	}

	@Test
	@Config(qualifiers = "land")
	public void typedProbeLengthMovesTheListedAndChartedFaultAlike() throws Exception {
		CampaignPermanent campaign = connect();
		float[] before = fault(campaign);
		AlertDialog probe = askProbeLength(campaign);
		((EditText) shadowOf(probe).getView()).setText("0.5");
		ShellTest.clickButton(probe, DialogInterface.BUTTON_POSITIVE);
		float[] after = fault(campaign);
		Device.close();
		// A probe length of 0.5 pulls the listed fault closer by more than 0.3, and the charted
		// echo moves by the same amount to within 0.01.
		assertTrue(before[0] - after[0] > 0.3f);
		assertEquals(before[0] - after[0], before[1] - after[1], 0.01f);
	}

	@Test
	public void autoProbeLengthStartsTheCableAtTheFirstEcho() throws Exception {
		CampaignPermanent campaign = connect();
		// Answers the probe length question with its negative button, so no length is typed.
		ShellTest.clickButton(askProbeLength(campaign), DialogInterface.BUTTON_NEGATIVE);
		byte[] joint = sweep(50);
		// A smaller echo just before the main one at 50 marks the probe's joint.
		joint[49] = 60;
		Device.send(joint);
		final ListView results = (ListView) campaign.findViewById(R.id.lvwResults);
		Device.await(() -> results.getAdapter().getCount() > 2);
		Device.close();
		// Raw 49 unfolds to sample 6, where the probe's joint is, and raw 50 to 26.
		assertEquals(6, campaign.reflectometry.offset);
		// The third row puts the open at 0.00m, measured from the joint.
		assertEquals("Open at 0.00m", CableTest.text(results, 2, R.id.txtTitle));
	}

	@Test
	public void permanentSweepListsAndSpeaksTheFault() throws Exception {
		final CampaignPermanent campaign = connect();
		assertEquals("Connected: TRUCK-2", ShadowToast.getTextOfLatestToast());
		byte[] setup = Device.written();
		// Only the first eight bytes the campaign writes on connecting are checked.
		assertArrayEquals(new byte[] { 1, 0x1E, (byte) 0x8A, (byte) 0xFF, (byte) 0xFF, 1, 0x1E, (byte) 0x8B }, Arrays.copyOf(setup, 8));

		Device.send(sweep(50));
		final ListView results = (ListView) campaign.findViewById(R.id.lvwResults);
		Device.await(() -> results.getAdapter().getCount() > 1);
		Device.close();
		// The first fault row starts with Open, and the spoken text starts with the same word.
		assertEquals("Open", CableTest.text(results, 1, R.id.txtTitle).substring(0, 4));
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText().startsWith("Open"));

		results.performItemClick(null, 1, 1);
		// Clicking that row opens its detail, which begins with the peak.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Peak: "));
	}

	static void tap(View chart, float x, float y) {
		// A down and an up at the same point, both at time 0, make one tap.
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	@Config(qualifiers = "land")
	public void chartToolsInLandscape() throws Exception {
		final CampaignPermanent campaign = connect();
		Device.send(sweep(50));
		Device.await(() -> campaign.reflectometry.getPrimarySeries().getItemCount() > 0);
		Device.close();
		// The landscape layout holds one chart, and its first series is the measured trace.
		assertEquals(1, ((ViewGroup) campaign.findViewById(R.id.chartAdvanced)).getChildCount());
		assertTrue(campaign.dataset.getSeriesAt(0) == campaign.reflectometry.getPrimarySeries());
		View chart = ((ViewGroup) campaign.findViewById(R.id.chartAdvanced)).getChildAt(0);
		// Laying out and drawing the chart at 800 by 400 gives it the size that the tap
		// coordinates below are read against.
		chart.layout(0, 0, 800, 400);
		chart.draw(new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)));
		double[] full = campaign.chartRenderer.getRange();
		// A tap at (720, 390) zooms in around the middle: the range narrows and its centre stays
		// within 1e-6.
		tap(chart, 720, 390);
		double[] in = campaign.chartRenderer.getRange();
		assertTrue(in[1] - in[0] < full[1] - full[0]);
		assertEquals((full[0] + full[1]) / 2, (in[0] + in[1]) / 2, 1e-6);
		// Panned to the cable's start, zooming out stays within the measurement.
		campaign.chartRenderer.setXAxisMin(full[0]);
		campaign.chartRenderer.setXAxisMax(full[0] + in[1] - in[0]);
		// The tap at (770, 390) zooms out, and the lower end is held at the measurement's start
		// rather than going below it.
		tap(chart, 770, 390);
		assertTrue(campaign.chartRenderer.getRange()[0] >= full[0]);

		campaign.findViewById(R.id.btTemplate).performClick();
		assertTrue(campaign.findViewById(R.id.btTemplate).isSelected());
		assertTrue(campaign.reflectometry.getTemplateUpper().getItemCount() > 0);
		// With no cursor placed, the magnet only shows a toast.
		campaign.menuMagnet(null);
		assertEquals("Place a cursor first", ShadowToast.getTextOfLatestToast());

		campaign.findViewById(R.id.btZoom).performClick();
		// In zoom mode, a tap on the chart sets the first cursor, and the status line then names
		// cursor 1.
		tap(chart, 300, 200);
		assertTrue(campaign.session.getFirstIndex() > 0);
		TextView status = (TextView) campaign.findViewById(R.id.lblStatus);
		assertTrue(status.getText().toString().startsWith("1 @ "));
		campaign.menuClearCursors(null);
		// Clearing cursors sets the index back to -1 and leaves only the separator in the status.
		assertEquals(-1, campaign.session.getFirstIndex());
		assertTrue(status.getText().toString().startsWith("  |  "));

		campaign.onOptionsItemSelected(new RoboMenuItem(5));
		// Menu item 5 opens the units list, and row 1 selects feet.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals(Settings.Units.DISTANCE_FT, campaign.session.getUnits());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Menu item 6 exports, which needs mounted storage.
		campaign.onOptionsItemSelected(new RoboMenuItem(6));
		assertEquals("Export done", ShadowToast.getTextOfLatestToast());

		campaign.onOptionsItemSelected(new RoboMenuItem(3));
		assertEquals(CableManager.class.getName(), shadowOf(campaign).getNextStartedActivity().getComponent().getClassName());

		// Back asks for confirmation, and Yes finishes the campaign.
		campaign.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShellTest.clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(campaign.isFinishing());
	}

	@Test
	public void cableLoadingEndsWithAndWithoutADefaultCable() throws Exception {
		final CampaignPermanent campaign = connect();
		Device.close();
		for (final boolean withCable : new boolean[] { true, false }) {
			// On the second pass the library holds one cable that is not marked default, so
			// loading finds no default cable.
			if (!withCable)
				CableManager.saveLibrary(campaign, new java.util.ArrayList<Object>(java.util.Arrays.asList(new com.welmetra.digitalr.truck.modelisation.CableLossLess())));
			campaign.onOptionsItemSelected(new RoboMenuItem(3));
			Intent library = shadowOf(campaign).getNextStartedActivity();
			shadowOf(campaign).receiveResult(library, android.app.Activity.RESULT_OK, null);
			// The wait dialog shows as soon as the library returns and hides once loading ends,
			// with or without a cable.
			assertTrue(campaign.waitDialog.isShowing());
			Device.await(() -> !campaign.waitDialog.isShowing());
			assertTrue(!campaign.waitDialog.isShowing());
			// The label becomes the default cable's name, or stays empty when there is none.
			assertEquals(withCable ? "Unshielded twisted pair" : "", campaign.session.getLabel());
		}
	}

	@Test
	public void calibrationFromTheCursorsSetsTheDefaultCableVelocity() throws Exception {
		CampaignPermanent campaign = connect();
		Device.close();
		CableLossLess matched = new CableLossLess();
		matched.setName("Matched cable");
		matched.setDefault(true);
		// A one-cable library whose default is the matched cable. The calibration below replaces
		// that cable's velocity.
		CableManager.saveLibrary(campaign, new java.util.ArrayList<Object>(java.util.Arrays.asList(matched)));

		campaign.onOptionsItemSelected(new RoboMenuItem(7));
		AlertDialog length = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(length).getView()).setText("1");
		// Menu item 7 sets the cable length: typing 1 gives exactly 1.
		ShellTest.clickButton(length, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1f, campaign.session.getCableLength(), 0f);

		// Cursors at samples 20 and 60 bound the stretch whose velocity is computed from that
		// length.
		campaign.session.setFirstIndex(20);
		campaign.session.setLastIndex(60);
		campaign.onOptionsItemSelected(new RoboMenuItem(8));
		AlertDialog calibrate = ShadowAlertDialog.getLatestAlertDialog();
		String shown = shadowOf(calibrate).getMessage().toString();
		assertTrue(shown.startsWith("Velocity between the cursors: "));
		ShellTest.clickButton(calibrate, DialogInterface.BUTTON_POSITIVE);
		float velocity = ((CableLossLess) CableManager.getDefaultCable(campaign)).getVp();
		// The dialog shows the velocity with three decimals, and Yes stores that velocity in the
		// default cable.
		assertEquals(shown.substring(shown.indexOf(": ") + 2), String.format("%1.3f", velocity));
		assertTrue(velocity != matched.getVp());

		// The library is gone while the dialog shows: neither answer writes one.
		campaign.onOptionsItemSelected(new RoboMenuItem(8));
		calibrate = ShadowAlertDialog.getLatestAlertDialog();
		campaign.onOptionsItemSelected(new RoboMenuItem(8));
		AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
		// Two dialogs are open when the library file is deleted: the first then gets Yes and the
		// second gets No.
		new java.io.File(campaign.getFilesDir(), "library.dat").delete();
		ShellTest.clickButton(calibrate, DialogInterface.BUTTON_POSITIVE);
		ShellTest.clickButton(reset, DialogInterface.BUTTON_NEGATIVE);
		campaign.onOptionsItemSelected(new RoboMenuItem(8));
		// Without a library file, menu item 8 only shows a toast, and the file is not recreated.
		assertEquals("Not available", ShadowToast.getTextOfLatestToast());
		assertTrue(!new java.io.File(campaign.getFilesDir(), "library.dat").exists());
	}

	@Test
	@Config(qualifiers = "land")
	public void currentTraceIsStoredAsAMemory() throws Exception {
		final CampaignPermanent campaign = connect();
		Device.send(sweep(50));
		Device.await(() -> campaign.reflectometry.getPrimarySeries().getItemCount() > 0);
		Device.close();
		// Menu item 1 opens the memory editor on the current trace.
		campaign.onOptionsItemSelected(new RoboMenuItem(1));
		Intent store = shadowOf(campaign).getNextStartedActivity();
		MemoryLogger logger = org.robolectric.Robolectric.buildActivity(MemoryLogger.class, store).setup().get();
		((EditText) logger.findViewById(R.id.txtTitle)).setText("door");
		logger.logSave(null);
		shadowOf(campaign).receiveResult(store, android.app.Activity.RESULT_OK, shadowOf(logger).getResultIntent());
		assertEquals(1, campaign.session.resultsList.size());
		assertEquals("door", campaign.session.resultsList.get(0).getTitle());
		// The stored memory holds all 160 samples of the sweep.
		assertEquals(160, campaign.session.resultsList.get(0).getValues().length);
	}

	@Test
	public void noDataCountsDownThenEndsTheCampaign() throws Exception {
		final CampaignPermanent campaign = connect();
		// The device stays silent: after a second the countdown shows, and when it runs out the
		// campaign ends.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Device.await(() -> campaign.session.progressDialog != null);
		assertTrue(shadowOf(campaign.session.progressDialog).getMessage().toString().startsWith("No data. Closing in: "));
		// The reader's SystemClock.sleep moves the test clock as it polls: stopped, only the idle runs the countdown.
		Device.close();
		// Eleven more seconds outlast the countdown. When it runs out, the campaign finishes and
		// its dialog is dismissed.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(campaign.isFinishing());
		assertTrue(!campaign.session.progressDialog.isShowing());
	}
}
