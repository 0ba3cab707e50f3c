/*
 * Receives the RangeCancelBar and its progress when it changes.
 */
package com.welmetra.digitalr.truck.customviews;

/**
 * Listener for RangeCancelBar
 *
 */
public interface OnRangeCancelBarChangeListener {
    void onRangeCancelBarChanged(RangeCancelBar cancelBar, int progress);
}
