/*
 * Keeps the sensitivity dialog's percent label in step with the slider while it moves.
 */
package com.welmetra.digitalr.truck;

import android.widget.SeekBar;
import android.widget.TextView;

// Limits the input to something valid
class SensitivityListener implements SeekBar.OnSeekBarChangeListener {

	private final TextView valueText;
    final ChartActivity activity;

	SensitivityListener(ChartActivity activity, TextView valueText) {
        this.activity = activity;
        this.valueText = valueText;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the text is clamped to 1..99, so a progress of 0 reads 1% and 100 reads 99%, while
		// the bar keeps its raw value.
		valueText.setText(String.valueOf(Math.max(Math.min(progress, 99), 1))+"%");
	}
}
