/*
 * Edits one integer preference through two seek bars in a dialog, using Settings helpers to pack
 * the two values into that integer and unpack them. When the dialog view is created, the stored
 * value is split between the bars. On confirm, both bars are packed, each limited to 1..99, and
 * the result is stored. Each bar's tag holds its label, so one progress listener can update either
 * label.
 */
package com.welmetra.digitalr.truck.customviews;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welmetra.digitalr.truck.R;
import com.welmetra.digitalr.truck.classes.Settings;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private SeekBar proportionalSeekBar = null;
	private SeekBar integralSeekBar = null;
	private TextView proportionalText = null;
	private TextView integralText = null;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both parts are clamped before packing, so a bar left at 0 is stored as 1.
	 */
	private int getSensitivityValue() {
		return Settings.combineBits(clampProgress(proportionalSeekBar.getProgress()), clampProgress(integralSeekBar.getProgress()));
	}

	private int clampProgress(int progress) {
		// Keeps values within 1..99: 0 becomes 1 and 100 becomes 99.
		return Math.max(Math.min(progress, 99), 1);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button persists, and only a value the change listener accepts. Any
		// other button keeps the stored value.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			int value = getSensitivityValue();
			if (shouldPersist() && callChangeListener(value)) {
				persistInt(value);
			}
		}
		super.onClick(dialog, which);
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View rootView = inflater.inflate(R.layout.slider_double, null);
		proportionalSeekBar = (SeekBar) rootView.findViewById(R.id.sldSensitivityP);
		integralSeekBar = (SeekBar) rootView.findViewById(R.id.sldSensitivityI);
		proportionalText = (TextView) rootView.findViewById(R.id.txtSensitivityP);
		integralText = (TextView) rootView.findViewById(R.id.txtSensitivityI);
		proportionalSeekBar.setOnSeekBarChangeListener(this);
		integralSeekBar.setOnSeekBarChangeListener(this);
		proportionalSeekBar.setTag(proportionalText);
		integralSeekBar.setTag(integralText);
		// 9645 is the fallback when nothing is stored yet; Settings.lowBits and highBits split it
		// the same way as a stored value.
		int value = getPersistedInt(9645);
		proportionalSeekBar.setProgress(Settings.lowBits(value));
		integralSeekBar.setProgress(Settings.highBits(value));
		return rootView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The label shows the clamped value, which matches what would be saved rather than the raw
		// bar position.
		progress = clampProgress(progress);
		((TextView) seekBar.getTag()).setText(String.valueOf(progress) + "%");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
