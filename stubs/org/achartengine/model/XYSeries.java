// Stand-in for the achartengine charting library (not served by any registry): one series of x,y points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
  private String title;
  private final List<double[]> points = new ArrayList<double[]>();

  public XYSeries(String title) { this.title = title; }

  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; }
  public synchronized void add(double x, double y) { points.add(new double[] { x, y }); }
  public synchronized void clear() { points.clear(); }
  public synchronized int getItemCount() { return points.size(); }
  public synchronized double getX(int index) { return points.get(index)[0]; }
  public synchronized double getY(int index) { return points.get(index)[1]; }

  public double getMinX() { double[] b = getBounds(); return b == null ? Double.MAX_VALUE : b[0]; }
  public double getMaxX() { double[] b = getBounds(); return b == null ? -Double.MAX_VALUE : b[1]; }
  public double getMinY() { double[] b = getBounds(); return b == null ? Double.MAX_VALUE : b[2]; }
  public double getMaxY() { double[] b = getBounds(); return b == null ? -Double.MAX_VALUE : b[3]; }

  /** {minX, maxX, minY, maxY}, or null when the series is empty. */
  public synchronized double[] getBounds() {
    if (points.isEmpty()) return null;
    double[] b = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
    for (double[] p : points) {
      b[0] = Math.min(b[0], p[0]); b[1] = Math.max(b[1], p[0]);
      b[2] = Math.min(b[2], p[1]); b[3] = Math.max(b[3], p[1]);
    }
    return b;
  }
}
