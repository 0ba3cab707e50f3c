/*
 * Turns touches on the chart into cursor positions. Each event goes to the chart's own touch
 * handling first. Outside zoom mode, a drag or release is mapped from screen x to a sample index,
 * and one of two session cursors is placed there. In zoom mode the event is passed on.
 */
package com.welmetra.digitalr.truck;

import android.view.MotionEvent;
import android.view.View;

import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

class ChartTouchListener implements View.OnTouchListener
{
	final ChartActivity chart;
	
	ChartTouchListener(ChartActivity chart)
	{
		this.chart = chart;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean retval;
		chart.handleTouch(event);
		
		if (chart.zoomMode == false)
		{
			if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP)
			{
				// The touch is converted to chart coordinates. Element 0 is the x value in the
				// session's current units, and it is then converted back to a sample index.
				double[] coords = chart.chart.toRealPoint(event.getX(), event.getY());
				double value = coords[0];
				int n = ReflectometryUtils.unitsToSampleIndex((float)value, chart.session.getUnits(),
						chart.session.getPolyN(), chart.session.getPolyK(), chart.session.getFadc(),
						chart.scaleFactor, chart.reflectometry.offset);
				
				if (n > 0) // no draggable on event arrow
				{
					// A value of -1 marks an unset cursor. The first cursor is filled before the
					// second.
					if (chart.session.getFirstIndex() == -1 || chart.session.getLastIndex() == -1) // at most one cursor defined
					{
						if (chart.session.getFirstIndex() != -1) // known cursor 1
							chart.session.setLastIndex(n);
						else // either no cursors or non-existent cursor 2
							chart.session.setFirstIndex(n);
					}
					else // two defined cursors: select nearest
					{
						// When both cursors are set, the nearer one moves. A tie moves the last
						// cursor: with first=100, last=200 and n=150, both distances are 50, so
						// last becomes 150.
						if (Math.abs(chart.session.getFirstIndex() - n) < Math.abs(chart.session.getLastIndex() - n))
							chart.session.setFirstIndex(n);
						else
							chart.session.setLastIndex(n);
					}
					
					chart.updateCursorDisplay();
				}
			}
			
			retval = true;
		}
		else
		{
			if (chart.fixedYAxis)
				chart.updateCursorDisplay();
			
			// Returning false leaves the event unconsumed, so the view's own touch handling (zoom
			// and pan) still receives it.
			retval = false;
		}
		
		return retval;
	}
}
