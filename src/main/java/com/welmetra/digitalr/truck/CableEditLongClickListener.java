/*
 * A long press on a cable row opens CableLogger to edit it. It passes the cable at that position
 * and the position itself, and waits for the result under request code 7.
 */
package com.welmetra.digitalr.truck;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

class CableEditLongClickListener implements AdapterView.OnItemLongClickListener {
    final CableManager manager;

    CableEditLongClickListener(CableManager manager) {
        this.manager = manager;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View row, int pos, long id) {
        this.manager.startActivityForResult(new Intent(this.manager, CableLogger.class).putExtra("existingCable", (Serializable) this.manager.cables.get(pos)).putExtra("existingPosition", pos), 7);
        return true;
    }
}
