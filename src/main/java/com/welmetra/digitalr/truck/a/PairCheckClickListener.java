/*
 * Copies a pair row's check box state into the adapter's array after each click, so the row shows
 * that state when it is rebound.
 */
package com.welmetra.digitalr.truck.a;

import android.view.View;
import android.widget.CheckBox;

/**
 * PairCheckClickListener
 *
 * Mémoriser l'état de la case à cocher d'une paire
 */
class PairCheckClickListener implements View.OnClickListener
{
    final PairAdapter adapter;
    private final int position;

    PairCheckClickListener(PairAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        adapter.checked[position] = ((CheckBox)v).isChecked();
    }
}
