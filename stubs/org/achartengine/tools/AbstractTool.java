// Stand-in for the achartengine charting library (not served by any registry): the base of the project's
// own pan (Pan) and zoom (Zoom) tools.
package org.achartengine.tools;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.XYChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class AbstractTool {
  protected AbstractChart mChart;
  protected XYMultipleSeriesRenderer mRenderer;

  public AbstractTool(AbstractChart chart) {
    mChart = chart;
    if (chart instanceof XYChart) {
      mRenderer = ((XYChart) chart).getRenderer();
    }
  }

  /** The renderer's range of a scale, {xMin, xMax, yMin, yMax}. */
  public double[] getRange(int scale) {
    // The scale is ignored and the single renderer range is returned, where achartengine reads
    // that scale's own bounds.
    return mRenderer.getRange();
  }

  /** Fills the bounds the renderer leaves unset with the ones last drawn. */
  public void checkRange(double[] range, int scale) {
    double[] calc = ((XYChart) mChart).getCalcRange(scale);
    for (int i = 0; i < 4; i++) {
      if (Math.abs(range[i]) == Double.MAX_VALUE) {
        range[i] = calc[i];
      }
    }
  }

  protected void setXRange(double min, double max, int scale) {
    mRenderer.setXAxisMin(min);
    mRenderer.setXAxisMax(max);
  }

  protected void setYRange(double min, double max, int scale) {
    mRenderer.setYAxisMin(min);
    mRenderer.setYAxisMax(max);
  }
}
