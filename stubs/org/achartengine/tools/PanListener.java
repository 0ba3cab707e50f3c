// Stand-in for the achartengine charting library (not served by any registry): told after each pan.
package org.achartengine.tools;

public interface PanListener {
  void panApplied();
}
