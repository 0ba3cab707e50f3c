// Stand-in for the achartengine charting library (not served by any registry): something a GraphicalView draws.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class AbstractChart {
  public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
