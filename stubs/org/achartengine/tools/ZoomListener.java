// Stand-in for the achartengine charting library (not served by any registry): told of each zoom step
// (zoomApplied) and of a zoom reset (zoomReset).
package org.achartengine.tools;

public interface ZoomListener {
  void zoomApplied(ZoomEvent event);

  void zoomReset();
}
