package com.welmetra.digitalr.truck;

import android.view.MotionEvent;
import android.view.View;

import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

/**
 * Outside zoom mode, a drag or release moves a cursor to the touched sample. In zoom mode the
 * event is passed on to the chart.
 */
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
				// Only the x chart coordinate is used; it is converted to a sample index.
				double[] coords = chart.chart.toRealPoint(event.getX(), event.getY());
				double value = coords[0];
				int n = ReflectometryUtils.unitsToSampleIndex((float)value, chart.cursors.getUnits(),
						chart.cursors.getVelocity(), chart.cursors.getSampleRate(), chart.cursors.getOversampling(),
						chart.scaleFactor, chart.reflectometry.offset);
				
				// Index 0 and negative indexes leave the cursors unchanged.
				if (n > 0) // no draggable on event arrow
				{
					// A cursor value of -1 means unset. Cursor 1 is filled first, then cursor 2.
					if (chart.cursors.getCursor1() == -1 || chart.cursors.getCursor2() == -1) // at most one cursor defined
					{
						if (chart.cursors.getCursor1() != -1) // known cursor 1
							chart.cursors.setCursor2(n);
						else // either no cursors or non-existent cursor 2
							chart.cursors.setCursor1(n);
					}
					else // two defined cursors: select nearest
					{
						// On a tie, cursor 2 moves.
						if (Math.abs(chart.cursors.getCursor1() - n) < Math.abs(chart.cursors.getCursor2() - n))
							chart.cursors.setCursor1(n);
						else
							chart.cursors.setCursor2(n);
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
			
			// Returning false lets the chart's own zoom and pan handling consume the event.
			retval = false;
		}
		
		return retval;
	}
}
