package com.welmetra.digitalr.truck;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

/**
 * Signal list host. In two-pane mode details are swapped in place; otherwise a
 * SignalDetailActivity is started.
 */
public class SignalListActivity extends android.support.v4.app.g implements ValueCallback
{
	private boolean twoPane;
	private FrameLayout detailContainer;
	private int selectedLayout = -1;
	
	@Override
	public void onValueSelected(int layoutID)
	{
		if (twoPane)
		{
			// Selecting the layout that is already shown does nothing.
			if (selectedLayout != layoutID)
			{				
				// clear the placeholder background of the second pane
				detailContainer.setBackgroundResource(0);
				
				// find detail fragment for requested layout
				Fragment detailFragment = e().a(String.valueOf(layoutID));
				if (detailFragment == null)
				{
					Bundle arguments = new Bundle();
					arguments.putInt("layout", layoutID);
					detailFragment = new SignalStudioFragment(this);
					detailFragment.b(arguments);
					e().a().a(R.id.item_detail_container, detailFragment, String.valueOf(layoutID)).a();
				}
				
				// detach old detail fragment
				Fragment oldDetailFragment = e().a(String.valueOf(selectedLayout));
				if (oldDetailFragment != null)
					e().a().b(oldDetailFragment).a();
				
				// attach new detail fragment
				e().a().c(detailFragment).a();
				
				selectedLayout = layoutID;
			}
		}
		else
		{
			Intent detailIntent = new Intent(this, SignalDetailActivity.class);
			detailIntent.putExtra("layout", layoutID);
			startActivity(detailIntent);
		}
	}
	
	public boolean isWideScreen()
	{
		// Threshold is 360 dp on the smallest screen side. The list fragment uses it to choose its
		// shadow background.
		return ReflectometryUtils.getSmallestScreenDp(this) >= 360;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signal);
		
		detailContainer = (FrameLayout)findViewById(R.id.item_detail_container);
		// Two-pane mode depends only on whether the inflated layout contains the detail container.
		twoPane = detailContainer != null;
	}
}
