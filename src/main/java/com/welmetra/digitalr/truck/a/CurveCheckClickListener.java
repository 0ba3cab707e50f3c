/*
 * Turns a tap on a memory curve's check box into an item click on the list, so the row click
 * handling decides the outcome.
 */
package com.welmetra.digitalr.truck.a;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

/**
 * CurveCheckClickListener
 *
 * Action de (dé)cocher une courbe en mémoire
 */
class CurveCheckClickListener implements
        View.OnClickListener
{
    final CurveAdapter adapter;
    private final ListView listView;
    private final int position;

    CurveCheckClickListener(CurveAdapter adapter, ListView listView, int position)
    {
        this.adapter = adapter;
        this.listView = listView;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        ((CheckBox)v).setChecked(!((CheckBox)v).isChecked());
        // The check box has already toggled itself before onClick runs, so the line above restores
        // its prior state before the parent row's item click is performed.
        this.listView.performItemClick(((View)v.getParent()), this.position, 0);
    }
}
