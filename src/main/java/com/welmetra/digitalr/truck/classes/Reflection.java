/*
 * Describes one detected reflection as a sample span, a fault kind and four factors that multiply
 * into its overall strength. All factors start at 1 and both indices at -1, so a fresh reflection
 * has full strength and a length of 0.
 */
package com.welmetra.digitalr.truck.classes;

import com.welmetra.digitalr.truck.algos.Reflectometry;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

public class Reflection {
	private Reflectometry.Fault fault = Reflectometry.Fault.UNKNOWN;
	private int end = -1;
	private int start = -1;
	private float amplitude = 1.0f;
	private float scale = 1.0f;
	private float weight = 1.0f;
	private float confidence = 1.0f;

	public Reflection() {
		super();
	}

	public static boolean isSameReflection(Reflection refl1, Reflection refl2) {
		// Ends within one sample count as the same reflection: ends 10 and 11 match, but 10 and 12
		// do not.
		return (refl1.getFault()==refl2.getFault()) &&
			   (Math.abs(refl1.getEnd()-refl2.getEnd()) <= 1);
	}
	
	public int getEnd() {
		return end;
	}
	
	public void setFault(Reflectometry.Fault fault) {
		this.fault = fault;
	}
	
	public void setAmplitude(float amplitude) {
		this.amplitude = amplitude;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getLength() {
		return this.end - this.start;
	}

	public void attenuate(float comp) {
		// Scales the amplitude down by a fraction: for example, 1.0 attenuated by 0.2 becomes 0.8,
		// and repeated calls compound.
		amplitude *= (1.0f - comp);
	}

	public void setStart(int start) {
		this.start = start;
	}
	
	public int getAmplitudePercent() {
		return (int)(100 * (amplitude));
	}
	
	public void setScale(float scale) {
		this.scale = scale;		
	}
	
	public int getScalePercent() {
		return (int)(100 * scale);
	}

	public void capScale(float i) {
		this.scale = Math.min(this.scale, i);		
	}
	
	public int getWeightPercent() {
		return (int)(100 * (weight));
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
	
	public int getConfidencePercent() {
		return (int)(100 * (confidence));
	}

	public void setConfidence(float confidence) {
		this.confidence = confidence;		
	}
	
	public int getOverallPercent() {
		// The product is truncated: amplitude 0.8 and scale 0.5, with the other factors at 1, give
		// 40.
		return (int)(100 * amplitude * scale * weight * confidence); // 0, +100 => 0%, 100%
	}
	
	public float getOverall() {
		return (amplitude * scale * weight * confidence);
	}
	
	public Reflectometry.Fault getFault() {
		return fault;
	}

	public float convertPosition(Settings.Units units, float velocityFactor, int precision, float fadc) {
		// The position is converted from start, not end.
		return ReflectometryUtils.sampleToUnitValue(this.start, units, precision, velocityFactor, fadc, 0);
	}

}
