package com.welmetra.digitalr.truck;

import android.content.DialogInterface;

/**
 * Finishes the cable manager when clicked.
 */
class FinishClickListener implements DialogInterface.OnClickListener {
    final CableManager manager;
    
    /**
     * Constructor.
     */
    FinishClickListener(final CableManager manager) {
        this.manager = manager;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    public void onClick(DialogInterface dialog, int which) {
        // Every button bound to this listener finishes the manager; which button was pressed is
        // never checked.
        this.manager.finish();
    }
}
