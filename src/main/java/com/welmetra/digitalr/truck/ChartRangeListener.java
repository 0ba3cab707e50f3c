package com.welmetra.digitalr.truck;

import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

class ChartRangeListener implements ZoomListener
{
	final ChartActivity chart;
	
	ChartRangeListener(ChartActivity chart)
	{
		this.chart = chart;
	}
	
	@Override
	public void zoomApplied(ZoomEvent zoomEvent)
	{
		// get initial range
		double[] initialRange = chart.chartRenderer.getInitialRange();
		
		// compute zoom factor
		chart.zoomFactor =
				3.0 * (initialRange[1] - initialRange[0])
				/ (chart.chartRenderer.getXAxisMax() - chart.chartRenderer.getXAxisMin());
		
		// get y-axis state
		chart.fixedYAxis = zoomEvent.isZoomY();
		
		// update display–computed values
		if (chart.busy == false)
			chart.requestRedraw();
	}
	
	@Override
	public void zoomReset()
	{
		// restore stored zoom factor
		chart.zoomFactor = chart.session.getZoomFactor();
		
		// reset stored zoom factor
		chart.session.setZoomFactor(3.0);
		
		// restore stored range, if any
		if (chart.session.getRange() != null)
		{
			chart.chartRenderer.setRange(chart.session.getRange());
			// Cleared so a stored range is applied only once.
			chart.session.setRange(null);
		}
		
		// reset y-axis state
		chart.fixedYAxis = false;
		
		// update display–computed values
		if (chart.busy == false)
			chart.requestRedraw();
	}
}
