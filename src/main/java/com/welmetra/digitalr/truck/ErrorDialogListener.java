package com.welmetra.digitalr.truck;

import android.content.DialogInterface;

/**
 * Dismisses the error dialog and optionally finishes the activity.
 */
class ErrorDialogListener implements DialogInterface.OnClickListener {
    /**
     * Reference to parent.
     */
    final ConnectionActivity activity;
    
    /**
     * Whether to finish the activity on click.
     */
    private final boolean finishOnClick;

    /**
     * Constructor.
     * 
     * @param activity
     *            The activity.
     * @param finishOnClick
     *            Whether to complete activity on click.
     */
    ErrorDialogListener(final ConnectionActivity activity, final boolean finishOnClick) {
        super();
        this.activity = activity;
        this.finishOnClick = finishOnClick;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    public void onClick(final DialogInterface dialog, final int option) {
        // The dialog is not cancelable, so this button is its only way to close.
        dialog.dismiss();

        // Finishes only when the caller asked to abandon; otherwise the activity stays open once
        // the dialog closes.
        if (finishOnClick) {
            this.activity.finish();
        }
    }

}
