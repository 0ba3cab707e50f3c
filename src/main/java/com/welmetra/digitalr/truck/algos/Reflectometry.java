package com.welmetra.digitalr.truck.algos;

import java.util.ArrayList;
import java.util.Arrays;

import android.app.PendingIntent;

import com.welmetra.digitalr.truck.classes.Reflection;
import com.welmetra.digitalr.truck.classes.ReflectionComparator;
import com.welmetra.digitalr.truck.classes.Settings;
import com.welmetra.digitalr.truck.classes.Settings.Units;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import org.achartengine.model.XYSeries;

/**
 * The trace shared by the pulse and sweep modes: values hold blockCount * blockLength samples, and
 * markerLevels the template envelope, zero where no template is set.
 */
public abstract class Reflectometry {

	/**
	 * Fault kinds for the reflectometry code; ordinal values follow declaration order.
	 */
	public enum Fault {
		NONE, OPEN, SHORT, SOFT, HOTSPOT, NOCABLE, PROBEFAULTY, UNKNOWN, ANY
	}

	int blockCount;
	int blockLength;
	Settings.Polyphase polyphase;
	/** The sample rate in Hz. */
	float startDistance;
	float currentVelocity;
	/** The probe length in samples, where the cable starts. */
	public int offset;
	/** Raw counts per unit value. */
	float scale = 256f;
	/** Samples per zone and zones per sample given to expandSamples: one each way keeps the trace as it is. */
	int expansion;
	int padding = 1;
	float[] values, reference, markerLevels;
	XYSeries decimatedSeries = new XYSeries(""), fullSeries = new XYSeries(""),
			upperMarkers = new XYSeries(""), lowerMarkers = new XYSeries("");
	PendingIntent callback;
	String source;
	boolean ready;
	public float speed;
	private float[] template;
	private int[] correction;
	private float impedance;
	private boolean shielded;

	public Reflectometry(Settings settings, float position) {
		blockCount = settings.getN();
		blockLength = settings.getK();
		expansion = blockLength;
		polyphase = settings.getPolyphase();
		startDistance = settings.getFadc();
		currentVelocity = position;
		markerLevels = new float[blockCount * blockLength];
	}

	public abstract void refreshChart(int zoomScale, Units units, boolean useMarkers);

	public abstract void refreshMarkers(int zoomScale, Units units, boolean useMarkers);

	public void updateSeries(int zoomScale, Units units, boolean useMarkers) {
		refreshChart(zoomScale, units, useMarkers);
	}

	public void updateOfflineSeries(int zoomScale, Units units, boolean useMarkers) {
		refreshMarkers(zoomScale, units, useMarkers);
	}

	public XYSeries getPrimarySeries() { return decimatedSeries; }
	public XYSeries getSignalSeries() { return fullSeries; }
	public XYSeries getTemplateUpper() { return upperMarkers; }
	public XYSeries getTemplateLower() { return lowerMarkers; }

	public void setTemplate(float[] template) { this.template = template; }
	public float[] getSamples() { return template; }
	public void setCorrection(int[] correction) { this.correction = correction; }
	public int[] getPeaks() { return correction; }
	public void setVelocity(float velocity) { currentVelocity = velocity; }
	public float getRate() { return currentVelocity; }
	public void setImpedance(float impedance) { this.impedance = impedance; }
	public void setShielded(boolean shielded) { this.shielded = shielded; }
	public void setCallback(PendingIntent callback) { this.callback = callback; }
	public void setDevice(String device) { source = device; }
	public boolean needsProbeLength() { return source != null; }
	public boolean isReady() { return ready; }

	public void setProbeLength(float length) {
		offset = ReflectometryUtils.unitsToSampleIndex(length, Units.DISTANCE_M, blockCount, blockLength, startDistance, currentVelocity, 0);
	}

	/** Scales the template into the marker levels: fraction 0.5 halves it. */
	private void buildMarkers(float fraction) {
		for (int s = 0; s < markerLevels.length; s++)
			markerLevels[s] = template != null && s < template.length ? fraction * template[s] : 0f;
	}

	public void drawCurrentCurve(float fraction) {
		buildMarkers(fraction);
		finish();
	}

	public void drawMemoryCurve(float[] memoryValues, float fraction, int pickedIndex, boolean adjustLevels) {
		// The stored trace becomes the values that computeReflections reads.
		values = Arrays.copyOf(memoryValues, values.length);
		buildMarkers(fraction);
		finish();
	}

	private void finish() {
		ready = true;
		try {
			callback.send(2);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One reflection per excursion of values past the marker levels (or past the noise level where
	 * no template is set), OPEN for a positive and SHORT for a negative one, strongest first. An
	 * empty trace gives NOCABLE and a quiet one NONE, so the array is never empty.
	 */
	public Reflection[] computeReflections(boolean adjustLevels, float fraction, int pickedIndex, boolean sort, boolean single) {
		// The limits, and the template the chart draws, follow the fraction given.
		buildMarkers(fraction);
		ArrayList<Reflection> found = new ArrayList<Reflection>();
		float peak = ReflectometryUtils.maxAbsValue(values);
		float noise = ReflectometryUtils.absStdDev(values);
		int start = -1;
		for (int s = Math.max(0, offset); s <= values.length; s++) {
			float limit = markerLevels[Math.min(s, values.length - 1)] > 0 ? markerLevels[Math.min(s, values.length - 1)] : 3 * noise;
			boolean outside = s < values.length && Math.abs(values[s]) > limit && limit > 0;
			if (outside && start < 0)
				start = s;
			else if (!outside && start >= 0) {
				int top = start;
				for (int k = start; k < s; k++)
					if (Math.abs(values[k]) > Math.abs(values[top]))
						top = k;
				int position = top + (correction != null && top < correction.length ? correction[top] : 0);
				if (pickedIndex == -1 || Math.abs(position - pickedIndex) <= s - start) {
					Reflection r = new Reflection();
					r.setFault(values[top] > 0 ? Fault.OPEN : Fault.SHORT);
					// The start is measured from the cable's start, the end is the trace's sample.
					r.setStart(position - offset);
					r.setEnd(position);
					// Peak against the trace's highest, echo against its limit, sharpness from
					// its width, and coupling against the noise.
					r.setAmplitude(Math.abs(values[top]) / peak);
					r.setScale(Math.abs(values[top]) / (Math.abs(values[top]) + limit));
					r.setWeight(1f / (s - start));
					r.setConfidence(1f - Math.min(1f, noise / Math.abs(values[top])));
					found.add(r);
				}
				start = -1;
			}
		}
		if (found.isEmpty()) {
			Reflection r = new Reflection();
			// maxAbsValue gives Float.MIN_VALUE when every value is zero.
			r.setFault(peak <= Float.MIN_VALUE ? Fault.NOCABLE : Fault.NONE);
			found.add(r);
		}
		Reflection[] result = found.toArray(new Reflection[found.size()]);
		if (sort)
			Arrays.sort(result, new ReflectionComparator(true));
		return single ? Arrays.copyOf(result, 1) : result;
	}

	/** The faults that have a position on the cable. */
	public static boolean isReflectionFault(Fault fault) {
		return fault == Fault.OPEN || fault == Fault.SHORT || fault == Fault.HOTSPOT;
	}

	/** Scales the kernel into -1..1 before it is sent. */
	public void convertKernel(float[] re, float[] im) {
		float max = Math.max(ReflectometryUtils.maxAbsValue(re), ReflectometryUtils.maxAbsValue(im));
		if (max > 1) {
			for (int i = 0; i < re.length; i++) {
				re[i] /= max;
				im[i] /= max;
			}
		}
	}

	public void reset() {
		decimatedSeries.clear();
		fullSeries.clear();
		Arrays.fill(values, 0f);
	}
}
