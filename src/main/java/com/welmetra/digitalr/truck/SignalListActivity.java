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
public class SignalListActivity extends android.support.v4.app.FragmentActivity implements ValueCallback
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
				Fragment detailFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(layoutID));
				if (detailFragment == null)
				{
					Bundle arguments = new Bundle();
					arguments.putInt("layout", layoutID);
					detailFragment = new SignalStudioFragment(this);
					detailFragment.setArguments(arguments);
					getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, detailFragment, String.valueOf(layoutID)).commit();
				}
				
				// detach old detail fragment
				Fragment oldDetailFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(selectedLayout));
				if (oldDetailFragment != null)
					getSupportFragmentManager().beginTransaction().detach(oldDetailFragment).commit();
				
				// attach new detail fragment
				getSupportFragmentManager().beginTransaction().attach(detailFragment).commit();
				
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
	
	/** The list shows the selection arrow only beside a second pane. */
	public boolean showsArrows()
	{
		return twoPane;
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
		// The detail fragments come back with a recreated activity, so the shown one is recalled.
		if (savedInstanceState != null)
			selectedLayout = savedInstanceState.getInt("selectedLayout", -1);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("selectedLayout", selectedLayout);
	}
}
