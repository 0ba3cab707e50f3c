/*
 * Forwards a click on a cable row's radio button to the adapter, passing the row position, the
 * clicked button and the title view that getView stored in its tag.
 */
package com.welmetra.digitalr.truck.a;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * CableRadioClickListener
 *
 * Action de (dé)sélectionner le câble
 */
class CableRadioClickListener implements View.OnClickListener
{
    final CableAdapter adapter;
    private final int position;

    CableRadioClickListener(CableAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        adapter.selectCable(position, (RadioButton)v, (TextView)v.getTag());
    }
}
