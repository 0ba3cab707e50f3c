// Stand-in for the achartengine charting library (not served by any registry): a line style.
package org.achartengine.renderer;

import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;

public class BasicStroke {
  public static final BasicStroke SOLID = new BasicStroke(Cap.BUTT, Join.MITER, 4, null, 0);
  public static final BasicStroke DASHED = new BasicStroke(Cap.ROUND, Join.BEVEL, 10, new float[] { 10, 10 }, 1);

  final Cap cap;
  final Join join;
  final float miter;
  final float[] intervals;
  final float phase;

  public BasicStroke(Cap cap, Join join, float miter, float[] intervals, float phase) {
    this.cap = cap;
    this.join = join;
    this.miter = miter;
    this.intervals = intervals;
    this.phase = phase;
  }
}
