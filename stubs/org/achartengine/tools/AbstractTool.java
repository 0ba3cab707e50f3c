// Stand-in for the achartengine charting library (not served by any registry): the base of the project's
// own pan (c) and zoom (e) tools; a is the chart, b its renderer.
package org.achartengine.a;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.XYChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class a {
  protected AbstractChart a;
  protected XYMultipleSeriesRenderer b;

  public a(AbstractChart chart) {
    a = chart;
    if (chart instanceof XYChart) {
      b = ((XYChart) chart).getRenderer();
    }
  }

  /** The renderer's range of a scale, {xMin, xMax, yMin, yMax}. */
  public double[] a(int scale) {
    return b.getRange();
  }

  /** Fills the bounds the renderer leaves unset with the ones last drawn. */
  public void a(double[] range, int scale) {
    double[] calc = ((XYChart) a).getCalcRange(scale);
    for (int i = 0; i < 4; i++) {
      if (Math.abs(range[i]) == Double.MAX_VALUE) {
        range[i] = calc[i];
      }
    }
  }

  protected void a(double min, double max, int scale) {
    b.setXAxisMin(min);
    b.setXAxisMax(max);
  }

  protected void b(double min, double max, int scale) {
    b.setYAxisMin(min);
    b.setYAxisMax(max);
  }
}
