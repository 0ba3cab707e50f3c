// Stand-in for the achartengine charting library (not served by any registry): axes, ranges, pan and zoom limits.
package org.achartengine.renderer;

import android.graphics.Paint.Align;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
  private double[] range = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
  private double[] initialRange;
  private double[] panLimits, zoomLimits;
  private boolean panX = true, panY = true, zoomX = true, zoomY = true;
  String xTitle = "";
  int xLabels = 5, yLabels = 5;

  public synchronized void clear() { renderers.clear(); }
  /**
   * Always 1 here, where achartengine returns the number of scales the renderer was built with.
   */
  public int getScalesCount() { return 1; }
  public void setXTitle(String title) { xTitle = title; }
  public void setXLabels(int n) { xLabels = n; }
  public void setYLabels(int n) { yLabels = n; }
  /**
   * The alignment is discarded here, while achartengine keeps it for drawing the y labels.
   */
  public void setYLabelsAlign(Align align) { }
  public double getXAxisMin() { return range[0]; }
  public double getXAxisMax() { return range[1]; }
  public double getYAxisMin() { return range[2]; }
  public double getYAxisMax() { return range[3]; }
  public void setXAxisMin(double v) { range[0] = v; }
  public void setXAxisMax(double v) { range[1] = v; }
  public void setYAxisMin(double v) { range[2] = v; }
  public void setYAxisMax(double v) { range[3] = v; }
  public double[] getRange() { return range.clone(); }
  public void setRange(double[] r) { range = r.clone(); }
  public void setInitialRange(double[] r) { initialRange = r.clone(); }
  public double[] getInitialRange() { return initialRange == null ? null : initialRange.clone(); }
  public double[] getPanLimits() { return panLimits; }
  public void setPanLimits(double[] limits) { panLimits = limits; }
  public double[] getZoomLimits() { return zoomLimits; }
  public void setZoomLimits(double[] limits) { zoomLimits = limits; }
  public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }
  public boolean isPanXEnabled() { return panX; }
  public boolean isPanYEnabled() { return panY; }
  public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
  public boolean isZoomXEnabled() { return zoomX; }
  public boolean isZoomYEnabled() { return zoomY; }
  /**
   * Fixed at 0 with no setter here, where achartengine returns a zoom-in limit that can be set.
   */
  public double getZoomInLimitX() { return 0; }
  public double getZoomInLimitY() { return 0; }
}
