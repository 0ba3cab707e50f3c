/*
 * Holds sweep reflectometry data. loadRawData decodes a byte buffer into rawSamples and starts
 * ConversionThread, which builds series and sets ready. When the instance is disabled or has no
 * source, it instead starts DelayNotifyThread, which only sends callback code 1 after a second.
 * refreshChart copies series into decimated, full and marker series and into cachedValues, and
 * recomputes x values only when units or velocity changed since conversion. refreshMarkers
 * rebuilds only the marker series.
 */
package com.welmetra.digitalr.truck.algos;

import com.welmetra.digitalr.truck.classes.Settings;
import com.welmetra.digitalr.truck.classes.Settings.Units;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import org.achartengine.model.XYSeries;

public class SweepReflectometry extends Reflectometry {
	boolean ready;
	Units units;
	float velocityFactor;
	private boolean enabled;
	XYSeries series;
	float[] rawSamples;
	private float[] cachedValues;
	
	public SweepReflectometry(Settings settings, float position) {
		super(settings, position);
		
		units = Units.DISTANCE_M;
		enabled = true;
		ready = false;
		velocityFactor = 0.66F;
		rawSamples = new float[blockCount * blockLength];
		values = new float[blockCount * blockLength];
		series = new XYSeries("");
	}
	
	@Override
	public void refreshChart(int step, Units units, boolean useMarkers) {
		synchronized (series) {
			// Returns until a conversion has produced a complete series.
			if (series.getItemCount() != blockCount * blockLength)
				return;
			cachedValues = new float[series.getItemCount()];
			decimatedSeries.clear();
			fullSeries.clear();
			upperMarkers.clear();
			lowerMarkers.clear();
			
			// ConversionThread stored the units and velocity it used. If either differs now,
			// distances are recomputed from the sample index; otherwise the series' own x values
			// are reused.
			if (units != this.units || currentVelocity != velocityFactor) {
				for (int s = 0; s < series.getItemCount(); s++) {
					float distance = ReflectometryUtils.sampleToUnitValue(s, units, blockLength, startDistance, currentVelocity, offset);
					if (s % (step) == 0)
						decimatedSeries.add(distance, series.getY(s));
					// Markers come from every 6*step-th sample with a positive level, drawn at
					// plus and minus that level.
					if (s % (step * 6) == 0 && (markerLevels[s] > 0) && useMarkers) {
						upperMarkers.add(distance, markerLevels[s]);
						lowerMarkers.add(distance, -markerLevels[s]);
					}
					fullSeries.add(distance, series.getY(s));
					cachedValues[s] = (float) series.getY(s);
				}
			}
			else {
				for (int s = 0; s < series.getItemCount(); s++) {
					if (s % (step) == 0)
						decimatedSeries.add(series.getX(s), series.getY(s));
					if (s % (step * 6) == 0 && (markerLevels[s] > 0) && useMarkers) {
						upperMarkers.add(series.getX(s), markerLevels[s]);
						lowerMarkers.add(series.getX(s), -markerLevels[s]);
					}
					fullSeries.add(series.getX(s), series.getY(s));
					cachedValues[s] = (float) series.getY(s);
				}
			}
		}
	}
	
	@Override
	public void refreshMarkers(int step, Units units, boolean useMarkers) {
		upperMarkers.clear();
		lowerMarkers.clear();
		if (useMarkers) {
			for (int s = 0; s < markerLevels.length; s++) {
				float distance = ReflectometryUtils.sampleToUnitValue(s, units, blockLength, startDistance, currentVelocity, offset);
				if (s % (step * 6) == 0 && (markerLevels[s] > 0)) {
					upperMarkers.add(distance, markerLevels[s]);
					lowerMarkers.add(distance, -markerLevels[s]);
				}
			}
		}
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void loadRawData(byte[] buffer, Units units, boolean adjustLevels, boolean flatCable, boolean enableCorrection) {
		// Flat-cable data is 16-bit, two bytes per sample, kept up to index 541 and zeroed after
		// that. Other data takes one signed byte per sample.
		if (flatCable)
			for (int s = 0; s < blockCount * blockLength; s++)
				if (s <= 541)
					rawSamples[s] = ReflectometryUtils.bytesToShort(buffer[2 * s], buffer[2 * s + 1]);
				else
					rawSamples[s] = 0.0F;
		else
			for (int s = 0; s < blockCount * blockLength; s++)
				rawSamples[s] = buffer[s];
		
		// flatCable is passed as usePreviousSamples, so in ConversionThread flat-cable data goes
		// through the scaling path and other data through the polyphase path.
		if (enabled && source != null)
			startConversion(units, adjustLevels, flatCable, !flatCable && enableCorrection);
		else
			scheduleNotify();
	}
	
	private void startConversion(Units units, boolean adjustLevels, boolean usePreviousSamples, boolean applyCorrections) {
		Thread processingThread = new ConversionThread(this, usePreviousSamples, applyCorrections, adjustLevels, units);
        processingThread.start();
	}
	
	private void scheduleNotify() {
		Thread delayThread = new DelayNotifyThread(this);
        delayThread.start();
	}
	
	/**
	 * Replaces the reference that ConversionThread subtracts when adjustLevels is on. A null value
	 * makes the next adjusted conversion capture a new reference.
	 */
	public void setSamples(float[] correctedValues) {
		reference = correctedValues;
	}
	
	public boolean isReady() {
		return ready;
	}
	
	/**
	 * Stays null until refreshChart has run on a complete series.
	 */
	public float[] getCachedValues() {
		return cachedValues;
	}
}
