/*
 * Hosts one signal detail fragment on narrow screens. The layout to show comes from the launching
 * intent, and the Up button returns to the signal list.
 */
package com.welmetra.digitalr.truck;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

public class SignalDetailActivity extends android.support.v4.app.FragmentActivity
{
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signal_detail);
		
		// Show the Up button in the action bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// After recreation the fragment manager restores the fragment itself, so it is added only
		// on first creation; adding it again would duplicate it.
		if (savedInstanceState == null)
		{
			Bundle arguments = new Bundle();
			// With no extra, the MCTDR layout is used.
			arguments.putInt("layout", getIntent().getIntExtra("layout", R.layout.signal_mctdr));
			SignalStudioFragment fragment = new SignalStudioFragment(this);
			fragment.setArguments(arguments);
			// Tagging with the layout id matches the tags used by the two-pane list, where
			// fragments are looked up by layout id.
			getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, fragment, String.valueOf(arguments.getInt("layout"))).commit();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		boolean retval;
		
		switch (id)
		{
			case android.R.id.home:
				// This ID represents the Home or Up button: navigate up
				// to the signal list.
				android.support.v4.app.NavUtils.navigateUpTo(this, new Intent(this, SignalListActivity.class));
				retval = true;
				break;
				
			default:
				retval = super.onOptionsItemSelected(item);
				break;
		}
		
		return retval;
	}
}
