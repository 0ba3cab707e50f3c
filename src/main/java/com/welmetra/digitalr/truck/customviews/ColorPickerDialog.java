/*
 * Hosts a ColorWheelView in a vertical, centered layout whose title comes from a string resource.
 * The wheel is sized by density and starts from initialColor. It reports to a
 * ColorPickerDialogListener rather than straight to the caller, and that listener forwards the
 * color to callback and then dismisses this dialog.
 */
package com.welmetra.digitalr.truck.customviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.welmetra.digitalr.truck.R;

/**
 * Dialog showing a {@link ColorWheelView}; the chosen color is passed to the
 * {@link ColorSelectedListener} and the dialog is closed.
 */
public class ColorPickerDialog extends Dialog {

	private final int initialColor;
	private final float density;
	/**
	 * Package-visible so ColorPickerDialogListener can forward the chosen color to it.
	 */
	final ColorSelectedListener callback;

	public ColorPickerDialog(Context context, ColorSelectedListener callback, int initialColor, float density) {
		super(context);

		this.callback = callback;
		this.initialColor = initialColor;
		this.density = density;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ColorSelectedListener listener = new ColorPickerDialogListener(this);
		LinearLayout lin = new LinearLayout(getContext());
		lin.setOrientation(LinearLayout.VERTICAL);
		lin.setGravity(Gravity.CENTER);
		lin.setPadding(10, 10, 10, 10);
		// The wheel sets its own fixed size in onMeasure, a square 200 times density wide, so
		// WRAP_CONTENT keeps that size.
		lin.addView(new ColorWheelView(getContext(), listener, initialColor, density), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(lin);
		setTitle(getContext().getString(R.string.mem_Color));
	}
}
