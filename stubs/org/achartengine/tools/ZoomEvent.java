// Stand-in for the achartengine charting library (not served by any registry): one zoom step.
package org.achartengine.tools;

public class ZoomEvent {
  public final boolean zoomIn;
  public final float rate;
  public final boolean zoomY;

  public ZoomEvent(boolean zoomIn, float rate, boolean zoomY) {
    this.zoomIn = zoomIn;
    this.rate = rate;
    this.zoomY = zoomY;
  }

  /** Whether the y axis was zoomed too. */
  public boolean isZoomY() { return zoomY; }
}
