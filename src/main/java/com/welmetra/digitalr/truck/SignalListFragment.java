/*
 * Shows the fixed list of five signal types. A click marks the chosen item and moves the selection
 * arrow, then passes the item's layout id to the host activity through ValueCallback. The host
 * must implement ValueCallback and be a SignalListActivity, because both casts are unchecked and
 * fail on any other activity.
 */
package com.welmetra.digitalr.truck;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.welmetra.digitalr.truck.a.SignalAdapter;
import com.welmetra.digitalr.truck.classes.SignalTypeItem;

public class SignalListFragment extends android.support.v4.app.ListFragment
{
	private ValueCallback listener;
	private SignalTypeItem[] items;
	private SignalAdapter adapter;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Held until onDetach, so clicks are only handled while the fragment is attached to its
		// host.
		listener = (ValueCallback)activity;
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so the fragment keeps no reference to a destroyed activity.
		listener = null;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Single choice keeps only one row checked at a time.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		if (((SignalListActivity)getActivity()).isWideScreen())
		{
			getListView().setBackgroundResource(R.drawable.shadow);
			// A cache color hint of 0 stops the list drawing a solid color over the custom
			// background while it scrolls.
			getListView().setCacheColorHint(0);
		}
		
		getListView().setVerticalScrollBarEnabled(false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Array order is list order, so a click position indexes this array directly.
		items = new SignalTypeItem[5];
		items[0] = new SignalTypeItem(R.drawable.mctdr, getString(R.string.sigstudio_Mctdr),
				getString(R.string.sigstudio_MctdrDesc), R.layout.signal_mctdr);
		items[1] = new SignalTypeItem(R.drawable.pulse, getString(R.string.sigstudio_Pulse),
				getString(R.string.sigstudio_PulseDesc), R.layout.signal_pulse);
		items[2] = new SignalTypeItem(R.drawable.rampe, getString(R.string.sigstudio_Ramp),
				getString(R.string.sigstudio_RampDesc), R.layout.signal_ramp);
		items[3] = new SignalTypeItem(R.drawable.gauss, getString(R.string.sigstudio_Gauss),
				getString(R.string.sigstudio_GaussDesc), R.layout.signal_gauss);
		items[4] = new SignalTypeItem(R.drawable.custom, getString(R.string.sigstudio_Custom),
				getString(R.string.sigstudio_CustomDesc), R.layout.signal_custom);
		adapter = new SignalAdapter(getActivity(), R.layout.listitem_signal, items);
		setListAdapter(adapter);
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id)
	{
		super.onListItemClick(listView, view, position, id);
		
		// Exactly one item ends up selected, and every other item is cleared.
		for (int i = 0; i < items.length; i++)
			items[i].setSelected(i == position);
		
		adapter.selectArrow(position, (ImageView)view.findViewById(R.id.arrow));
		// Only the layout id leaves the fragment; the host decides whether to show it in a second
		// pane or to start the detail activity.
		listener.onValueSelected(items[position].getLayoutId());
	}
}
