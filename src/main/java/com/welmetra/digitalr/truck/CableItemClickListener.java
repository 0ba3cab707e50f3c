/*
 * A row tap flips the row's pair checkbox and the adapter's state for that position, so the shown
 * tick and the stored state stay in step.
 */
package com.welmetra.digitalr.truck;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

class CableItemClickListener implements AdapterView.OnItemClickListener {
    final CableLogger logger;

    CableItemClickListener(CableLogger logger) {
        this.logger = logger;
    }

    public void onItemClick(AdapterView<?> parent, View row, int pos, long id) {
        ((CheckBox)row.findViewById(R.id.chkPair)).toggle();
        this.logger.pairAdapter.toggle(pos);
    }
}
