package com.welmetra.digitalr.truck;

import android.view.View;
import android.widget.AdapterView;

class CableItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final CableLogger logger;

    CableItemLongClickListener(CableLogger logger) {
        this.logger = logger;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View row, int pos, long id) {
        // Opens the pair dialog for that row's name and ends. Returning true consumes the press,
        // so no normal click follows.
        this.logger.showPairDialog(this.logger.pairAdapter.getPairName(pos), this.logger.pairAdapter.getPairFirst(pos), this.logger.pairAdapter.getPairSecond(pos));
        return true;
    }
}
