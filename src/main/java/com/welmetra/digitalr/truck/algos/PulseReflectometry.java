/*
 * Holds pulse reflectometry data and turns it into chart series. loadSamples decodes a byte packet
 * into samples and starts ProcessingThread, while startMeasurement reprocesses levels already
 * stored in a measurement. Both first call claimSource, which drops a request while the current
 * measurement is still marked applied. refreshChart then reads primarySeries and secondarySeries
 * under their lock and builds decimated, overlay, full and marker series in the requested units.
 */
package com.welmetra.digitalr.truck.algos;

import com.welmetra.digitalr.truck.classes.MeasurementResult;
import com.welmetra.digitalr.truck.classes.MeasurementState;
import com.welmetra.digitalr.truck.classes.Settings;
import com.welmetra.digitalr.truck.classes.Settings.Units;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import org.achartengine.model.XYSeries;

public class PulseReflectometry extends Reflectometry {
	MeasurementResult measurement;
	/**
	 * Holds two halves of blockCount*blockLength values each, levels first and then gains, in the
	 * layout ProcessingThread splits.
	 */
	float[] samples = new float[2 * blockCount * blockLength];
	XYSeries primarySeries, secondarySeries;
	private XYSeries overlaySeries;
	
	public PulseReflectometry(Settings settings, float position) {
		super(settings, position);
		values = new float[blockCount * blockLength];
		reference = new float[blockCount * blockLength];
		primarySeries = new XYSeries("");
		secondarySeries = new XYSeries("");
		overlaySeries = new XYSeries("");
	}
	
	@Override
	public void refreshChart(int zoomScale, Units units, boolean useMarkers) {
		synchronized(primarySeries) {
			// Returns until ProcessingThread has filled every point, so an empty or half-built
			// series is never charted.
			if (primarySeries.getItemCount() != blockCount * blockLength)
				return;
			decimatedSeries.clear();
			overlaySeries.clear();
			fullSeries.clear();
			upperMarkers.clear();
			lowerMarkers.clear();
			
			for (int s = 0; s < primarySeries.getItemCount(); s++) {
				float distance = ReflectometryUtils.sampleToUnitValue(s, units, blockLength, startDistance, currentVelocity, offset);
				// zoomScale keeps every nth point for the decimated and overlay series and every
				// 6*zoomScale-th point for markers. For example, zoomScale 2 keeps points 0, 2 and
				// 4, and considers markers at 0, 12 and 24 where the level is positive. The full
				// series keeps every point.
				if (s % zoomScale == 0) {
					decimatedSeries.add(distance, primarySeries.getY(s));
					overlaySeries.add(distance, secondarySeries.getY(s));
				}
				if (s % (zoomScale * 6) == 0 && (markerLevels[s] > 0) && useMarkers) {
					upperMarkers.add(distance, markerLevels[s]);
					lowerMarkers.add(distance, -markerLevels[s]);
				}
				fullSeries.add(distance, primarySeries.getY(s));
			}
		}
	}
	
	@Override
	public void refreshMarkers(int zoomScale, Units units, boolean useMarkers) {
		// do nothing
	}
	
	public XYSeries getOverlaySeries() {
		return overlaySeries;
	}
	
	public void startMeasurement(MeasurementResult measurement, MeasurementState state, boolean flatCable, boolean enableCorrection) {
		if (!claimSource(measurement))
			return;
		// Callback code 3 marks a reprocess of stored levels, where loadSamples sends 0.
		// Corrections apply only when the cable is not flat and correction is enabled.
		startProcessing(state, true, 3, flatCable, !flatCable && enableCorrection);
	}
	
	private void startProcessing(MeasurementState state, boolean usePreviousSamples, int callbackCode, boolean adjustLevels, boolean applyCorrections) {
		Thread processingThread = new ProcessingThread(this, usePreviousSamples, adjustLevels, applyCorrections, state, callbackCode);
		processingThread.start();
	}
	
	public void loadSamples(MeasurementResult measurement, byte[] data, MeasurementState state, boolean flatCable, boolean enableCorrection) {
		if (!claimSource(measurement))
			return;
		// Flat-cable values stay as decoded; others are divided by 256/scale, which multiplies
		// them by scale/256. The first 8 bytes are skipped and each sample takes two bytes, so
		// data needs 8 + 4*blockCount*blockLength bytes.
		float levelScale = flatCable ? 1.0F : 256F / scale;
		for (int s = 0; s < 2 * blockCount * blockLength; s++)
			samples[s] = ReflectometryUtils.bytesToShort(data[8 + s * 2], data[8 + s * 2 + 1]) / levelScale;
		startProcessing(state, false, 0, flatCable, !flatCable && enableCorrection);
	}
	
	public boolean claimSource(MeasurementResult measurement) {
		// A measurement may be replaced when there is none or when the current one is not being
		// processed.
		if (this.measurement == null || !this.measurement.isApplied()) {
			this.measurement = measurement;
			return true;
		}
		else
			return false;
	}
}
