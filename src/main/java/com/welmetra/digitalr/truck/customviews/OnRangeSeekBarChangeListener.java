/*
 * Receives a RangeSeekBar's selected min and max after touch input changes them.
 */
package com.welmetra.digitalr.truck.customviews;

/**
 * Listener for RangeSeekBar
 */
public interface OnRangeSeekBarChangeListener {
	void onRangeSeekBarValuesChanged(RangeSeekBar bar, int min, int max);
}
