/*
 * Builds each engine from the default preferences, feeds it bytes laid out as the device sends
 * them, and waits for background processing before checking where echoes land and which fault they
 * get. Processing runs off the test thread, so sweep and the pulse test poll with waitFor until
 * the engine reports ready or its results appear. Later tests overwrite values directly to hand
 * the detector chosen curves. The last tests check template scaling, fault classification,
 * comparator ties and maxValue.
 */
package com.welmetra.digitalr.truck.algos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.PendingIntent;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.welmetra.digitalr.truck.R;
import com.welmetra.digitalr.truck.algos.Reflectometry.Fault;
import com.welmetra.digitalr.truck.classes.MeasurementResult;
import com.welmetra.digitalr.truck.classes.MeasurementState;
import com.welmetra.digitalr.truck.classes.Reflection;
import com.welmetra.digitalr.truck.classes.ReflectionComparator;
import com.welmetra.digitalr.truck.classes.Retainer;
import com.welmetra.digitalr.truck.classes.Settings;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

/** The detector and the two capture paths, fed as the device feeds them, with the default N 8, K 20. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	static Settings settings() {
		// With readAgain false, the defaults are not written again once they have been set for
		// these preferences.
		PreferenceManager.setDefaultValues(RuntimeEnvironment.getApplication(), R.xml.prefscreen, false);
		return new Settings(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
	}

	static PendingIntent callback() {
		return PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0, new Intent("engine"), PendingIntent.FLAG_MUTABLE);
	}

	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Polls every 10 ms for at most 500 tries, about five seconds; a timeout is silent, so the
		// assertions that follow are what fail.
		for (int i = 0; i < 500 && !done.call(); i++)
			Thread.sleep(10);
	}

	static SweepReflectometry sweep(int echoAt, byte level) throws Exception {
		final SweepReflectometry sweep = new SweepReflectometry(settings(), 0.66f);
		sweep.setCallback(callback());
		sweep.setDevice("TRUCK");
		// One byte per sample: 8 * 20 = 160.
		byte[] raw = new byte[8 * 20];
		raw[echoAt] = level;
		sweep.loadRawData(raw, Settings.Units.DISTANCE_M, false, false, true);
		waitFor(() -> sweep.isReady());
		return sweep;
	}

	@Test
	public void sweepEchoComesBackAsOpenOrShortAtItsUnfoldedIndex() throws Exception {
		// Raw sample 50 is zone 2 of row 6; the unfold moves it one back, to zone 1: 1 * 20 + 6.
		Reflection[] open = sweep(50, (byte) 100).computeReflections(false, 0f, -1, true, false);
		assertEquals(Fault.OPEN, open[0].getFault());
		assertEquals(26, open[0].getEnd());
		Reflection[] shorted = sweep(50, (byte) -100).computeReflections(false, 0f, -1, true, false);
		assertEquals(Fault.SHORT, shorted[0].getFault());
		assertEquals(26, shorted[0].getEnd());
	}

	@Test
	public void pulseFrameComesBackWithItsFaultThroughTheProcessingThread() throws Exception {
		final PulseReflectometry pulse = new PulseReflectometry(settings(), 0.66f);
		pulse.setCallback(callback());
		MeasurementState state = new MeasurementState(settings(), Retainer.CampaignType.INTERMITTENT);
		final MeasurementResult result = new MeasurementResult(Fault.OPEN, 40);
		byte[] frame = new byte[8 + 4 * 8 * 20];
		// 8 header bytes, then two blocks of 160, then 2 * 40 gives byte 408, the raw 40 that the
		// comment below unfolds.
		frame[8 + 2 * 8 * 20 + 2 * 40] = 0x40;
		pulse.loadSamples(result, frame, state, false, true);
		// All three results fill in asynchronously, so the wait covers each of them.
		waitFor(() -> result.hasReflections() && pulse.getOverlaySeries() != null && pulse.primarySeries.getItemCount() == 160);
		// Raw 40 opens row 5; the unfold wraps it to the row's end, zone 7: 7 * 20 + 5.
		assertEquals(Fault.OPEN, result.getFault());
		assertEquals(145, result.reflections[0].getEnd());
		assertEquals(160, pulse.primarySeries.getItemCount());
	}

	@Test
	public void detectorNeverReturnsNothing() throws Exception {
		SweepReflectometry flat = sweep(0, (byte) 0);
		Reflection[] none = flat.computeReflections(false, 0f, -1, true, false);
		assertEquals(1, none.length);
		assertEquals(Fault.NOCABLE, none[0].getFault());

		// Alternating +1 and -1 over 160 samples gives NONE instead of NOCABLE.
		flat.values = new float[160];
		for (int s = 0; s < 160; s++)
			flat.values[s] = s % 2 == 0 ? 1f : -1f;
		assertEquals(Fault.NONE, flat.computeReflections(false, 0f, -1, true, false)[0].getFault());
	}

	@Test
	public void strongestFirstAndThePickedIndexKeepsItsEcho() throws Exception {
		SweepReflectometry two = sweep(0, (byte) 0);
		two.values = new float[160];
		two.values[30] = 5f;
		two.values[100] = -9f;
		// Echoes are ordered by magnitude, so -9 at index 100 comes first, and because it is
		// negative it is a SHORT.
		Reflection[] both = two.computeReflections(false, 0f, -1, true, false);
		assertEquals(2, both.length);
		assertEquals(100, both[0].getEnd());
		assertEquals(Fault.SHORT, both[0].getFault());
		// Picking index 30 keeps only the echo there.
		Reflection[] picked = two.computeReflections(false, 0f, 30, true, false);
		assertEquals(1, picked.length);
		assertEquals(30, picked[0].getEnd());

		float[] template = new float[160];
		template[30] = 6f;
		two.setTemplate(template);
		// With factor 1, template 6 at index 30 outweighs the echo of 5 there and drops it; with
		// 0.5 the template is 3, and both echoes stay.
		assertEquals(100, two.computeReflections(false, 1f, -1, true, false)[0].getEnd());
		assertEquals(1, two.computeReflections(false, 1f, -1, true, false).length);
		assertEquals(2, two.computeReflections(false, 0.5f, -1, true, false).length);
	}

	@Test
	public void onlyOpenShortAndHotSpotHaveAPosition() {
		for (Fault f : Fault.values())
			assertEquals(f == Fault.OPEN || f == Fault.SHORT || f == Fault.HOTSPOT, Reflectometry.isReflectionFault(f));
	}

	@Test
	public void drawingTheCurrentCurveScalesTheTemplateAndEndsLoading() throws Exception {
		PulseReflectometry pulse = new PulseReflectometry(settings(), 0.66f);
		pulse.setCallback(callback());
		float[] template = new float[160];
		template[10] = 4f;
		pulse.setTemplate(template);
		assertFalse(pulse.isReady());
		// Scales the template by 0.5, so 4 at index 10 becomes 2, and marks the engine ready.
		pulse.drawCurrentCurve(0.5f);
		assertTrue(pulse.isReady());
		assertEquals(2f, pulse.markerLevels[10], 0f);
	}

	@Test
	public void equalReflectionsRankAlikeAndTheLargestOfNegativeValuesIsFound() {
		Reflection a = new Reflection(), b = new Reflection();
		a.setEnd(7);
		b.setEnd(7);
		ReflectionComparator strongestFirst = new ReflectionComparator(true);
		assertEquals(0, strongestFirst.compare(a, b));
		assertEquals(0, strongestFirst.compare(b, a));
		// Both values are negative, so the maximum found is -1, not a starting value of 0.
		assertEquals(-1f, ReflectometryUtils.maxValue(new float[] { -3f, -1f }), 0f);
	}
}
