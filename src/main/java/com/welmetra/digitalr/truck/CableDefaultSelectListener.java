/*
 * On a row tap, passes the position, that row's default radio button and its title view to the
 * manager's adapter, which does the selection.
 */
package com.welmetra.digitalr.truck;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

class CableDefaultSelectListener implements AdapterView.OnItemClickListener {
    final CableManager manager;

    CableDefaultSelectListener(CableManager manager) {
        this.manager = manager;
    }

    public void onItemClick(AdapterView<?> parent, View row, int pos, long id) {
        this.manager.adapter.selectCable(pos, (RadioButton)row.findViewById(R.id.radioCableDefault), (TextView)row.findViewById(R.id.txtCableTitle));
    }
}
