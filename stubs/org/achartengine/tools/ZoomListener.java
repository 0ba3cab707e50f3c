// Stand-in for the achartengine charting library (not served by any registry): told of each zoom step
// (a(f)) and of a zoom reset (a()).
package org.achartengine.a;

public interface g {
  void a(f event);

  void a();
}
