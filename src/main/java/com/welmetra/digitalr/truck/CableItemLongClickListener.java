package com.welmetra.digitalr.truck;

import android.view.View;
import android.widget.AdapterView;

class CableItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final CableLogger logger;

    CableItemLongClickListener(CableLogger logger) {
        this.logger = logger;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View row, int pos, long id) {
        // Opens the pair dialog with that row's values and ends. Returning true consumes the press,
        // so no normal click follows.
        this.logger.showNewPairDialog(this.logger.pairAdapter.getDistance(pos), this.logger.pairAdapter.getMagnitude(pos), this.logger.pairAdapter.getDispersion(pos));
        return true;
    }
}
