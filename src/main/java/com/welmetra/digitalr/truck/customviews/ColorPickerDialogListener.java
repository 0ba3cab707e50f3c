/*
 * Passes the wheel's chosen color on to the dialog's callback, then closes the dialog.
 */
package com.welmetra.digitalr.truck.customviews;

class ColorPickerDialogListener implements ColorSelectedListener {

    final ColorPickerDialog dialog;

    ColorPickerDialogListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onColorSelected(int color) {
        dialog.callback.onColorSelected(color);
        dialog.dismiss();
    }
}
