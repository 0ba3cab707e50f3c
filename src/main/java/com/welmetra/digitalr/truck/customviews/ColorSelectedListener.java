package com.welmetra.digitalr.truck.customviews;

/**
 * Notified with the color chosen on a {@link ColorWheelView}.
 */
public interface ColorSelectedListener {
	/**
	 * Receives the ARGB color shown in the wheel's centre when it is tapped.
	 */
	public void onColorSelected(int color);
}
