/*
 * Seek-bar listener that calls the given fragment's redraw on every progress change, whether made
 * by the user or by code; touch start and stop do nothing.
 */
package com.welmetra.digitalr.truck;

import android.widget.SeekBar;

class RedrawSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SignalStudioFragment fragment;

    RedrawSeekListener(SignalStudioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        fragment.redraw();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
