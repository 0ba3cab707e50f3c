// Stand-in for the achartengine charting library (not served by any registry): one zoom step.
package org.achartengine.a;

public class f {
  public final boolean zoomIn;
  public final float rate;
  public final boolean both;

  public f(boolean zoomIn, float rate, boolean both) {
    this.zoomIn = zoomIn;
    this.rate = rate;
    this.both = both;
  }

  /** Whether both axes were zoomed. */
  public boolean a() { return both; }
}
