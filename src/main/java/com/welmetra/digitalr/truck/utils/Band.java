/*
 * A band that can be switched off, with a frequency range and its amplitude; a negative bound
 * leaves the range unset.
 */
package com.welmetra.digitalr.truck.utils;

public class Band {
	public boolean enabled = true;
	public float start = -1.0f;
	public float end = -1.0f;
	public float value = 0.0f;
	
	public static float defaultLevel = 0.0f;
	
	public boolean hasRange() {
		return start >= 0 && end >= 0;
	}
}
