// Stand-in for the achartengine charting library (not served by any registry): the series a chart draws.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
  private final List<XYSeries> series = new ArrayList<XYSeries>();

  public synchronized void addSeries(XYSeries s) { series.add(s); }
  public synchronized void addSeries(int index, XYSeries s) { series.add(index, s); }
  public synchronized void addAllSeries(List<XYSeries> all) { series.addAll(all); }
  public synchronized void removeSeries(XYSeries s) { series.remove(s); }
  public synchronized void removeAllSeries(List<XYSeries> all) { series.removeAll(all); }
  public synchronized void clear() { series.clear(); }
  public synchronized int getSeriesCount() { return series.size(); }
  public synchronized XYSeries getSeriesAt(int index) { return series.get(index); }
}
